// Stand-in for the Facebook SDK's FacebookSdk: remembers the application it was started in and
// names the Facebook application id the way the real SDK finds it (manifest meta-data).
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

    private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    /** Used when the manifest names no application id. */
    private static final String DEVICE_APPLICATION_ID = "device";

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * The manifest's com.facebook.sdk.ApplicationId meta-data (a string), or a device constant
     * when it is absent or the SDK has not been initialized.
     */
    public static synchronized String getApplicationId() {
        if (applicationContext != null) {
            try {
                ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
                        applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.getString(APPLICATION_ID_PROPERTY) != null) {
                    return info.metaData.getString(APPLICATION_ID_PROPERTY);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The application's own package is always known; fall through to the constant.
            }
        }
        return DEVICE_APPLICATION_ID;
    }
}
