/*
 * Holds one beacon entry of a pass: an optional major and minor number, a required proximity UUID
 * and relevant text. It is built from JSON or rebuilt from a Parcel through a single Bundle. null
 * major and minor are kept as absent keys, so "not given" stays distinct from 0 across the round
 * trip.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PassbookBeacon implements Parcelable {

    //--------------
    //  Constants
    //--------------

    private final static String KEY_MAJOR = "major";
    private final static String KEY_MINOR = "minor";
    private final static String KEY_PROXIMITY_UUID = "proximityUUID";
    private final static String KEY_RELEVANT_TEXT = "relevantText";

    //--------------
    //  Properties
    //--------------

    private Short major;
    private Short minor;
    private String proximityUUID;
    private String relevantText;

    //-------------------------------
    //  Creator and default builders
    //-------------------------------

    static public Parcelable.Creator<PassbookBeacon> CREATOR = new Parcelable.Creator<PassbookBeacon>() {

        public PassbookBeacon[] newArray(int size) {
            return new PassbookBeacon[size];
        }

        public PassbookBeacon createFromParcel(Parcel parcel) {
            return new PassbookBeacon(parcel);
        }

    };

    /**
     * proximityUUID is required and throws JSONException when missing. major and minor stay null
     * when their keys are absent. relevantText becomes an empty string when absent.
     */
    public PassbookBeacon(JSONObject json) throws JSONException {
        // Parse properties
        if (json.has(KEY_MAJOR)) {
            // The cast to short keeps only the low 16 bits, so 65535 becomes -1 and 40000 becomes
            // -25536.
            this.major = (short) json.getInt(KEY_MAJOR);
        }
        if (json.has(KEY_MINOR)) {
            // Same 16-bit truncation as major.
            this.minor = (short) json.getInt(KEY_MINOR);
        }
        this.proximityUUID = json.getString(KEY_PROXIMITY_UUID);
        this.relevantText = json.optString(KEY_RELEVANT_TEXT);
    }

    /**
     * A key missing from the Bundle leaves major or minor null. This matches writeToParcel, which
     * omits them when they are null; getShort alone would return 0.
     */
    public PassbookBeacon(Parcel parcel) {
        // Read bundle
        Bundle bundle = parcel.readBundle(PassbookBeacon.class.getClassLoader());

        // Parse properties
        if (bundle.containsKey(KEY_MAJOR)) {
            this.major = bundle.getShort(KEY_MAJOR);
        }
        if (bundle.containsKey(KEY_MINOR)) {
            this.minor = bundle.getShort(KEY_MINOR);
        }
        this.proximityUUID = bundle.getString(KEY_PROXIMITY_UUID);
        this.relevantText = bundle.getString(KEY_RELEVANT_TEXT);
    }

    //----------------------
    //  Getters and setters
    //----------------------

    public Short getMajor() {
        return major;
    }

    public Short getMinor() {
        return minor;
    }

    public String getProximityUUID() {
        return proximityUUID;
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

        // Omitting the key, rather than writing a value, is how null survives the round trip.
        if (getMajor() != null) {
            bundle.putShort(KEY_MAJOR, getMajor());
        }
        if (getMinor() != null) {
            bundle.putShort(KEY_MINOR, getMinor());
        }
        bundle.putString(KEY_PROXIMITY_UUID, getProximityUUID());
        bundle.putString(KEY_RELEVANT_TEXT, getRelevantText());

        parcel.writeBundle(bundle);
    }

}
