// Stand-in for Google Analytics' Tracker: nothing leaves the device. Each hit sent, with the
// tracker's own parameters (set, client id, tracking id) added, is kept in a list and logged.
// With auto activity tracking on, each started activity is sent as a screen view.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Context context;
    private final Map<String, String> parameters = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();
    private boolean autoActivityTracking;
    private boolean activityCallbacksRegistered;

    Tracker(Context context, String trackingId) {
        this.context = context;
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
        if (enabled && !activityCallbacksRegistered && context.getApplicationContext() instanceof Application) {
            activityCallbacksRegistered = true;
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ScreenViewSender());
        }
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (parameters) {
            hit = new HashMap<>(parameters);
        }
        hit.putAll(params);
        synchronized (hits) {
            hits.add(hit);
        }
        Log.d(Tracker.class.getSimpleName(), "Hit: " + hit);
    }

    private class ScreenViewSender implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (autoActivityTracking) {
                Map<String, String> screenView = new HashMap<>();
                screenView.put("&t", "screenview");
                screenView.put("&cd", activity.getClass().getCanonicalName());
                send(screenView);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
