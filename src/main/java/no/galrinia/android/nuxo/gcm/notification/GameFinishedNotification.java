/*
 * Builds the notification for a finished game. It shows the opponent's name, a text form of the
 * last move, and a won or lost verdict for the local player. It informs both an open game screen
 * and the games list through the application bus. It stays out of the notification bar while that
 * same game is on screen.
 */
package no.galrinia.android.nuxo.gcm.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.event.GameUpdatedEvent;
import no.galrinia.android.nuxo.event.GamesUpdatedEvent;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class GameFinishedNotification extends NuxoNotification {

    public GameFinishedNotification(Bundle bundle, Context context) {
        super(bundle, context);
    }


    @Override
    public String getNotificationMessage() {
        // The winner starts as the opponent and is replaced by the local username when isWinner
        // holds for the local player id. The verdict then compares usernames, ignoring case. For
        // example, with local "p1" against "p2": if p1 won, the winner is "p1" and the text says
        // you won; otherwise the winner is "p2" and you lost.
        String winnerUsername = game.getOpponentFor(SharedPreferencesUtils.getString(context, R.id.sp_player_id)).getUsername();
        if (game.isWinner(SharedPreferencesUtils.getString(context, R.id.sp_player_id))) {
            winnerUsername = SharedPreferencesUtils.getString(context, R.id.sp_player_username);
        }
        return String.format(context.getString(R.string.game_finished_notification_message_format),
                game.getOpponentFor(SharedPreferencesUtils.getString(context, R.id.sp_player_id)).getUsername(),
                game.getLastMove().toString(context, game),
                SharedPreferencesUtils.getString(context, R.id.sp_player_username).equalsIgnoreCase(winnerUsername) ? context.getString(R.string.you_won) : context.getString(R.string.you_lost));
    }

    @Override
    public String getNotificationTitle() {
        return context.getString(R.string.game_finished);
    }

    @Override
    public void notifyActivity() {
        // Posts two events: GameUpdatedEvent for a screen showing this game, and GamesUpdatedEvent
        // for the list.
        if (shouldNotifyActivity()) {
            ((NuxoApplication) context.getApplicationContext()).getBus().post(new GameUpdatedEvent(gameId, getNotificationMessage()));
            ((NuxoApplication) context.getApplicationContext()).getBus().post(new GamesUpdatedEvent());

        }
    }

    /**
     * Suppression needs a live, non-destroyed GameActivity whose game id equals gameId; in any
     * other case the base class decides.
     */
    @Override
    public boolean shouldAddNotificationToNotificationbar() {
        Activity currentActivity = ((NuxoApplication) context.getApplicationContext()).getCurrentActivity();
        // if user is viewing the game that did update, do not show notification in notification bar
        return !(currentActivity != null && currentActivity instanceof GameActivity && !((GameActivity) currentActivity).isActivityDestroyed() && ((GameActivity) currentActivity).getGame().getId().equals(gameId)) && super.shouldAddNotificationToNotificationbar();
    }

}
