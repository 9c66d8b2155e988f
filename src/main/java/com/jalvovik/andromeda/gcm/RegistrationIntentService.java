/*
 * Fetches a push token for gcm_defaultSenderId from InstanceID inside the constructor and writes
 * it into REGISTERED_USER_INFORMATION. getToken waits on the network and throws IOException on
 * failure, in which case nothing is written.
 */
package com.jalvovik.andromeda.gcm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.jalvovik.andromeda.R;
import com.jalvovik.andromeda.database.DBHelper;

import java.io.IOException;

/**
 * Gets a push token for this app from InstanceID and stores it with the registered user.
 */
public class RegistrationIntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService(Context context) throws IOException {
        String token = InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        // With no WHERE clause, every user row gets the token. With no row at all, nothing is
        // kept, so the user must be inserted first.
        db.execSQL("UPDATE REGISTERED_USER_INFORMATION SET TOKEN = ?", new Object[]{token});
        Log.d(TAG, "token stored");
    }
}
