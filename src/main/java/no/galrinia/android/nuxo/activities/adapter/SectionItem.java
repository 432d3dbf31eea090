/*
 * Header row that holds a title and inflates the separator layout on each getView. The adapters
 * check instanceof SectionItem to report these positions as disabled.
 */
package no.galrinia.android.nuxo.activities.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.galrinia.android.nuxo.R;

public class SectionItem extends Item
{
	private final String title;

	public SectionItem( Context context, String title )
	{
		super( context );
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	@Override
	public View getView( ViewGroup parent )
	{
		View view = getInflater().inflate( R.layout.game_row_item_separator, parent, false );
		TextView text = (TextView) view.findViewById( R.id.section_title );
		text.setText( title );
		// The title view is made non-clickable, disabled and non-selectable so it does not react
		// to touch; whether the row is enabled comes from the adapter's isEnabled.
		text.setClickable( false );
		text.setEnabled( false );
		text.setTextIsSelectable( false );
		return view;
	}
}
