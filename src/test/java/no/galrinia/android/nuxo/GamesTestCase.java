package no.galrinia.android.nuxo;

import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.gcm.GcmIntentService;

import static org.robolectric.Shadows.shadowOf;

/** Opens the open games list as a user does and reads the rows it shows; delivers pushes. */
public abstract class GamesTestCase extends NuxoTestCase {

    /** Signs in as a guest and waits for Home to register the device for pushes. */
    protected HomeActivity signInForPushes(String username) {
        HomeActivity home = signInAsGuest(username);
        waitUntil(() -> storedFlag(R.id.sp_notification_active));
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

    /** Opens the open games list from Home and waits for the fetch to show the rows. */
    protected OpenGamesActivity openGames(HomeActivity home, final int expectedRows) {
        final OpenGamesActivity games = openGames(home);
        waitUntil(() -> rows(games).size() == expectedRows);
        return games;
    }

    /** The first text of each row of the list: a section's title or a game's opponent. */
    protected static List<String> rows(OpenGamesActivity games) {
        List<String> rows = new ArrayList<>();
        for (List<String> texts : rowTexts(games, R.id.games)) {
            rows.add(texts.get(0));
        }
        return rows;
    }

    /** The first row showing the text, scrolled to as the user does. */
    protected View row(OpenGamesActivity games, String text) {
        return row(games, R.id.games, text);
    }
}
