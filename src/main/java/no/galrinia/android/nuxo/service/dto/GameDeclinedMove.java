/*
 * Move whose type is fixed to GAME_DECLINED; toString(Context, Game) returns null.
 */
package no.galrinia.android.nuxo.service.dto;

import android.content.Context;

public class GameDeclinedMove extends Move {

	public GameDeclinedMove() {
		setType(MoveType.GAME_DECLINED);
	}

	@Override
	public String toString(Context context, Game game) {
		return null;
	}
}
