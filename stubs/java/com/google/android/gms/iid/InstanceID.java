// Stand-in for Google Play services' InstanceID: the push network is Google's and is not served
// here. It issues a new registration token, for this app and the given sender, each time one is
// asked for, as the network does after a refresh.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || scope == null) {
            throw new IOException("INVALID_PARAMETERS");
        }
        // Built locally; Play services fetches tokens over the network.
        return context.getPackageName() + ":" + authorizedEntity + ":" + scope + ":" + UUID.randomUUID();
    }
}
