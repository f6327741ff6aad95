/*
 * Stand-in for Google Play services (not served for this code, and it needs the Play services app
 * on a device): only the members this SDK calls. It keeps what it is given; it renders no map and
 * reaches no device.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/** The locations that a location update delivers in its intent, the newest last. */
public class LocationResult {
    private static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /** The fill-in intent that carries the locations to a request's PendingIntent. */
    static Intent toIntent(Location location) {
        ArrayList<Location> locations = new ArrayList<>();
        locations.add(new Location(location));
        return new Intent().putParcelableArrayListExtra(EXTRA, locations);
    }

    /** The result an intent carries, or null when it carries none. */
    public static LocationResult extractResult(Intent intent) {
        List<Location> locations = intent.getParcelableArrayListExtra(EXTRA);
        return locations == null ? null : new LocationResult(locations);
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
