// Stand-in for AdColony's AdColonyAdListener: told when a video ad starts and when an attempt to
// show one has finished (AdColonyAd.shown() tells whether it played).
package com.jirbo.adcolony;

public interface AdColonyAdListener {

    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
