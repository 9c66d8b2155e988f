// Stand-in for Google Play services' GoogleCloudMessaging: only the scope name that a GCM token
// request gives.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
