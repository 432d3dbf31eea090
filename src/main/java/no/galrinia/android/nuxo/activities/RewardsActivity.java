/*
 * Lets the player watch a rewarded video ad through the AdColony SDK to earn hammer strokes.
 * onCreate sets up the SDK for the rewards zone and registers this screen for availability
 * changes, which are kept in adAvailable; pause and resume are passed on to the SDK. showAd plays
 * a V4VC ad only when availability has been reported and both the remaining-credit count and the
 * available-views count for the zone are positive; otherwise it shows a not-available dialog. When
 * an attempt ends with the ad shown, an analytics event is sent and the server is told the ad was
 * played. The player it returns replaces the stored user, and a dialog shows the stored
 * hammers-left value.
 */
package no.galrinia.android.nuxo.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.service.NuxoCallback;
import no.galrinia.android.nuxo.service.dto.Player;
import no.galrinia.android.nuxo.utils.Analytics;
import no.galrinia.android.nuxo.utils.IntentUtils;
import no.galrinia.android.nuxo.utils.LoginUtils;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;
import no.galrinia.android.nuxo.utils.ThemeHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RewardsActivity extends ThemeActivity implements AdColonyAdListener, AdColonyAdAvailabilityListener {

    /**
     * Starts as false and changes only in onAdColonyAdAvailabilityChange, so showAd reports the ad
     * as not available until the SDK has sent a callback saying an ad is available.
     */
    private boolean adAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.rewards);

        // The same zone id resource is used here and in every zone query and ad below, so all of
        // them refer to the configured zone.
        AdColony.configure(this, "version:1.2.14,store:google", getString(R.string.adcolony_id), getString(R.string.adcolony_fullscreen_ad_for_one_hammer_zone_id));
        AdColony.addAdAvailabilityListener(this);

        // Logs whatever value the field holds at this point; the availability callback logs again
        // each time the value changes.
        Log.d(RewardsActivity.class.getSimpleName(), "Ad is available: " + adAvailable);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpTo(this, IntentUtils.homeNoUpdate(this));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The SDK is paused and resumed together with this screen; resume is given this activity.
        AdColony.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdColony.resume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the listener added in onCreate, so the ad SDK lets go of this screen.
        AdColony.removeAdAvailabilityListener(this);
    }

    public void showAd(View view) {
        // Both counts are checked, and each must be above zero before an ad is played; for
        // example, 0 remaining credits blocks the ad even when views are available.
        int remainingV4VCForZone = AdColony.getRemainingV4VCForZone(getString(R.string.adcolony_fullscreen_ad_for_one_hammer_zone_id));
        int availableViews = new AdColonyV4VCAd(getString(R.string.adcolony_fullscreen_ad_for_one_hammer_zone_id)).getAvailableViews();
        Log.d(RewardsActivity.class.getSimpleName(), "Available views (v4vc) " + availableViews);
        Log.d(RewardsActivity.class.getSimpleName(), "Remaining videos for credit: " + remainingV4VCForZone);
        if (adAvailable && remainingV4VCForZone > 0 && availableViews > 0) {
            // A new ad object is built with this screen as its listener, so the started and
            // attempt-finished callbacks arrive here.
            AdColonyV4VCAd adV4VC = new AdColonyV4VCAd(getString(R.string.adcolony_fullscreen_ad_for_one_hammer_zone_id)).withListener(this);
            adV4VC.show();
        } else {
            ThemeHelper.showTextDialog(this, getString(R.string.not_available), getString(R.string.ad_is_not_available_message));
        }

    }

    @Override
    public void onAdColonyAdAttemptFinished(final AdColonyAd ad) {
        // Only an ad that was actually shown leads to the analytics event and the reward request;
        // other attempts do nothing.
        if (ad.shown()) {
            Analytics.sendEvent(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_cat_ad))
                    .setAction(getString(R.string.ga_act_video_ad_played))
                    .build());
            updateHammerstrokesAfterAdIsPlayed();
        }
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Shows the spinner and reports the played ad. On failure, the dialog's click listener calls
     * this method again, which repeats the whole request.
     */
    private void updateHammerstrokesAfterAdIsPlayed() {
        setProgressBarIndeterminateVisibility(true);
        NuxoApplication nuxoApp = (NuxoApplication) getApplication();
        nuxoApp.playerService().adplayed(new NuxoCallback<Player>(this) {
            @Override
            public void success(Player player, Response response) {
                setProgressBarIndeterminateVisibility(false);
                // The stored user is updated before the dialog is posted, so the hammers-left
                // value the dialog reads comes after this update.
                LoginUtils.updateStoredUserWith(RewardsActivity.this, player);
                // Posted to the main looper so the dialog is shown on the UI thread, whichever
                // thread runs the callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ThemeHelper.showTextDialog(RewardsActivity.this, getString(R.string.congratulations), getString(R.string.you_just_got_hammerstroke_format, SharedPreferencesUtils.getString(RewardsActivity.this, R.id.sp_player_hammers_left)));
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                setProgressBarIndeterminateVisibility(false);
                Log.d(RewardsActivity.class.getSimpleName(), "Error while increasing hammer strokes: " + error.getMessage());
                super.failure(error);
            }

            @Override
            public String getFailureMessage(RetrofitError error) {
                // The string resource is used as a format string, with the error message as its
                // argument.
                return String.format(getString(R.string.error_while_updating_hammer_strokes), error.getMessage());
            }

            @Override
            public DialogInterface.OnClickListener onFailureErrorMessageClickListener() {
                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateHammerstrokesAfterAdIsPlayed();
                    }
                };
            }
        });
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean adAvailable, String zoneId) {
        // Overwritten on every callback, whatever zoneId it carries; this screen only configures
        // the one zone.
        this.adAvailable = adAvailable;
        Log.d(RewardsActivity.class.getSimpleName(), "Ad is available: " + this.adAvailable);
        int remainingV4VCForZone = AdColony.getRemainingV4VCForZone(getString(R.string.adcolony_fullscreen_ad_for_one_hammer_zone_id));
        int availableViews = new AdColonyV4VCAd(getString(R.string.adcolony_fullscreen_ad_for_one_hammer_zone_id)).getAvailableViews();
        Log.d(RewardsActivity.class.getSimpleName(), "Available views (v4vc) " + availableViews);
        Log.d(RewardsActivity.class.getSimpleName(), "Remaining videos for credit: " + remainingV4VCForZone);
    }
}
