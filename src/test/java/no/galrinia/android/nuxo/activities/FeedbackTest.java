/*
 * Drives the feedback screen as a user does: a guest signs in, opens feedback from the menu, types
 * a text and sends it. The test then checks the thank-you dialog, the emptied input and the single
 * entry the game server recorded, and that the dialog's button leads back to Home.
 */
package no.galrinia.android.nuxo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.annotation.Config;

import no.galrinia.android.nuxo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback: the text reaches the server, the user is thanked and goes back home. */
@Config(shadows = ShadowNavigateUp.class)
public class FeedbackTest extends MenuTestCase {

    @Test
    public void sendsTheTextThanksAndGoesHome() {
        FeedbackActivity feedback = openFromMenu(signInAsGuest("fay"), R.id.menu_action_feedback, FeedbackActivity.class);
        type(feedback, R.id.feedback_input, "More robots, please");
        click(feedback, "sendFeedback");

        // The server checks come after the dialog shows, since waitForDialog idles the main
        // looper, where the send's answer is handled.
        AlertDialog thanks = waitForDialog();
        assertEquals("Feedback received", shadowOf(thanks).getTitle());
        assertEquals("Thank you for your feedback!", shadowOf(thanks).getMessage());
        assertEquals("", text(feedback, R.id.feedback_input));
        assertEquals(1, server.feedback().size());
        assertEquals("More robots, please", server.feedback().get(0).getText());
        assertEquals(stored(R.id.sp_player_id), server.feedback().get(0).getPlayerId());

        thanks.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        follow(HomeActivity.class);
        assertTrue(feedback.isFinishing());
    }
}
