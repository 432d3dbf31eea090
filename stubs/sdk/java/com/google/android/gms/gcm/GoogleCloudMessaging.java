// Stand-in for Google Cloud Messaging's GoogleCloudMessaging: registration makes an id on the
// device (no push server is reached), and message types are read from the received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** The type of a data message; real GCM data messages carry no message_type extra. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    private final Context context;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The registration id of this instance, made at the first call. IOException is declared as
     * the real call fails with it when the push service cannot be reached.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id given");
        }
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
        }
        Log.d(GoogleCloudMessaging.class.getSimpleName(), context.getPackageName() + " registered for "
                + Arrays.toString(senderIds) + " as " + registrationId);
        return registrationId;
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
