/*
 * Signs in as a guest and sends the platform's CONNECTIVITY_ACTION broadcast through the app, then
 * checks two outcomes. A disconnect posts one DISCONNECTED ConnectionChangeEvent on the app's Otto
 * bus and shows the "Oh no!" dialog. A broadcast with a network makes the open games screen fetch
 * its rows again.
 */
package no.galrinia.android.nuxo.receiver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.galrinia.android.nuxo.GamesTestCase;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.event.ConnectionChangeEvent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device's connectivity-change broadcast, as it reaches the screen on top. */
public class ConnectivityTest extends GamesTestCase {

    @Test
    public void losingTheConnectionShowsTheErrorWithTryAgain() {
        signInAsGuest("alice");
        List<String> heard = new ArrayList<>();
        // The anonymous subscriber records each event's message; it has to be registered before
        // the broadcast, or the event is missed.
        app().getBus().register(new Object() {
            @Subscribe
            public void connectionChange(ConnectionChangeEvent event) {
                heard.add(event.getMessage());
            }
        });
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device reads as offline, which matches the disconnect extras
        // below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The extras Android sends with a disconnect.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false)
                .putExtra(ConnectivityManager.EXTRA_REASON, "linkDown"));
        // Runs the queued main-looper work so the broadcast is delivered and the dialog is shown
        // before the checks.
        idle();

        // The list must hold exactly one event, so a second post for the same disconnect would
        // fail here.
        assertEquals(Arrays.asList(ConnectionChangeEvent.DISCONNECTED), heard);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oh no!", shadowOf(dialog).getTitle());
        assertEquals("You have lost your internet connection. Please check it and try again.", shadowOf(dialog).getMessage());
        assertEquals("Try again", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void regainingTheConnectionFetchesTheGamesAgain() {
        HomeActivity home = signInAsGuest("alice");
        String aliceId = RemotePlayer.appPlayer().id();
        // Bob's request is in place before the screen opens; carol's request, on the next lines,
        // comes after, so only a fresh fetch can show it.
        RemotePlayer.signUp("bob").ask(aliceId);
        OpenGamesActivity games = openGames(home, 2);
        RemotePlayer.signUp("carol").ask(aliceId);

        // There is no EXTRA_NO_CONNECTIVITY and the active network is left untouched, so this
        // broadcast reads as the connection coming back.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));

        // The fetch runs asynchronously, so the rows are polled; carol is expected above bob.
        waitUntil(() -> rows(games).equals(Arrays.asList("Game requests", "carol", "bob")));
    }
}
