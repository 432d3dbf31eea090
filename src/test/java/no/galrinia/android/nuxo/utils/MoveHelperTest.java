package no.galrinia.android.nuxo.utils;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.domain.Operator;
import no.galrinia.android.nuxo.domain.exception.CalculationIncorrectException;
import no.galrinia.android.nuxo.domain.exception.GameEndedException;
import no.galrinia.android.nuxo.domain.exception.MoveException;
import no.galrinia.android.nuxo.domain.exception.OperatorNotSelectedException;

import static no.galrinia.android.nuxo.GameJson.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules of putting a calculation together on the board (cell i holds 2i, first number 6), as p1. */
public class MoveHelperTest extends NuxoTestCase {

    @Before
    public void signedInAsAnn() {
        SharedPreferencesUtils.updateSetting(app(), R.id.sp_player_id, "p1");
    }

    /** Puts the cell and returns the class of what it threw, or null. */
    private static Class<?> put(MoveHelper move, int index) {
        try {
            move.put(index);
            return null;
        } catch (Throwable refused) {
            return refused.getClass();
        }
    }

    @Test
    public void operatorFirstThenFreeCellsThatSolveTheCalculation() throws Throwable {
        // Bob took cells 3 and 6 (6 + 6 = 12).
        MoveHelper move = new MoveHelper(app(), game("ACTIVE p1", "p2 CALCULATED 3 6"));
        assertEquals(OperatorNotSelectedException.class, put(move, 2));

        move.operator(Operator.ADDITION);
        assertEquals(MoveException.class, put(move, 3));
        move.put(2);
        assertEquals(MoveException.class, put(move, 2));
        // 6 + 4 = 14 is wrong, and cell 7 is not kept.
        assertEquals(CalculationIncorrectException.class, put(move, 7));
        assertEquals(Collections.singletonList(2), move.getPlayedIndexes());

        assertEquals(2, (int) move.pop());
        assertNull(move.pop());
        move.put(2);
        move.put(5);
        assertTrue(move.isSolved());
        assertEquals("6 + 4 = 10", move.toCalculationString());
        // Solved: the move is on its way and it is Bob's turn.
        assertEquals(MoveException.class, put(move, 8));
        assertEquals(Arrays.asList(2, 5), move.getPlayedIndexes());

        // Dividing by the cell holding 0 is wrong, not a crash.
        MoveHelper division = new MoveHelper(app(), game("ACTIVE p1"));
        division.operator(Operator.DIVISION);
        division.put(0);
        assertEquals(CalculationIncorrectException.class, put(division, 1));
    }

    @Test
    public void noCellIsTakenOutOfTurnOrAfterTheEnd() {
        try {
            new MoveHelper(app(), game("ACTIVE p2")).put(2);
            fail();
        } catch (Throwable waiting) {
            assertEquals(MoveException.class, waiting.getClass());
            assertEquals(app().getString(R.string.waiting_for_format, "Bob"), waiting.getMessage());
        }
        assertEquals(GameEndedException.class, put(new MoveHelper(app(), game("WINNER p1")), 2));
    }
}
