// Stand-in for Google Analytics' Tracker: nothing leaves the device. Each hit sent, with the
// tracker's own parameters (set, client id, tracking id) added, is logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> parameters = new HashMap<>();
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        if (trackingId != null) {
            parameters.put("&tid", trackingId);
        }
    }

    public void set(String key, String value) {
        synchronized (parameters) {
            parameters.put(key, value);
        }
    }

    public void setClientId(String clientId) {
        set("&cid", clientId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (parameters) {
            hit = new HashMap<>(parameters);
        }
        hit.putAll(params);
        Log.d(Tracker.class.getSimpleName(), "Hit: " + hit);
    }
}
