package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Plain stand-in for Google Cloud Messaging, the push service: registering gives a new
 * registration id. A push arrives as GCM delivers it, a broadcast with action
 * com.google.android.c2dm.intent.RECEIVE to the app's GcmBroadcastReceiver.
 */
public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        // Ignores the sender ids and never fails, whereas GCM obtains the id from its servers.
        return "gcm-" + UUID.randomUUID();
    }
}
