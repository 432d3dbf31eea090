package no.galrinia.android.nuxo.activities.game;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import gameserver.Store;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.GameActivity;
import no.galrinia.android.nuxo.customView.BoardButtonState;
import no.galrinia.android.nuxo.service.dto.MoveType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 8 job 6: a calculated move against the rookie robot, and the mistakes the board refuses. */
public class MoveTest extends GameTestCase {

    @Test
    public void calculatedMoveClaimsBothCellsAndTheTurnComesBack() {
        GameActivity game = robotGame();
        int[] move = calculation(game.getGame(), me());

        play(game, move);
        passUntil(() -> lastMoveIs(game, MoveType.PASS));

        List<Store.Move> moves = server.games().get(0).getMoves();
        assertEquals("CALCULATED", moves.get(1).getType());
        assertEquals(Arrays.asList(move[1], move[2]), moves.get(1).getIndexes());
        assertEquals("PASS", moves.get(2).getType());
        assertEquals("rookie", moves.get(2).getPlayerId());
        assertTrue(shows(game, move[1], BoardButtonState.selected(game)));
        assertTrue(shows(game, move[2], BoardButtonState.selected(game)));
        assertEquals(game.getString(R.string.its_your_turn), text(game, R.id.game_calculator_info));
        String result = Integer.toString(game.getGame().getNumber(move[2]));
        assertEquals(result, text(game, R.id.game_calculator_textview));
        assertEquals(result, text(game, R.id.players_last_played_number));
    }

    @Test
    public void mistakesAreRefusedAndUndoRemovesTheLastCell() {
        GameActivity game = robotGame();
        int[] move = calculation(game.getGame(), me());
        String first = text(game, R.id.game_calculator_textview);

        tap(game, move[1]);
        assertEquals("Choose an operator first", toast());
        assertEquals(first, text(game, R.id.game_calculator_textview));

        game.findViewById(move[0]).performClick();
        tap(game, move[1]);
        String chosen = first + (move[0] == R.id.addition ? " + " : " - ");
        String operand = chosen + game.getGame().getNumber(move[1]) + " = ";
        int wrong = 0;
        while (wrong == move[1] || game.getGame().getNumber(wrong).equals(game.getGame().getNumber(move[2]))) {
            wrong++;
        }
        tap(game, wrong);
        assertEquals(game.getString(R.string.incorrect), text(game, R.id.game_calculator_info));
        assertEquals(operand, text(game, R.id.game_calculator_textview));
        assertTrue(shows(game, wrong, BoardButtonState.notSelected()));
        assertTrue(shows(game, move[1], BoardButtonState.selected(game)));

        game.findViewById(R.id.game_calculator_undo).performClick();
        assertEquals(chosen, text(game, R.id.game_calculator_textview));
        assertTrue(shows(game, move[1], BoardButtonState.notSelected()));

        play(game, move);
        passUntil(() -> lastMoveIs(game, MoveType.PASS));
        game.findViewById(move[0]).performClick();
        tap(game, move[2]);
        assertEquals("That number has already been taken", toast());
    }
}
