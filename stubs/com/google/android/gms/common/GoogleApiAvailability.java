// Stand-in for Play services' GoogleApiAvailability: the stand-ins for the Google services are
// always present, so the check reports ConnectionResult.SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; Play services reports a missing or outdated install.
        return ConnectionResult.SUCCESS;
    }
}
