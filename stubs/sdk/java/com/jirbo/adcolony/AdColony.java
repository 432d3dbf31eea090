// Stand-in for the AdColony SDK's AdColony: no ad network is reached. configure records the zones
// and tells the availability listeners (on the main looper) which have a video to show. Each zone
// has a fixed daily budget of rewarded views; a video "plays" at once, counts against the budget
// and is reported started and then finished as shown. A zone whose budget is spent is reported
// unavailable until the next day.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AdColony {

    private static final int DAILY_V4VC_VIEWS_PER_ZONE = 10;

    private static final Set<String> zones = new HashSet<>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<>();
    private static final Map<String, Integer> viewsToday = new HashMap<>();
    private static String today;
    private static String customId;
    private static Activity currentActivity;

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        final List<String> configured = new ArrayList<>();
        synchronized (AdColony.class) {
            currentActivity = activity;
            for (String zoneId : zoneIds) {
                zones.add(zoneId);
                configured.add(zoneId);
            }
        }
        Log.d(AdColony.class.getSimpleName(), "Configured app " + appId + " (" + clientOptions + ") with zones " + configured);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String zoneId : configured) {
                    reportAvailability(zoneId);
                }
            }
        });
    }

    public static synchronized void setCustomID(String id) {
        customId = id;
    }

    public static synchronized void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public static synchronized void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.remove(listener);
    }

    public static synchronized void pause() {
        currentActivity = null;
    }

    public static synchronized void resume(Activity activity) {
        currentActivity = activity;
    }

    /** The rewarded views left today in a configured zone; 0 for a zone not configured. */
    public static synchronized int getRemainingV4VCForZone(String zoneId) {
        if (!zones.contains(zoneId)) {
            return 0;
        }
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!date.equals(today)) {
            today = date;
            viewsToday.clear();
        }
        Integer viewed = viewsToday.get(zoneId);
        return DAILY_V4VC_VIEWS_PER_ZONE - (viewed == null ? 0 : viewed);
    }

    static void play(AdColonyV4VCAd ad, AdColonyAdListener listener) {
        boolean playable;
        synchronized (AdColony.class) {
            playable = getRemainingV4VCForZone(ad.zoneId) > 0;
            if (playable) {
                Integer viewed = viewsToday.get(ad.zoneId);
                viewsToday.put(ad.zoneId, viewed == null ? 1 : viewed + 1);
                Log.d(AdColony.class.getSimpleName(), "Playing a video of zone " + ad.zoneId + " for user " + customId
                        + (currentActivity == null ? "" : " in " + currentActivity.getClass().getSimpleName()));
            }
        }
        if (playable && listener != null) {
            listener.onAdColonyAdStarted(ad);
        }
        ad.shown = playable;
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(ad);
        }
        if (playable && getRemainingV4VCForZone(ad.zoneId) == 0) {
            reportAvailability(ad.zoneId);
        }
    }

    private static void reportAvailability(String zoneId) {
        boolean available = getRemainingV4VCForZone(zoneId) > 0;
        List<AdColonyAdAvailabilityListener> listeners;
        synchronized (AdColony.class) {
            listeners = new ArrayList<>(availabilityListeners);
        }
        for (AdColonyAdAvailabilityListener listener : listeners) {
            listener.onAdColonyAdAvailabilityChange(available, zoneId);
        }
    }
}
