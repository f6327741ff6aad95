/*
 * Stand-in for Google Play services (not served for this code, and it needs the Play services app
 * on a device): only the members this SDK calls. It keeps what it is given; it renders no map and
 * reaches no device.
 */
package com.google.android.gms.common.api;

/** A Play services API a GoogleApiClient can be built with. */
public final class Api {
}
