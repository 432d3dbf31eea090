// Stand-in for AdColony's AdColonyAdAvailabilityListener: told whether a zone has an ad to show.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
