/*
 * Keeps one process-wide interstitial ad for the game-won moment. init creates the shared instance
 * once, sets the ad unit id from a string resource, attaches an InterstitialAdListener and starts
 * loading. getAdOnGameWon then hands out that same ad object.
 */
package no.galrinia.android.nuxo.utils;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.listeners.InterstitialAdListener;

public class Ads {
    private static Ads instance;

    private final Context application;

    private InterstitialAd adOnGameWon;

    public Ads(Application application) {
        this.application = application;
    }

    /**
     * Builds a plain request with no extra options.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .build();
    }

    /**
     * Only the first call builds and loads the ad. Later calls return the existing instance and
     * ignore their argument.
     */
    public static Ads init(Application application) {
        if (instance == null) {
            instance = new Ads(application);
            instance.adOnGameWon = new InterstitialAd(instance.application);
            instance.adOnGameWon.setAdUnitId(
                    instance.application.getResources().getString(R.string.admob_id_fullscreen_ad_game_won));
            instance.adOnGameWon.setAdListener(new InterstitialAdListener(instance.adOnGameWon));
            instance.adOnGameWon.loadAd(Ads.buildAdRequest());
        }
        return instance;
    }
    /**
     * Needs init to have run first, since instance is null until then.
     */
    public static InterstitialAd getAdOnGameWon() {
        return instance.adOnGameWon;
    }
}
