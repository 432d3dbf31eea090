/*
 * Checks how board pieces are drawn. The icons of six cell states depend on the stored tile, and
 * the opponent gets the other tile. The second test covers what a BoardCell shows in each state
 * and what pop does to it. Only a plainly selected piece goes back to empty. A hammered piece
 * stays, and a dust piece leaves only the dust image. RulesActivity is launched only to provide an
 * Activity context.
 */
package no.galrinia.android.nuxo.customView;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.RulesActivity;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pieces on the board: the player's tile (X or O) and what a cell shows in each state. */
public class BoardTest extends NuxoTestCase {

    /**
     * Gathers icon resources in a fixed order: own selected, opponent selected, own and opponent
     * hammered once, then own and opponent dust.
     */
    private List<Integer> icons(Activity context) {
        List<Integer> icons = new ArrayList<>();
        for (BoardButtonState state : Arrays.asList(BoardButtonState.selected(context), BoardButtonState.selectedByOpponent(context),
                BoardButtonState.hammeredOnce(context), BoardButtonState.hammeredOnceOpponent(context),
                BoardButtonState.hammeredDust(context), BoardButtonState.hammeredDustOpponent(context))) {
            icons.add(state.getIconResource());
        }
        return icons;
    }

    @Test
    public void ownPiecesWearThePlayersTileAndTheOpponentsTheOther() {
        Activity context = launch(RulesActivity.class);
        // An upper-case "X" still gives x icons for own pieces and o icons for the opponent's. The
        // lower-case "o" below gives the reverse.
        SharedPreferencesUtils.updateSetting(context, R.id.sp_selected_tile, "X");
        assertEquals(Arrays.asList(R.drawable.ic_x_normal, R.drawable.ic_o_normal, R.drawable.ic_x_hammered,
                R.drawable.ic_o_hammered, R.drawable.ic_x_dust, R.drawable.ic_o_dust), icons(context));
        SharedPreferencesUtils.updateSetting(context, R.id.sp_selected_tile, "o");
        assertEquals(Arrays.asList(R.drawable.ic_o_normal, R.drawable.ic_x_normal, R.drawable.ic_o_hammered,
                R.drawable.ic_x_hammered, R.drawable.ic_o_dust, R.drawable.ic_x_dust), icons(context));
    }

    @Test
    public void pieceHidesTheNumberAndOnlyAPlainPiecePops() {
        Activity context = launch(RulesActivity.class);
        BoardCell cell = new BoardCell(context);
        cell.setNumber("12");
        // The cell's children come in a fixed order: dust image, number text, piece image.
        ImageView dust = (ImageView) cell.getChildAt(0);
        TextView number = (TextView) cell.getChildAt(1);
        ImageView piece = (ImageView) cell.getChildAt(2);

        // A selected cell blanks its number while the piece is shown.
        cell.setState(BoardButtonState.selected(context));
        assertEquals("", number.getText().toString());
        assertNotNull(piece.getDrawable());
        // Pop on a plain selected piece empties the cell and brings back the number.
        cell.pop();
        assertTrue(cell.is(BoardButtonState.notSelected()));
        assertEquals("12", number.getText().toString());
        assertNull(piece.getDrawable());

        cell.setState(BoardButtonState.hammeredOnceOpponent(context));
        // Pop leaves a hammered-once opponent piece as it was.
        cell.pop();
        assertTrue(cell.is(BoardButtonState.hammeredOnceOpponent(context)));
        assertEquals("12", number.getText().toString());
        assertNotNull(piece.getDrawable());

        cell.setState(BoardButtonState.hammeredDustOpponent(context));
        // Pop on an opponent dust piece does not empty the cell. The dust image stays, the piece
        // image is cleared and the number shows.
        cell.pop();
        assertFalse(cell.is(BoardButtonState.notSelected()));
        assertNotNull(dust.getDrawable());
        assertNull(piece.getDrawable());
        assertEquals("12", number.getText().toString());
    }
}
