/*
 * Describes what a board cell shows: an icon resource id plus a popable flag, built through the
 * static factories. Each factory for a marked state picks the X or O drawable from the stored tile
 * preference. The player gets their preferred letter and the opponent gets the other one.
 */
package no.galrinia.android.nuxo.customView;

import android.content.Context;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class BoardButtonState {
    private final int iconResource;
    private final boolean popable;

    BoardButtonState(int iconResource, boolean popable) {
        this.iconResource = iconResource;
        this.popable = popable;
    }

    public static BoardButtonState notSelected() {
        // The unselected icon is a theme attribute id rather than a drawable, so callers must
        // resolve it against the current theme. This is the one state that is not popable.
        return new BoardButtonState(R.attr.buttonCell, false);
    }

    private static boolean xIsPreferred(Context context) {
        // Only a stored value equal to x, ignoring case, selects X; any other value means O.
        return SharedPreferencesUtils.getString(context, R.id.sp_selected_tile).equalsIgnoreCase("x");
    }

    public static BoardButtonState selected(Context context) {
        return xIsPreferred(context) ? new BoardButtonState(R.drawable.ic_x_normal, true)
                :new BoardButtonState(R.drawable.ic_o_normal, true);
    }

    public static BoardButtonState selectedByOpponent(Context context) {
        return xIsPreferred(context) ? new BoardButtonState(R.drawable.ic_o_normal, true)
                : new BoardButtonState(R.drawable.ic_x_normal, true);
    }

    public static BoardButtonState hammeredOnce(Context context) {
        return xIsPreferred(context) ? new BoardButtonState(R.drawable.ic_x_hammered, true)
                : new BoardButtonState(R.drawable.ic_o_hammered, true);
    }

    public static BoardButtonState hammeredOnceOpponent(Context context) {
        return xIsPreferred(context) ? new BoardButtonState(R.drawable.ic_o_hammered, true)
                : new BoardButtonState(R.drawable.ic_x_hammered, true);
    }

    public static BoardButtonState hammeredDust(Context context) {
        return xIsPreferred(context) ? new BoardButtonState(R.drawable.ic_x_dust, true)
                : new BoardButtonState(R.drawable.ic_o_dust, true);
    }

    public static BoardButtonState hammeredDustOpponent(Context context) {
        return xIsPreferred(context) ? new BoardButtonState(R.drawable.ic_o_dust, true)
                : new BoardButtonState(R.drawable.ic_x_dust, true);
    }

    public int getIconResource() {
        return iconResource;
    }

    public boolean isPopable() {
        return popable;
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at the icon id and ignores popable. So a state made while X was
        // preferred equals selectedByOpponent once the preference changes to O.
        return o instanceof  BoardButtonState && getIconResource() == ((BoardButtonState) o).getIconResource();
    }

    @Override
    public int hashCode() {
        int result = iconResource;
        result = 31 * result + (popable ? 1 : 0);
        return result;
    }
}
