package no.galrinia.android.nuxo.activities.newgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;

import static org.robolectric.Shadows.shadowOf;

/** The new-game screens' shared steps: the search, list rows and dialogs as the user sees them. */
abstract class NewGameTestCase extends NuxoTestCase {

    /** Home, "new game", then the search in the action bar. */
    protected SearchActivity openSearch(HomeActivity home) {
        StartNewGameActivity newGame = openNewGame(home);
        newGame.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        return follow(SearchActivity.class);
    }

    protected StartNewGameActivity openNewGame(HomeActivity home) {
        click(home, "openStartNewGameView");
        return follow(StartNewGameActivity.class);
    }

    /** Types the query into the action bar's search field and waits for the answer. */
    protected void searchFor(SearchActivity search, String query) {
        find(search.getWindow().getDecorView(), SearchView.class).setQuery(query, false);
        waitUntil(() -> search.findViewById(R.id.search_player_progressbar).getVisibility() == View.GONE);
    }

    /** The list's rows as shown, each as its texts joined by spaces. */
    protected static List<String> rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    /** The row showing the given text, as the list draws it, for tapping its buttons. */
    protected static View row(Activity activity, int listId, String text) {
        ListView list = (ListView) activity.findViewById(listId);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + rows(activity, listId));
    }

    protected AlertDialog waitForDialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
