package no.galrinia.android.nuxo.activities.signup;

import android.content.Intent;

import no.galrinia.android.nuxo.NuxoTestCase;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the account screens that several account tests take on the way to what they check. */
public abstract class AccountTestCase extends NuxoTestCase {

    /** Fills the email sign-up form and presses create account. */
    protected void createAccount(SignUpWithEmailActivity signUp, String email, String password, String retyped) {
        type(signUp, R.id.input_email, email);
        type(signUp, R.id.input_password, password);
        type(signUp, R.id.input_retype_password, retyped);
        click(signUp, "createAccount");
    }

    /**
     * Picks the username on the screen the sign-up opens and waits for Home to be started, but does
     * not open it, so that no call of Home's is still under way when the test goes on.
     */
    protected void chooseUsername(String username) {
        createUser(username);
        waitUntil(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** Signs up with email and a username through the app's screens (see chooseUsername). */
    protected void signUpWithEmail(String email, String password, String username) {
        createAccount(launch(SignUpWithEmailActivity.class), email, password, password);
        chooseUsername(username);
    }
}
