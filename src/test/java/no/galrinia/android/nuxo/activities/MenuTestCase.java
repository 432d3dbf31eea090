package no.galrinia.android.nuxo.activities;

import android.app.Activity;

import org.robolectric.fakes.RoboMenuItem;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.signup.LogInWithEmailActivity;

/** Home's menu screens: a player with an email logs in, and screens open from Home's menu. */
public abstract class MenuTestCase extends NuxoTestCase {

    protected HomeActivity logIn(String email, String password) {
        LogInWithEmailActivity logIn = launch(LogInWithEmailActivity.class);
        type(logIn, R.id.input_email, email);
        type(logIn, R.id.input_password, password);
        click(logIn, "logIn");
        return follow(HomeActivity.class);
    }

    /** Taps the item of Home's menu and opens the screen it starts. */
    protected <T extends Activity> T openFromMenu(HomeActivity home, int itemId, Class<T> screen) {
        home.onOptionsItemSelected(new RoboMenuItem(itemId));
        return follow(screen);
    }
}
