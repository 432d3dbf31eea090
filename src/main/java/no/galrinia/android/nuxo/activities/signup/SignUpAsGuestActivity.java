/*
 * Creates a guest account as soon as a fresh screen opens, then logs in with it. The guest
 * signup's success stores the auth service as "GUEST" along with the returned token and service
 * id. It then sends a player login, whose success hands the player to LoginUtils for the redirect.
 * A failed signup can be retried from the error dialog, while a failed login hides the progress
 * bar and uses the default error handling.
 */
package no.galrinia.android.nuxo.activities.signup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Auth;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.LoginUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpAsGuestActivity extends ThemeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Only a fresh screen signs up; a return to it, or its recreation, sends no other guest
        // signup.
        if (savedInstanceState == null) {
            createAccount();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	switch (item.getItemId()) {
    		case android.R.id.home:
    			// Up returns to the main signup screen by starting it explicitly.
    			startActivity(new Intent(this, SignUpActivity.class));
    			handled  = true;
    			break;
    		default:
    			handled = super.onOptionsItemSelected(item);
    			break;
    	}
    	return handled;
    }

    public void createAccount() {

        ((NuxoApplication) getApplication()).guestCreatorService().signup(new NuxoCallback<Auth>(this) {
            @Override
            public void success(Auth auth, Response response) {
                // Unlike email signup, no player email is stored for a guest account.
                SharedPreferencesUtils.updateSetting(SignUpAsGuestActivity.this, R.id.sp_player_authentication_service, "GUEST");
                SharedPreferencesUtils.updateSetting(SignUpAsGuestActivity.this, R.id.sp_player_access_token, auth.getAccessToken());
                SharedPreferencesUtils.updateSetting(SignUpAsGuestActivity.this, R.id.sp_player_authentication_service_id, auth.getAuthServiceId());

                ((NuxoApplication) getApplication()).playerService().login(new NuxoCallback<Player>(SignUpAsGuestActivity.this) {
                    @Override
                    public void success(Player player, Response response) {
                        LoginUtils.updateLoggedInUserAndRedirect(getApplicationContext(), player);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    	error.printStackTrace();
                    	// Only the login failure hides the progress bar; a signup failure leaves
                    	// it visible while the error dialog shows.
                    	findViewById(R.id.signup_progressbar).setVisibility(View.GONE);
                    	super.failure(error);
                    }
                });
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying re-runs the whole chain, so a successful retry signs up a new
                        // guest account.
                        createAccount();
                    }
                };
            }
        });
    }
}
