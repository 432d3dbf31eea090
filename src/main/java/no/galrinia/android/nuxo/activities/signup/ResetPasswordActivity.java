/*
 * Sets a new password for a pending reset request. The request id arrives as the "request_id"
 * extra, which SignUpActivity fills from a reset-password link. The layout's button calls
 * resetPassword, which sends the id and the typed password together. On success a dialog leads to
 * the email login screen. Failures use NuxoCallback's default handling, because failure is not
 * overridden here.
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
import no.galrinia.android.nuxo.service.dto.ResetPassword;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import retrofit.client.Response;

public class ResetPasswordActivity extends ThemeActivity {

    /**
     * Read once in onCreate. If the link had no requestId query parameter, this is null and is
     * sent as such.
     */
    private String requestId;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        requestId = getIntent().getStringExtra("request_id");
        passwordView = (EditText) findViewById(R.id.input_password);
        passwordView.addTextChangedListener(createTextWatcher());

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Any edit clears the password error before the change applies.
                passwordView.setError(null);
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
                // Up starts the email login screen directly and leaves this screen on the back
                // stack.
                startActivity(new Intent(this, LogInWithEmailActivity.class));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void resetPassword(View view) {
        // No check runs on the password here, so an empty field is sent as-is. The request id also
        // appears in the debug log.
        Log.d(ResetPasswordActivity.class.getSimpleName(), "Sending reset password with requestId = " + requestId);
        ((NuxoApplication) getApplication()).playerService().resetPassword(new ResetPassword(requestId, passwordView.getText().toString()), new NuxoCallback<Response>(this){
            @Override
            public void success(Response response, Response httpResponse) {
                ThemeHelper.showTextDialog(ResetPasswordActivity.this,
                        "Password reset",
                        "Your password has been reset. You can now log in with the new password!",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The dialog button starts the email login screen without
                                // finishing this one, so Back returns here.
                                startActivity(new Intent(ResetPasswordActivity.this, LogInWithEmailActivity.class));
                            }
                        });
            }
        });
    }
}
