/*
 * Stand-in for Play services' availability check, which needs the Play services app on the
 * device; not the real thing. The device here is taken to have Play services.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Fixed here; the real check can report Play services as missing or outdated.
        return ConnectionResult.SUCCESS;
    }
}
