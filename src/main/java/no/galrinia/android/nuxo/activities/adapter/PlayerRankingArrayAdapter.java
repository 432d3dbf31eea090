/*
 * Ranking list where each row shows position, username, points, country flag, avatar and a friend
 * toggle. getView inflates a fresh row on every call and puts it in one of three states: the saved
 * player's own row (highlighted, toggle hidden), a friend (confirmed icon with the remove
 * listener), or anyone else (add icon with the add listener). The two listener methods install
 * each other only after the server succeeds, so one button alternates between adding and removing.
 * Each click switches the icon before the request and switches it back on failure. PlayerDatabase
 * is changed only once the server has answered.
 */
package no.galrinia.android.nuxo.activities.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.NuxoPicasso;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.service.dto.PlayerRanking;
import no.galrinia.android.nuxo.storage.PlayerDatabase;
import no.galrinia.android.nuxo.utils.AndroidSdkHelper;
import no.galrinia.android.nuxo.utils.IsoUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlayerRankingArrayAdapter extends ArrayAdapter<PlayerRanking>
{
	private final Activity activity;

	private final List<PlayerRanking> players;

	public PlayerRankingArrayAdapter( Activity activity, int textViewResourceId, List<PlayerRanking> players )
	{
		super( activity, textViewResourceId, players );
		this.activity = activity;
		this.players = players;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final View rowView = inflater.inflate( R.layout.player_ranking_row_item, parent, false );

		final PlayerRanking player = players.get( position );
		if ( player != null )
		{
			TextView opponentPosition = (TextView) rowView.findViewById( R.id.opponent_position );
			// Position is shown with a leading "#", e.g. 3 becomes "#3".
			opponentPosition.setText( String.format( "#%s", player.getPosition() ) );

			TextView opponentName = (TextView) rowView.findViewById( R.id.opponent_name );
			opponentName.setText( player.getUsername() );

			// Points of 12.0 show as "12" and 12.5 as "12.5" inside the ranking format string.
			TextView opponentPoints = (TextView) rowView.findViewById( R.id.opponent_points );
			// whole numbers are shown without decimals
			opponentPoints.setText( String.format( activity.getString( R.string.ranking_points_format ), player.getPoints() % 1 == 0 ? Integer.toString( (int) player.getPoints() ) : Double.toString( player.getPoints() ) ) );

			// The country name is mapped to an ISO code and lowercased to build the flag name; if
			// no drawable matches, the flag view keeps its layout default.
			String countryCode = IsoUtils.getCountryCode( player.getCountry() ).toLowerCase();
			int drawableResourceId = activity.getResources().getIdentifier( "flag_" + countryCode, "drawable", activity.getPackageName() );
			if ( drawableResourceId != 0 )
			{
				ImageView countryFlag = (ImageView) rowView.findViewById( R.id.country_flag );
				countryFlag.setImageDrawable( activity.getResources().getDrawable( drawableResourceId ) );
			}

			// The avatar loads into the row, with the theme's avatar attribute resolved to a
			// placeholder drawable.
			NuxoPicasso.load( player.getImageUrl() ).placeholder( ThemeHelper.getResourceIdFromAttrs( activity, R.attr.avatar ) ).into( (ImageView) rowView.findViewById( R.id.profile_image ) );

			final ImageButton toggleFriend = (ImageButton) rowView.findViewById( R.id.toggle_friend );
			// The saved player id is compared with the row's id to detect the user's own row.
			if ( SharedPreferencesUtils.getString( activity, R.id.sp_player_id ).equals( player.getId() ) )
			{
				// INVISIBLE, not GONE, so the own row keeps the same layout width as the others.
				toggleFriend.setVisibility( View.INVISIBLE );
				rowView.findViewById( R.id.ranking_container ).setBackgroundColor( activity.getResources().getColor( R.color.blue ) );
				opponentPosition.setTextColor( activity.getResources().getColor( R.color.white ) );
				opponentName.setTextColor( activity.getResources().getColor( R.color.white ) );
				opponentPoints.setTextColor( activity.getResources().getColor( R.color.white ) );
			}
			else if ( PlayerDatabase.isFriendsWith( player.getId() ) )
			{
				// Already a friend per the local database: the confirmed icon shows and a tap
				// removes the friend.
				AndroidSdkHelper.setBackground( toggleFriend, activity.getResources().getDrawable( R.drawable.ic_confirmed_friend_01 ) );
				addToggleFriendsOffListener( player, toggleFriend );
			}
			else
			{
				// Not a friend: the add icon shows and a tap adds the friend.
				AndroidSdkHelper.setBackground( toggleFriend, activity.getResources().getDrawable( R.drawable.ic_add_friend_01 ) );
				addToggleFriendsOnListener( player, toggleFriend );
			}

			// The row id is the list position, and the row itself is set non-clickable.
			rowView.setId( position );
			rowView.setClickable( false );
		}

		return rowView;
	}

	private void addToggleFriendsOnListener( final PlayerRanking player, final ImageButton toggleFriend )
	{
		toggleFriend.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// The icon switches to confirmed at once, before the server replies.
				AndroidSdkHelper.setBackground( toggleFriend, activity.getResources().getDrawable( R.drawable.ic_confirmed_friend_01 ) );
				((NuxoApplication) activity.getApplication()).playerService().addFriend( player.getId(), new NuxoCallback<Player>( activity )
				{
					@Override
					public void success( Player newFriend, Response response )
					{
						Log.d( PlayerRankingArrayAdapter.class.getSimpleName(), "Player added as friend" );
						ThemeHelper.showTextDialog( activity, activity.getString( R.string.success ), activity.getString( R.string.you_are_now_friends ) );
						// The local record and the remove listener are set only after the server
						// confirms, so the next tap removes the friend.
						PlayerDatabase.addFriend( player.getId(), player.getUsername(), player.getImageUrl() );
						addToggleFriendsOffListener( player, toggleFriend );
					}

					@Override
					public void failure( RetrofitError retrofitError )
					{
						Log.d( PlayerRankingArrayAdapter.class.getSimpleName(), "Failed while adding player as friend: " + retrofitError.getMessage() );
						// The icon goes back to add while the add listener stays in place, so the
						// next tap tries again.
						AndroidSdkHelper.setBackground( toggleFriend, activity.getResources().getDrawable( R.drawable.ic_add_friend_01 ) );
						super.failure( retrofitError );
					}

					@Override
					public String getFailureMessage( RetrofitError retrofitError )
					{
						return "Failed while adding player as friend: " + retrofitError.getMessage();
					}
				} );
			}
		} );
	}

	private void addToggleFriendsOffListener( final PlayerRanking player, final ImageButton toggleFriend )
	{
		toggleFriend.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// The icon switches to add at once, before the server replies.
				AndroidSdkHelper.setBackground( toggleFriend, activity.getResources().getDrawable( R.drawable.ic_add_friend_01 ) );
				((NuxoApplication) activity.getApplication()).playerService().deleteFriend( player.getId(), new NuxoCallback<Player>( activity )
				{
					@Override
					public void success( Player oldFriend, Response response )
					{
						Log.d( PlayerRankingArrayAdapter.class.getSimpleName(), "Player removed as friend" );
						ThemeHelper.showTextDialog( activity, activity.getString( R.string.success ), activity.getString( R.string.you_are_no_longer_friends ) );
						// After a confirmed removal the local record is dropped and the add
						// listener takes over.
						PlayerDatabase.removeFriend( player.getId() );
						addToggleFriendsOnListener( player, toggleFriend );
					}

					@Override
					public void failure( RetrofitError retrofitError )
					{
						// A 404 is treated as the friendship already being gone. The local record
						// is removed, the add icon stays and the next tap adds the friend again.
						if ( retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 404 )
						{
							PlayerDatabase.removeFriend( player.getId() );
							addToggleFriendsOnListener( player, toggleFriend );
							return;
						}

						Log.d( PlayerRankingArrayAdapter.class.getSimpleName(), "Failed while removing player as friend: " + retrofitError.getMessage() );
						// The icon goes back to confirmed while the remove listener stays in
						// place, so the next tap retries the removal.
						AndroidSdkHelper.setBackground( toggleFriend, activity.getResources().getDrawable( R.drawable.ic_confirmed_friend_01 ) );
						super.failure( retrofitError );
					}

					@Override
					public String getFailureMessage( RetrofitError retrofitError )
					{
						// The raw error message is appended directly after the localized text.
						return activity.getString( R.string.error_while_removing_as_friend ) + retrofitError.getMessage();
					}
				} );
			}
		} );
	}
}
