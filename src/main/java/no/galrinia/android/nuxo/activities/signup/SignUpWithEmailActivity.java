/*
 * Registers a new account by email and password, then logs in with it. Field errors are cleared on
 * any edit, and the email format is checked when its field loses focus. createAccount runs
 * isValid, then posts the signup. Success stores the native credentials and email and sends a
 * player login that redirects through LoginUtils. Known server error bodies mark the email field
 * and show a toast. Any other failure goes to the shared error handling, whose dialog can retry
 * with the current field values.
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
import android.widget.Toast;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.RetrofitErrorHandler;
import no.galrinia.android.nuxo.service.dto.Auth;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.service.dto.SignUp;
import no.galrinia.android.nuxo.utils.LoginUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpWithEmailActivity extends ThemeActivity {
    private EditText emailView;
    private EditText passwordView;
    private EditText retypePasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_email);
        emailView = (EditText) findViewById(R.id.input_email);
        passwordView = (EditText) findViewById(R.id.input_password);
        retypePasswordView = (EditText) findViewById(R.id.input_retype_password);
        emailView.addTextChangedListener(createTextWatcher());
        passwordView.addTextChangedListener(createTextWatcher());
        retypePasswordView.addTextChangedListener(createTextWatcher());
        emailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Marks a badly formed email when focus leaves the field, and that error then
                // blocks submission in isValid until an edit clears it.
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
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Every field's watcher clears all three errors, so editing any field removes
                // messages from the others too. This includes a server-set "already in use" error
                // on the email field.
                emailView.setError(null);
                passwordView.setError(null);
                retypePasswordView.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	switch (item.getItemId()) {
    		case android.R.id.home:
    			// Up returns to the main signup screen by starting it explicitly.
    			startActivity(new Intent(this, SignUpActivity.class));
    			handled = true;
    			break;
    		default:
    			handled = super.onOptionsItemSelected(item);
    			break;
    	}
    	return handled;
    }

    public void openLogInWithEmailView(View view) {
        startActivity(new Intent(this, LogInWithEmailActivity.class));
    }

    public void createAccount(final View view) {
        // Nothing is sent unless validation passes, and in that case no progress bar is shown.
        if (isValid()) {
        	// The keyboard is hidden from the last field before the progress bar appears.
        	ThemeHelper.hideKeyboard(this, retypePasswordView);
        	findViewById(R.id.signup_progressbar).setVisibility(View.VISIBLE);
            ((NuxoApplication) getApplication()).loginService().signup(new SignUp(emailView.getText().toString(), passwordView.getText().toString()), new NuxoCallback<Auth>(this) {
                @Override
                public void success(Auth auth, Response response) {
                    SharedPreferencesUtils.updateSetting(SignUpWithEmailActivity.this, R.id.sp_player_authentication_service, "NATIVE");
                    SharedPreferencesUtils.updateSetting(SignUpWithEmailActivity.this, R.id.sp_player_access_token, auth.getAccessToken());
                    SharedPreferencesUtils.updateSetting(SignUpWithEmailActivity.this, R.id.sp_player_authentication_service_id, auth.getAuthServiceId());
                    // The stored email also affects LoggingInWithFacebookActivity, which skips its
                    // backend login when an email is present.
                    SharedPreferencesUtils.updateSetting(SignUpWithEmailActivity.this, R.id.sp_player_email, emailView.getText().toString());

                    ((NuxoApplication) getApplication()).playerService().login(new NuxoCallback<Player>(SignUpWithEmailActivity.this) {
                        @Override
                        public void success(Player player, Response response) {
                            LoginUtils.updateLoggedInUserAndRedirect(getApplicationContext(), player);
                            // The progress bar is hidden after the redirect call has been made.
                            findViewById(R.id.signup_progressbar).setVisibility(View.GONE);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        	error.printStackTrace();
                        	findViewById(R.id.signup_progressbar).setVisibility(View.GONE);
                        	super.failure(error);
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                	findViewById(R.id.signup_progressbar).setVisibility(View.GONE);
                    // The error body is read as a string and compared whole against the server
                    // error strings in the resources. Only an exact match gets a field-specific
                    // message.
                    String message = RetrofitErrorHandler.getBodyAsString(error);
                    Log.d(SignUpWithEmailActivity.class.getSimpleName(), "Error while creating account: " + message);

                    // An email already used by a native account or by a Facebook account sets a
                    // field error and a long toast. No dialog appears, so no retry is offered.
                    if (getString(R.string.server_error_already_in_use_by_other_native_account).equals(message)) {
                    	emailView.setError(getString(R.string.email_already_in_use));
                    	Toast.makeText(SignUpWithEmailActivity.this, R.string.client_error_already_in_use_by_other_native_account, Toast.LENGTH_LONG).show();
                    } else if (getString(R.string.server_error_already_in_use_by_other_facebook_account).equals(message)) {
                    	emailView.setError(getString(R.string.email_already_in_use_with_facebook));
                    	Toast.makeText(SignUpWithEmailActivity.this, R.string.client_error_already_in_use_by_other_facebook_account, Toast.LENGTH_LONG).show();
                    } else {
                    	error.printStackTrace();
                    	super.failure(error);
                    }
                }

                @Override
                public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                    return new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The retry calls createAccount again, which re-validates and uses
                            // whatever the fields hold at that moment.
                            createAccount(view);
                        }
                    };
                }
            });
        }
    }

    private boolean isValid() {
        if (passwordView.getText().toString().isEmpty()) {
            passwordView.setError(getString(R.string.please_enter_password));
        } else if (retypePasswordView.getText().toString().isEmpty() || !passwordView.getText().toString().equals(retypePasswordView.getText().toString())) {
            retypePasswordView.setError(getString(R.string.passwords_do_not_match));
        } else if (emailView.getError() != null || !LoginUtils.isEmailValid(emailView.getText())) {
            emailView.setError(getString(R.string.invalid_email_address_format));
        } else {
            return true;
        }
        return false;
    }
}
