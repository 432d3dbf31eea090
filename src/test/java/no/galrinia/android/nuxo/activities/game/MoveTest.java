/*
 * Tests a robot game's calculator: a calculated move over two board cells and the robot's reply,
 * leaving the screen right after a move, and the refusals and undo of a half-built move. Each move
 * is an int[] whose index 0 is an operator button id and whose indexes 1 and 2 are board cells,
 * the second holding the result. Moves come from calculations rather than fixed cells, so the
 * tests hold for whatever numbers the board has.
 */
package no.galrinia.android.nuxo.activities.game;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import gameserver.Store;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.customView.BoardButtonState;
import no.galrinia.android.nuxo.service.dto.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 8 job 6 and issue 15: a calculated move against the rookie robot, its answer, and the mistakes the board refuses. */
public class MoveTest extends GameTestCase {

    @Test
    public void calculatedMoveClaimsBothCellsAndTheRobotAnswersWithItsOwn() {
        GameActivity game = robotGame();
        Game board = game.getGame();
        // Both stay null unless some move of mine leaves the rookie a move of its own; the loop
        // keeps the first such pair.
        int[] move = null;
        int[] answer = null;
        for (int[] mine : calculations(board, me(), board.getPlayedIndexes())) {
            // The third argument gets the two cells my move takes, in place of the board's played
            // indexes used in the outer call.
            List<int[]> left = calculations(board, "rookie", Arrays.asList(mine[1], mine[2]));
            if (!left.isEmpty()) {
                move = mine;
                answer = left.get(0);
                break;
            }
        }

        play(game, move);
        robotAnswered(game);

        // Only the stored moves at index 1 (mine) and index 2 (the rookie's) are checked, and both
        // must be CALCULATED.
        List<Store.Move> moves = server.games().get(0).getMoves();
        assertEquals("CALCULATED", moves.get(1).getType());
        assertEquals(Arrays.asList(move[1], move[2]), moves.get(1).getIndexes());
        assertEquals("CALCULATED", moves.get(2).getType());
        assertEquals("rookie", moves.get(2).getPlayerId());
        assertEquals(Arrays.asList(answer[1], answer[2]), moves.get(2).getIndexes());
        assertTrue(shows(game, move[1], BoardButtonState.selected(game)));
        assertTrue(shows(game, move[2], BoardButtonState.selected(game)));
        assertTrue(shows(game, answer[1], BoardButtonState.selectedByOpponent(game)));
        assertTrue(shows(game, answer[2], BoardButtonState.selectedByOpponent(game)));
        // The number in the rookie's result cell is what getFirstNumberFor reports for it after
        // its reply.
        assertEquals(game.getGame().getNumber(answer[2]), game.getGame().getFirstNumberFor("rookie"));
        assertEquals(game.getString(R.string.its_your_turn), text(game, R.id.game_calculator_info));
        // My result number becomes both the calculator's new starting text and my last played
        // number.
        String result = Integer.toString(game.getGame().getNumber(move[2]));
        assertEquals(result, text(game, R.id.game_calculator_textview));
        assertEquals(result, text(game, R.id.players_last_played_number));
    }

    @Test
    public void leavingTheGameRightAfterAMoveIsSafe() {
        GameActivity game = robotGame();
        // A single move is picked for me, without the lookahead for a robot answer used in the
        // first test.
        play(game, calculation(game.getGame(), me()));
        // The screen is torn down while work started by the move is still pending; the test passes
        // if moving the clock on throws nothing.
        destroy(game);
        later(5000); // the calculator's 400 ms of green, and the answer to the move, find no screen
    }

    @Test
    public void mistakesAreRefusedAndUndoRemovesTheLastCell() {
        GameActivity game = robotGame();
        int[] move = calculation(game.getGame(), me());
        // The calculator starts out showing my current number, and each later text is built from
        // it.
        String first = text(game, R.id.game_calculator_textview);

        // A cell tapped before an operator is refused with a toast, and the text stays as it was.
        tap(game, move[1]);
        assertEquals(game.getString(R.string.choose_an_operator_first), toast());
        assertEquals(first, text(game, R.id.game_calculator_textview));

        game.findViewById(move[0]).performClick();
        tap(game, move[1]);
        // The expected text is number, spaced operator, operand, then " = " while the result is
        // awaited; with 7 shown, addition and an operand of 3 it reads "7 + 3 = ".
        String chosen = first + (move[0] == R.id.addition ? " + " : " - ");
        String operand = chosen + game.getGame().getNumber(move[1]) + " = ";
        int wrong = 0;
        // Searches from cell 0 for a cell that is neither the operand nor holds the correct
        // result's number; if cell 0 is the operand and cell 1 holds that number, it stops at 2.
        while (wrong == move[1] || game.getGame().getNumber(wrong).equals(game.getGame().getNumber(move[2]))) {
            wrong++;
        }
        tap(game, wrong);
        assertEquals(game.getString(R.string.incorrect), text(game, R.id.game_calculator_info));
        assertEquals(operand, text(game, R.id.game_calculator_textview));
        // The wrong cell is left unclaimed, and the operand stays selected.
        assertTrue(shows(game, wrong, BoardButtonState.notSelected()));
        assertTrue(shows(game, move[1], BoardButtonState.selected(game)));

        // Undo takes back only the operand, so the text keeps the chosen operator.
        game.findViewById(R.id.game_calculator_undo).performClick();
        assertEquals(chosen, text(game, R.id.game_calculator_textview));
        assertTrue(shows(game, move[1], BoardButtonState.notSelected()));

        // After a full move and the robot's reply, my own result cell is refused as an operand.
        play(game, move);
        robotAnswered(game);
        game.findViewById(move[0]).performClick();
        tap(game, move[2]);
        assertEquals(game.getString(R.string.number_already_taken), toast());
    }
}
