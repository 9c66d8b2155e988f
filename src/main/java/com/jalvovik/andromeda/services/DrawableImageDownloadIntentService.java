/*
 * Handles one image download per intent on the IntentService worker thread. It reads the "Imgurl"
 * extra, initializes Fresco with the application context, and passes the parsed Uri together with
 * the raw string to Utility.callNewFresco.
 */
package com.jalvovik.andromeda.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalvovik.andromeda.utils.Utility;

public class DrawableImageDownloadIntentService extends IntentService {

    private static final String TAG = "DrwableImageIntentService";

    public DrawableImageDownloadIntentService() {
        super("DrwableImageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            Log.d("inside_Drawableservice", "saving_File");
            // Downloads the "Imgurl" image and saves it, with its 70x70 copy for notifications.
            String imgUrl = intent.getStringExtra("Imgurl");
            Fresco.initialize(getApplicationContext());
            Utility.callNewFresco(Uri.parse(imgUrl), getApplicationContext(), imgUrl);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("inside_fresco", "saving_File" + e);

        }
    }
}
