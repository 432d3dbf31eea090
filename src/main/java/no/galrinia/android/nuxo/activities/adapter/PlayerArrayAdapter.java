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

public class PlayerArrayAdapter extends ArrayAdapter<Item>
{
	private final List<Item> items;

	public PlayerArrayAdapter( Activity context, int textViewResourceId, List<Item> items )
	{
		super( context, textViewResourceId, items );
		this.items = items;
	}

	@Override
	public boolean isEnabled( int position )
	{
		// A position past the end returns false instead of throwing: with 2 items, position 5
		// gives false.
		return items.size() > position && !( items.get( position ) instanceof SectionItem );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// The view comes from the item itself; convertView is ignored.
		return items.get( position ).getView( parent );
	}
}
