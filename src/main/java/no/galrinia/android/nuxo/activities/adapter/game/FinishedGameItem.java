/*
 * Builds the list row for a finished game. It inflates its own layout and reuses the parent's
 * opponent image, title, messages icon and click wiring through updateGameRowItem. It then picks
 * one status image and text. Declined is tested first, then tie, then whether the stored player id
 * won, and anything else falls to the lost face.
 */
package no.galrinia.android.nuxo.activities.adapter.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.StateType;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class FinishedGameItem extends GameItem {
    private final String currentPlayerId;
    private final Game game;

    public FinishedGameItem(Context context, Game game) {
        super(context, game);
        this.game = game;
        // Read once at construction, so a later change to the stored id does not reach an item
        // that already exists.
        currentPlayerId = SharedPreferencesUtils.getString(context, R.id.sp_player_id);
    }

    @Override
    public View getView(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.finished_game_row_item, parent, false);
        // The layout must carry the ids that updateGameRowItem looks up, or those lookups return
        // null.
        updateGameRowItem(view);

        TextView statusTextView = (TextView) view.findViewById(R.id.game_row_status);

        // Order matters: a declined game never reaches isWinner and reuses the lost face, but with
        // its own declined text.
        if (StateType.DECLINED.equals(game.getState().getType())) {
            ((ImageView) view.findViewById(R.id.game_row_imagestatus)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_looser_face_01));
            statusTextView.setText(R.string.game_request_declined);
        } else if (game.getState().getType().equals(StateType.TIE)) {
            ((ImageView) view.findViewById(R.id.game_row_imagestatus)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_tie_face_01));
            statusTextView.setText(R.string.damn_a_tie);
        } else if (game.isWinner(currentPlayerId)) {
            // Winner pic here
            ((ImageView) view.findViewById(R.id.game_row_imagestatus)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_winner_face_01_01));
            statusTextView.setText(R.string.you_won);
        } else {
            ((ImageView) view.findViewById(R.id.game_row_imagestatus)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_looser_face_01));
            statusTextView.setText(R.string.you_lost);
        }
        return view;
    }
}
