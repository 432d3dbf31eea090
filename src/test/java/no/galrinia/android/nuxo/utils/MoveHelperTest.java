package no.galrinia.android.nuxo.utils;

import org.junit.Before;
import org.junit.Test;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.domain.exception.GameEndedException;
import no.galrinia.android.nuxo.domain.exception.MoveException;

import static no.galrinia.android.nuxo.GameJson.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** When a cell may be put on the board at all, as p1: only on p1's turn and before the end. */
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
