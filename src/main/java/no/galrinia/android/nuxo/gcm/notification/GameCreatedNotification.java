/*
 * Builds the notification for a newly created game request, filling in the opponent's username,
 * which is found from the stored local player id. Both the message and the title branch on the
 * message text sent with the push. A GameRequestEvent is posted when shouldNotifyActivity allows
 * it, and a tap opens the refreshed games list.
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

public class GameCreatedNotification extends NuxoNotification {

    protected GameCreatedNotification(Bundle bundle, Context context) {
        super(bundle, context);
    }

    @Override
    public String getNotificationMessage() {
        // A message ending in "as your random opponent" selects the random-opponent format; a null
        // message or any other ending falls through to the plain created format. endsWith is exact
        // and case-sensitive, so a trailing period or different capitalisation takes the plain
        // branch.
        if (null != message && message.endsWith("as your random opponent")) {
            return String.format(context.getString(R.string.game_request_game_created_random_opponent_message_format),
                    game.getOpponentFor(SharedPreferencesUtils.getString(context, R.id.sp_player_id)).getUsername());
        }
        return String.format(context.getString(R.string.game_request_created_notification_message_format),
                game.getOpponentFor(SharedPreferencesUtils.getString(context, R.id.sp_player_id)).getUsername());
    }

    @Override
    public String getNotificationTitle() {
        // Uses the same suffix test as the message, so a random match shows the accepted title
        // rather than the created one.
        if (null != message && message.endsWith("as your random opponent")) {
            return context.getResources().getString(R.string.game_request_accepted);
        }
        return context.getResources().getString(R.string.game_request_created);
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
