/*
 * Base list row for a game. It holds the game and the player id read from shared preferences, and
 * renders the opponent's image, the opponent's username, an unread-messages icon, and click
 * handlers that open the message or game screen. getView adds a countdown of days left before
 * expiry, counted from the last update, plus the last-updated text. Subclasses reuse
 * updateGameRowItem, updateTitle and updateOpponentProfileImageFromGameStatus with their own
 * layouts.
 */
package no.galrinia.android.nuxo.activities.adapter.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.adapter.Item;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.GameUtils;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

public class GameItem extends Item {
    /**
     * Exposed to subclasses; PendingApprovalGameRequestItem reads it when building its failure
     * messages.
     */
    protected final Context context;
    private final Game game;
    private final String currentPlayerId;

    public GameItem(Context context, Game game) {
        super(context);
        this.context = context;
        this.game = game;

        this.currentPlayerId = SharedPreferencesUtils.getString(context, R.id.sp_player_id);
    }

    public Game getGame() {
        return game;
    }

    public String getCurrentPlayerId() {
        return currentPlayerId;
    }

    @Override
    public View getView(ViewGroup parent) {
        View row = getInflater().inflate(R.layout.game_row_item, parent, false);
        updateGameRowItem(row);

        TextView statusTextView = (TextView) row.findViewById(R.id.game_row_status);

        DateTime today = new DateTime();
        // Converted to the device's default zone so whole days are counted in local time.
        DateTime dt = game.getLastUpdated().withZone(DateTimeZone.getDefault());
        // Expiry is a fixed three days after the last update, counted in whole days. Example:
        // updated two days ago gives 3 - 2 = 1 and the "tomorrow" text; updated five days ago
        // gives -2, which is shown as 0.
        int daysUntilGameExpires = 3 - Days.daysBetween(dt, today).getDays();
        if (daysUntilGameExpires == 1) {
            statusTextView.setText(getContext().getString(R.string.game_expires_tomorrow));
        } else {
            statusTextView.setText(String.format(getContext().getString(R.string.game_expires_in_x_days), Integer.toString(daysUntilGameExpires < 0 ? 0 : daysUntilGameExpires)));
        }

        GameUtils.setLastUpdated(getContext(), game, (TextView) row.findViewById(R.id.game_row_last_updated));
        return row;
    }

    public void updateGameRowItem(View view) {
        updateOpponentProfileImageFromGameStatus(view);
        // The title is the username of the opponent of the stored player id.
        updateTitle(view, game.getOpponentFor(currentPlayerId).getUsername());

        View messagesIcon = view.findViewById(R.id.game_row_messages);
        // GONE rather than INVISIBLE, so the icon takes no space when there are no unread
        // messages.
        messagesIcon.setVisibility(game.hasUnreadMessages() ? View.VISIBLE : View.GONE);

        messagesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the message screen for this game, with the games-list intent passed as a
                // further argument.
                getContext().startActivity(IntentUtils.message(getContext(), game, IntentUtils.games(getContext())));
            }
        });

        // Click Listener
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere else on the row opens the game screen.
                getContext().startActivity(IntentUtils.game(getContext(), game));
            }
        });
    }

    public void updateTitle(View view, String title) {
        ((TextView) view.findViewById(R.id.game_row_title)).setText(title);
    }

    public void updateOpponentProfileImageFromGameStatus(View row) {
        ImageView profileImageView = (ImageView) row.findViewById(R.id.game_row_opponent_image);
        Player opponent = game.getOpponentFor(currentPlayerId);
        String url;
        // The thumbnail is preferred, and the full image is used only when the thumbnail is null;
        // an empty thumbnail string is still taken.
        if (opponent.getThumbnailImageUrl() == null) {
            url = opponent.getImageUrl();
        } else {
            url = opponent.getThumbnailImageUrl();
        }

        // A result picture overrides the profile image. If the current player won, the opponent's
        // loser image is used; if the opponent won, their winner image is used. Each applies only
        // when it is non-null and non-empty; otherwise the url chosen above stays.
        if (game.isWinner(currentPlayerId) && opponent.getLooserImageUrl() != null && !opponent.getLooserImageUrl().isEmpty()) {
            url = opponent.getLooserImageUrl();
        } else if (game.isWinner(opponent.getId()) && opponent.getWinnerImageUrl() != null && !opponent.getWinnerImageUrl().isEmpty()) {
            url = opponent.getWinnerImageUrl();
        }

        GameUtils.setImageFrom(getContext(), profileImageView, url);
    }
}
