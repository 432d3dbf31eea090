package no.galrinia.android.nuxo.activities.newgame;

import android.app.Activity;
import android.view.View;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;

/** The new-game screens' shared steps: the search and list rows as the user sees them. */
abstract class NewGameTestCase extends NuxoTestCase {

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
