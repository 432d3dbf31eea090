/*
 * Sets the rate-prompt counters as if twenty games had been opened, then views a game the app's
 * player has won and answers the prompt that appears. Each test checks the setting that its answer
 * leaves behind.
 */
package no.galrinia.android.nuxo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The prompt to rate the app, shown on viewing a won game after more than twenty opened games. */
public class RateMeTest extends MenuTestCase {

    @Test
    public void maybeLaterDoublesTheGamesUntilTheNextPrompt() {
        viewWonGameAndAnswer(DialogInterface.BUTTON_NEUTRAL, "Maybe later");
        // The 20 games left until the next prompt, doubled by Maybe later, give 40.
        assertEquals(40, SharedPreferencesUtils.getInt(app(), R.id.num_games_viewed_until_next_prompt));
    }

    @Test
    public void noThanksStopsThePrompts() {
        viewWonGameAndAnswer(DialogInterface.BUTTON_NEGATIVE, "No thanks");
        assertFalse(SharedPreferencesUtils.getBoolean(app(), R.id.show_prompts_rate_me, true));
    }

    private void viewWonGameAndAnswer(int button, String answer) {
        HomeActivity home = signInAsGuest("win");
        // bob loses to the app's player, so openFirstGame finds a won game to view.
        RemotePlayer.signUp("bob").loseTo(RemotePlayer.appPlayer());
        // The counters as twenty games opened earlier left them.
        SharedPreferencesUtils.updateSetting(app(), R.id.num_games_opened, 20);
        SharedPreferencesUtils.updateSetting(app(), R.id.num_games_viewed_until_next_prompt, 20);
        SharedPreferencesUtils.updateBoolean(app(), R.id.is_first_game, false);

        openFirstGame(home);
        later(3000); // the last move replays, then the winner's face
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The title tells the rate prompt apart from other dialogs.
        assertEquals("Rate Nuxo", shadowOf(prompt).getTitle());
        assertEquals(answer, prompt.getButton(button).getText().toString());
        prompt.getButton(button).performClick();
        idle();
        // Either answer closes the prompt.
        assertFalse(prompt.isShowing());
    }
}
