/*
 * Move of type PASS; its display text is the localized label that MoveType.getString gives for
 * that type, with no game data used.
 */
package no.galrinia.android.nuxo.service.dto.move;

import android.content.Context;

import java.io.Serializable;

import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Move;
import no.galrinia.android.nuxo.service.dto.MoveType;

public class PassMove extends Move implements Serializable {

    public PassMove() {
        setType(MoveType.PASS);
    }

    @Override
    public String toString(Context context, Game game) {
        return MoveType.getString(context, getType());
    }
}
