/*
 * Creates a RegistrationIntentService with the given context; both app start and token refresh
 * call it.
 */
package com.jalvovik.andromeda.gcm;

import android.content.Context;

import java.io.IOException;

public class SendTokenOnAppOpen {
    private static final String TAG = "SendTokenOnAppOpen";
    public static void sendTokenOnAppOpen(Context context) throws IOException {
        new RegistrationIntentService(context);
    }
}
