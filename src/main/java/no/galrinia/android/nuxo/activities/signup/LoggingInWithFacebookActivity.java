/*
 * Stores the current Facebook session and routes the player onward each time the screen starts.
 * The token, its expiry and the Facebook user id are copied into shared settings. The branch then
 * depends on whether a player email is already stored. With none, the user id also becomes the
 * authentication service id and a backend login is sent, and its success hands the player to
 * LoginUtils for the redirect. With an email stored, the screen goes straight to the friends or
 * home screen, chosen by the "next_activity_class" extra, and finishes.
 */
package no.galrinia.android.nuxo.activities.signup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;

import java.text.DateFormat;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.activities.newgame.FacebookFriendsActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.LoginUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoggingInWithFacebookActivity extends ThemeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_facebook);
        getActionBar().hide();


    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// Expects a current Facebook token whenever the screen starts. Because onStart runs on
    	// every return to the screen, these writes repeat each time. The token and expiry go under
    	// both the general keys and the Facebook keys, and the expiry keeps only the
    	// default-locale date, not the time.
    	SharedPreferencesUtils.updateSetting(this, R.id.sp_player_access_token, AccessToken.getCurrentAccessToken().getToken());
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_access_token_expiration_date, DateFormat.getDateInstance().format(AccessToken.getCurrentAccessToken().getExpires()));
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_access_token_facebook, AccessToken.getCurrentAccessToken().getToken());
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_access_token_expiration_date_facebook, DateFormat.getDateInstance().format(AccessToken.getCurrentAccessToken().getExpires()));
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_facebook_id,AccessToken.getCurrentAccessToken().getUserId());

        String email = SharedPreferencesUtils.getString(this, R.id.sp_player_email);
        // An empty stored email takes the backend login path, keyed by the Facebook user id. Any
        // stored email skips the backend and redirects at once, so the intent must then carry
        // "next_activity_class".
        if (email.isEmpty()) {
            SharedPreferencesUtils.updateSetting(this, R.id.sp_player_authentication_service_id, AccessToken.getCurrentAccessToken().getUserId());
            sendLoginRequest();
        } else {
        	if (nextActivityIs(FacebookFriendsActivity.class)) {
                this.startActivity(new Intent(LoggingInWithFacebookActivity.this, FacebookFriendsActivity.class));
                finish();
            } else {
        		this.startActivity(new Intent(LoggingInWithFacebookActivity.this, HomeActivity.class));
        		finish();
        	}
        }
    }
    
    private boolean nextActivityIs(Class<? extends ThemeActivity> clazz) {
    	// Compares the extra with the class's simple name, ignoring case, so
    	// "facebookfriendsactivity" matches FacebookFriendsActivity; the extra must be present.
    	return getIntent().getStringExtra("next_activity_class").equalsIgnoreCase(clazz.getSimpleName());
    }

    private boolean previousActivityIs(Class<? extends ThemeActivity> clazz) {
        // Same comparison, made against the "lastActivityClass" extra.
        return getIntent().getStringExtra("lastActivityClass").equalsIgnoreCase(clazz.getSimpleName());
    }

    public void sendLoginRequest() {
        Log.d(LoggingInWithFacebookActivity.class.getSimpleName(), "Sending login to backend");
        ((NuxoApplication)getApplication()).playerService().login(new NuxoCallback<Player>(this) {
            @Override
            public void success(Player player, Response response) {
                Log.d(LoggingInWithFacebookActivity.class.getSimpleName(), "Login success");
                LoginUtils.updateLoggedInUserAndRedirect(getApplicationContext(), player);
            }
            @Override
            public String getFailureMessage(RetrofitError error) {
                // The localized prefix is joined directly to Retrofit's raw error message, with no
                // separator added.
                return getString(R.string.error_while_logging_in_with_facebook) + error.getMessage();
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying builds a fresh callback by calling sendLoginRequest again, so
                        // each retry is a new, independent request.
                        sendLoginRequest();
                    }
                };
            }
        });

    }
}
