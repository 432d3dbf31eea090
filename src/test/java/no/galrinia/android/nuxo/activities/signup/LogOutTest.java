package no.galrinia.android.nuxo.activities.signup;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.StartupActivity;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leaving a session: log out from Home's menu, and a session the server refuses. */
public class LogOutTest extends AccountTestCase {

    private String stored(int id) {
        return SharedPreferencesUtils.getString(app(), id);
    }

    private void logOut(HomeActivity home) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_log_out));
        idle();
    }

    @Test
    public void aGuestConfirmsAndIsLoggedOut() {
        HomeActivity home = signInAsGuest("gus");
        final String playerId = stored(R.id.sp_player_id);
        waitUntil(() -> !server.devicesOf(playerId).isEmpty());

        logOut(home);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.your_profile_will_be_lost_forever), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        follow(StartupActivity.class);
        follow(SignUpActivity.class);

        assertTrue(server.devicesOf(playerId).isEmpty());
        assertEquals("", stored(R.id.sp_player_id));
        assertEquals("", stored(R.id.sp_player_username));
    }

    @Test
    public void anEmailAccountIsLoggedOutWithoutBeingAsked() {
        signUpWithEmail("ann@nuxo.example", "secret1", "ann");
        logOut(launch(HomeActivity.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        follow(StartupActivity.class);
        follow(SignUpActivity.class);
        assertEquals("", stored(R.id.sp_player_email));
    }

    @Test
    public void aSessionTheServerRefusesClearsThePreferencesAndRestarts() {
        launch(SignUpAsGuestActivity.class);
        chooseUsername("gus");
        server.reset();
        launch(HomeActivity.class);
        follow(StartupActivity.class);

        assertEquals("", stored(R.id.sp_player_username));
        follow(SignUpActivity.class);
    }
}
