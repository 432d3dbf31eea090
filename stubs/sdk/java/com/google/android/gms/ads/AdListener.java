// Stand-in for Google Mobile Ads' AdListener: told when an ad has loaded and when a shown ad is
// closed. Both do nothing unless overridden, as in the real SDK.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
