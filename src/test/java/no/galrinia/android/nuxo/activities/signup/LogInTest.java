/*
 * Tests email login on a device that holds no account. openLogIn makes the account through the
 * sign-up screens, wipes the stored preferences and then moves from the sign-up screen to the
 * email login. The tests cover a correct login, a wrong password, and a server that stops between
 * the sign-in and the login that follows. That last case is timed by looking into the main
 * looper's queue with reflection, in answerWaiting.
 */
package no.galrinia.android.nuxo.activities.signup;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import org.junit.Test;

import java.lang.reflect.Field;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.HomeActivity;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;

/** Logging in with email on a device that holds no account. */
public class LogInTest extends AccountTestCase {

    private LogInWithEmailActivity openLogIn() {
        signUpWithEmail("ann@nuxo.example", "secret1", "ann");
        // After this, the server still knows ann but the device has no session or player data.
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
    public void aLoginThatFailsAfterTheSignInIsShown() throws Exception {
        final LogInWithEmailActivity logIn = openLogIn();
        type(logIn, R.id.input_email, "ann@nuxo.example");
        type(logIn, R.id.input_password, "secret1");
        // Calls the login handler directly; it is given a null view.
        logIn.logIn(null);
        // The sign-in's answer waits on the main looper; the server goes away before the login.
        for (int i = 0; i < 1500 && !answerWaiting(); i++) {
            Thread.sleep(10);
        }
        server.stop();

        // The expected dialog text is the error format filled with the connection failure's
        // message.
        assertEquals(logIn.getString(R.string.an_error_occured_format, "Connection refused"), message(waitForDialog()));
        // The progress bar is hidden again after the failure.
        assertEquals(View.GONE, logIn.findViewById(R.id.login_progressbar).getVisibility());
    }

    /** Whether the main looper holds an answer that Retrofit has not yet handed to its callback. */
    private static boolean answerWaiting() throws Exception {
        // MessageQueue.mMessages and Message.next are private, so reflection with setAccessible is
        // needed to walk the pending messages.
        Field messages = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        messages.setAccessible(true);
        next.setAccessible(true);
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // Walks the queue as a linked list from its head. An empty queue gives false.
        for (Message message = (Message) messages.get(queue); message != null; message = (Message) next.get(message)) {
            // Only posted runnables whose class is in Retrofit's package count, which picks out a
            // network answer waiting to be delivered.
            if (message.getCallback() != null && message.getCallback().getClass().getName().startsWith("retrofit.")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aWrongPasswordIsShownOnBothFields() {
        final LogInWithEmailActivity logIn = openLogIn();
        logIn(logIn, "ann@nuxo.example", "wrong");

        // The error arrives after the server's answer, so this waits for it. Then both fields must
        // show the same message.
        waitUntil(() -> error(logIn, R.id.input_password) != null);
        String expected = logIn.getString(R.string.incorrect_user_pass_combination);
        assertEquals(expected, error(logIn, R.id.input_email));
        assertEquals(expected, error(logIn, R.id.input_password));
    }
}
