/*
 * Builds a record for ann on the server before the app logs in, then checks that Home shows it:
 * the won, lost, tie and open counters, the chart page and the call that draws it, and the ranking
 * button in place of how-to-play.
 */
package no.galrinia.android.nuxo.activities;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: the statistics of the signed-in player and the buttons below them. */
public class HomeTest extends MenuTestCase {

    @Test
    public void showsOpenGamesAndResultsAndOffersRankingAfterFiveGames() {
        RemotePlayer ann = RemotePlayer.withEmail("ann@nuxo.example", "secret", "ann");
        RemotePlayer bob = RemotePlayer.signUp("bob");
        // Each loseTo finishes a game that the winner accepts and the loser gives up: three wins
        // for ann here and two losses below.
        for (int i = 0; i < 3; i++) {
            bob.loseTo(ann);
        }
        ann.loseTo(bob);
        ann.loseTo(bob);
        ann.ask("rookie");

        final HomeActivity home = logIn("ann@nuxo.example", "secret");
        waitUntil(() -> text(home, R.id.menu_num_open_games).equals("1"));

        assertEquals("3", text(home, R.id.menu_num_won_games));
        assertEquals("2", text(home, R.id.menu_num_lost_games));
        assertEquals("0", text(home, R.id.menu_num_tie_games));
        ShadowWebView chart = shadowOf((WebView) home.findViewById(R.id.menu_statistics_webview));
        assertEquals("file:///android_asset/", chart.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(chart.getLastLoadDataWithBaseURL().data.contains("function show(won, lost, tie, theme, animate)"));
        // The chart is drawn by calling show with won, lost and tie in that order; its theme and
        // animate arguments are not checked.
        assertTrue(chart.getLastLoadedUrl(), chart.getLastLoadedUrl().startsWith("javascript:show(3, 2, 0, "));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_ranking).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_how_to_play).getVisibility());
    }
}
