/*
 * Holds one location entry of a pass: required latitude and longitude, an optional altitude and
 * relevant text. It is built from JSON or rebuilt from a Parcel through a single Bundle. A null
 * altitude is written as a missing key, so "not given" stays distinct from 0.0 after the round
 * trip.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PassbookLocation implements Parcelable {

    //--------------
    //  Constants
    //--------------

    private final static String KEY_ALTITUDE = "altitude";
    private final static String KEY_LATITUDE = "latitude";
    private final static String KEY_LONGITUDE = "longitude";
    private final static String KEY_RELEVANT_TEXT = "relevantText";

    //--------------
    //  Properties
    //--------------

    private Double altitude;
    /**
     * Latitude and longitude are primitives and always hold a value; only altitude may be null.
     */
    private double latitude;
    private double longitude;
    private String relevantText;

    //-------------------------------
    //  Creator and default builders
    //-------------------------------

    static public Parcelable.Creator<PassbookLocation> CREATOR = new Parcelable.Creator<PassbookLocation>() {

        public PassbookLocation[] newArray(int size) {
            return new PassbookLocation[size];
        }

        public PassbookLocation createFromParcel(Parcel parcel) {
            return new PassbookLocation(parcel);
        }

    };

    /**
     * latitude and longitude are required, and a missing one throws JSONException. altitude stays
     * null if absent, and relevantText becomes an empty string if absent.
     */
    public PassbookLocation(JSONObject json) throws JSONException {
        // Parse properties
        if (json.has(KEY_ALTITUDE)) {
            // A non-numeric value throws JSONException.
            this.altitude = json.getDouble(KEY_ALTITUDE);
        }
        this.latitude = json.getDouble(KEY_LATITUDE);
        this.longitude = json.getDouble(KEY_LONGITUDE);
        this.relevantText = json.optString(KEY_RELEVANT_TEXT);
    }

    public PassbookLocation(Parcel parcel) {
        // Read bundle
        Bundle bundle = parcel.readBundle(PassbookLocation.class.getClassLoader());

        // Parse properties
        if (bundle.containsKey(KEY_ALTITUDE)) {
            // getDouble would return 0.0 for a missing key, so the containsKey guard keeps an
            // absent altitude null rather than 0.0.
            this.altitude = bundle.getDouble(KEY_ALTITUDE);
        }
        this.latitude = bundle.getDouble(KEY_LATITUDE);
        this.longitude = bundle.getDouble(KEY_LONGITUDE);
        this.relevantText = bundle.getString(KEY_RELEVANT_TEXT);
    }

    //----------------------
    //  Getters and setters
    //----------------------

    public Double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRelevantText() {
        return relevantText;
    }

    //----------------------
    //  Parcelable methodos
    //----------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();

        // Skipping a null altitude is what lets the reader tell an absent altitude from 0.0.
        if (getAltitude() != null) {
            bundle.putDouble(KEY_ALTITUDE, getAltitude());
        }
        bundle.putDouble(KEY_LATITUDE, getLatitude());
        bundle.putDouble(KEY_LONGITUDE, getLongitude());
        bundle.putString(KEY_RELEVANT_TEXT, getRelevantText());

        parcel.writeBundle(bundle);
    }

}
