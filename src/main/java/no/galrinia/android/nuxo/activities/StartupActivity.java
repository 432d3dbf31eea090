/*
 * Entry screen that fills in default preferences and then forwards the user based on the stored
 * player data. onCreate hides the action bar, prints the preferences and writes the defaults.
 * onStart checks in order: no email goes to sign-up, no username goes to user creation, and a
 * service other than NATIVE goes to home. NATIVE asks the server to log in: success marks the app
 * logged in and lets LoginUtils redirect, and failure opens email login. Each forward clears the
 * task, so this screen does not stay behind the next one.
 */
package no.galrinia.android.nuxo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.signup.CreateUserActivity;
import no.galrinia.android.nuxo.activities.signup.LogInWithEmailActivity;
import no.galrinia.android.nuxo.activities.signup.SignUpActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.LoginUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class StartupActivity extends ThemeActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup);

        getActionBar().hide();
        SharedPreferencesUtils.print(this);

        setDefaults();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The order of checks matters: an empty email wins over an empty username, and both are
        // checked before the authentication service.
        if(SharedPreferencesUtils.getString(this,R.id.sp_player_email).isEmpty()) {
            startActivity(createIntentForNextActivity(SignUpActivity.class));
        } else if (SharedPreferencesUtils.getString(this, R.id.sp_player_username).isEmpty()) {
            startActivity(createIntentForNextActivity(CreateUserActivity.class));
        } else if (!SharedPreferencesUtils.getString(this, R.id.sp_player_authentication_service).equalsIgnoreCase("NATIVE")) {
            startActivity(createIntentForNextActivity(HomeActivity.class));
        } else if (SharedPreferencesUtils.getString(this, R.id.sp_player_authentication_service).equalsIgnoreCase("NATIVE")) {
            // does not know login status so lets ask server
            ((NuxoApplication)getApplication()).playerService().login(new NuxoCallback<Player>(this) {
                @Override
                public void success(Player player, Response response) {
                    ((NuxoApplication)getApplication()).setIsLoggedIn(true);
                    // The application context is passed, so the redirect does not depend on this
                    // activity.
                    LoginUtils.updateLoggedInUserAndRedirect(getApplicationContext(), player);
                }

                @Override
                public void failure(RetrofitError error) {
                    startActivity(createIntentForNextActivity(LogInWithEmailActivity.class));
                }
            });
        } else {
            startActivity(createIntentForNextActivity(SignUpActivity.class));
        }

    }

    private Intent createIntentForNextActivity(Class<? extends Activity> nextActivity) {
        Intent i = new Intent(this, nextActivity);
        // NEW_TASK together with CLEAR_TASK empties the current task before the next screen
        // starts, so pressing back from it does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return i;
    }

    private void setDefaults() {
        // check theme
        String theme = SharedPreferencesUtils.getString(this, R.id.sp_player_preference_saved_theme);
        // Theme.parse returns null for any value that matches no theme name, including null, and
        // DARK is then stored.
        Theme selectedTheme = Theme.parse(theme);
        if (selectedTheme == null) {
            SharedPreferencesUtils.updateSetting(StartupActivity.this, R.id.sp_player_preference_saved_theme, Theme.DARK.getThemeName());
        }

        // check tile type
        String selectedTile = SharedPreferencesUtils.getString(this, R.id.sp_selected_tile);
        if (selectedTile.isEmpty()) {
            SharedPreferencesUtils.updateSetting(StartupActivity.this, R.id.sp_selected_tile, "o");
        }

        // check sound
        boolean isSoundSet = SharedPreferencesUtils.getBoolean(this, R.id.sp_sound_changed_manually);
        // Sound is switched on at every start until the manual-change flag has been stored as
        // true.
        if (!isSoundSet) {
            SharedPreferencesUtils.updateBoolean(StartupActivity.this, R.id.sp_sound_active, true);
        }

        // check score
        String playerGamesWon = SharedPreferencesUtils.getString(this, R.id.sp_player_games_won);
        // An empty games-won value is taken to mean that no score was stored, so all five
        // counters, hammers left included, are set to "0" together.
        if (playerGamesWon.isEmpty()) {
            SharedPreferencesUtils.updateSetting(StartupActivity.this, R.id.sp_player_hammers_left, "0");
            SharedPreferencesUtils.updateSetting(StartupActivity.this, R.id.sp_player_total_points, "0");
            SharedPreferencesUtils.updateSetting(StartupActivity.this, R.id.sp_player_games_won, "0");
            SharedPreferencesUtils.updateSetting(StartupActivity.this, R.id.sp_player_games_lost, "0");
            SharedPreferencesUtils.updateSetting(StartupActivity.this, R.id.sp_player_games_tie, "0");
        }
    }

}
