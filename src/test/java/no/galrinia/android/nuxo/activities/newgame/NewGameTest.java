/*
 * Tests the paths from Home to a new game. A robot game opens straight on the board, and a friend
 * request ends in the open games list. Choosing yourself is refused, choosing a player you already
 * have a game with asks first, and random requests are paired. The tests move through the screens
 * by clicking named handlers and following each activity that gets started. Results are checked
 * both on screen and against the games and players recorded by the test server.
 */
package no.galrinia.android.nuxo.activities.newgame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.Store;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.customView.BoardGridView;
import no.galrinia.android.nuxo.storage.GameCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting new games from Home: against a robot, a friend or a random player. */
public class NewGameTest extends NewGameTestCase {

    @Test
    public void robotGameOpensOnTheBoardWithTheCalculator() {
        GameActivity game = robotGame(signInAsGuest("alice"));

        // The new game is the server's only one, and the rookie robot is its second player.
        Store.Game created = server.games().get(0);
        assertEquals("rookie", created.getPlayer2Id());
        BoardGridView board = (BoardGridView) game.findViewById(R.id.board_grid_view);
        List<Integer> shown = new ArrayList<>();
        // The second child of each board cell holds its number, so reading the cells in adapter
        // order must give the server's numbers in the same order, 25 in all.
        for (int i = 0; i < board.getAdapter().getCount(); i++) {
            shown.add(Integer.valueOf(((TextView) board.getCell(i).getChildAt(1)).getText().toString()));
        }
        assertEquals(created.getNumbers(), shown);
        assertEquals(25, shown.size());
        assertEquals(game.getString(R.string.its_your_turn), text(game, R.id.game_calculator_info));
        // Before any move, both players' last played numbers show the game's forced first number.
        String first = Integer.toString(created.getForcedFirstNumber());
        assertEquals(first, text(game, R.id.players_last_played_number));
        assertEquals(first, text(game, R.id.opponents_last_played_number));
        // Only the addition and subtraction buttons are visible; multiplication and division are
        // GONE and take no space.
        assertEquals(View.VISIBLE, game.findViewById(R.id.addition).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.subtraction).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.multiplication).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.division).getVisibility());
    }

    @Test
    public void friendsWithoutAUsernameComeAfterTheOthers() {
        HomeActivity home = signInAsGuest("alice");
        // Each new player is made a friend of the app's player, so the friend list must show every
        // username in NAMED_AND_NAMELESS.
        for (String username : NAMED_AND_NAMELESS) {
            RemotePlayer.appPlayer().befriend(RemotePlayer.signUp(username).id());
        }
        click(openNewGame(home), "selectNuxoFriendAndOpenGameType");
        assertNamedComeFirst(follow(SelectFriendActivity.class));
    }

    @Test
    public void friendGetsTheRequestListedUnderGameRequests() {
        RemotePlayer.signUp("bob");
        HomeActivity home = signInAsGuest("alice");
        SearchActivity search = openSearch(home);
        searchFor(search, "bob");
        // The friend toggle on bob's search row makes him alice's friend, and its dialog is
        // dismissed before moving on.
        row(search, R.id.search_result, "bob").findViewById(R.id.toggle_friend).performClick();
        waitForDialog().dismiss();

        click(openNewGame(home), "selectNuxoFriendAndOpenGameType");
        SelectFriendActivity friends = follow(SelectFriendActivity.class);
        // The list is read only once it holds two rows: the header and bob.
        waitUntil(() -> rows(friends, R.id.search_result).size() == 2);
        assertEquals(Arrays.asList(friends.getString(R.string.nuxo_friends), "bob Play"), rows(friends, R.id.search_result));
        row(friends, R.id.search_result, "bob").performClick();
        GameDifficultyActivity difficulty = chooseAddition();
        click(difficulty, "selectEasy");

        // Choosing easy sends the request, and a dialog names the friend; its neutral button leads
        // on to the open games list.
        AlertDialog sent = waitForDialog();
        assertEquals(difficulty.getString(R.string.game_request_created_message_format, "bob"), message(sent));
        sent.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        OpenGamesActivity games = follow(OpenGamesActivity.class);
        List<String> rows = rows(games, R.id.games);
        assertEquals(games.getString(R.string.game_requests), rows.get(0));
        // bob's row carries more text after his name, so only its start is checked.
        assertTrue(rows.get(1), rows.get(1).startsWith("bob"));
        // A request to a friend stays PENDING_APPROVAL, since bob has not answered it.
        assertEquals("PENDING_APPROVAL", server.games().get(0).getState());
    }

    @Test
    public void choosingYourselfIsRefused() {
        SearchActivity search = openSearch(signInAsGuest("alice"));
        searchFor(search, "alice");

        row(search, R.id.search_result, "alice").findViewById(R.id.play).performClick();

        // Playing yourself is refused with a toast, and no screen is started.
        assertEquals(search.getString(R.string.cannot_start_game_against_your_self), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void choosingAPlayerWithAnOpenGameAsksFirst() {
        RemotePlayer bob = RemotePlayer.signUp("bob");
        signInAsGuest("alice");
        // bob asks alice before Home loads, and the wait for the game cache to hold that game lets
        // the search see it as open.
        bob.ask(server.findPlayerByUsername("alice").getId());
        HomeActivity home = launch(HomeActivity.class);
        waitUntil(() -> GameCache.getCachedGames().size() == 1);
        SearchActivity search = openSearch(home);
        searchFor(search, "bob");

        row(search, R.id.search_result, "bob").findViewById(R.id.play).performClick();

        AlertDialog ask = waitForDialog();
        assertEquals(search.getString(R.string.already_game_against_message_format, "bob"), message(ask));
        // Nothing starts until the dialog is answered; its positive button goes on to the game
        // type screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(GameTypeActivity.class);
    }

    @Test
    public void twoRandomRequestsMakeOnePendingGame() {
        StartNewGameActivity newGame = openNewGame(signInAsGuest("alice"));
        click(newGame, "selectRandomPlayerAndOpenGameType");
        GameDifficultyActivity difficulty = chooseAddition();
        click(difficulty, "selectEasy");

        // A lone random request creates no game on the server.
        assertEquals(difficulty.getString(R.string.game_request_received_message), message(waitForDialog()));
        assertTrue(server.games().isEmpty());
        RemotePlayer bob = RemotePlayer.signUp("bob");
        // bob's random request pairs with alice's waiting one to make a single game, with alice,
        // who asked first, as player 1.
        bob.askRandom();
        assertEquals(1, server.games().size());
        Store.Game paired = server.games().get(0);
        assertEquals("PENDING_APPROVAL", paired.getState());
        assertEquals(server.findPlayerByUsername("alice").getId(), paired.getPlayer1Id());
        assertEquals(bob.id(), paired.getPlayer2Id());
    }

    /**
     * Picks addition and subtraction on the game type screen and returns the difficulty screen
     * that this opens.
     */
    private GameDifficultyActivity chooseAddition() {
        click(follow(GameTypeActivity.class), "selectAdditionAndSubtraction");
        return follow(GameDifficultyActivity.class);
    }
}
