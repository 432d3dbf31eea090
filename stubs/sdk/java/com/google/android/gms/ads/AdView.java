// Stand-in for Google Mobile Ads' AdView: a plain, empty view group of the banner's size. There is
// no ad network behind it: loadAd records that an ad was asked for, pause and resume follow the
// screen, and destroy ends it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private int requests;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The view takes the banner's size in dp as its minimum size. */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSize.getWidth() * density));
        setMinimumHeight(Math.round(adSize.getHeight() * density));
    }

    public void loadAd(AdRequest adRequest) {
        if (destroyed) {
            Log.w(AdView.class.getSimpleName(), adUnitId + " - loadAd after destroy is ignored");
            return;
        }
        requests++;
        Log.d(AdView.class.getSimpleName(), adUnitId + " - banner request " + requests + " ("
                + (adSize == null ? "no size" : adSize.getWidth() + "x" + adSize.getHeight()) + ")");
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        Log.d(AdView.class.getSimpleName(), adUnitId + " - destroyed after " + requests + " requests" + (paused ? " while paused" : ""));
    }
}
