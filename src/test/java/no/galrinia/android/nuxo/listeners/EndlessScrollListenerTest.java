package no.galrinia.android.nuxo.listeners;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Paging of a list opened in the middle (the ranking list opens at the player's own page). */
public class EndlessScrollListenerTest {
    private final List<String> seen = new ArrayList<>();
    private final EndlessScrollListener listener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, ScrollDirection direction) {
            seen.add(direction + " " + page);
        }

        @Override
        public void onScrolledPastTop() {
            seen.add("past top");
        }

        @Override
        public void onReachedTop() {
            seen.add("top");
        }
    };

    /** Scrolls to the given first visible row of a list of that many rows, 10 visible. */
    private List<String> scroll(int first, int total) {
        seen.clear();
        listener.onScroll(null, first, 10, total);
        return new ArrayList<>(seen);
    }

    @Test
    public void loadsEarlierPagesAtTheTopAndLaterOnesAtTheBottom() {
        listener.setStartPage(2);
        // Page 2 arrives with 20 rows, shown from the top: page 1 is fetched above it.
        assertEquals(Arrays.asList("top", "UP 1"), scroll(0, 20));
        // Page 1 is put above, and the list keeps the row that was shown.
        assertEquals(Arrays.asList("past top"), scroll(20, 40));
        assertEquals(Arrays.asList("past top", "DOWN 3"), scroll(30, 40));
        // Nothing more while page 3 is on its way.
        assertEquals(Arrays.asList("past top"), scroll(30, 40));
        assertEquals(Arrays.asList("past top"), scroll(30, 60));
        assertEquals(Arrays.asList("top", "UP 0"), scroll(0, 60));
        assertEquals(Arrays.asList("past top"), scroll(20, 80));
        // With page 0 loaded, the top loads nothing more.
        assertTrue(listener.firstPageIsLoaded());
        assertEquals(Arrays.asList("top"), scroll(0, 80));
    }

    @Test
    public void clearedListStartsOverAtItsStartPage() {
        listener.setStartPage(0);
        assertEquals(Arrays.asList("top"), scroll(0, 20));
        assertEquals(Arrays.asList("past top", "DOWN 1"), scroll(10, 20));
        listener.clear();
        assertFalse(listener.isStartPageSet());
        listener.setStartPage(0);
        scroll(0, 20);
        assertEquals(Arrays.asList("past top", "DOWN 1"), scroll(10, 20));
    }
}
