/*
 * Base for adapter rows. It keeps the context and a layout inflater fetched once at construction,
 * and each subclass returns its row view from getView(parent).
 */
package no.galrinia.android.nuxo.activities.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Item
{
	private final Context context;

	private final LayoutInflater inflater;

	public Context getContext()
	{
		return context;
	}

	public LayoutInflater getInflater()
	{
		return inflater;
	}

	protected Item( Context context )
	{
		this.context = context;
		// The inflater is fetched once per item and reused on every getView call.
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	public abstract View getView( ViewGroup parent );
}
