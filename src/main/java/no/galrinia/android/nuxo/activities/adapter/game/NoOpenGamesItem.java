/*
 * A fixed list row with no data: getView inflates its layout against the parent without attaching
 * it, and sets no text, images or listeners.
 */
package no.galrinia.android.nuxo.activities.adapter.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.adapter.Item;

public class NoOpenGamesItem extends Item {
    public NoOpenGamesItem(Context context) {
        super(context);
    }

    @Override
    public View getView(ViewGroup parent) {
        return getInflater().inflate(R.layout.no_open_games_row_item, parent, false);
    }
}
