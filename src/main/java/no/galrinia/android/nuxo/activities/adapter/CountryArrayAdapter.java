/*
 * Filterable list of countries with flags, where tapping a row sends the chosen country to the
 * player service. The constructor keeps an unfiltered copy in allCountries. filter rebuilds the
 * countries list, which the base adapter also holds, from that copy and then notifies the view. A
 * tap builds a Player holding only the country name and calls update. On success the returned
 * country is stored in preferences and the user is sent up; on failure the error's click listener
 * retries the same update.
 */
package no.galrinia.android.nuxo.activities.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.domain.Country;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountryArrayAdapter extends ArrayAdapter<Country>
{
	private final Activity context;

	private final List<Country> countries;

	/**
	 * Copy taken once at construction; filter reads from it and never changes it.
	 */
	private List<Country> allCountries;

	public CountryArrayAdapter( Activity context, int textViewResourceId, List<Country> countries )
	{
		super( context, textViewResourceId, countries );
		this.context = context;
		this.countries = countries;
		this.allCountries = new ArrayList<Country>( countries );
	}

	public void filter( String text )
	{
		// countries is the list handed to super, so clearing and refilling it changes what the
		// base adapter shows.
		countries.clear();
		// Null or empty text restores every country.
		if ( text == null || text.isEmpty() )
			countries.addAll( allCountries );
		else
		{
			for ( Country country : allCountries )
			{
				// Case-insensitive substring match: "way" keeps "Norway".
				if ( country.getName().toLowerCase().contains( text.toLowerCase() ) )
					countries.add( country );
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final View rowView = inflater.inflate( R.layout.country_row_item, parent, false );

		final Country country = countries.get( position );
		if ( country != null )
		{
			TextView countryName = (TextView) rowView.findViewById( R.id.country_name );
			countryName.setText( country.getName() );

			ImageView countryFlag = (ImageView) rowView.findViewById( R.id.country_flag );
			// Drawable name built from the lowercased code, e.g. code "SE" gives "flag_se";
			// getIdentifier returns 0 when there is no such drawable, and the flag is then left
			// unset.
			String flagName = "flag_" + country.getCode().toLowerCase();
			int flagResourceId = context.getResources().getIdentifier( flagName, "drawable", context.getPackageName() );
			if ( flagResourceId != 0 )
				countryFlag.setImageDrawable( context.getResources().getDrawable( flagResourceId ) );

			rowView.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					// Only the country is set on the outgoing player.
					Player updatedPlayer = new Player();
					updatedPlayer.setCountry( country.getName() );
					updateCountry( updatedPlayer );
				}
			} );
		}

		return rowView;
	}

	private void updateCountry( final Player existingPlayer )
	{
		// Spinner is shown for the request; the success and failure handlers both hide it.
		context.setProgressBarIndeterminateVisibility( true );

		((NuxoApplication) context.getApplication()).playerService().update( existingPlayer, new NuxoCallback<Player>( context )
		{
			@Override
			public void success( Player player, Response response )
			{
				// Stores the country the server returned, not the tapped name.
				SharedPreferencesUtils.updateSetting( context, R.id.sp_player_country, player.getCountry() );

				context.setProgressBarIndeterminateVisibility( false );
				NavUtils.navigateUpFromSameTask( context );
			}

			@Override
			public void failure( RetrofitError retrofitError )
			{
				context.setProgressBarIndeterminateVisibility( false );
				// Spinner is hidden before the base class's failure handling runs.
				super.failure( retrofitError );
			}

			@Override
			public String getFailureMessage( RetrofitError retrofitError )
			{
				// The localized error string receives the error message as its format argument.
				return String.format( context.getString( R.string.error_while_updating_country ), retrofitError.getMessage() );
			}

			@Override
			public DialogInterface.OnClickListener onFailureErrorMessageClickListener()
			{
				return new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialogInterface, int which )
					{
						// Retries with the same player object, so the tapped country is sent
						// again.
						updateCountry( existingPlayer );
					}
				};
			}
		} );
	}
}
