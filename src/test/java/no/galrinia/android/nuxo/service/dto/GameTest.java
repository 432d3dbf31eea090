/*
 * Builds games with GameJson.game from a state such as "ACTIVE p1", followed by moves written as
 * player, type and numbers. It checks the Game queries that the board and turn logic use. The
 * cases cover whose turn it is in each state, which cells stay taken after hammer moves, and how
 * each player's current number and last play come out of a move list.
 */
package no.galrinia.android.nuxo.service.dto;

import org.junit.Test;

import java.util.Arrays;

import no.galrinia.android.nuxo.service.dto.move.HammerMove;
import no.galrinia.android.nuxo.service.dto.move.PassMove;

import static no.galrinia.android.nuxo.GameJson.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game rules the board and the turn rest on, on games read as the server sends them. */
public class GameTest {

    @Test
    public void turnWinnerAndFinished() {
        Game active = game("ACTIVE p1");
        // ACTIVE names the player whose turn it is, and the other player waits.
        assertTrue(active.isPlayersTurn("p1"));
        assertFalse(active.isPlayersTurn("p2"));
        assertFalse(active.isFinished());
        assertEquals("Bob", active.getOpponentFor("p1").getUsername());
        assertEquals("Ann", active.getOpponentFor("p2").getUsername());

        // A pending game is still open, and its turn belongs to the player it names.
        Game pending = game("PENDING_APPROVAL p2");
        assertFalse(pending.isFinished());
        assertTrue(pending.isPlayersTurn("p2"));

        Game won = game("WINNER p2");
        assertTrue(won.isFinished());
        assertTrue(won.isWinner("p2"));
        assertFalse(won.isWinner("p1"));
        // A game with a winner gives no one a turn, not even the winner.
        assertFalse(won.isPlayersTurn("p2"));

        // Declined and tied games are over, with no winner and no one to move.
        for (Game over : Arrays.asList(game("DECLINED p2"), game("TIE"))) {
            assertTrue(over.isFinished());
            assertFalse(over.isWinner("p1") || over.isWinner("p2"));
            assertFalse(over.isPlayersTurn("p1") || over.isPlayersTurn("p2"));
        }
    }

    @Test
    public void destroyedCellsAreFreeAgainAndHammeredOnceStayTaken() {
        // p1 takes cells 2 and 5 and p2 takes 3 and 6; then p1 hits 3 twice and p2 hits 5 once.
        Game game = game("ACTIVE p2", "p1 CALCULATED 2 5", "p2 CALCULATED 3 6", "p1 HAMMER 3", "p2 PASS",
                "p1 HAMMER 3", "p2 HAMMER 5");
        // Cell 3, hit twice, is gone from the played cells, while 5, hit once, stays: 2, 5 and 6
        // remain.
        assertEquals(Arrays.asList(2, 5, 6), game.getPlayedIndexes());
        // Hammered cells are grouped by hit count: 3 is under two hits and 5 under one.
        assertEquals(Arrays.asList(3), game.getHammeredWithFrequency(2));
        assertEquals(Arrays.asList(5), game.getHammeredWithFrequency(1));
        // Only p1 has destroyed a piece; p2's single hit on 5 does not count.
        assertTrue(game.playerHasDestroyedOnePiece("p1"));
        assertFalse(game.playerHasDestroyedOnePiece("p2"));
    }

    @Test
    public void firstNumberLastPlayAndLastMoves() {
        // A game with no moves gives the helper's starting number, 6.
        assertEquals(6, (int) game("ACTIVE p1").getFirstNumberFor("p1"));

        // 6 + 4 = 10 and then 10 - 2 = 8 by p1; 6 + 6 = 12 by p2.
        Game game = game("ACTIVE p2", "p1 CALCULATED 2 5", "p2 CALCULATED 3 6", "p1 CALCULATED 1 4", "p2 PASS",
                "p1 HAMMER 6");
        assertEquals(8, (int) game.getFirstNumberFor("p1"));
        assertEquals(12, (int) game.getFirstNumberFor("p2"));
        // A last play is the number before, the operand and the result; the hammer move that
        // follows it is not a play.
        assertEquals(Arrays.asList(10, 2, 8), game.getLastPlayBy("p1"));
        assertEquals(Arrays.asList(6, 6, 12), game.getLastPlayBy("p2"));

        // p2's last move is its pass, while the game's last move is p1's hammer.
        assertTrue(game.getLastMoveBy("p2") instanceof PassMove);
        assertTrue(game.getLastMove() instanceof HammerMove);
        assertEquals("p1", game.getLastMove().getPlayer().getId());
        assertTrue(game.lastMoveWasHammerMoveBy("p1"));
        assertFalse(game.lastMoveWasHammerMoveBy("p2"));
        // A player with no moves gives null instead of throwing.
        assertNull(game.getLastMoveBy("p3"));
    }
}
