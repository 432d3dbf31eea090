/*
 * Keeps an interstitial ad ready by requesting a new one each time the current one is closed,
 * logging each load with the ad unit id.
 */
package no.galrinia.android.nuxo.listeners;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import no.galrinia.android.nuxo.utils.Ads;

public class InterstitialAdListener extends AdListener{

    private final InterstitialAd ad;

    public InterstitialAdListener(InterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Log.d(InterstitialAdListener.class.getSimpleName(), ad.getAdUnitId() + " - interstitial ad loading...");
        // A shown interstitial cannot be shown again, so a fresh request here gives the next
        // display something to show.
        ad.loadAd(Ads.buildAdRequest());
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Log.d(InterstitialAdListener.class.getSimpleName(), ad.getAdUnitId() + " - interstitial ad loaded");
    }
}
