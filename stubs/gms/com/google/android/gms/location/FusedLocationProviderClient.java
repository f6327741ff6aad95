/*
 * Stand-in for Google Play services (not served for this code, and it needs the Play services app
 * on a device): only the members this SDK calls. It keeps what it is given; it renders no map and
 * reaches no device.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

/** Keeps the intents the app asked location updates for. */
public class FusedLocationProviderClient {
    private final List<PendingIntent> requests = new ArrayList<>();

    public void requestLocationUpdates(PendingIntent pendingIntent) {
        if (!requests.contains(pendingIntent)) {
            requests.add(pendingIntent);
        }
    }

    public List<PendingIntent> getRequests() {
        return new ArrayList<>(requests);
    }
}
