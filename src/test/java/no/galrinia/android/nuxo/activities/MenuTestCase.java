package no.galrinia.android.nuxo.activities;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.signup.LogInWithEmailActivity;

/** Home's menu screens: a player with an email logs in, and screens open from Home's menu. */
public abstract class MenuTestCase extends NuxoTestCase {

    protected HomeActivity logIn(String email, String password) {
        logIn(launch(LogInWithEmailActivity.class), email, password);
        return follow(HomeActivity.class);
    }

    /** Opens Home's open games, refreshes them and taps the first game listed. */
    protected GameActivity openFirstGame(HomeActivity home) {
        final ListView list = (ListView) openGames(home).findViewById(R.id.games);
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

    /** Taps the item of Home's menu and opens the screen it starts. */
    protected <T extends Activity> T openFromMenu(HomeActivity home, int itemId, Class<T> screen) {
        menu(home, itemId);
        return follow(screen);
    }
}
