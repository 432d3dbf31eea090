// Stand-in for AdColony's AdColonyV4VCAd: a rewarded ("video for virtual currency") ad of a zone.
// show() plays it at once through AdColony, which reports it started and finished as shown.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {

    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    /** The views of this zone the user can still watch for a reward today. */
    public int getAvailableViews() {
        return AdColony.getRemainingV4VCForZone(zoneId);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        AdColony.play(this, listener);
    }
}
