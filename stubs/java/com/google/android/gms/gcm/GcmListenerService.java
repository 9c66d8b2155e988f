// Stand-in for Google Play services' GcmListenerService: the push network is Google's and is not
// served here. Whoever plays the push network starts the app's subclass with the payload as the
// intent's extras ("from" is the sender). As the real service does, it hands the payload to
// onMessageReceived off the main thread, then stops.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        final String from = data.getString("from");
        data.remove("from");
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(from, data);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
