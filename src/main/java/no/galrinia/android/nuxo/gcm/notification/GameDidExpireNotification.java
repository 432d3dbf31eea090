/*
 * Builds the notification for an expired game, naming the opponent found from the local player id
 * in shared preferences. It posts no bus event. It does not override onClick, so a tap follows the
 * base class behaviour.
 */
package no.galrinia.android.nuxo.gcm.notification;

import android.content.Context;
import android.os.Bundle;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class GameDidExpireNotification extends NuxoNotification {

    protected GameDidExpireNotification(Bundle bundle, Context context) {
        super(bundle, context);
    }

    @Override
    public String getNotificationMessage() {
        return String.format(context.getString(R.string.game_did_expire_message_format),
                game.getOpponentFor(SharedPreferencesUtils.getString(context, R.id.sp_player_id)).getUsername());
    }

    @Override
    public String getNotificationTitle() {
        return context.getResources().getString(R.string.game_did_expire);
    }

    @Override
    public void notifyActivity() {
        // no event is posted for this notification type
    }

}
