// Stand-in for Google Mobile Ads' InterstitialAd: a full-screen ad with no ad network behind it.
// loadAd reports the ad loaded on the main looper; show() uses the loaded ad up and reports it
// closed at once, as if the user had dismissed it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w(InterstitialAd.class.getSimpleName(), adUnitId + " - show() called before the ad was loaded");
            return;
        }
        loaded = false;
        Log.d(InterstitialAd.class.getSimpleName(), adUnitId + " - interstitial ad shown in " + context.getPackageName());
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
