/*
 * Covers the how-to-play guide reached three ways: from Home's button after the rules open from
 * the menu, after a rotation rebuilds it, and from the offer the first opened game makes. Each
 * path ends in pageThroughAndTapOk, which walks the eight pages, checks the lit dot and the
 * pictures, and taps the visible OK to leave.
 */
package no.galrinia.android.nuxo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.RemotePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules, and the how-to-play guide opened from Home and offered by the first game. */
public class HowToPlayTest extends MenuTestCase {

    @Test
    public void rulesOpenAndHowToPlayPagesThroughEightPagesBackHome() {
        HomeActivity home = signInAsGuest("ola");
        openFromMenu(home, R.id.menu_action_rules, RulesActivity.class);
        // A new guest with no finished games sees how-to-play where Home later shows ranking.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_how_to_play).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_ranking).getVisibility());
        click(home, "openHowToPlay");
        pageThroughAndTapOk(follow(HowToPlayActivity.class));
        follow(HomeActivity.class);
    }

    @Test
    public void pagesRebuiltAfterARotationKeepTheirPicturesAndOk() {
        click(signInAsGuest("ola"), "openHowToPlay");
        HowToPlayActivity guide = follow(HowToPlayActivity.class);
        ((ViewPager) guide.findViewById(R.id.how_to_play_pager)).setCurrentItem(7, false);
        idle();
        pageThroughAndTapOk(recreate(guide));
        follow(HomeActivity.class);
    }

    @Test
    public void theFirstGameOpenedOffersHowToPlayOnce() {
        HomeActivity home = signInAsGuest("ola");
        // The app's own player asks through its stored session, so the game is open in the app
        // without going through the new-game screens.
        RemotePlayer.appPlayer().ask("rookie");
        String gameId = openFirstGame(home).getGame().getId();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("How to play", shadowOf(offer).getTitle());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        pageThroughAndTapOk(follow(HowToPlayActivity.class));
        // Clearing Robolectric's record of dialogs makes the null check below prove that the game
        // does not offer the guide a second time.
        ShadowDialog.reset();
        assertEquals(gameId, follow(GameActivity.class).getGame().getId());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Swipes to each page, checking that its dot alone is lit, and taps OK on the last. */
    private void pageThroughAndTapOk(HowToPlayActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.how_to_play_pager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.how_to_play_indicators);
        assertEquals(8, pager.getAdapter().getCount());
        for (int page = 0; page < 8; page++) {
            pager.setCurrentItem(page, false);
            idle();
            for (int dot = 0; dot < 8; dot++) {
                // For page 2, dot 2 must be green and the other seven dark grey.
                assertEquals(guide.getResources().getColor(dot == page ? R.color.green : R.color.dark_grey),
                        ((TextView) dots.getChildAt(dot)).getCurrentTextColor());
            }
        }
        // The pager holds only the pages built near the current one, here the last; their OK
        // buttons are tapped where visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertNotNull(((ImageView) pager.getChildAt(i).findViewById(R.id.how_to_play_imageview)).getDrawable());
            View ok = pager.getChildAt(i).findViewById(R.id.how_to_play_ok_button);
            if (ok.getVisibility() == View.VISIBLE) {
                ok.performClick();
            }
        }
    }
}
