package no.galrinia.android.nuxo.activities;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.robolectric.fakes.RoboMenuItem;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.activities.signup.LogInWithEmailActivity;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

/** Home's menu screens: a player with an email logs in, and screens open from Home's menu. */
public abstract class MenuTestCase extends NuxoTestCase {

    protected HomeActivity logIn(String email, String password) {
        LogInWithEmailActivity logIn = launch(LogInWithEmailActivity.class);
        type(logIn, R.id.input_email, email);
        type(logIn, R.id.input_password, password);
        click(logIn, "logIn");
        return follow(HomeActivity.class);
    }

    /** Opens Home's open games, refreshes them and taps the first game listed. */
    protected GameActivity openFirstGame(HomeActivity home) {
        click(home, "openActiveGamesView");
        OpenGamesActivity games = follow(OpenGamesActivity.class);
        games.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_refresh));
        final ListView list = (ListView) games.findViewById(R.id.games);
        waitUntil(() -> firstGameRow(list) != null);
        firstGameRow(list).performClick();
        return follow(GameActivity.class);
    }

    private static View firstGameRow(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).hasOnClickListeners()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    protected String stored(int id) {
        return SharedPreferencesUtils.getString(app(), id);
    }

    protected boolean storedFlag(int id) {
        return SharedPreferencesUtils.getBoolean(app(), id);
    }

    /** Taps the item of Home's menu and opens the screen it starts. */
    protected <T extends Activity> T openFromMenu(HomeActivity home, int itemId, Class<T> screen) {
        home.onOptionsItemSelected(new RoboMenuItem(itemId));
        return follow(screen);
    }
}
