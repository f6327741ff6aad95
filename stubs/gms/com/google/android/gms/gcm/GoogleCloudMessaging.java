/*
 * Stand-in for Google Play services (not served for this code, and it needs the Play services app
 * on a device): only the members this SDK calls. It keeps what it is given; it renders no map and
 * reaches no device.
 */
package com.google.android.gms.gcm;

/** GCM's names; the SDK asks InstanceID for a token of this scope. */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
