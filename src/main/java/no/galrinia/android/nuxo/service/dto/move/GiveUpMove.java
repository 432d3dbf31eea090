/*
 * Move of type GIVE_UP; its display text is the localized label that MoveType.getString gives for
 * that type, with no game data used.
 */
package no.galrinia.android.nuxo.service.dto.move;

import android.content.Context;

import java.io.Serializable;

import no.galrinia.android.nuxo.service.dto.Game;
import no.galrinia.android.nuxo.service.dto.Move;
import no.galrinia.android.nuxo.service.dto.MoveType;

public class GiveUpMove extends Move implements Serializable {

    public GiveUpMove() {
        setType(MoveType.GIVE_UP);
    }

    @Override
    public String toString(Context context, Game game) {
        return MoveType.getString(context, getType());
    }
}
