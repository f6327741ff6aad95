/*
 * Stand-in for Google Play services (not served for this code, and it needs the Play services app
 * on a device): only the members this SDK calls. It keeps what it is given; it renders no map and
 * reaches no device.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** A geofence transition as its intent carries it: enter or exit, and the geofences it concerns. */
public class GeofencingEvent {
    private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    private static final String EXTRA_GEOFENCES = "com.google.android.location.intent.extra.geofence_list";

    private final int transition;
    private final List<Geofence> geofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCES);
        for (String id : ids != null ? ids : new ArrayList<String>()) {
            geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
    }

    /** The fill-in intent of a transition of these geofences. */
    static Intent toIntent(int transition, List<Geofence> triggering) {
        ArrayList<String> ids = new ArrayList<>();
        for (Geofence geofence : triggering) {
            ids.add(geofence.getRequestId());
        }
        return new Intent().putExtra(EXTRA_TRANSITION, transition).putStringArrayListExtra(EXTRA_GEOFENCES, ids);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
