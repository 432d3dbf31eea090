/*
 * Builds the notification for a move in a game, describing the opponent's last move and whether it
 * is now the local player's turn. When shouldNotifyActivity allows it, the notification posts a
 * GameUpdatedEvent for the game screen. It is skipped in the notification bar while that game is
 * already open.
 */
package no.galrinia.android.nuxo.gcm.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.event.GameUpdatedEvent;
import no.galrinia.android.nuxo.service.dto.Move;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class GameUpdatedNuxoNotification extends NuxoNotification {

    public GameUpdatedNuxoNotification(Bundle bundle, Context context) {
        super(bundle, context);
    }

    @Override
    public String getNotificationMessage() {
        Move lastMove = game.getLastMove();

        String username = game.getOpponentFor(SharedPreferencesUtils.getString(context, R.id.sp_player_id)).getUsername();
        // Move.toString takes the context and game, so the move text can use localized strings and
        // the game's players.
        String lastPlay = lastMove.toString(context, game);
        String play_message = context.getString(R.string.game_updated_notification_message_format, username, lastPlay);
        // The turn hint is appended after a single space only when isPlayersTurn holds for the
        // stored local player id; otherwise the message ends with the move text.
        if (game.isPlayersTurn(SharedPreferencesUtils.getString(context, R.id.sp_player_id))) {
            play_message += " " + context.getString(R.string.its_your_turn);
        }
        return play_message;
    }

    @Override
    public String getNotificationTitle() {
        return context.getString(R.string.game_updated);
    }

    /**
     * Only the game screen is told; unlike the finished notification, no GamesUpdatedEvent is
     * posted for the list.
     */
    @Override
    public void notifyActivity() {
        if (shouldNotifyActivity()) {
            ((NuxoApplication) context.getApplicationContext()).getBus().post(new GameUpdatedEvent(gameId, getNotificationMessage()));
        }
    }

    /**
     * Hidden from the bar only for a non-destroyed GameActivity showing gameId; any other screen
     * defers to the base check.
     */
    @Override
    public boolean shouldAddNotificationToNotificationbar() {
        Activity currentActivity = ((NuxoApplication) context.getApplicationContext()).getCurrentActivity();
        // if user is viewing the game that did update, do not show notification in notification bar
        return !(currentActivity != null && currentActivity instanceof GameActivity && !((GameActivity) currentActivity).isActivityDestroyed() && ((GameActivity) currentActivity).getGame().getId().equals(gameId)) && super.shouldAddNotificationToNotificationbar();
    }
}
