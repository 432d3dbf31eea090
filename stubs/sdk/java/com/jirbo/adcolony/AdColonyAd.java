// Stand-in for AdColony's AdColonyAd: an ad of a zone, which knows whether it has been shown.
package com.jirbo.adcolony;

public abstract class AdColonyAd {

    protected final String zoneId;

    protected boolean shown;

    protected AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean shown() {
        return shown;
    }
}
