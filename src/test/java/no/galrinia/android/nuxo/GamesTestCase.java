package no.galrinia.android.nuxo;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.gcm.GcmIntentService;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static org.robolectric.Shadows.shadowOf;

/** Opens the open games list as a user does and reads the rows it shows; delivers pushes. */
public abstract class GamesTestCase extends NuxoTestCase {

    /** Signs in as a guest and waits for Home to register the device for pushes. */
    protected HomeActivity signInForPushes(String username) {
        final HomeActivity home = signInAsGuest(username);
        waitUntil(() -> SharedPreferencesUtils.getBoolean(home, R.id.sp_notification_active));
        return home;
    }

    /**
     * A push as the host delivers it: GCM's ordered broadcast to the app, then the service that
     * the app's receiver started, started as Android starts it; returns when the service is done.
     */
    protected void push(String type, String gameId) {
        app().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("notification_type", type).putExtra("game_id", gameId).putExtra("message", "A push"), null);
        idle();
        Intent started;
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (started.getComponent() == null
                || !GcmIntentService.class.getName().equals(started.getComponent().getClassName()));
        final GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started)
                .create().startCommand(0, 1).get();
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Waits for a dialog with this title to be the latest shown, and returns it. */
    protected AlertDialog waitForDialog(final String title) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps "open games" on Home, then the refresh menu item, and waits for the fetch to show. */
    protected OpenGamesActivity openGames(HomeActivity home, final int expectedRows) {
        click(home, "openActiveGamesView");
        final OpenGamesActivity games = follow(OpenGamesActivity.class);
        games.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_refresh));
        waitUntil(() -> rows(games).size() == expectedRows);
        return games;
    }

    /** The first text of each row of the list: a section's title or a game's opponent. */
    protected static List<String> rows(OpenGamesActivity games) {
        ListView list = (ListView) games.findViewById(R.id.games);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return rows;
    }

    /** The first row whose first text is the given one, scrolled to as the user does. */
    protected View row(OpenGamesActivity games, String firstText) {
        ListView list = (ListView) games.findViewById(R.id.games);
        int position = rows(games).indexOf(firstText);
        list.setSelection(position);
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (position < 0 || row == null) {
            throw new AssertionError("no row " + firstText + " in " + rows(games));
        }
        return row;
    }

    /** Every text the view shows, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
