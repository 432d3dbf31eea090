/*
 * Listens for network change broadcasts and turns them into connection events on the application's
 * bus. It logs every extra of the broadcast. A true no-connectivity flag posts a disconnected
 * event, and a broadcast without that flag posts a connected event. A broadcast with no extras
 * posts nothing.
 */
package no.galrinia.android.nuxo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import no.galrinia.android.nuxo.NuxoApplication;
import no.galrinia.android.nuxo.event.ConnectionChangeEvent;

public class ConnectivityReceiver extends BroadcastReceiver {

    private boolean isConnectedToInternet = true;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final Bundle extras = intent.getExtras();

        if (extras != null) {

            boolean hasNoConnectivityKey = false;
            for (final String key : extras.keySet()) {
                Log.d(ConnectivityReceiver.class.getSimpleName(), "[NetworkChanged] - " + key + " : " + extras.get(key));
                if (ConnectivityManager.EXTRA_NO_CONNECTIVITY.equals(key)) {
                    hasNoConnectivityKey = true;
                    // The flag is true when the network is gone, so the field keeps its inverse,
                    // and a missing value reads as connected.
                    isConnectedToInternet = !extras.getBoolean(key, false);
                    if (!isConnectedToInternet) {
                        ((NuxoApplication) context.getApplicationContext()).getBus().post(new ConnectionChangeEvent(ConnectionChangeEvent.DISCONNECTED));
                    }
                }
            }
            // Only a broadcast lacking the flag counts as connected; a flag set to false updates
            // the field but posts no event.
            if (!hasNoConnectivityKey) {
                isConnectedToInternet = true;
                ((NuxoApplication) context.getApplicationContext()).getBus().post(new ConnectionChangeEvent(ConnectionChangeEvent.CONNECTED));
            }

        }
    }

}
