/*
 * Runs a Facebook login as soon as the screen opens, then sends the user on to another screen.
 * onCreate registers a login callback with LoginManager through a CallbackManager, starts a
 * ProfileTracker and calls logIn. The login result comes back through onActivityResult, which
 * hands it to the CallbackManager so that the registered callback fires. On success, the activity
 * forwards its own intent extras to the screen that getNextActivity picks from the
 * lastActivityClass extra. A cancel shows a retry dialog and an error returns to StartupActivity,
 * while each profile change compares the Facebook picture with the stored player image and pushes
 * a new one to the backend when they differ.
 */
package no.galrinia.android.nuxo.activities.signup.facebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.StartupActivity;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.activities.newgame.StartNewGameActivity;
import no.galrinia.android.nuxo.activities.signup.LinkAccountWithFacebookActivity;
import no.galrinia.android.nuxo.activities.signup.LoggingInWithFacebookActivity;
import no.galrinia.android.nuxo.activities.signup.SignUpActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.LoginUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.client.Response;

public class FacebookAuthenticationActivity extends FragmentActivity {
    private CallbackManager callbackManager;

    private ProfileTracker profileTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signup_facebook);
        callbackManager = CallbackManager.Factory.create();

        // Fires whenever the current Facebook profile changes, such as after a fetch started in
        // updateNewProfileImageIfNessesary.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                updateNewProfileImageIfNessesary();
            }
        };

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(FacebookAuthenticationActivity.class.getSimpleName(), "Signed in");
                Log.d(FacebookAuthenticationActivity.class.getSimpleName(), "Facebook id: " + AccessToken.getCurrentAccessToken().getUserId());

                // putExtras copies this intent's extras, including lastActivityClass, so the next
                // screen sees the same data; finish then removes this screen from the back stack.
                startActivity(new Intent(FacebookAuthenticationActivity.this, getNextActivity()).putExtras(getIntent()));
                finish();
            }

            @Override
            public void onCancel() {
                // The dialog cannot be dismissed with back. Try again restarts the same login,
                // while the negative button opens SignUpActivity without finishing this activity.
                new AlertDialog.Builder(FacebookAuthenticationActivity.this)
                        .setTitle(R.string.oh_no)
                        .setMessage(getString(R.string.lost_your_internet_connection))
                        .setCancelable(false)
                        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logIn();
                            }
                        })
                        .setNegativeButton(R.string.okey, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                startActivity(new Intent(FacebookAuthenticationActivity.this, SignUpActivity.class));
                            }
                        })
                        .setIcon(R.drawable.ic_launcher)
                        .create()
                        .show();
            }

            @Override
            public void onError(FacebookException exception) {
                startActivity(new Intent(FacebookAuthenticationActivity.this, StartupActivity.class));
                finish();
            }
        });

        // Tracking starts before the login request goes out, so profile changes caused by this
        // login reach updateNewProfileImageIfNessesary.
        profileTracker.startTracking();
        logIn();

        getActionBar().hide();
    }

    private void logIn() {
        Log.d(FacebookAuthenticationActivity.class.getSimpleName(), "Logging in...");
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));
    }

    /**
     * Passing the result to callbackManager is what lets onSuccess, onCancel or onError,
     * registered in onCreate, run at all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The checks run in a fixed order and the first match wins. For example, lastActivityClass
     * "homeactivity" routes back to HomeActivity, while a missing or unknown value falls through
     * to StartupActivity.
     */
    private Class<?> getNextActivity() {
        return previousActivityIs(SignUpActivity.class) ? LoggingInWithFacebookActivity.class
                :previousActivityIs(HomeActivity.class) ? HomeActivity.class
                :previousActivityIs(StartNewGameActivity.class) ? LinkAccountWithFacebookActivity.class
                :StartupActivity.class;
    }

    /**
     * Compares simple class names while ignoring case, so callers must store the simple name, not
     * the package-qualified one, under lastActivityClass. When the extra is absent, getStringExtra
     * yields null and the result is false.
     */
    private boolean previousActivityIs(Class<? extends ThemeActivity> activityClass) {
        return activityClass.getSimpleName().equalsIgnoreCase(getIntent().getStringExtra("lastActivityClass"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopTracking unregisters the tracker so its callback no longer runs for this destroyed
        // activity.
        if (profileTracker != null && profileTracker.isTracking()) {
            profileTracker.stopTracking();
        }
    }

    private void updateNewProfileImageIfNessesary() {
        // With no cached profile, a fetch is started instead; once the fetch sets the current
        // profile, the tracker calls this method again and the else branch runs.
        if (Profile.getCurrentProfile() == null) {
            Profile.fetchProfileForCurrentAccessToken();
        } else {
            String playerId = SharedPreferencesUtils.getString(this, R.id.sp_player_id);
            String imageUrl = SharedPreferencesUtils.getString(this, R.id.sp_player_image_url);
            // imageNotOwned is true only when a stored URL exists and does not contain the player
            // id, which is read as a regular expression.
            boolean imageNotOwned = (imageUrl != null && !imageUrl.matches(".*" + playerId + ".*"));
            String profilePicture = Profile.getCurrentProfile().getProfilePictureUri(1024, 1024).toString();
            // Because imageNotOwned already requires a non-null URL, an update is sent only when
            // the stored URL exists, lacks the player id and differs from the 1024x1024 Facebook
            // picture URL. A null stored URL never triggers one.
            if ((imageUrl == null || !imageUrl.equals(profilePicture)) && imageNotOwned) {
                Log.d(FacebookAuthenticationActivity.class.getSimpleName(), String.format("Current profile image differs from backend. Changing from %s to %s", imageUrl, profilePicture));
                // The update carries only the player id and the new image URL.
                final Player player = new Player(playerId);
                player.setImageUrl(profilePicture);
                ((NuxoApplication) getApplication()).playerService().update(player, new NuxoCallback<Player>(getApplicationContext()) {
                    @Override
                    public void success(Player player, Response response) {
                        Log.d(FacebookAuthenticationActivity.class.getSimpleName(), "New profile image sent to backend");
                        // The player returned by the backend, not the local one, is written to the
                        // stored user data.
                        LoginUtils.updateStoredUserWith(FacebookAuthenticationActivity.this.getApplicationContext(), player);
                    }
                });
            }
        }
    }
}
