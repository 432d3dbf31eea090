/*
 * Walks the forgotten-password flow: requesting a reset, opening the link the email would carry,
 * setting a new password and logging in with it. It also covers an address the server does not
 * know. nextDialog orders the steps by waiting for a dialog other than the one already seen.
 */
package no.galrinia.android.nuxo.activities.signup;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A forgotten password: the request, the emailed link and the new password. */
public class PasswordResetTest extends AccountTestCase {

    /**
     * Waits until the latest dialog is a different object from `previous`; passing null waits for
     * any dialog. This works only if each step shows a new dialog.
     */
    private AlertDialog nextDialog(final AlertDialog previous) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theEmailedLinkSetsANewPasswordThatLogsIn() {
        signUpWithEmail("ann@nuxo.example", "old-secret", "ann");
        // Clears the session so the login screen starts logged out.
        SharedPreferencesUtils.clearSharedPreferences(app());
        click(launch(LogInWithEmailActivity.class), "forgotPassword");
        RequestToResetPasswordActivity request = follow(RequestToResetPasswordActivity.class);
        type(request, R.id.input_email, "ann@nuxo.example");
        click(request, "forgotPassword");
        AlertDialog sent = nextDialog(null);
        assertEquals(request.getString(R.string.an_email_has_been_sent_to_reset_password_format, "ann@nuxo.example"),
                message(sent));

        // Builds the link the email would contain from the server's last reset request id.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nuxo://reset-password?requestId=" + server.lastResetRequestId()));
        // The package manager must route this link to SignUpActivity, which then moves on to the
        // reset screen.
        assertEquals(SignUpActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        launch(SignUpActivity.class, link);
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        type(reset, R.id.input_password, "new-secret");
        click(reset, "resetPassword");
        // The dialog after the reset is a new one, not `sent`. Its neutral button leads to the
        // login screen.
        nextDialog(sent).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        final LogInWithEmailActivity logIn = follow(LogInWithEmailActivity.class);
        logIn(logIn, "ann@nuxo.example", "old-secret");
        // The old password must now fail. The wait ends when its error appears, and the new
        // password is tried next.
        waitUntil(() -> error(logIn, R.id.input_password) != null);
        logIn(logIn, "ann@nuxo.example", "new-secret");
        assertNotNull(follow(HomeActivity.class));
    }

    @Test
    public void anUnknownAddressIsToldAndCanBeCorrected() {
        click(launch(LogInWithEmailActivity.class), "forgotPassword");
        RequestToResetPasswordActivity request = follow(RequestToResetPasswordActivity.class);
        type(request, R.id.input_email, "nobody@nuxo.example");
        click(request, "forgotPassword");

        assertTrue(message(nextDialog(null)).contains("No account uses the email nobody@nuxo.example"));
        // After the error, both the address field and the request button stay enabled, so the
        // address can be retyped.
        assertTrue(request.findViewById(R.id.input_email).isEnabled());
        assertTrue(request.findViewById(R.id.request_password).isEnabled());
    }
}
