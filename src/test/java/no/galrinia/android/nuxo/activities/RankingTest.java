/*
 * Fills the server with 45 players plus the logged-in player, then checks the position summary and
 * the paged world list. The world list first loads 20 rows around the player. scroll moves the
 * selection one row at a time until more pages have loaded. Both scroll and waitForRows end with
 * idle, so the rows are laid out before they are read. A second opening of the world list tests
 * the jump to the top.
 */
package no.galrinia.android.nuxo.activities;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.service.dto.PlayerRanking;

import static org.junit.Assert.assertEquals;

/** Rankings: the player's positions, and the pages of the world ranking around the player. */
public class RankingTest extends MenuTestCase {

    @Test
    public void showsPositionsAndPagesTheWorldRankingAroundThePlayer() {
        // 45 others without points, ranked by name: p00 to p30 come before "p30x", who is #32 of 46.
        for (int i = 0; i < 45; i++) {
            // %02d gives p00 to p44, so the names sort in numeric order.
            RemotePlayer other = RemotePlayer.signUp(String.format("p%02d", i));
            // Ten players share the country and five share the city, all ahead of p30x by name,
            // which gives #11 in the country and #6 in the city.
            if (i < 10) {
                other.update("country", "Norway");
            }
            if (i < 5) {
                other.update("city", "Oslo");
            }
        }
        RemotePlayer.withEmail("me@nuxo.example", "secret", "p30x").update("city", "Oslo").update("country", "Norway");

        final RankingActivity ranking = openFromMenu(logIn("me@nuxo.example", "secret"), R.id.menu_action_ranking, RankingActivity.class);
        waitUntil(() -> !text(ranking, R.id.ranking_world_position).isEmpty());
        assertEquals("#32", text(ranking, R.id.ranking_world_position));
        assertEquals("#1", text(ranking, R.id.ranking_friends_position));
        assertEquals("#6", text(ranking, R.id.ranking_city_position));
        assertEquals("#11", text(ranking, R.id.ranking_country_position));

        // The user's finger is on the screen: the list is in touch mode, as on a phone.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        RankingListActivity world = openWorldRanking(ranking);
        leaveAndReturn(world); // the rows stay as they were
        ListView list = list(world);
        // The first visible row is the player's, so the list opens at the player, not at the top.
        assertEquals("p30x", row(list, list.getFirstVisiblePosition()).getUsername());
        // The player's own row is marked with the blue background.
        assertEquals(ranking.getResources().getColor(R.color.blue),
                ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());

        // Scrolling up until there are 40 rows adds the earlier page: row 0 is then #1, and the
        // view stays at the row for #21.
        scroll(list, -1, 40);
        assertEquals(1, row(list, 0).getPosition());
        assertEquals(21, row(list, list.getFirstVisiblePosition()).getPosition());
        // Scrolling down until there are 46 rows loads every player; index 45 is #46.
        scroll(list, 1, 46);
        assertEquals(46, row(list, 45).getPosition());

        RankingListActivity again = openWorldRanking(ranking);
        // A fresh opening starts again at the player's page, so the button to view the top is
        // shown.
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_top_ranking).getVisibility());
        click(again, "onViewTopRanking");
        // After onViewTopRanking the list holds 20 rows starting at #1, scrolled to the top.
        waitForRows(list = list(again), 20);
        assertEquals(1, row(list, 0).getPosition());
        assertEquals(0, list.getFirstVisiblePosition());
    }

    private RankingListActivity openWorldRanking(RankingActivity ranking) {
        click(ranking, "openWorldRanking");
        RankingListActivity world = follow(RankingListActivity.class);
        waitForRows(list(world), 20);
        return world;
    }

    private static ListView list(RankingListActivity world) {
        return (ListView) world.findViewById(R.id.ranking_list);
    }

    /** Scrolls row by row, as a finger does, until the list holds the given number of rows. */
    private void scroll(final ListView list, final int step, final int rows) {
        waitUntil(() -> {
            if (list.getCount() == rows) {
                return true;
            }
            // Each check moves the selection by one row; Math.max keeps it from going below 0 when
            // scrolling up at the top.
            list.setSelection(Math.max(0, list.getFirstVisiblePosition() + step));
            return false;
        });
        idle();
    }

    private void waitForRows(final ListView list, final int rows) {
        waitUntil(() -> list.getCount() == rows);
        idle();
    }

    private static PlayerRanking row(ListView list, int position) {
        return (PlayerRanking) list.getItemAtPosition(position);
    }
}
