/*
 * Holds the NFC entry of a pass: a required message and an optional encryption public key. It is
 * built from JSON or rebuilt from a Parcel, and both strings travel in one Bundle under the same
 * keys the constructors read.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PassbookNFC implements Parcelable {

    //--------------
    //  Constants
    //--------------

    private final static String KEY_MESSAGE = "message";
    private final static String KEY_ENCRYPTION_PUBLIC_KEY = "encryptionPublicKey";

    //--------------
    //  Properties
    //--------------

    private String message;
    private String encryptionPublicKey;

    //-------------------------------
    //  Creator and default builders
    //-------------------------------

    static public Parcelable.Creator<PassbookNFC> CREATOR = new Parcelable.Creator<PassbookNFC>() {

        public PassbookNFC[] newArray(int size) {
            return new PassbookNFC[size];
        }

        public PassbookNFC createFromParcel(Parcel parcel) {
            return new PassbookNFC(parcel);
        }

    };

    /**
     * message is required and throws JSONException when missing. encryptionPublicKey becomes an
     * empty string when absent, so after JSON parsing it is never null.
     */
    public PassbookNFC(JSONObject json) throws JSONException {
        // Parse properties
        this.message = json.getString(KEY_MESSAGE);
        this.encryptionPublicKey = json.optString(KEY_ENCRYPTION_PUBLIC_KEY);
    }

    /**
     * Reads back both strings by the keys writeToParcel uses; a missing key gives null.
     */
    public PassbookNFC(Parcel parcel) {
        // Read bundle
        Bundle bundle = parcel.readBundle(PassbookNFC.class.getClassLoader());

        // Parse properties
        this.message = bundle.getString(KEY_MESSAGE);
        this.encryptionPublicKey = bundle.getString(KEY_ENCRYPTION_PUBLIC_KEY);
    }

    //----------------------
    //  Getters and setters
    //----------------------

    public String getMessage() {
        return message;
    }

    public String getEncryptionPublicKey() {
        return encryptionPublicKey;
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
        // Both values are always written, including empty strings, so the round trip keeps them as
        // they were.
        Bundle bundle = new Bundle();

        bundle.putString(KEY_MESSAGE, getMessage());
        bundle.putString(KEY_ENCRYPTION_PUBLIC_KEY, getEncryptionPublicKey());

        parcel.writeBundle(bundle);
    }

}
