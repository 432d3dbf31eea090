/*
 * Shows the bottom bar of a game screen: both players' avatars, their tile marks, each player's
 * number from the game, and the arithmetic operator buttons. onCreate reads the current player's
 * id from shared preferences, and onCreateView binds the views. updateWith then fills the views
 * from a Game and keeps that game for later hideButtons calls and message clicks. The operator
 * buttons appear only on the current player's turn, and only the pair that matches the game type.
 * updateWith uses the views directly, so it must come after onCreateView.
 */
package no.galrinia.android.nuxo.activities.game;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.domain.GameType;
import no.galrinia.android.nuxo.service.NuxoPicasso;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.GameUtils;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

public class GameBottomFragment extends Fragment {

    /**
     * Root of the inflated layout. It has the same name as the onCreateView parameter, so it is
     * written as this.container.
     */
    private View container;

    private ImageView profileImage;
    private ImageView profileImageOpponent;

    private TextView lastPlayedNumber;
    private TextView opponentLastPlayedNumber;

    private ImageButton addition;
    private ImageButton subtraction;
    private ImageButton multiplication;
    private ImageButton division;

    private ImageButton playerTile;
    private ImageButton opponentTile;

    private RelativeLayout opponentTileLayout;

    /**
     * The last non-null game passed to updateWith. hideButtons(false) and the message click both
     * read it, so updateWith must first have run with a game.
     */
    private Game game;
    private String currentPlayerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once when the fragment is created; every opponent and turn lookup below is made
        // relative to this id.
        currentPlayerId = SharedPreferencesUtils.getString(getActivity(), R.id.sp_player_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.container = inflater.inflate(R.layout.game_bottom_layout, container, false);

        profileImage = (ImageView) this.container.findViewById(R.id.profile_image);
        profileImageOpponent = (ImageView) this.container.findViewById(R.id.profile_image_opponent);
        lastPlayedNumber = (TextView) this.container.findViewById(R.id.players_last_played_number);
        opponentLastPlayedNumber = (TextView) this.container.findViewById(R.id.opponents_last_played_number);
        addition = (ImageButton) this.container.findViewById(R.id.addition);
        subtraction = (ImageButton) this.container.findViewById(R.id.subtraction);
        multiplication = (ImageButton) this.container.findViewById(R.id.multiplication);
        division = (ImageButton) this.container.findViewById(R.id.division);
        playerTile = (ImageButton) this.container.findViewById(R.id.player_tile_image);
        opponentTileLayout = (RelativeLayout) this.container.findViewById(R.id.opponent_tile_layout);
        opponentTile = (ImageButton) this.container.findViewById(R.id.opponent_tile_image);

        return this.container;
    }

    public void updateWith(final Game game) {

        // A null game keeps the old game state.
        if (game == null) {
            return;
        }

        this.game = game;

        // The theme's avatar attribute supplies the placeholder image shown until the player's own
        // picture loads.
        NuxoPicasso.load(SharedPreferencesUtils.getNullableString(getActivity(), R.id.sp_player_image_url))
                .placeholder(ThemeHelper.getResourceIdFromAttrs(getActivity(), R.attr.avatar))
                .into(profileImage);

        final Player opponent = game.getOpponentFor(currentPlayerId);

        GameUtils.setImageFrom(getActivity(), profileImageOpponent, opponent.getImageUrl());

        // The match ignores case, so a stored "o" or "O" gives the player O and the opponent X;
        // any other value gives the player X and the opponent O.
        if (SharedPreferencesUtils.getString(getActivity(), R.id.sp_selected_tile).equalsIgnoreCase("o")) {
            playerTile.setImageDrawable(getResources().getDrawable(R.drawable.dark_o));
            opponentTile.setImageDrawable(getResources().getDrawable(R.drawable.dark_x));
        } else {
            playerTile.setImageDrawable(getResources().getDrawable(R.drawable.dark_x));
            opponentTile.setImageDrawable(getResources().getDrawable(R.drawable.dark_o));
        }

        // This runs after the tiles are set, so the new-message icon from updateUnreadMessages
        // replaces the opponent's mark instead of being overwritten by it.
        if (this.game.hasUnreadMessages()) {
            gotNewMessage();
        }

        lastPlayedNumber.setText(Integer.toString(game.getFirstNumberFor(currentPlayerId)));
        opponentLastPlayedNumber.setText(Integer.toString(game.getFirstNumberFor(opponent.getId())));

        // All four buttons are hidden when it is not the current player's turn; otherwise the game
        // type decides which pair is visible.
        hideButtons(!game.isPlayersTurn(currentPlayerId));
    }

    private void updateUnreadMessages() {
        // This only swaps in the message icon; the opponent's mark comes back on the next
        // updateWith.
        if (game.getNumUnreadMessages() > 0) {
            opponentTile.setImageDrawable(getResources().getDrawable(R.drawable.ic_new_message_01));
        }
    }

    private void updateVisibilityFrom(GameType gameType) {
        // Example: ADDITION_SUBTRACTION shows plus and minus and hides times and divide; any other
        // type, including null, leaves all four buttons as they were.
        if (GameType.ADDITION_SUBTRACTION.equals(gameType)) {
            addition.setVisibility(View.VISIBLE);
            subtraction.setVisibility(View.VISIBLE);
            multiplication.setVisibility(View.GONE);
            division.setVisibility(View.GONE);
        } else if (GameType.MULTIPLICATION_DIVISION.equals(gameType)) {
            addition.setVisibility(View.GONE);
            subtraction.setVisibility(View.GONE);
            multiplication.setVisibility(View.VISIBLE);
            division.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing false reads the game type from the stored game, so a game must already be stored.
     */
    public void hideButtons(boolean hide) {
        if (hide) {
            addition.setVisibility(View.GONE);
            subtraction.setVisibility(View.GONE);
            multiplication.setVisibility(View.GONE);
            division.setVisibility(View.GONE);
        } else {
            updateVisibilityFrom(game.getGameType());
        }
    }

    public void gotNewMessage() {
        updateUnreadMessages();
        // The listener removes itself before it opens the message screen, so a second tap cannot
        // open it twice; a later gotNewMessage installs a new listener.
        opponentTileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opponentTileLayout.setOnClickListener(null);
                startActivity(IntentUtils.message(getActivity(), game));
            }
        });
    }
}
