/*
 * Adapter over a mixed list of Item rows, where each item builds its own view and SectionItem
 * headers are reported as disabled.
 */
package no.galrinia.android.nuxo.activities.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class GameArrayAdapter extends ArrayAdapter<Item>
{
	private final List<Item> items;

	public GameArrayAdapter( Activity context, int textViewResourceId, List<Item> items )
	{
		super( context, textViewResourceId, items );
		this.items = items;
	}

	@Override
	public boolean isEnabled( int position )
	{
		// There is no bounds check here; an out-of-range position goes straight to items.get.
		return !( items.get( position ) instanceof SectionItem );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// Each item inflates its own row; convertView is ignored.
		return items.get( position ).getView( parent );
	}
}
