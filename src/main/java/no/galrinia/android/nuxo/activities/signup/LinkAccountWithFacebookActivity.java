/*
 * Links the player's account with Facebook each time the screen starts. It copies the current
 * Facebook token, its expiry date and the user id into preferences, then builds a FacebookAuth
 * from those stored values. It sends that to playerService.updateWithFacebook. On success the
 * stored user is updated and the Facebook friends screen opens. On failure a dialog's OK button
 * opens the new-game screen instead; both paths finish this activity.
 */
package no.galrinia.android.nuxo.activities.signup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;

import java.text.DateFormat;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.activities.newgame.FacebookFriendsActivity;
import no.galrinia.android.nuxo.activities.newgame.StartNewGameActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.FacebookAuth;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.LoginUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LinkAccountWithFacebookActivity extends ThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup);
        getActionBar().hide();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs in onStart, so the token values are re-read and the link request re-sent whenever
        // the activity becomes visible again.
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_access_token_facebook, AccessToken.getCurrentAccessToken().getToken());
        // The expiry is stored with the default-locale date format, which keeps the date but not
        // the time of day.
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_access_token_expiration_date_facebook, DateFormat.getDateInstance().format(AccessToken.getCurrentAccessToken().getExpires()));
        SharedPreferencesUtils.updateSetting(this, R.id.sp_player_facebook_id, AccessToken.getCurrentAccessToken().getUserId());
        // Built from the values just written, so it carries the same Facebook user id and token.
        FacebookAuth auth = new FacebookAuth(SharedPreferencesUtils.getString(this, R.id.sp_player_facebook_id), SharedPreferencesUtils.getString(this, R.id.sp_player_access_token_facebook));

        Log.d(StartNewGameActivity.class.getSimpleName(), "Facebook id: " + AccessToken.getCurrentAccessToken().getApplicationId());
        Log.d(StartNewGameActivity.class.getSimpleName(), "Facebook access token: [hidden]");

        ((NuxoApplication) getApplication()).playerService().updateWithFacebook(auth, new NuxoCallback<Player>(this) {

            @Override
            public void success(Player player, Response response) {
                Log.d(StartNewGameActivity.class.getSimpleName(), "Account is now successfully linked with facebook. Now check out friends playing Nuxo");

                // The stored user is updated before the friends screen starts.
                LoginUtils.updateStoredUserWith(LinkAccountWithFacebookActivity.this, player);
                startActivity(new Intent(LinkAccountWithFacebookActivity.this, FacebookFriendsActivity.class));
                // Finishing keeps Back from returning here and sending the link request again.
                finish();

            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(getClass().getSimpleName(), getFailureMessage(error));
                error.printStackTrace();
                // The dialog always shows a fixed message rather than the error text, and
                // inherited failure handling is not called here.
                new AlertDialog.Builder(LinkAccountWithFacebookActivity.this).setTitle(LinkAccountWithFacebookActivity.this.getString(R.string.an_error_occured)).setMessage(LinkAccountWithFacebookActivity.this.getString(R.string.com_facebook_error_retrieving_facebook_friends)).setIcon(R.drawable.ic_launcher)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(IntentUtils.newGame(LinkAccountWithFacebookActivity.this));
                                // As on success, Back does not return here to run the link again.
                                finish();
                            }
                        }).create().show();
            }

        });

    }

}
