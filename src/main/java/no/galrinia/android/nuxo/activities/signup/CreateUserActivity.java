/*
 * Signup screen that checks a chosen username against a pattern and, if it fits, sends it to the
 * server through playerService.update. The username is saved locally and the home screen opened
 * only after the server accepts it. Failures are logged and passed to NuxoCallback, whose retry
 * listener runs createUser again.
 */
package no.galrinia.android.nuxo.activities.signup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateUserActivity extends ThemeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_user);
        getActionBar().hide();
    }

    public void createUser(final View view) {
        EditText usernameElement = (EditText) findViewById(R.id.create_username);
        final String username = usernameElement.getText().toString();
        // The pattern requires the whole text to be 3 to 20 characters from its class, e.g. "ab"
        // fails for length and "abc1" passes; a failure only sets a field error and sends nothing.
        if (username == null || !username.matches("^[a-zA-Z-_0-9]{3,20}$")) {
            usernameElement.setError(getString(R.string.username_format_error));
        } else {

            ((NuxoApplication) getApplication()).playerService().update(new Player(null, username), new NuxoCallback<Player>(this) {
                @Override
                public void success(Player loggedInPlayer, Response response) {
                    Log.d(getClass().getSimpleName(), "User updated... Going to menu...");
                    // The username is saved only after the server has accepted it.
                    SharedPreferencesUtils.updateSetting(CreateUserActivity.this, R.id.sp_player_username, username);
                    startActivity(IntentUtils.home(CreateUserActivity.this));
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e(getClass().getSimpleName(), String.format("Got error while updating user: %s", error.getMessage()));
                    error.printStackTrace();
                    super.failure(error);
                }

                @Override
                public String getFailureMessage(RetrofitError error) {
                    return getString(R.string.error_while_creating_username) + error.getMessage();
                }

                @Override
                public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                    return new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A retry calls createUser again, so the field is read and checked
                            // anew and any edit made meanwhile is used.
                            createUser(view);
                        }
                    };
                }

            });
        }
    }
}
