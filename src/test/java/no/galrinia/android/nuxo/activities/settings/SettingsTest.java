/*
 * Drives the settings screen through the app's own screens after a guest sign-in, which
 * openSettings reaches from Home's menu. The first test changes the color theme, the tile and the
 * sound, then starts the app again to show that those choices stay. The second test presses the
 * notifications toggle while the server is stopped and again once it runs. It checks the toggle,
 * the stored flags and the server's device list against each other. Results are read back through
 * the stored preferences and the inherited server field.
 */
package no.galrinia.android.nuxo.activities.settings;

import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.Test;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.MenuTestCase;
import no.galrinia.android.nuxo.activities.StartupActivity;
import no.galrinia.android.nuxo.activities.Theme;
import no.galrinia.android.nuxo.utils.AndroidSdkHelper;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: theme, tile, sound and notifications. */
public class SettingsTest extends MenuTestCase {

    @Test
    public void switchesThemeTileAndSound() {
        launch(StartupActivity.class); // a fresh install: dark theme, tile o, sound on
        SettingsActivity settings = openSettings("sam");
        assertEquals("Color theme: Dark", text(settings, R.id.color_theme_button));

        // Changing the theme finishes this activity and starts a new SettingsActivity, so every
        // later check uses the new instance, not `settings`.
        click(settings, "onChangeTheme");
        assertTrue(settings.isFinishing());
        SettingsActivity light = follow(SettingsActivity.class);
        assertEquals("Color theme: Light", text(light, R.id.color_theme_button));
        // The avatar attribute resolves to the light drawable, so the new theme reaches attribute
        // lookups as well as the button label.
        assertEquals(R.drawable.ic_avatar_light, light.getResourceIdFromAttributeId(R.attr.avatar));

        // The tile toggle alternates between two values: o goes to x, and a second press goes back
        // to o. Each step checks both the stored value and the image shown.
        click(light, "toggleTileselection");
        assertTile(light, "x", R.drawable.ic_x_normal);
        click(light, "toggleTileselection");
        assertTile(light, "o", R.drawable.ic_o_normal);

        ToggleButton sound = (ToggleButton) light.findViewById(R.id.toggle_sound_togglebutton);
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(sound.isChecked());
        // Switching the sound by hand sets this flag. The restart that follows must not put back
        // the default sound setting.
        assertTrue(storedFlag(R.id.sp_sound_changed_manually));
        launch(StartupActivity.class); // the next start keeps the theme, and the sound set by hand
        assertFalse(storedFlag(R.id.sp_sound_active));
        // Opening the settings straight after the restart still reports the light theme chosen
        // above.
        assertEquals(Theme.LIGHT, launch(SettingsActivity.class).getActivityTheme());
    }

    @Test
    public void notificationsRegisterTheDeviceWithTheServer() {
        // As the first login left them when the push service could not be reached: done, and no
        // registration id stored.
        SharedPreferencesUtils.updateBoolean(app(), R.id.is_first_login, false);
        // Stores the installed app version as the device's recorded version, so the stored state
        // matches what the comment above describes.
        SharedPreferencesUtils.updateSetting(app(), R.id.sp_notification_device_app_version,
                String.valueOf(AndroidSdkHelper.getAppVersion(app())));
        SettingsActivity settings = openSettings("sam");
        // Read once after the sign-in and kept final, so the polling lambdas below can use it.
        final String playerId = stored(R.id.sp_player_id);
        ToggleButton notifications = (ToggleButton) settings.findViewById(R.id.toggle_notifications_togglebutton);
        assertFalse(notifications.isChecked());
        // The server has no device for the player before the toggle is touched, so any device
        // found later comes from the toggle.
        assertTrue(server.devicesOf(playerId).isEmpty());

        // The first try finds the server gone and turns the toggle back off; the next registers.
        server.stop();
        click(settings, "toggleNotifications");
        // The failed try is seen through the stored active flag going false; the toggle is checked
        // just after.
        waitUntil(() -> !storedFlag(R.id.sp_notification_active));
        assertFalse(notifications.isChecked());
        server.start();
        click(settings, "toggleNotifications");
        // The id is stored once the server's answer is in.
        waitUntil(() -> !server.devicesOf(playerId).isEmpty() && !stored(R.id.sp_notification_device_registration_id).isEmpty());
        // The id the app stored is exactly the one the server registered.
        assertEquals(server.devicesOf(playerId).get(0), stored(R.id.sp_notification_device_registration_id));
        assertTrue(notifications.isChecked());
        assertTrue(storedFlag(R.id.sp_notification_active));
    }

    /**
     * Signs in as a guest with the given username and opens the settings from Home's menu.
     */
    private SettingsActivity openSettings(String username) {
        return openFromMenu(signInAsGuest(username), R.id.menu_action_settings, SettingsActivity.class);
    }

    /**
     * Checks the tile twice: the stored preference and the drawable resource that Robolectric's
     * shadow says the image was made from.
     */
    private void assertTile(SettingsActivity settings, String tile, int drawable) {
        assertEquals(tile, stored(R.id.sp_selected_tile));
        assertEquals(drawable, shadowOf(((ImageView) settings.findViewById(R.id.tile_selection_image)).getDrawable()).getCreatedFromResId());
    }
}
