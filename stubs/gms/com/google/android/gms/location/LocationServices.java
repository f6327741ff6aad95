/*
 * Stand-in for Google Play services (not served for this code, and it needs the Play services app
 * on a device): only the members this SDK calls. It keeps what it is given; it renders no map and
 * reaches no device.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import java.util.Map;
import java.util.WeakHashMap;

/** Entry point to the location and geofencing clients; each app has one of each. */
public class LocationServices {
    public static final Api API = new Api();

    private static final Map<Context, FusedLocationProviderClient> LOCATION = new WeakHashMap<>();
    private static final Map<Context, GeofencingClient> GEOFENCING = new WeakHashMap<>();

    public static synchronized FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        if (!LOCATION.containsKey(context.getApplicationContext())) {
            LOCATION.put(context.getApplicationContext(), new FusedLocationProviderClient(context.getApplicationContext()));
        }
        return LOCATION.get(context.getApplicationContext());
    }

    public static synchronized GeofencingClient getGeofencingClient(Context context) {
        if (!GEOFENCING.containsKey(context.getApplicationContext())) {
            GEOFENCING.put(context.getApplicationContext(), new GeofencingClient(context.getApplicationContext()));
        }
        return GEOFENCING.get(context.getApplicationContext());
    }
}
