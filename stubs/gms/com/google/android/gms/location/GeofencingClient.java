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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the app's registered geofences, with the intent their transitions go to. Each location the
 * device reports (the fused client's mock location) sends that intent an enter transition for the
 * geofences the location has just entered and an exit for those it has just left; geofences added
 * while the last location lies inside them are entered at once.
 */
public class GeofencingClient {
    private final Context context;
    private final List<Geofence> geofences = new ArrayList<>();
    private final Set<String> inside = new HashSet<>();
    private PendingIntent target;
    private Location last;

    GeofencingClient(Context context) {
        this.context = context;
    }

    public void addGeofences(List<Geofence> added, PendingIntent pendingIntent) {
        // All geofences now report to this intent; Play services keeps each one's own.
        target = pendingIntent;
        // A repeated id is kept twice; Play services replaces it.
        geofences.addAll(added);
        if (last != null) {
            onLocation(last);
        }
    }

    public void removeGeofences(PendingIntent pendingIntent) {
        if (pendingIntent.equals(target)) {
            geofences.clear();
            inside.clear();
            target = null;
        }
    }

    public List<Geofence> getGeofences() {
        return new ArrayList<>(geofences);
    }

    void onLocation(Location location) {
        last = location;
        List<Geofence> entered = new ArrayList<>();
        List<Geofence> left = new ArrayList<>();
        for (Geofence geofence : geofences) {
            if (geofence.contains(location)) {
                if (inside.add(geofence.getRequestId())) {
                    entered.add(geofence);
                }
            } else if (inside.remove(geofence.getRequestId())) {
                left.add(geofence);
            }
        }
        send(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
        send(Geofence.GEOFENCE_TRANSITION_EXIT, left);
    }

    private void send(int transition, List<Geofence> triggering) {
        if (!triggering.isEmpty()) {
            try {
                target.send(context, 0, GeofencingEvent.toIntent(transition, triggering));
            } catch (PendingIntent.CanceledException e) {
                // The app cancelled its intent: the transition has nowhere to go.
            }
        }
    }
}
