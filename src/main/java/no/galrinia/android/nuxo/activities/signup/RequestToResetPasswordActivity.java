/*
 * Lets the player request a password reset email. The email field is checked for format when it
 * loses focus, and any edit clears the shown error. The layout's button calls forgotPassword,
 * which posts the address as a plain string body through the player service. Success shows a
 * dialog naming the address and then navigates up. Failure re-enables the inputs before the shared
 * error handling runs.
 */
package no.galrinia.android.nuxo.activities.signup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.ThemeActivity;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.utils.LoginUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

public class RequestToResetPasswordActivity extends ThemeActivity {
    private EditText emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        emailView = (EditText) findViewById(R.id.input_email);
        emailView.addTextChangedListener(createTextWatcher());
        // Validation runs only when focus leaves the field, so an address still being typed is not
        // flagged. The error stays until the next edit.
        emailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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
                // Clearing in beforeTextChanged removes the error as soon as any edit starts,
                // before the new text is applied.
                emailView.setError(null);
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
    			// Up goes to the email login screen by starting it explicitly, not by using
    			// NavUtils, and this screen is not finished.
    			startActivity(new Intent(this, LogInWithEmailActivity.class));
    			handled = true;
    			break;
    		default:
    			handled = super.onOptionsItemSelected(item);
    			break;
    	}
    	return handled;
    }

    /**
     * The field and button are disabled before the call. This keeps the address fixed while the
     * request is in flight, and the success dialog reads it back from the field. A failure enables
     * both again, so the address can be corrected or sent again.
     */
    public void forgotPassword(View view) {
        findViewById(R.id.info_message).setVisibility(View.GONE);
        emailView.setEnabled(false);
        emailView.clearFocus();
        findViewById(R.id.request_password).setEnabled(false);
        ((NuxoApplication) getApplication()).playerService().requestToResetPassword(new TypedString(emailView.getText().toString()), new NuxoCallback<Response>(this) {
            @Override
            public void success(Response response, Response httpResponse) {
                ThemeHelper.showTextDialog(RequestToResetPasswordActivity.this,
                        getString(R.string.request_password),
                        getString(R.string.an_email_has_been_sent_to_reset_password_format, emailView.getText().toString()),
                        new DialogInterface.OnClickListener() {
                    		@Override
                    		public void onClick(DialogInterface dialog, int which) {
                    			// After success, navigates to the parent declared for this
                    			// activity and closes this screen's task entry.
                    			NavUtils.navigateUpFromSameTask(RequestToResetPasswordActivity.this);
                    		}
                        });
            }

            @Override
            public void failure(RetrofitError error) {
                emailView.setEnabled(true);
                findViewById(R.id.request_password).setEnabled(true);
                super.failure(error);
            }
        });
    }
}
