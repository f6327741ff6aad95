/*
 * Stand-in for Google Play services (not served for this code, and it needs the Play services app
 * on a device): only the members this SDK calls. It keeps what it is given; it renders no map and
 * reaches no device.
 */
package com.google.android.gms.location;

/** A circular region identified by its request id; it keeps its radius. */
public class Geofence {
    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    private final String requestId;
    private final float radius;

    private Geofence(Builder builder) {
        this.requestId = builder.requestId;
        this.radius = builder.radius;
    }

    public String getRequestId() {
        return requestId;
    }

    public float getRadius() {
        return radius;
    }

    public static final class Builder {
        private String requestId;
        private float radius;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Geofence build() {
            return new Geofence(this);
        }
    }
}
