// Stand-in for the Facebook SDK's LoginManager: signs the device's user in at once, without a
// Facebook app or web page. A login makes a new current AccessToken (the asked permissions, the
// device user's id, a random token, an expiry 60 days ahead), makes that user's Profile current
// (which tells the ProfileTrackers) and reports success to the registered callback, all posted to
// the main looper as the real login answers later. logOut clears the token and the profile.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(60);

    /** The device's Facebook user: a numeric id made once per process, as Facebook ids are numbers. */
    private static final String DEVICE_USER_ID = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The callback replaces any earlier one; the latest login screen is the one to be told. */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(final Activity activity, final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = new AccessToken(UUID.randomUUID().toString().replace("-", ""),
                        FacebookSdk.getApplicationId(), DEVICE_USER_ID, permissions,
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.fetchProfileForCurrentAccessToken();
                Log.d(LoginManager.class.getSimpleName(), "Signed in Facebook user " + DEVICE_USER_ID
                        + " for " + activity.getClass().getSimpleName() + " with " + permissions);
                FacebookCallback<LoginResult> registered;
                synchronized (LoginManager.this) {
                    registered = callback;
                }
                if (registered != null) {
                    registered.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
