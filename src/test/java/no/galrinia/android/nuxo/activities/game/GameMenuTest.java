/*
 * Exercises the game screen's menu and the face shown after a game ends, with GameTestCase opening
 * a game against the rookie robot or against bob. The tests read the server's stored games and
 * moves to see what each menu action sent. passUntil and later advance time so the robot's answer
 * and the board animations finish before anything is checked.
 */
package no.galrinia.android.nuxo.activities.game;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.List;

import gameserver.Store;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.activities.newgame.GameDifficultyActivity;
import no.galrinia.android.nuxo.activities.newgame.GameTypeActivity;
import no.galrinia.android.nuxo.activities.opengames.OpenGamesActivity;
import no.galrinia.android.nuxo.customView.BoardButtonState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8 jobs 7 and 9: pass, forfeit and the rest of the game menu and game face. */
public class GameMenuTest extends GameTestCase {

    @Test
    public void passHandsTheTurnOverAndTheRobotPlays() {
        GameActivity game = robotGame();

        menu(game, R.id.game_action_pass);
        robotAnswered(game);

        // Move 1 is the player's pass and move 2 is the robot's answer that follows it.
        List<Store.Move> moves = server.games().get(0).getMoves();
        assertEquals("PASS", moves.get(1).getType());
        assertEquals(me(), moves.get(1).getPlayerId());
        assertEquals("CALCULATED", moves.get(2).getType());
        assertEquals("rookie", moves.get(2).getPlayerId());
        // The robot's answer hands the turn back to the player.
        assertEquals(game.getString(R.string.its_your_turn), text(game, R.id.game_calculator_info));
    }

    @Test
    public void forfeitLosesAndTheGameFaceSharesAndStartsANewGame() {
        GameActivity game = robotGame();

        menu(game, R.id.game_action_forfeit);
        // Forfeiting finishes the game only after time has passed, so the test polls for it.
        passUntil(() -> game.getGame().isFinished());
        assertEquals("rookie", server.games().get(0).getStatePlayerId());
        assertEquals(game.getString(R.string.you_lost), text(game, R.id.game_calculator_centered_text));
        assertEquals(View.VISIBLE, game.findViewById(R.id.in_game_game_face_overlay).getVisibility());

        click(game, "shareGameStatus");
        // Sharing goes through a chooser, and the text is in the intent it wraps.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(game.getString(R.string.share_that_you_lost_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // home is the HomeActivity that GameTestCase kept, still under the game, so open games can
        // be opened from it.
        click(home, "openActiveGamesView");
        OpenGamesActivity games = follow(OpenGamesActivity.class);
        assertEquals(game.getString(R.string.you_lost), text(games, R.id.game_row_status));

        // Starting a new game goes through the type and difficulty screens and keeps the same
        // opponent.
        click(game, "startNewGameAgainstSameOpponent");
        click(follow(GameTypeActivity.class), "selectAdditionAndSubtraction");
        click(follow(GameDifficultyActivity.class), "selectEasy");
        GameActivity next = follow(GameActivity.class);
        assertEquals("rookie", next.getGame().getOpponentFor(me()).getId());
        // A second server game shows a new game was created, not the old one reopened.
        assertEquals(2, server.games().size());
    }

    @Test
    public void replayShowsTheLastMoveAgainAndRobotsAreNotOfferedAsFriends() {
        GameActivity game = robotGame();
        // A correct calculation gives the robot a move to answer, so there is something to replay.
        play(game, calculation(game.getGame(), me()));
        robotAnswered(game);
        // The opponent is a robot, so the friend item is hidden.
        assertFalse(shadowOf(game).getOptionsMenu().findItem(R.id.game_action_add_as_friend).isVisible());

        // Move 2 is the robot's answer; its two cells are the ones the replay animates.
        List<Integer> answer = server.games().get(0).getMoves().get(2).getIndexes();
        menu(game, R.id.game_action_replay);
        // Replay first clears the answer's cells, then after 3 seconds shows them as the
        // opponent's again.
        assertTrue(shows(game, answer.get(0), BoardButtonState.notSelected()));
        assertTrue(shows(game, answer.get(1), BoardButtonState.notSelected()));
        later(3000);
        assertTrue(shows(game, answer.get(0), BoardButtonState.selectedByOpponent(game)));
        assertTrue(shows(game, answer.get(1), BoardButtonState.selectedByOpponent(game)));
    }

    @Test
    public void addOpponentAsFriendAndNotOfferedAgain() {
        GameActivity game = personGame();
        assertTrue(shadowOf(game).getOptionsMenu().findItem(R.id.game_action_add_as_friend).isVisible());

        menu(game, R.id.game_action_add_as_friend);
        // The friendship is confirmed in a dialog once the server answers.
        waitUntil(() -> dialogSays(game.getString(R.string.you_are_now_friends)));
        assertEquals("bob", server.friendsOf(me()).get(0).getUsername());
        // Once they are friends, the menu no longer offers the item.
        assertFalse(shadowOf(game).getOptionsMenu().findItem(R.id.game_action_add_as_friend).isVisible());
    }
}
