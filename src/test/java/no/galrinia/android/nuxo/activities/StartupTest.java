/*
 * Launches StartupActivity as on a fresh install and checks that it opens sign-up and writes the
 * default preferences.
 */
package no.galrinia.android.nuxo.activities;

import org.junit.Test;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.signup.SignUpActivity;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: the launcher screen inside NuxoApplication, as a user opens it. */
public class StartupTest extends NuxoTestCase {

    @Test
    public void freshInstallWritesDefaultsAndOpensSignUp() {
        StartupActivity startup = launch(StartupActivity.class);

        // A fresh install has no account, so Startup goes to sign-up.
        SignUpActivity signUp = follow(SignUpActivity.class);
        System.out.println("Screen opened: " + signUp.getClass().getSimpleName());

        assertEquals("dark", SharedPreferencesUtils.getString(startup, R.id.sp_player_preference_saved_theme));
        assertEquals("o", SharedPreferencesUtils.getString(startup, R.id.sp_selected_tile));
        assertTrue(SharedPreferencesUtils.getBoolean(startup, R.id.sp_sound_active));
        // The player counters are stored as strings, so each is compared with "0", not with the
        // number 0.
        for (int id : new int[]{R.id.sp_player_hammers_left, R.id.sp_player_total_points, R.id.sp_player_games_won,
                R.id.sp_player_games_lost, R.id.sp_player_games_tie}) {
            assertEquals("0", SharedPreferencesUtils.getString(startup, id));
        }
    }
}
