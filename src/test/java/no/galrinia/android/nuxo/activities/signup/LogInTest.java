package no.galrinia.android.nuxo.activities.signup;

import org.junit.Test;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;

/** Logging in with email on a device that holds no account. */
public class LogInTest extends AccountTestCase {

    private LogInWithEmailActivity openLogIn() {
        signUpWithEmail("ann@nuxo.example", "secret1", "ann");
        SharedPreferencesUtils.clearSharedPreferences(app());
        click(launch(SignUpActivity.class), "openLogInWithEmailView");
        return follow(LogInWithEmailActivity.class);
    }

    @Test
    public void theRightPasswordLogsInAndOpensHome() {
        logIn(openLogIn(), "ann@nuxo.example", "secret1");
        follow(HomeActivity.class);

        assertEquals("ann@nuxo.example", stored(R.id.sp_player_email));
        assertEquals("ann", stored(R.id.sp_player_username));
    }

    @Test
    public void aWrongPasswordIsShownOnBothFields() {
        final LogInWithEmailActivity logIn = openLogIn();
        logIn(logIn, "ann@nuxo.example", "wrong");

        waitUntil(() -> error(logIn, R.id.input_password) != null);
        String expected = logIn.getString(R.string.incorrect_user_pass_combination);
        assertEquals(expected, error(logIn, R.id.input_email));
        assertEquals(expected, error(logIn, R.id.input_password));
    }
}
