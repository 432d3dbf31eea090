/*
 * Tests pushes delivered the way the device receives them, to an alice whose device registered
 * when she signed in. With Home on screen, a push opens a dialog that leads into the game. With
 * the app in the background, the same push becomes a notification instead. Pushes are ignored
 * while notifications are off, and so are pushes of an unknown type. signIn sets the shared bob
 * field that most tests use.
 */
package no.galrinia.android.nuxo.gcm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.galrinia.android.nuxo.GamesTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.activities.settings.SettingsActivity;
import no.galrinia.android.nuxo.storage.GameCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Pushes, sent as the device delivers them, to a player whose device registered at login. */
public class PushTest extends GamesTestCase {
    /**
     * Set by signIn. It stays null in a test that calls signInForPushes directly.
     */
    private RemotePlayer bob;

    @Test
    public void theFirstHomeAfterALoginRegistersTheDevice() {
        signInForPushes("alice");
        // The server lists exactly one device for the player, and it is the id stored on the
        // device.
        assertEquals(Arrays.asList(stored(R.id.sp_notification_device_registration_id)),
                server.devicesOf(stored(R.id.sp_player_id)));
    }

    @Test
    public void onScreenAPushOpensItsDialog() {
        signIn();
        String gameId = bob.ask(RemotePlayer.appPlayer().id());

        push("game_created", gameId);
        AlertDialog request = waitForDialog("Game request");
        // The push alone brings the requested game into the local cache.
        assertNotNull(GameCache.getGame(gameId));
        assertEquals("bob wants to play a game with you.", shadowOf(request).getMessage());
        request.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        OpenGamesActivity games = follow(OpenGamesActivity.class);
        // Waits for both rows of the game list before picking bob's request.
        waitUntil(() -> rows(games).size() == 2);
        row(games, "bob").findViewById(R.id.game_row_accept).performClick();
        GameActivity game = follow(GameActivity.class);

        bob.move(gameId, "PASS");
        // Bob passes, and the push for it makes it alice's turn.
        push("game_updated", gameId);
        AlertDialog updated = waitForDialog("Game updated");
        assertEquals("bob played: Pass. It's your turn!", shadowOf(updated).getMessage());
        // The game screen then shows its addition control once it has the update.
        waitUntil(() -> game.findViewById(R.id.addition).getVisibility() == View.VISIBLE);
    }

    @Test
    public void inTheBackgroundAPushPostsANotification() {
        HomeActivity home = signIn();
        String gameId = bob.ask(RemotePlayer.appPlayer().id());
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping Home puts the app in the background, so the push below becomes a
        // notification, not a dialog.
        host.callActivityOnPause(home);
        host.callActivityOnStop(home);

        push("game_created", gameId);

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New game request", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("bob wants to play a game with you.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void nothingComesOfAPushTurnedOffOrOfAnUnknownType() {
        HomeActivity home = signIn();
        String aliceId = RemotePlayer.appPlayer().id();
        String fromCarol = RemotePlayer.signUp("carol").ask(aliceId);
        String fromBob = bob.ask(aliceId);
        menu(home, R.id.menu_action_settings);
        SettingsActivity settings = follow(SettingsActivity.class);

        // Turns notifications off, so carol's request is not shown. The wake lock is not held
        // after the push.
        click(settings, "toggleNotifications");
        push("game_created", fromCarol);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        click(settings, "toggleNotifications");
        // Notifications are on again, but an unknown push type is ignored in the same way.
        push("game_exploded", fromCarol);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        push("game_created", fromBob);

        waitForDialog("Game request");
        // Only bob's request was ever shown, so both of carol's pushes left no dialog.
        assertEquals(Arrays.asList("bob wants to play a game with you."), shownMessages());
    }

    private HomeActivity signIn() {
        HomeActivity home = signInForPushes("alice");
        bob = RemotePlayer.signUp("bob");
        return home;
    }

    /**
     * Collects the message of every dialog shown so far, treating each one as an AlertDialog.
     */
    private static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(message((AlertDialog) dialog));
        }
        return messages;
    }
}
