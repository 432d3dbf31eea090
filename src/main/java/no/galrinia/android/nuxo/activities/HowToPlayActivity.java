/*
 * Presents an eight-page swipeable tutorial, with one HowToPlayFragment image per page and a row
 * of dot indicators. ScreenSliderPagerAdapter builds each page on request, and the page-change
 * listener recolours the dots so that only the current page's dot is green. The application is
 * notified on pause and resume, and both up navigation and openHome leave for another screen.
 */
package no.galrinia.android.nuxo.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.activities.howtoplay.HowToPlayFragment;
import no.galrinia.android.nuxo.utils.IntentUtils;

public class HowToPlayActivity extends FragmentActivity {
    /**
     * Sets the pager's page count, the number of dots and the range of positions getItem handles.
     * Adding a page needs a new drawable branch in getItem too.
     */
    private static final int NUM_PAGES = 8;
    private ViewPager viewPager;
    /**
     * One dot per page, indexed like the pager's positions.
     */
    private TextView[] indicators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_play);

        LinearLayout indicator = (LinearLayout) findViewById(R.id.how_to_play_indicators);
        indicators = new TextView[NUM_PAGES];
        for (int i = 0; i < NUM_PAGES; i++) {
            indicators[i] = new TextView(this);
            // Each dot is a bullet character at 36sp, grey until its page is selected.
            indicators[i].setText(Html.fromHtml("&#8226;"));
            indicators[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            indicators[i].setTextColor(getResources().getColor(R.color.dark_grey));
            indicator.addView(indicators[i]);
        }
        // The pager starts on page 0 without calling onPageSelected, so the first dot is coloured
        // here.
        indicators[0].setTextColor(getResources().getColor(R.color.green));

        viewPager = (ViewPager) findViewById(R.id.how_to_play_pager);
        viewPager.setAdapter(new ScreenSliderPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to grey, then colours the selected one; selecting position 2
                // turns the third dot green.
                for (int i = 0; i < NUM_PAGES; i++) {
                    indicators[i].setTextColor(getResources().getColor(R.color.dark_grey));
                }
                indicators[position].setTextColor(getResources().getColor(R.color.green));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        getActionBar().hide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the application; onResume reports the matching resume.
        NuxoApplication.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NuxoApplication.resume();
    }

/* menu
    ======================================================================================================================== */

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigates to the intent built by IntentUtils.homeNoUpdate.
                NavUtils.navigateUpTo(this, IntentUtils.homeNoUpdate(this));
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

/* private
    ======================================================================================================================== */

    private class ScreenSliderPagerAdapter extends FragmentPagerAdapter {
        public ScreenSliderPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Maps positions 0 to 7 onto howtoplay_1 to howtoplay_8. -1 would remain only for a
            // position outside that range, and getCount keeps the pager from asking for one.
            int drawableId = -1;
            if (position == 0 ) {
                drawableId = R.drawable.howtoplay_1;
            } else if (position == 1 ) {
                drawableId = R.drawable.howtoplay_2;
            } else if (position == 2 ) {
                drawableId = R.drawable.howtoplay_3;
            } else if (position == 3 ) {
                drawableId = R.drawable.howtoplay_4;
            } else if (position == 4 ) {
                drawableId = R.drawable.howtoplay_5;
            } else if (position == 5 ) {
                drawableId = R.drawable.howtoplay_6;
            } else if (position == 6 ) {
                drawableId = R.drawable.howtoplay_7;
            } else if (position == 7 ) {
                drawableId = R.drawable.howtoplay_8;
            }

            HowToPlayFragment howToPlayFragment = new HowToPlayFragment();
            howToPlayFragment.setDrawable(drawableId);
            // Only the last page, position 7, shows the OK button.
            howToPlayFragment.setShowOkButton(position == 7);
            return howToPlayFragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

/* ui
    ======================================================================================================================== */

    public void openHome(View view) {
        // Returns to whatever intent the caller put in the lastActivity extra.
        NavUtils.navigateUpTo(this, getIntent().getParcelableExtra("lastActivity"));
    }

}
