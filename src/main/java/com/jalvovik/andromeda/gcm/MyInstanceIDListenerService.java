/*
 * On a token refresh, hands the application context to SendTokenOnAppOpen and only logs an
 * IOException, so the refresh call itself never fails.
 */
package com.jalvovik.andromeda.gcm;

import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

import java.io.IOException;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";
    String token;
    String userotp;
    String userphone;
    String username;
    String usercountry;

    @Override
    public void onTokenRefresh() {

        userotp = "789";

        try {

            // The same path used when the app opens, so refreshed and startup tokens go through
            // one place.
            SendTokenOnAppOpen.sendTokenOnAppOpen(getApplicationContext());

        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "token refresh called");
    }
}
