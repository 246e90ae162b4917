// Stand-in for the push host's FirebaseMessagingService (no registry here serves it): the push
// host's part of the app. A start intent's extras become one message, handed to onMessageReceived
// off the main thread, as the handler fetches images over the network.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    /** Extras of the sender and of the notification's body; all the others are the data. */
    static final String FROM = "from";
    static final String BODY = "gcm.notification.body";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            // Only these two keys are left out of the data here; the real service also drops other
            // reserved keys.
            if (!key.equals(FROM) && !key.equals(BODY)) data.put(key, extras.getString(key));
        }
        RemoteMessage.Notification notification =
                extras.containsKey(BODY) ? new RemoteMessage.Notification(extras.getString(BODY)) : null;
        RemoteMessage message = new RemoteMessage(extras.getString(FROM), data, notification);
        new Thread(() -> onMessageReceived(message)).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
