/*
 * Covers three ways a session ends. A guest must confirm before logging out, and the device is
 * then removed from the server. An email account logs out with no dialog, and its cached games and
 * friends are cleared. If the server no longer knows the session, the app clears the preferences
 * and goes back through startup to sign-up. Each test checks the stored player data that is left
 * afterwards.
 */
package no.galrinia.android.nuxo.activities.signup;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.StartupActivity;
import no.galrinia.android.nuxo.activities.newgame.SelectFriendActivity;
import no.galrinia.android.nuxo.storage.GameCache;
import no.galrinia.android.nuxo.storage.PlayerDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Leaving a session: log out from Home's menu, and a session the server refuses. */
public class LogOutTest extends AccountTestCase {

    @Test
    public void aGuestConfirmsAndIsLoggedOut() {
        HomeActivity home = signInAsGuest("gus");
        final String playerId = stored(R.id.sp_player_id);
        // Waits until the device is registered, so that the empty list checked later shows the
        // logout removed it.
        waitUntil(() -> !server.devicesOf(playerId).isEmpty());

        menu(home, R.id.menu_action_log_out);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.your_profile_will_be_lost_forever), message(confirm));
        // The confirming choice is the dialog's negative button.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        follow(StartupActivity.class);
        assertTrue(home.isFinishing()); // Back does not lead to the logged-out player's Home
        // With no player stored, startup goes on to the sign-up screen.
        follow(SignUpActivity.class);

        assertTrue(server.devicesOf(playerId).isEmpty());
        // Logout leaves empty strings, not missing values, in the player preferences.
        assertEquals("", stored(R.id.sp_player_id));
        assertEquals("", stored(R.id.sp_player_username));
    }

    @Test
    public void anEmailAccountIsLoggedOutWithoutBeingAskedAndItsGamesAndFriendsAreCleared() {
        signUpWithEmail("ann@nuxo.example", "secret1", "ann");
        // Bob asks the app's player for a game and is made her friend, which gives one game and
        // one friend to clear.
        RemotePlayer bob = RemotePlayer.signUp("bob");
        bob.ask(stored(R.id.sp_player_id));
        RemotePlayer.appPlayer().befriend(bob.id());
        launch(SelectFriendActivity.class);
        HomeActivity home = launch(HomeActivity.class);
        // Waits until both the game cache and the friend database hold what bob made.
        waitUntil(() -> GameCache.getCachedGames().size() == 1 && PlayerDatabase.isFriendsWith(bob.id()));

        menu(home, R.id.menu_action_log_out);
        // No dialog is shown for an email account, unlike for a guest.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        follow(StartupActivity.class);
        follow(SignUpActivity.class);
        assertEquals("", stored(R.id.sp_player_email));
        assertTrue(GameCache.getCachedGames().isEmpty());
        assertTrue(PlayerDatabase.getAllFriends().isEmpty());
    }

    @Test
    public void aSessionTheServerRefusesClearsThePreferencesAndRestarts() {
        launch(SignUpAsGuestActivity.class);
        chooseUsername("gus");
        // The server forgets everything, so the session stored on the device is refused when Home
        // opens.
        server.reset();
        launch(HomeActivity.class);
        follow(StartupActivity.class);

        assertEquals("", stored(R.id.sp_player_username));
        follow(SignUpActivity.class);
    }
}
