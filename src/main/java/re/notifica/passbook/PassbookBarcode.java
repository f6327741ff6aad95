/*
 * Holds one barcode entry of a pass: its format, message, message encoding and alt-text flag. It
 * is built from a pass JSON object. As a Parcelable it packs all four values into one Bundle,
 * which the Parcel constructor unpacks with the same keys, so both sides must change together.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PassbookBarcode implements Parcelable {

    //--------------
    //  Constants
    //--------------

    private final static String KEY_ALT_TEXT = "altText";
    private final static String KEY_FORMAT = "format";
    private final static String KEY_MESSAGE = "message";
    private final static String KEY_MESSAGE_ENCODING = "messageEncoding";

    //--------------
    //  Enumerators
    //--------------

    static public enum Format {
        PKBarcodeFormatQR,
        PKBarcodeFormatPDF417,
        PKBarcodeFormatAztec,
        PKBarcodeFormatCode128
    }

    //--------------
    //  Properties
    //--------------

    private boolean hasAltText;
    private Format format;
    private String message;
    private String messageEncoding;

    //-------------------------------
    //  Creator and default builders
    //-------------------------------

    static public Parcelable.Creator<PassbookBarcode> CREATOR = new Parcelable.Creator<PassbookBarcode>() {

        public PassbookBarcode[] newArray(int size) {
            return new PassbookBarcode[size];
        }

        // Android finds CREATOR by name to rebuild instances and arrays from a Parcel.
        public PassbookBarcode createFromParcel(Parcel parcel) {
            return new PassbookBarcode(parcel);
        }

    };

    /**
     * format and messageEncoding are required and throw JSONException when missing. message falls
     * back to defaultMessage when absent. format must match a constant name exactly, otherwise
     * valueOf throws IllegalArgumentException; for example "QR" fails while "PKBarcodeFormatQR"
     * passes.
     */
    public PassbookBarcode(JSONObject json, String defaultMessage) throws JSONException {
        // Parse properties
        this.hasAltText = json.optBoolean(KEY_ALT_TEXT, false);
        this.format = Format.valueOf(json.getString(KEY_FORMAT));
        this.message = json.optString(KEY_MESSAGE, defaultMessage);
        this.messageEncoding = json.getString(KEY_MESSAGE_ENCODING);
    }

    /**
     * Reads the Bundle with this class's loader so the serialized Format enum can be resolved. A
     * missing altText reads as false.
     */
    public PassbookBarcode(Parcel parcel) {
        // Read bundle
        Bundle bundle = parcel.readBundle(PassbookBarcode.class.getClassLoader());

        // Parse properties
        this.hasAltText = bundle.getBoolean(KEY_ALT_TEXT);
        this.format = (Format) bundle.getSerializable(KEY_FORMAT);
        this.message = bundle.getString(KEY_MESSAGE);
        this.messageEncoding = bundle.getString(KEY_MESSAGE_ENCODING);
    }

    //----------------------
    //  Getters and setters
    //----------------------

    public boolean hasAltText() {
        return hasAltText;
    }

    public Format getFormat() {
        return format;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageEncoding() {
        return messageEncoding;
    }

    //----------------------
    //  Parcelable methodos
    //----------------------

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();

        bundle.putBoolean(KEY_ALT_TEXT, hasAltText());
        // Format travels as a Serializable, and enums serialize by constant name.
        bundle.putSerializable(KEY_FORMAT, getFormat());
        bundle.putString(KEY_MESSAGE, getMessage());
        bundle.putString(KEY_MESSAGE_ENCODING, getMessageEncoding());

        parcel.writeBundle(bundle);
    }

}
