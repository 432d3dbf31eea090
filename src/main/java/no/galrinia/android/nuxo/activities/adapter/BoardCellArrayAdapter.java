/*
 * Adapter whose rows are prebuilt BoardCell views. createButtons makes one cell per number, and
 * getView returns the stored cell for a position without inflating or recycling a view. Each cell
 * gets its list index as id, a square size of buttonWidth in dp converted to pixels, and the
 * shared click listener.
 */
package no.galrinia.android.nuxo.activities.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.customView.BoardCell;

public class BoardCellArrayAdapter extends ArrayAdapter
{
	private final Context context;

	private final List<BoardCell> cells;

	/**
	 * Cell side in dp, read only when createButtons runs, so changing it later does not resize
	 * cells that already exist.
	 */
	public static float buttonWidth = 50F;

	public BoardCellArrayAdapter( Context context, int textViewResourceId, List<BoardCell> cells )
	{
		super( context, textViewResourceId, cells );
		this.context = context;
		this.cells = cells;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// convertView is ignored, so the same view instance is returned for a position every time.
		return cells.get( position );
	}

	public List<BoardCell> getButtons()
	{
		return cells;
	}

	public static List<BoardCell> createButtons( Context context, List<Integer> numbers, View.OnClickListener onClickListener )
	{
		List<BoardCell> boardCells = new ArrayList<BoardCell>();
		int counter = 0;
		for ( Integer number : numbers )
		{
			BoardCell button = new BoardCell( context );
			button.setNumber( number.toString() );
			// Ids start at 0 and follow list order, so a cell's id equals its position.
			button.setId( counter++ );
			button.setLayoutParams( new AbsListView.LayoutParams( getWidthToScale( context, buttonWidth ), getWidthToScale( context, buttonWidth ) ) );
			button.setOnClickListener( onClickListener );
			boardCells.add( button );
		}
		return boardCells;
	}

	private static int getWidthToScale( Context context, float width )
	{
		final float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels and rounds to the nearest pixel: 50 dp at density 2.625 gives
		// 131.25 + 0.5 = 131.75, which truncates to 131.
		return (int) ( width * density + 0.5f );
	}
}
