/*
 * Holds one beacon read from the JSON keys "_id", "proximity", "major" and "minor", and writes it
 * to a Parcel field by field so the same values can be read back.
 */
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A beacon the device is near: its id, proximity UUID and 16-bit major and minor.
 */
public class NotificareBeacon implements Parcelable {
    private final String beaconId;
    private final String proximity;
    private final short major;
    private final short minor;

    public NotificareBeacon(JSONObject json) throws JSONException {
        // The cast keeps the low 16 bits, so a major of 40000 is stored as -25536, and getMajor()
        // & 0xFFFF gives back 40000.
        this(json.getString("_id"), json.getString("proximity"), (short) json.getInt("major"), (short) json.getInt("minor"));
    }

    private NotificareBeacon(String beaconId, String proximity, short major, short minor) {
        this.beaconId = beaconId;
        this.proximity = proximity;
        this.major = major;
        this.minor = minor;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public String getProximity() {
        return proximity;
    }

    public short getMajor() {
        return major;
    }

    public short getMinor() {
        return minor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in createFromParcel: id, proximity,
        // major, minor.
        dest.writeString(beaconId);
        dest.writeString(proximity);
        // The shorts are widened to int for the parcel and cast back on reading, so negative
        // values come through unchanged.
        dest.writeInt(major);
        dest.writeInt(minor);
    }

    public static final Creator<NotificareBeacon> CREATOR = new Creator<NotificareBeacon>() {
        public NotificareBeacon createFromParcel(Parcel source) {
            return new NotificareBeacon(source.readString(), source.readString(), (short) source.readInt(), (short) source.readInt());
        }

        public NotificareBeacon[] newArray(int size) {
            return new NotificareBeacon[size];
        }
    };
}
