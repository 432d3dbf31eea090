/*
 * Move of type HAMMER that records one index; its text is only the localized label for the type,
 * so the index is available through getIndex but not shown.
 */
package no.galrinia.android.nuxo.service.dto.move;

import android.content.Context;

import java.io.Serializable;

import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Move;
import no.galrinia.android.nuxo.service.dto.MoveType;

public class HammerMove extends Move implements Serializable {

    private final Integer index;

    public HammerMove(Integer index) {
        setType(MoveType.HAMMER);
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }

    public String toString(Context context, Game game) {
        return MoveType.getString(context, getType());
    }
}
