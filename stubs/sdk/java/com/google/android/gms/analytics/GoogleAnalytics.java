// Stand-in for Google Analytics' GoogleAnalytics: makes Trackers from a tracker configuration
// XML resource (it reads the ga_trackingId string there). Nothing is sent anywhere: the trackers
// log their hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(trackingId(configResId));
    }

    /** The text of the configuration's <string name="ga_trackingId">, or null when it has none. */
    private String trackingId(int configResId) {
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w(GoogleAnalytics.class.getSimpleName(), "Could not read the tracker configuration: " + e.getMessage());
        } finally {
            parser.close();
        }
        return null;
    }
}
