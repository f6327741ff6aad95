/*
 * Stand-in for Google Play services (not served for this code, and it needs the Play services app
 * on a device): only the members this SDK calls. It keeps what it is given; it renders no map and
 * reaches no device.
 */
package com.google.android.gms.maps;

/** Told when a map is ready to use. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
