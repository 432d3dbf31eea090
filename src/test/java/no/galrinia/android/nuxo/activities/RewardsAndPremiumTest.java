/*
 * Checks the rewards screen, where a watched video ad adds a hammer, and the premium purchase.
 * AdColony keeps static state that lasts across the whole run, so the @After method clears its
 * per-day view counts through reflection. One test reads its static listener list to check that a
 * destroyed RewardsActivity was removed. watchAd taps the ad button, waits for a new dialog, then
 * dismisses the dialog and returns it.
 */
package no.galrinia.android.nuxo.activities;

import android.app.AlertDialog;
import android.app.Dialog;

import com.jirbo.adcolony.AdColony;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import no.galrinia.android.nuxo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rewards for watching an ad, and going premium. */
public class RewardsAndPremiumTest extends MenuTestCase {

    /** The ad stand-in counts the day's videos for the whole run: those used here are given back. */
    @After
    public void giveBackTheDaysVideos() throws Exception {
        // The field is private and static, so it is opened through reflection and read with a null
        // target.
        Field viewsToday = AdColony.class.getDeclaredField("viewsToday");
        viewsToday.setAccessible(true);
        ((Map<?, ?>) viewsToday.get(null)).clear();
    }

    @Test
    public void aWatchedAdGivesAHammer() {
        AlertDialog dialog = watchAd(openRewards());
        assertEquals("Congratulations!", shadowOf(dialog).getTitle());
        // The message reports 4 hammers after one ad, and the server count is checked against the
        // same number.
        assertEquals("You got one more hammer. You now have 4.", shadowOf(dialog).getMessage());
        assertEquals(4, server.findPlayerByUsername("ray").getHammers());
    }

    @Test
    public void noAdLeftIsToldInADialog() {
        RewardsActivity rewards = openRewards();
        AlertDialog dialog;
        // Ads are watched until the day's supply runs out; each dialog is either a reward or, at
        // the end, Not available.
        do {
            dialog = watchAd(rewards);
        } while (!shadowOf(dialog).getTitle().equals("Not available"));
        assertEquals("There is no video to watch right now. Please try again later.", shadowOf(dialog).getMessage());
    }

    @Test
    public void aClosedRewardsScreenNoLongerHearsOfAds() throws Exception {
        RewardsActivity rewards = openRewards();
        // The screen has to unregister on destroy, or AdColony's static list would keep referring
        // to it.
        destroy(rewards);
        Field listeners = AdColony.class.getDeclaredField("availabilityListeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(null)).contains(rewards));
    }

    @Test
    public void premiumIsNotBoughtWhenTheStoreCannotBeReached() {
        HomeActivity home = signInAsGuest("pia");
        menu(home, R.id.menu_action_go_premium);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not open Google Play.", shadowOf(dialog).getMessage());
        // The purchase failed, so the premium flag is not stored.
        assertFalse(storedFlag(R.id.sp_player_is_premium));
        // Rebuilding the menu shows that the go-premium item stays visible after the failure.
        home.invalidateOptionsMenu();
        idle();
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.menu_action_go_premium).isVisible());
    }

    private RewardsActivity openRewards() {
        return openFromMenu(signInAsGuest("ray"), R.id.menu_action_rewards, RewardsActivity.class);
    }

    /** Taps the button for a video and waits for the dialog that follows. */
    private AlertDialog watchAd(RewardsActivity rewards) {
        // The newest dialog before the tap; a different newest dialog means the ad's result has
        // arrived.
        final Dialog before = ShadowDialog.getLatestDialog();
        click(rewards, "showAd");
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissed so that the next call starts with no dialog open; its title and message can
        // still be read.
        dialog.dismiss();
        return dialog;
    }
}
