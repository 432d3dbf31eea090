/*
 * Helpers for network state, backend error dialogs and push-notification registration through
 * Google Cloud Messaging. showErrorConnectingToBackend posts work to a Handler and finds an
 * activity to show on. It picks the text through getMessage, which checks connectivity and matches
 * the error against two regexes. It shows an alert only while that activity is the application's
 * current one and not finishing. registerForNotifications checks Play Services and uses the stored
 * registration id and app version to decide whether to register. registerInBackground gets a GCM
 * id, sends it to the backend and stores it with the app version in shared preferences.
 */
package no.galrinia.android.nuxo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.regex.Pattern;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Device;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConnectivityUtils {

    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Patterns are matched against the whole message, hence the leading and trailing .* wildcards;
     * a hit here is shown to the user as lost connectivity.
     */
    private static final String REGEX_UNABLE_TO_RESOLVE_HOST = ".*Unable to resolve host.*";
    /**
     * A hit here is shown to the user as the server being down.
     */
    private static final String REGEX_CONNECTION_TO_REFUSED = ".*Connection to.*refused.*";

    /**
     * Connecting also counts as connected; no active network gives false.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * A null message never matches.
     */
    private static boolean shouldOverrideWithNoConnectivity(String errorMessage) {
        return errorMessage != null
                && Pattern.compile(REGEX_UNABLE_TO_RESOLVE_HOST, Pattern.CASE_INSENSITIVE).matcher(errorMessage).matches();
    }

    private static boolean serverDownForMaintenance(String errorMessage) {
        return errorMessage != null
                && Pattern.compile(REGEX_CONNECTION_TO_REFUSED, Pattern.CASE_INSENSITIVE).matcher(errorMessage).matches();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread. alternativeMessage is shown unless getMessage picks a
     * stock text. With a null tryAgainButtonListener only the OK button appears.
     */
    public static void showErrorConnectingToBackend(final Context context, final String alternativeMessage, final DialogInterface.OnClickListener tryAgainButtonListener) {
        // Show the dialog from a posted runnable rather than directly
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The application's tracked current activity wins; the passed context is used only
                // when nothing is tracked and it is itself an Activity.
                Activity currentActivity = ((NuxoApplication) context.getApplicationContext()).getCurrentActivity();
                // if current activity is null and context is instance of Activity
                // is <code>context</code> the current activity
                if (context instanceof Activity && currentActivity == null) {
                    currentActivity = (Activity) context;
                }

                // With no activity to attach the dialog to, the error is only logged.
                if (currentActivity == null) {
                    Log.e(ConnectivityUtils.class.getSimpleName(), "Could not show alert message cause current activity is null");
                } else {
                    String title = context.getString(R.string.oh_no);
                    String message = getMessage(context, alternativeMessage);

                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity)
                            .setTitle(title)
                            .setMessage(message)
                            .setIcon(R.drawable.ic_launcher)
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing
                                }
                            });
                    if (tryAgainButtonListener != null) {
                        builder.setPositiveButton(R.string.try_again, tryAgainButtonListener);
                    }

                    Log.d(ConnectivityUtils.class.getSimpleName(), "Received error and will show to user: " + !isFinishing(context));

                    // We do only want to show a dialog if current activity is the context
                    // of this request
                    if (isRunning(currentActivity) && !isFinishing(currentActivity)) {
                        Log.d(ConnectivityUtils.class.getSimpleName(), "Show error to user");
                        builder.create().show();
                    }
                }
            }
        });
    }

    /**
     * Priority order: no network or an "Unable to resolve host" message gives the lost-connection
     * text. Otherwise a "Connection to ... refused" message gives the server-down text. Otherwise
     * the caller's message is returned as is, which may be null.
     */
    private static String getMessage(Context context, String alternativeMessage) {
        String message;
        if (!isConnectedToInternet(context) || shouldOverrideWithNoConnectivity(alternativeMessage)) {
            message = context.getString(R.string.lost_your_internet_connection);
        } else if (serverDownForMaintenance(alternativeMessage)) {
            message = context.getString(R.string.server_down_error_message);
        } else {
            message = alternativeMessage;
        }
        return message;
    }

    /**
     * False for any context that is not an Activity.
     */
    private static boolean isFinishing(Context context) {
        return  context instanceof Activity && ((Activity) context).isFinishing();
    }

    /**
     * Only a ThemeActivity can count as running, and only while the application reports it as the
     * current activity; any other type is logged and gives false.
     */
    private static boolean isRunning(Activity context) {
        if (!(context instanceof ThemeActivity)) {
            Log.e(ConnectivityUtils.class.getSimpleName(), context.getClass().getSimpleName() + " is not instance of " + ThemeActivity.class.getSimpleName());
        }
        return context instanceof ThemeActivity && ((NuxoApplication) context.getApplication()).getCurrentActivity() == context;
    }

    /**
     * Registration starts only if Play Services are usable and getRegistrationId returns an empty
     * string, meaning no id is stored or the app version changed since it was stored.
     */
    public static void registerForNotifications(final Activity activity) {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices(activity)) {
            Log.d(ConnectivityUtils.class.getSimpleName(), "Has play services. Yey!");
            if (getRegistrationId(activity).isEmpty()) {
                registerInBackground(activity);
            }
        } else {
            Log.i(ConnectivityUtils.class.getSimpleName(), "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A finishing activity gets no recovery dialog and falls through to the toast branch
            // instead.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode) && !activity.isFinishing()) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(ConnectivityUtils.class.getSimpleName(), "This device is not supported.");
                ThemeHelper.showToast(activity, "Device not supported. Unable to activate notifications", ThemeHelper.TOAST_LONG);
            }
            // Every non-success result returns false, whether or not a dialog was shown.
            return false;
        }
        return true;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private static void registerInBackground(final Activity activity) {
        // The GCM register call blocks on the network, so it runs on an AsyncTask background
        // thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
                    Log.d(ConnectivityUtils.class.getSimpleName(), "Registering device on GCM");
                    String regid = gcm.register(activity.getString(R.string.GCM_SENDER_ID));

                    // Register device with Nuxo Service
                    NuxoApplication application = ((NuxoApplication) activity.getApplication());
                    // The backend call is asynchronous; its callbacks only set the
                    // notification-active flag, and on failure also show a toast.
                    application.playerService().registerDevice(Device.fromRegistrationId(regid), new NuxoCallback<Response>(activity) {
                        @Override
                        public void success(Response deviceRegistered, Response response) {
                            Log.d(ConnectivityUtils.class.getSimpleName(), "Device registered for notifications");
                            SharedPreferencesUtils.updateBoolean(activity, R.id.sp_notification_active, true);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d(ConnectivityUtils.class.getSimpleName(), "Failed while registering device for notifications: " + error.getMessage());
                            Toast.makeText(activity, activity.getString(R.string.settingsview_error_on_activating_notifications), Toast.LENGTH_LONG).show();
                            SharedPreferencesUtils.updateBoolean(activity, R.id.sp_notification_active, false);
                        }
                    });
                    // The id and current app version are saved without waiting for the backend
                    // callback. Together they make getRegistrationId return non-empty on later
                    // runs until the app version changes.
                    SharedPreferencesUtils.updateSetting(activity, R.id.sp_notification_device_registration_id, regid);
                    SharedPreferencesUtils.updateSetting(activity, R.id.sp_notification_device_app_version, String.valueOf(AndroidSdkHelper.getAppVersion(activity)));
                } catch (IOException ex) {
                    // When GCM registration throws, nothing is stored, so the next
                    // registerForNotifications call tries again.
                    Log.e(ConnectivityUtils.class.getSimpleName(), "Error while registering device for notification: " + ex.getMessage());
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute();
    }

    /**
     * Returns "" when no id is stored or the stored version differs from the running one, e.g.
     * stored "5" against current "6", which forces registration again after an update.
     */
    private static String getRegistrationId(Context context) {
        String registrationId = SharedPreferencesUtils.getString(context, R.id.sp_notification_device_registration_id);
        String currentVersion = String.valueOf(AndroidSdkHelper.getAppVersion(context));
        String registeredVersion = SharedPreferencesUtils.getString(context, R.id.sp_notification_device_app_version);
        if (registrationId.isEmpty()
                || !registeredVersion.equals(currentVersion)) {
            Log.i(ConnectivityUtils.class.getSimpleName(), "Missing registration id or app has been updated");
            registrationId = "";
        }
        return registrationId;
    }
}
