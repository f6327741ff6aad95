/*
 * Stand-in for Google Play services (not served for this code, and it needs the Play services app
 * on a device): only the members this SDK calls. It keeps what it is given; it renders no map and
 * reaches no device.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the intents the app asked location updates for. With no device behind it, a location comes
 * only from setMockLocation: it goes to every kept request as a LocationResult, and to the app's
 * geofences.
 */
public class FusedLocationProviderClient {
    private final Context context;
    private final List<PendingIntent> requests = new ArrayList<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public void requestLocationUpdates(PendingIntent pendingIntent) {
        if (!requests.contains(pendingIntent)) {
            requests.add(pendingIntent);
        }
    }

    public List<PendingIntent> getRequests() {
        return new ArrayList<>(requests);
    }

    /**
     * Play services needs setMockMode(true) first; here a mock location is always delivered.
     */
    public void setMockLocation(Location location) {
        for (PendingIntent request : getRequests()) {
            try {
                request.send(context, 0, LocationResult.toIntent(location));
            } catch (PendingIntent.CanceledException e) {
                requests.remove(request);
            }
        }
        LocationServices.getGeofencingClient(context).onLocation(location);
    }
}
