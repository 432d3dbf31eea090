package no.galrinia.android.nuxo.activities.newgame;

import android.app.Activity;
import android.view.View;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;

import static org.junit.Assert.assertEquals;

/** The new-game screens' shared steps: the search and list rows as the user sees them. */
abstract class NewGameTestCase extends NuxoTestCase {
    /**
     * Usernames of players, null for one not picked yet, in an order that a sort which takes the
     * nameless as equal to everyone refuses.
     */
    protected static final String[] NAMED_AND_NAMELESS = {null, "f23", "f20", "f28", null, "f09", "f15", "f05",
            "f22", "f08", "f29", null, "f10", "f02", "f19", "f00", "f16", "f11", "f01", null, "f12", "f13", null,
            "f07", "f14", "f30", "f17", null, "f26", "f27", "f21", "f25"};

    /**
     * Waits for the list to show the header and every NAMED_AND_NAMELESS player, and checks that
     * the named come first, by username, descending.
     */
    protected void assertNamedComeFirst(Activity list) {
        waitUntil(() -> rows(list, R.id.search_result).size() == NAMED_AND_NAMELESS.length + 1);
        List<String> named = new ArrayList<>();
        for (String username : NAMED_AND_NAMELESS) {
            if (username != null) {
                named.add(username + " Play");
            }
        }
        Collections.sort(named, Collections.reverseOrder());
        assertEquals(named, rows(list, R.id.search_result).subList(1, named.size() + 1));
    }

    /** Home, "new game", then the search in the action bar. */
    protected SearchActivity openSearch(HomeActivity home) {
        StartNewGameActivity newGame = openNewGame(home);
        menu(newGame, R.id.action_search);
        return follow(SearchActivity.class);
    }

    protected StartNewGameActivity openNewGame(HomeActivity home) {
        click(home, "openStartNewGameView");
        return follow(StartNewGameActivity.class);
    }

    /** Types the query into the action bar's search field and waits for the answer. */
    protected void searchFor(SearchActivity search, String query) {
        ((SearchView) find(search.getWindow().getDecorView(), v -> v instanceof SearchView)).setQuery(query, false);
        waitUntil(() -> search.findViewById(R.id.search_player_progressbar).getVisibility() == View.GONE);
    }

    /** The list's rows as shown, each as its texts joined by spaces. */
    protected static List<String> rows(Activity activity, int listId) {
        List<String> rows = new ArrayList<>();
        for (List<String> texts : rowTexts(activity, listId)) {
            rows.add(String.join(" ", texts).trim());
        }
        return rows;
    }
}
