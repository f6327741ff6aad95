/*
 * Stand-in for Google Play services (not served for this code, and it needs the Play services app
 * on a device): only the members this SDK calls. It keeps what it is given; it renders no map and
 * reaches no device.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

/** Keeps the app's registered geofences, with the intent their transitions go to. */
public class GeofencingClient {
    private final List<Geofence> geofences = new ArrayList<>();
    private PendingIntent target;

    public void addGeofences(List<Geofence> added, PendingIntent pendingIntent) {
        target = pendingIntent;
        geofences.addAll(added);
    }

    public void removeGeofences(PendingIntent pendingIntent) {
        if (pendingIntent.equals(target)) {
            geofences.clear();
            target = null;
        }
    }

    public List<Geofence> getGeofences() {
        return new ArrayList<>(geofences);
    }
}
