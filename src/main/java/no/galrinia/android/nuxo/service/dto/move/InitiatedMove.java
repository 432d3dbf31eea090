/*
 * Move marking that a game was initiated; it sets type INITIATED and offers no display text, as
 * its toString returns null.
 */
package no.galrinia.android.nuxo.service.dto.move;

import android.content.Context;

import java.io.Serializable;

import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Move;
import no.galrinia.android.nuxo.service.dto.MoveType;

public class InitiatedMove extends Move implements Serializable {

    public InitiatedMove() {
        setType(MoveType.INITIATED);
    }

    @Override
    public String toString(Context context, Game game) {
        return null;
    }


}
