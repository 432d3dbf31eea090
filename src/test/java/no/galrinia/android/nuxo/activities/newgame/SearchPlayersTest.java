/*
 * Tests the player search on the new-game screen and the friend toggle on a found row. After each
 * toggle it checks both the server's friend list and the local PlayerDatabase.
 */
package no.galrinia.android.nuxo.activities.newgame;

import android.app.AlertDialog;

import org.junit.Test;

import java.util.Collections;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.storage.PlayerDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Searching players from the new-game screen, and the friend toggle on a found player. */
public class SearchPlayersTest extends NewGameTestCase {

    @Test
    public void threeLettersListTheMatchesAndTheToggleAddsThenRemovesTheFriend() {
        RemotePlayer bob = RemotePlayer.signUp("bobby");
        RemotePlayer.signUp("robert");
        SearchActivity search = openSearch(signInAsGuest("alice"));
        String alice = server.findPlayerByUsername("alice").getId();

        // Only bobby matches "bob"; robert does not contain the query and is left out.
        searchFor(search, "bob");
        assertEquals(Collections.singletonList("bobby Play"), rows(search, R.id.search_result));

        row(search, R.id.search_result, "bobby").findViewById(R.id.toggle_friend).performClick();
        AlertDialog added = waitForDialog();
        assertEquals(search.getString(R.string.you_are_now_friends), message(added));
        // Adding a friend is checked on both sides: alice has exactly one friend on the server,
        // bob, and the local database agrees.
        assertEquals(1, server.friendsOf(alice).size());
        assertEquals(bob.id(), server.friendsOf(alice).get(0).getId());
        assertTrue(PlayerDatabase.isFriendsWith(bob.id()));

        // The first dialog is dismissed before the second toggle, which removes the friend and
        // shows its own dialog.
        added.dismiss();
        row(search, R.id.search_result, "bobby").findViewById(R.id.toggle_friend).performClick();
        assertEquals(search.getString(R.string.you_are_no_longer_friends), message(waitForDialog()));
        assertTrue(server.friendsOf(alice).isEmpty());
        assertFalse(PlayerDatabase.isFriendsWith(bob.id()));
    }

    @Test
    public void aNameNobodyHasShowsNoResult() {
        SearchActivity search = openSearch(signInAsGuest("alice"));

        searchFor(search, "zorro");

        // A query with no match shows that query in a no-result message, and the list is empty.
        assertEquals("No result for zorro", text(search, R.id.search_query));
        assertTrue(rows(search, R.id.search_result).isEmpty());
    }
}
