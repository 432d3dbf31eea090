package no.galrinia.android.nuxo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import no.galrinia.android.nuxo.R;

/**
 * The app's settings and the logged-in player, kept in the default shared preferences. Each value
 * is keyed by an R.id resource: the stored key is the id's entry name (R.id.sp_player_id is kept
 * under "sp_player_id"), which stays the same between builds while the numeric id does not.
 */
public class SharedPreferencesUtils {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static String key(Context context, int id) {
        return context.getResources().getResourceEntryName(id);
    }

    /**
     * The stored text, or "" when nothing is stored.
     */
    public static String getString(Context context, int id) {
        return preferences(context).getString(key(context, id), "");
    }

    /**
     * The stored text, or null when nothing is stored.
     */
    public static String getNullableString(Context context, int id) {
        return preferences(context).getString(key(context, id), null);
    }

    public static boolean getBoolean(Context context, int id) {
        return getBoolean(context, id, false);
    }

    public static boolean getBoolean(Context context, int id, boolean defaultValue) {
        return preferences(context).getBoolean(key(context, id), defaultValue);
    }

    public static int getInt(Context context, int id) {
        return getInt(context, id, 0);
    }

    public static int getInt(Context context, int id, int defaultValue) {
        return preferences(context).getInt(key(context, id), defaultValue);
    }

    /**
     * A null value removes the setting, so it reads as unset afterwards.
     */
    public static void updateSetting(Context context, int id, String value) {
        preferences(context).edit().putString(key(context, id), value).apply();
    }

    public static void updateSetting(Context context, int id, int value) {
        preferences(context).edit().putInt(key(context, id), value).apply();
    }

    public static void updateBoolean(Context context, int id, boolean value) {
        preferences(context).edit().putBoolean(key(context, id), value).apply();
    }

    /**
     * Removes every stored setting, the logged-in player included.
     */
    public static void clearSharedPreferences(Context context) {
        preferences(context).edit().clear().apply();
    }

    /**
     * Logs every stored setting, sorted by key.
     */
    public static void print(Context context) {
        Map<String, ?> all = new TreeMap<>(preferences(context).getAll());
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Log.d(SharedPreferencesUtils.class.getSimpleName(), entry.getKey() + " = " + entry.getValue());
        }
    }

    /**
     * True until HomeActivity has cleared is_first_login, and again after the settings are cleared
     * on log out.
     */
    public static boolean isFirstLogin(Context context) {
        return getBoolean(context, R.id.is_first_login, true);
    }

    /**
     * True when the stored app version differs from the installed version code, which includes
     * when no version has been stored yet.
     */
    public static boolean appIsUpgraded(Context context) {
        return !getString(context, R.id.sp_notification_device_app_version)
                .equals(String.valueOf(AndroidSdkHelper.getAppVersion(context)));
    }

    public static boolean loggedInWithFacebook(Context context) {
        return "facebook".equalsIgnoreCase(getString(context, R.id.sp_player_authentication_service));
    }
}
