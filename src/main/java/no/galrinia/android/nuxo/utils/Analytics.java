/*
 * Wraps one Google Analytics tracker shared across the app. init creates it once from the
 * application, and the static sendEvent and sendException forward hits to it. The constructor
 * configures the tracker with the ad id resource and with the stored player id, used both as a
 * custom "uid" field and as the client id. It also turns on advertising id collection and
 * automatic activity tracking. Both send methods need init to have run first, because instance is
 * null before that.
 */
package no.galrinia.android.nuxo.utils;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import no.galrinia.android.nuxo.R;

public class Analytics {

    private static Analytics instance;


    private final Tracker analyticsTracker;
    private final Context context;

    private Analytics(Context context) {
        this.context = context;

        // The global_tracker XML resource supplies the tracker configuration.
        this.analyticsTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
        analyticsTracker.set("adid", context.getString(R.string.admob_id));
        analyticsTracker.set("uid", SharedPreferencesUtils.getString(context, R.id.sp_player_id));
        analyticsTracker.setClientId(SharedPreferencesUtils.getString(context, R.id.sp_player_id));
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.enableAutoActivityTracking(true);
    }

    /**
     * Later calls return the first instance unchanged and ignore their argument.
     */
    public static Analytics init(Application application) {
        if (instance == null) {
            instance = new Analytics(application);
        }
        return instance;
    }

    public static void sendEvent(Map<String, String> params) {
        instance.analyticsTracker.send(params);
    }

    public static void sendException(Exception ex) {
        String description =  String.format("%s (@%s:%s:%s) Cause: %s",
                ex.getClass().getSimpleName(),
                ex.getStackTrace()[0].getClassName(),
                ex.getStackTrace()[0].getMethodName(),
                ex.getStackTrace()[0].getLineNumber(),
                ex.getMessage());
        instance.analyticsTracker.send(new HitBuilders.ExceptionBuilder()
                .setFatal(false)
                .setDescription(description)
                .build());
    }
}
