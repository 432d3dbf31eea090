/*
 * Entry screen that sends the player to email signup, email login, guest signup or Facebook
 * sign-in, each through a layout click handler. It also takes reset-password links and forwards
 * their request id to ResetPasswordActivity. The signup screen is still shown underneath that
 * screen.
 */
package no.galrinia.android.nuxo.activities.signup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.activities.signup.facebook.FacebookAuthenticationActivity;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class SignUpActivity extends ThemeActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        
        // Check if intent-filter triggered the activity creation
        Uri data = getIntent().getData();
        // The host must equal "reset-password", ignoring case. For example, a link with host
        // reset-password and query requestId=abc starts ResetPasswordActivity with request_id
        // "abc". Links with any other host are ignored.
        if (data != null && "reset-password".equalsIgnoreCase(data.getHost())) {
    		Intent resetPasswordIntent = new Intent(this, ResetPasswordActivity.class);
    		resetPasswordIntent.putExtra("request_id", data.getQueryParameter("requestId"));
    		startActivity(resetPasswordIntent);
        }
        
        
        getActionBar().hide();
    }

    public void openSignUpWithEmailView(View view) {
        openView(view, SignUpWithEmailActivity.class);
    }

    public void openLogInWithEmailView(View view) {
        startActivity(new Intent(this, LogInWithEmailActivity.class));
    }

    public void openLogInAsGuestView(View view) {
        startActivity(new Intent(this, SignUpAsGuestActivity.class));
    }

    public void openSignInWithFacebookView(View view) {
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_authentication_service, "facebook");
        Intent i = new Intent(this, FacebookAuthenticationActivity.class);
        // Starts Facebook authentication in a new, cleared task, so this screen and its back stack
        // are dropped. The two extras name SignUpActivity as both the previous and the next
        // screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("lastActivityClass", SignUpActivity.class.getSimpleName());
        i.putExtra("next_activity_class", SignUpActivity.class.getSimpleName());
        startActivity(i);
    }

    private void openView(View view, Class<?> clazz) {
        this.startActivity(new Intent(this, clazz));
    }
}
