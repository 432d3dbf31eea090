/*
 * Builds the game-request-accepted notification, naming the opponent found by passing the stored
 * local player id to getOpponentFor. When shouldNotifyActivity allows it, a GameUpdatedEvent
 * carrying the same message text is posted on the application bus, so an open game screen can
 * react without the notification bar. Tapping the notification opens the games list with a
 * refresh.
 */
package no.galrinia.android.nuxo.gcm.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.event.GameUpdatedEvent;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class GameAcceptedNotification extends NuxoNotification {

    protected GameAcceptedNotification(Bundle bundle, Context context) {
        super(bundle, context);
    }

    @Override
    public String getNotificationMessage() {
        return String.format(context.getString(R.string.game_request_accepted_notification_message_format),
                game.getOpponentFor(SharedPreferencesUtils.getString(context, R.id.sp_player_id)).getUsername());
    }

    @Override
    public String getNotificationTitle() {
        return context.getResources().getString(R.string.game_request_accepted);
    }

    @Override
    public void notifyActivity() {
        if(shouldNotifyActivity()){
            ((NuxoApplication)context.getApplicationContext()).getBus().post(new GameUpdatedEvent(gameId, getNotificationMessage()));
        }
    }

    @Override
    public Intent onClick() {
        return IntentUtils.gamesAndRefreshGames(context);
    }
}
