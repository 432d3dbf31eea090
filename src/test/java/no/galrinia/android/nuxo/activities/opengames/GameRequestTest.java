/*
 * Tests a game request as it appears in the open games list. When the player who was asked
 * accepts, the game opens and moves under Their turn. When that player declines, the list is left
 * empty. The player who asked sees the request as waiting until it is accepted, and after a
 * refresh sees it under Your turn. The other player acts through RemotePlayer, and each step is
 * checked against the game state the server records.
 */
package no.galrinia.android.nuxo.activities.opengames;

import android.app.AlertDialog;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import no.galrinia.android.nuxo.GamesTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.newgame.GameDifficultyActivity;
import no.galrinia.android.nuxo.activities.newgame.GameTypeActivity;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.IntentUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A game request between two players: answered by the one asked, waiting for the one who asked. */
public class GameRequestTest extends GamesTestCase {

    @Test
    public void acceptingOpensTheGame() {
        HomeActivity home = signInAsGuest("bob");
        String gameId = RemotePlayer.signUp("alice").ask(server.findPlayerByUsername("bob").getId());
        final OpenGamesActivity games = openGames(home, 2);
        assertEquals(Arrays.asList("Game requests", "alice"), rows(games));

        row(games, "alice").findViewById(R.id.game_row_accept).performClick();

        // Accepting opens the requested game, and the server marks it ACTIVE.
        assertEquals(gameId, follow(GameActivity.class).getGame().getId());
        assertEquals("ACTIVE", server.games().get(0).getState());
        // The list behind the game updates itself, with the game now under Their turn.
        waitUntil(() -> rows(games).equals(Arrays.asList("Their turn", "alice")));
    }

    @Test
    public void decliningLeavesTheList() {
        HomeActivity home = signInAsGuest("bob");
        RemotePlayer.signUp("alice").ask(server.findPlayerByUsername("bob").getId());
        final OpenGamesActivity games = openGames(home, 2);

        row(games, "alice").findViewById(R.id.game_row_decline).performClick();

        // Once the only request is declined, the list shows just the empty-list message, and the
        // server records DECLINED.
        waitUntil(() -> rows(games).equals(Collections.singletonList(
                "You have no open games. Start a new game from the home screen.")));
        assertEquals("DECLINED", server.games().get(0).getState());
    }

    @Test
    public void theAskerSeesTheRequestAsSentUntilItIsAnswered() {
        signInAsGuest("alice");
        RemotePlayer bob = RemotePlayer.signUp("bob");
        // The game type screen is launched directly with bob as the opponent, skipping the friend
        // search.
        GameTypeActivity gameType = launch(GameTypeActivity.class, IntentUtils.gameType(app(), new Player(bob.id(), "bob")));
        click(gameType, "selectAdditionAndSubtraction");
        click(follow(GameDifficultyActivity.class), "selectEasy");
        waitForDialog("Game request sent").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        final OpenGamesActivity games = follow(OpenGamesActivity.class);
        assertEquals(Arrays.asList("Game requests", "bob"), rows(games));
        assertTrue(texts(row(games, "bob")).contains("Waiting for an answer"));

        // bob accepts through the server, and the list is refreshed from its menu to pick up the
        // change.
        bob.move(server.games().get(0).getId(), "GAME_ACCEPTED");
        menu(games, R.id.menu_action_refresh);
        waitUntil(() -> rows(games).equals(Arrays.asList("Your turn", "bob")));
    }
}
