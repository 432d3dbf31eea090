package no.galrinia.android.nuxo.activities;

import org.junit.Test;

import no.galrinia.android.nuxo.activities.signup.AccountTestCase;
import no.galrinia.android.nuxo.activities.signup.LogInWithEmailActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's start with an email account stored on the device: the server is asked first. */
public class StartupLoginTest extends AccountTestCase {

    @Test
    public void aStoredEmailAccountIsLoggedInAndGoesHome() {
        signUpWithEmail("ann@nuxo.example", "secret1", "ann");
        launch(StartupActivity.class);
        follow(HomeActivity.class);
    }

    @Test
    public void aTokenTheServerNoLongerKnowsOpensEmailLogIn() {
        signUpWithEmail("ann@nuxo.example", "secret1", "ann");
        server.reset();
        launch(StartupActivity.class);
        // Both screens are started, on two threads, before the newest is followed.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null && LogInWithEmailActivity.class.getName()
                .equals(shadowOf(app()).peekNextStartedActivity().getComponent().getClassName()));
        follow(LogInWithEmailActivity.class);

        // The 403 also went through RetrofitErrorHandler, which cleared the preferences and
        // restarted Startup, but before the failure callback: email log-in, started last with
        // CLEAR_TASK, is the screen that stays (follow drops only screens started after it).
        assertEquals(StartupActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
