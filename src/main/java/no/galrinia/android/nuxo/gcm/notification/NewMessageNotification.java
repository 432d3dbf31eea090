/*
 * Builds the notification for a chat message in a game: the text sent with the push becomes the
 * body, and the opponent's username fills the title. When shouldNotifyActivity allows it, the
 * notification posts a NewMessageEvent carrying only the game id. It stays out of the notification
 * bar while that game's message screen is open. On tap it opens either that message screen or the
 * games list.
 */
package no.galrinia.android.nuxo.gcm.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.MessageActivity;
import no.galrinia.android.nuxo.event.NewMessageEvent;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class NewMessageNotification extends NuxoNotification {

    public NewMessageNotification(Bundle bundle, Context context) {
        super(bundle, context);
        Log.d(NewMessageNotification.class.getSimpleName(), "New message");
    }

    /**
     * The message is shown verbatim with no formatting or fallback, so a null message stays null.
     */
    @Override
    public String getNotificationMessage() {
        return this.message;
    }

    @Override
    public String getNotificationTitle() {
        String username = game.getOpponentFor(SharedPreferencesUtils.getString(context, R.id.sp_player_id)).getUsername();
        return String.format(context.getResources().getString(R.string.new_message_from_format), username);
    }

    @Override
    public void notifyActivity() {
        if (shouldNotifyActivity()) {
            ((NuxoApplication) context.getApplicationContext()).getBus().post(new NewMessageEvent(gameId));
        }
    }

    /**
     * Suppression requires a live MessageActivity for this gameId; a GameActivity showing the same
     * game does not suppress it.
     */
    @Override
    public boolean shouldAddNotificationToNotificationbar() {
        Activity currentActivity = ((NuxoApplication) context.getApplicationContext()).getCurrentActivity();
        // if player is viewing the game that did receive new message, do not show notification in notification bar
        return !(currentActivity != null && currentActivity instanceof MessageActivity && !((MessageActivity) currentActivity).isActivityDestroyed() && ((MessageActivity) currentActivity).getGame().getId().equals(gameId)) && super.shouldAddNotificationToNotificationbar();
    }

    @Override
    public Intent onClick() {
        // Falls back to the games list when gameId is null or empty or the game is missing,
        // because the message screen is opened for one specific game.
        if (gameId == null || gameId.isEmpty() || game == null) {
            return IntentUtils.gamesFromNotification(context);
        } else {
            return IntentUtils.message(context, game);
        }
    }

}
