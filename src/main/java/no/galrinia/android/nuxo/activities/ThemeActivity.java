/*
 * Activity base that applies a saved theme and restarts itself whenever the saved theme no longer
 * matches. onCreate reads the theme name from shared preferences and parses it, keeping LIGHT when
 * parse returns null. onStart reads the same preference again, and on a mismatch it finishes and
 * launches a new instance of the same class, whose onCreate then applies the saved theme.
 * changeTheme writes to that same preference before it restarts. onStart and onResume register
 * this activity with the application, and onPause clears it.
 */
package no.galrinia.android.nuxo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

public class ThemeActivity extends Activity
{
	/**
	 * Theme applied by onCreate, later compared in onStart and changeTheme; it stays LIGHT when no
	 * saved name parses.
	 */
	private Theme activityTheme = Theme.LIGHT;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Theme theme = Theme.parse( SharedPreferencesUtils.getString( this, R.id.sp_player_preference_saved_theme ) );
		if ( theme != null )
			activityTheme = theme;

		// The style is set after super.onCreate and before any subclass inflates its content,
		// since views inflated earlier would not pick it up.
		setTheme( activityTheme.getStyleId() );
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		((NuxoApplication) getApplication()).setCurrentActivity( this );

		Theme theme = Theme.parse( SharedPreferencesUtils.getString( this, R.id.sp_player_preference_saved_theme ) );
		// Catches a theme saved elsewhere while this instance was stopped: if it was created LIGHT
		// and DARK is now saved, it is replaced by a fresh instance.
		if ( theme != null && !activityTheme.equals( theme ) )
		{
			finish();
			startActivity( new Intent( this, getClass() ) );
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		((NuxoApplication) getApplication()).setCurrentActivity( null );
		NuxoApplication.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Set again here, since a pause without a stop clears it and onStart does not run.
		((NuxoApplication) getApplication()).setCurrentActivity( this );
		NuxoApplication.resume();
	}

	public void changeTheme( Theme newTheme )
	{
		// Same theme: only a log line, with no preference write and no restart.
		if ( activityTheme.equals( newTheme ) )
		{
			Log.d( getClass().getSimpleName(), "No need to set theme to same as selected" );
		}
		else
		{
			// Saved before the restart so the new instance's onCreate parses newTheme.
			SharedPreferencesUtils.updateSetting( this, R.id.sp_player_preference_saved_theme, newTheme.getThemeName() );
			// Any theme other than DARK is logged as "Light".
			Log.d( getClass().getSimpleName(), String.format( "Setting theme to %s", newTheme.equals( Theme.DARK ) ? "Dark" : "Light" ) );
			setTheme( newTheme.getStyleId() );

			Log.d( getClass().getSimpleName(), "Restarting activity to apply new theme" );
			finish();
			startActivity( new Intent( this, getClass() ) );
		}
	}

	public Theme getActivityTheme()
	{
		return activityTheme;
	}

	public int getResourceIdFromAttributeId( int attributeId )
	{
		return ThemeHelper.getResourceIdFromAttrs( this, attributeId );
	}
}
