/*
 * Fallback returned by from() for empty or unrecognised payloads: it has no extras or context,
 * posts nothing to the bar and does nothing for the activity.
 */
package no.galrinia.android.nuxo.gcm.notification;

public class UnknownNotification extends NuxoNotification {
    protected UnknownNotification() {
        super(null, null);
    }

    @Override
    public boolean shouldAddNotificationToNotificationbar() {
        return false;
    }

    @Override
    public String getNotificationTitle() {
        return null;
    }

    @Override
    public String getNotificationMessage() {
        return null;
    }

    @Override
    public void notifyActivity() {

    }
}
