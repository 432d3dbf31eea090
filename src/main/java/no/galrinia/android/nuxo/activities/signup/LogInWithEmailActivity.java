/*
 * Email and password login screen. Any edit clears the error on both fields, and the email format
 * is checked when that field loses focus. logIn first signs in through loginService. It then
 * stores the auth service as "NATIVE", the service id, the access token and the email. Next it
 * calls playerService.login and hands the returned player to LoginUtils. Failures hide the
 * progress bar again. A sign-in failure shows a credential error when the device is online and a
 * no-internet error otherwise.
 */
package no.galrinia.android.nuxo.activities.signup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Auth;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.service.dto.SignUp;
import no.galrinia.android.nuxo.utils.ConnectivityUtils;
import no.galrinia.android.nuxo.utils.LoginUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LogInWithEmailActivity extends ThemeActivity {

    private EditText emailView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_email);

        emailView = (EditText) findViewById(R.id.input_email);
        passwordView = (EditText) findViewById(R.id.input_password);
        // Each field gets its own watcher, but each watcher clears the errors on both fields.
        emailView.addTextChangedListener(createTextWatcher());
        passwordView.addTextChangedListener(createTextWatcher());
        emailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only sets an error when focus leaves an invalid address; a valid one does not
                // clear it here, the watchers do that on the next edit.
                if (!hasFocus && !LoginUtils.isEmailValid(emailView.getText())) {
                    emailView.setError(getString(R.string.invalid_email_address_format));
                }
            }
        });
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing in beforeTextChanged means editing either field removes the shared
                // credential error from both.
                emailView.setError(null);
                passwordView.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts SignUpActivity as a new activity and leaves this one open.
                startActivity(new Intent(this, SignUpActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openSignUpWithEmailView(View view) {
        startActivity(new Intent(this, SignUpWithEmailActivity.class));
    }

    public void logIn(final View view) {
        // The keyboard is hidden before the progress bar shows and the request is sent.
        ThemeHelper.hideKeyboard(this, passwordView);
        // The progress bar is hidden again on a failure of the sign-in or of the login after it.
        findViewById(R.id.login_progressbar).setVisibility(View.VISIBLE);
        ((NuxoApplication) getApplication()).loginService().signin(new SignUp(emailView.getText().toString(), passwordView.getText().toString()), new NuxoCallback<Auth>(this) {

            @Override
            public void success(Auth auth, Response response) {
                // These values are stored before the login call below, which takes only a
                // callback.
                SharedPreferencesUtils.updateSetting(LogInWithEmailActivity.this, R.id.sp_player_authentication_service, "NATIVE");
                SharedPreferencesUtils.updateSetting(LogInWithEmailActivity.this, R.id.sp_player_authentication_service_id, auth.getAuthServiceId());
                SharedPreferencesUtils.updateSetting(LogInWithEmailActivity.this, R.id.sp_player_access_token, auth.getAccessToken());
                SharedPreferencesUtils.updateSetting(LogInWithEmailActivity.this, R.id.sp_player_email, emailView.getText().toString());
                ((NuxoApplication) getApplication()).playerService().login(new NuxoCallback<Player>(LogInWithEmailActivity.this) {

                    @Override
                    public void success(Player player, Response response) {
                        // The application context is passed, not this activity.
                        LoginUtils.updateLoggedInUserAndRedirect(getApplicationContext(), player);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d(LogInWithEmailActivity.class.getSimpleName(), "Could not sign up: " + error.getMessage());
                        findViewById(R.id.login_progressbar).setVisibility(View.GONE);
                        super.failure(error);
                    }
                });

            }

            @Override
            public void failure(RetrofitError error) {
                findViewById(R.id.login_progressbar).setVisibility(View.GONE);
                Log.d(LogInWithEmailActivity.class.getSimpleName(), "Error while creating account: " + error.getMessage());
                // Online, the failure is shown as a wrong email/password pair on both fields and
                // inherited handling is skipped. Offline, both fields show no-internet and the
                // inherited handling runs.
                if (ConnectivityUtils.isConnectedToInternet(LogInWithEmailActivity.this)) {
                    emailView.setError(getString(R.string.incorrect_user_pass_combination));
                    passwordView.setError(getString(R.string.incorrect_user_pass_combination));
                    error.printStackTrace();
                } else {
                    emailView.setError(getString(R.string.no_internet));
                    passwordView.setError(getString(R.string.no_internet));
                    super.failure(error);
                }
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry calls logIn again, which reads the current field text and shows
                        // the progress bar again.
                        logIn(view);
                    }
                };
            }
        });
    }

    public void forgotPassword(View view) {
        startActivity(new Intent(this, RequestToResetPasswordActivity.class));
    }
}
