/*
 * Settings screen that loads saved choices into its widgets and writes each change straight back
 * through SharedPreferencesUtils: colour theme, notifications, sound and the X/O tile. Turning
 * notifications on writes the preference first, then checks Google Play Services. It reuses a
 * stored GCM registration id only if it was saved under the current app version code. Otherwise it
 * registers with GCM on a background thread and sends the id to the server through playerService.
 * The id and version code are stored only when the server accepts the device, and every failure
 * path sets both the toggle and the preference back to off.
 */
package no.galrinia.android.nuxo.activities.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.Theme;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Device;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsActivity extends ThemeActivity {

    /**
     * Request code given to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * No change listener is set on this button; its state is set by toggle and the registration
     * callbacks.
     */
    private ToggleButton notification;
    private ToggleButton sound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        TextView themeButton = (TextView) findViewById(R.id.color_theme_button);
        // Label is the theme-button text plus the dark or light word, e.g. "<color_theme_button>
        // <dark>" for Theme.DARK; every other theme gets the light word.
        themeButton.setText(new StringBuilder().append(getString(R.string.color_theme_button)).append(" ").append((getActivityTheme().equals(Theme.DARK) ? getString(R.string.dark) : getString(R.string.light))).toString());

        ImageView themeIcon = (ImageView) findViewById(R.id.theme_selection_image);
        // Only Theme.LIGHT gets the bright icon; every other theme gets the dark one.
        themeIcon.setImageDrawable(getActivityTheme().equals(Theme.LIGHT) ? getResources().getDrawable(R.drawable.ic_bright_01) : getResources().getDrawable(R.drawable.ic_dark_01));

        notification = (ToggleButton) findViewById(R.id.toggle_notifications_togglebutton);
        notification.setChecked(SharedPreferencesUtils.getBoolean(this, R.id.sp_notification_active));

        sound = (ToggleButton) findViewById(R.id.toggle_sound_togglebutton);
        // The saved state is applied before the listener is attached, so loading the screen does
        // not call toggleSound or set the manual-change flag.
        sound.setChecked(SharedPreferencesUtils.getBoolean(this, R.id.sp_sound_active));
        // toggleSound calls sound.setChecked with the value it already has, and CompoundButton
        // fires no listener for an unchanged state, so this does not loop.
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleSound(isChecked);
            }
        });

        String selectedTile = SharedPreferencesUtils.getString(this, R.id.sp_selected_tile);
        updateImageViewWith(selectedTile);

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @SuppressWarnings("deprecation")
    private void updateImageViewWith(String selectedTile) {
        ImageView tile = (ImageView) findViewById(R.id.tile_selection_image);
        // Matches "o" or "O"; any other stored value, including an empty one, shows the X icon.
        if (selectedTile.equalsIgnoreCase("o")) {
            tile.setImageDrawable(getResources().getDrawable(R.drawable.ic_o_normal));
        } else {
            tile.setImageDrawable(getResources().getDrawable(R.drawable.ic_x_normal));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to the intent built by IntentUtils.homeNoUpdate instead of a parent
                // declared elsewhere.
                NavUtils.navigateUpTo(this, IntentUtils.homeNoUpdate(this));

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onChangeTheme(View view) {
        changeTheme(getActivityTheme().getNextTheme());
    }

    public void toggleNotifications(View view) {
        // Inverts the stored preference, not the button's current state, so the preference decides
        // what a click does.
        toggle(!SharedPreferencesUtils.getBoolean(this, R.id.sp_notification_active));
    }

    /**
     * The preference is written before the Play Services check. If the check fails it is set back
     * to off, and the button is left as it was.
     */
    private void toggle(boolean active) {
        SharedPreferencesUtils.updateBoolean(this, R.id.sp_notification_active, active);

        if (active) {
            if (checkPlayServices()) {
                Log.d(SettingsActivity.class.getSimpleName(), "Has play services. Yey!");

                // An empty result means there is no usable id for this app version, so a new GCM
                // registration starts.
                String regid = getRegistrationId(this);

                if (regid.isEmpty()) {
                    registerInBackground();
                }
                // Set on at once while registration may still run; the background task and server
                // callbacks later set the final state.
                notification.setChecked(true);
            } else {
                Log.i(SettingsActivity.class.getSimpleName(), "No valid Google Play Services APK found.");
                SharedPreferencesUtils.updateBoolean(this, R.id.sp_notification_active, false);
            }
        } else {
            notification.setChecked(false);
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean hasServices = true;
        // On any result other than SUCCESS this returns false. A recoverable error shows Google's
        // dialog; any other error closes the settings screen.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(SettingsActivity.class.getSimpleName(), "This device is not supported.");
                finish();
            }
            hasServices = false;

        }

        return hasServices;
    }

    private void registerInBackground() {
        // gcm.register does blocking network work, so it runs off the main thread; widget changes
        // from there go through runOnUiThread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";

                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(SettingsActivity.this);

                    Log.d(SettingsActivity.class.getSimpleName(), "Registering device on GCM");

                    String regid = gcm.register(getString(R.string.GCM_SENDER_ID));
                    // The id and version are stored once the server has registered the device.
                    registerDevice(regid);
                } catch (IOException ex) {
                    // Only IOException is caught. Nothing is stored, and the toggle and preference
                    // go back to off.
                    Log.e(SettingsActivity.class.getSimpleName(), "Error while registering device for notification: " + ex.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notification.setChecked(false);
                        }
                    });
                    // The preference is written from the background thread; only the widget change
                    // is posted to the UI thread.
                    SharedPreferencesUtils.updateBoolean(SettingsActivity.this, R.id.sp_notification_active, false);
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {}
        }.execute();
    }

    /**
     * Sends the GCM id to the server; the retry listener below repeats only this server call, not
     * the GCM registration.
     */
    private void registerDevice(final String regid) {
        ((NuxoApplication) getApplication()).playerService().registerDevice(Device.fromRegistrationId(regid), new NuxoCallback<Response>(this) {

            @Override
            public void success(Response response, Response httpResponse) {
                Log.d(SettingsActivity.class.getSimpleName(), "Device registered for notifications");
                SharedPreferencesUtils.updateSetting(SettingsActivity.this, R.id.sp_notification_device_registration_id, regid);
                // Version code is stored as its decimal string, e.g. 12 becomes "12", which
                // getRegistrationId later compares with equals.
                SharedPreferencesUtils.updateSetting(SettingsActivity.this, R.id.sp_notification_device_app_version, String.valueOf(getAppVersion(SettingsActivity.this)));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notification.setChecked(true);
                    }
                });
                SharedPreferencesUtils.updateBoolean(SettingsActivity.this, R.id.sp_notification_active, true);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(SettingsActivity.class.getSimpleName(), "Failed while registering device for notifications: " + error.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notification.setChecked(false);

                    }
                });
                SharedPreferencesUtils.updateBoolean(SettingsActivity.this, R.id.sp_notification_active, false);
                // Toggle and preference are reset before the inherited failure handling runs.
                super.failure(error);
            }

            @Override
            public String getFailureMessage(RetrofitError error) {
                // Resource text is joined directly to the error message, with no separator added.
                return getString(R.string.error_while_activating_notifications) + error.getMessage();
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        registerDevice(regid);
                    }
                };
            }
        });
    }

    /**
     * Returns "" when the stored id is empty or the stored version differs, e.g. saved "12" with
     * current code 13 gives "", which forces re-registration after an update.
     */
    private String getRegistrationId(Context context) {
        String registrationId = SharedPreferencesUtils.getString(this, R.id.sp_notification_device_registration_id);
        String currentVersion = String.valueOf(getAppVersion(context));
        String registeredVersion = SharedPreferencesUtils.getString(this, R.id.sp_notification_device_app_version);

        if (registrationId.isEmpty() || !registeredVersion.equals(currentVersion)) {
            Log.i(SettingsActivity.class.getSimpleName(), "Missing registration id or app has been updated");
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so this wraps an unexpected checked exception in
            // a RuntimeException.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void toggleTileselection(View view) {
        // Only "x" (any case) switches to "o"; "o" and any other value, including an unset one,
        // switch to "x".
        if (SharedPreferencesUtils.getString(this, R.id.sp_selected_tile).equalsIgnoreCase("x")) {
            SharedPreferencesUtils.updateSetting(this, R.id.sp_selected_tile, "o");
            updateImageViewWith("o");
        } else {
            SharedPreferencesUtils.updateSetting(this, R.id.sp_selected_tile, "x");
            updateImageViewWith("x");
        }
    }

    public void toggleSound(View view) {
        toggleSound(!SharedPreferencesUtils.getBoolean(this, R.id.sp_sound_active));
    }

    private void toggleSound(boolean isChecked) {
        // Every change marks sound as set by hand, whether it comes from the click handler or the
        // change listener.
        SharedPreferencesUtils.updateBoolean(this, R.id.sp_sound_changed_manually, true);
        SharedPreferencesUtils.updateBoolean(this, R.id.sp_sound_active, isChecked);
        // If this changes the button state, the listener runs toggleSound once more with the same
        // value; that repeat rewrites the same preferences and stops here.
        sound.setChecked(isChecked);
    }
}
