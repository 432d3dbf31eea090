/*
 * Move kinds, each paired with a string resource id for its label; INITIATED and CALCULATED carry
 * -1 instead of a resource.
 */
package no.galrinia.android.nuxo.service.dto;

import android.content.Context;

import no.galrinia.android.nuxo.R;

public enum MoveType {

	INITIATED(-1),
	GAME_ACCEPTED(R.string.game_request_accepted), 
	GAME_DECLINED(R.string.game_request_declined), 
	CALCULATED(-1),
	PASS(R.string.pass),
	GIVE_UP(R.string.forfeit_game),
	HAMMER(R.string.hammer);
	
	private final int messageResourceId;
	
	MoveType(int messageResourceId) {
		this.messageResourceId = messageResourceId;
	}
	
	public static String getString(Context context, MoveType moveType) {
		return context.getString(moveType.messageResourceId);
	}
	
	/**
	 * GIVE_UP uses its own format with only the username; every other type combines the username
	 * with the type's label.
	 */
	public static String getString(Context context, String username, MoveType moveType) {
		if(GIVE_UP.equals(moveType)) {
			return context.getString(R.string.user_gave_up_format, username);
		} else {
			return context.getString(R.string.player_played_format, username, context.getString(moveType.messageResourceId));
		}		
	}
}
