/*
 * Row for a game request in its sent state. It shows the opponent's image, username and
 * last-updated time in its own layout. updateGameRowItem is not called, so no click listeners or
 * messages icon are wired.
 */
package no.galrinia.android.nuxo.activities.adapter.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.utils.GameUtils;

public class GameRequestSentItem extends GameItem {
    private final Game game;

    public GameRequestSentItem(Context context, Game game) {
        super(context, game);
        this.game = game;
    }

    @Override
    public View getView(ViewGroup parent) {
        View row = getInflater().inflate(R.layout.game_request_sent_game_row_item, parent, false);
        updateOpponentProfileImageFromGameStatus(row);

        updateTitle(row, game.getOpponentFor(getCurrentPlayerId()).getUsername());

        GameUtils.setLastUpdated(getContext(), game, (TextView) row.findViewById(R.id.game_row_last_updated));
        return row;
    }
}
