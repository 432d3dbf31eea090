/*
 * Handles each incoming push intent on a worker thread. If the user has notifications switched on
 * in shared preferences, it builds a typed notification from the intent extras and lets that
 * notification deliver itself. Unknown notification types are logged and dropped, and so are
 * notifications whose isMessageType check fails. On each path shown, the wakeful intent is then
 * completed so the wake lock is released.
 */
package no.galrinia.android.nuxo.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import no.galrinia.android.nuxo.R;
import no.galrinia.android.nuxo.gcm.notification.NuxoNotification;
import no.galrinia.android.nuxo.gcm.notification.UnknownNotification;
import no.galrinia.android.nuxo.utils.Analytics;
import no.galrinia.android.nuxo.utils.SharedPreferencesUtils;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean userWantsNotifications = SharedPreferencesUtils.getBoolean(this, R.id.sp_notification_active);
        if(!userWantsNotifications) {
            Log.i(GcmIntentService.class.getSimpleName(), "Got notification but hiding from user because of user preference");
        } else {
            try {
                NuxoNotification notification = NuxoNotification.from(intent.getExtras(), this);
                // This path returns early, so it must complete the wakeful intent itself instead
                // of reaching the call at the end.
                if (notification instanceof UnknownNotification) {
                    Log.w(GcmIntentService.class.getSimpleName(), "Unhandled notificationType " + notification);
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }
                if (notification.isMessageType(intent)) {
                    notification.notifyAll(this);
                } else {
                    Log.e(GcmIntentService.class.getSimpleName(), "Not processing notification");
                }
            } catch (IllegalArgumentException ex) {
                Analytics.sendException(ex);
            }
        }
        // Releases the wake lock that the broadcast receiver took when it started this
        // service, on every path.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
