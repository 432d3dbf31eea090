/*
 * Move whose type is fixed to GAME_ACCEPTED; toString(Context, Game) returns null.
 */
package no.galrinia.android.nuxo.service.dto;

import android.content.Context;

public class GameAcceptedMove extends Move {
    
	public GameAcceptedMove() {
		setType(MoveType.GAME_ACCEPTED);
	}

	@Override
	public String toString(Context context, Game game) {
		return null;
	}

}
