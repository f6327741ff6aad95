/*
 * Stand-in for Google Play services (not served for this code, and it needs the Play services app
 * on a device): only the members this SDK calls. It keeps what it is given; it renders no map and
 * reaches no device.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives the push messages GCM delivers (com.google.android.c2dm.intent.RECEIVE) and hands each
 * to onMessageReceived with the sender ("from") and the message's data.
 */
public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every RECEIVE is a message here; Play services routes message_type first.
        if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
