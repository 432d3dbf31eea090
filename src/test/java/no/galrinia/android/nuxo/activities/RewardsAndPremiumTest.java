package no.galrinia.android.nuxo.activities;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import no.galrinia.android.nuxo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rewards for watching an ad, and going premium. The ad stand-in's videos last the day, so the
 * test that watches one runs before the one that uses them up.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RewardsAndPremiumTest extends MenuTestCase {

    @Test
    public void aWatchedAdGivesAHammer() {
        AlertDialog dialog = watchAd(openRewards());
        assertEquals("Congratulations!", shadowOf(dialog).getTitle());
        assertEquals("You got one more hammer. You now have 4.", shadowOf(dialog).getMessage());
        assertEquals(4, server.findPlayerByUsername("ray").getHammers());
    }

    @Test
    public void noAdLeftIsToldInADialog() {
        RewardsActivity rewards = openRewards();
        AlertDialog dialog;
        do {
            dialog = watchAd(rewards);
        } while (!shadowOf(dialog).getTitle().equals("Not available"));
        assertEquals("There is no video to watch right now. Please try again later.", shadowOf(dialog).getMessage());
    }

    @Test
    public void premiumIsNotBoughtWhenTheStoreCannotBeReached() {
        HomeActivity home = signInAsGuest("pia");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_go_premium));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not open Google Play.", shadowOf(dialog).getMessage());
        assertFalse(storedFlag(R.id.sp_player_is_premium));
        home.invalidateOptionsMenu();
        idle();
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.menu_action_go_premium).isVisible());
    }

    private RewardsActivity openRewards() {
        return openFromMenu(signInAsGuest("ray"), R.id.menu_action_rewards, RewardsActivity.class);
    }

    /** Taps the button for a video and waits for the dialog that follows. */
    private AlertDialog watchAd(RewardsActivity rewards) {
        final Dialog before = ShadowDialog.getLatestDialog();
        click(rewards, "showAd");
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return dialog;
    }
}
