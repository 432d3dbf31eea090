/*
 * Builds the game-request-declined notification, naming the opponent looked up from the local
 * player id in shared preferences. When shouldNotifyActivity allows it, the notification posts a
 * GameRequestEvent, the same event type the created notification posts. Tapping it opens the games
 * list with a refresh.
 */
package no.galrinia.android.nuxo.gcm.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.event.GameRequestEvent;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class GameDeclinedNotification extends NuxoNotification {

    protected GameDeclinedNotification(Bundle bundle, Context context) {
        super(bundle, context);
    }


    @Override
    public String getNotificationMessage() {
        // getOpponentFor receives the stored local player id, so the name shown is the other
        // player in the game.
        return String.format(context.getString(R.string.game_request_declined_notification_message_format),
                game.getOpponentFor(SharedPreferencesUtils.getString(context, R.id.sp_player_id)).getUsername());
    }

    @Override
    public String getNotificationTitle() {
        return context.getResources().getString(R.string.game_request_declined);
    }

    @Override
    public void notifyActivity() {
        if(shouldNotifyActivity()){
            ((NuxoApplication)context.getApplicationContext()).getBus().post(new GameRequestEvent(gameId, getNotificationMessage()));
        }
    }

    @Override
    public Intent onClick() {
        return IntentUtils.gamesAndRefreshGames(context);
    }
}
