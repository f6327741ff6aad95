/*
 * Models one field of a pass. It is parsed from a JSON object into strings, booleans and the enums
 * declared here, with defaults filled in for several absent keys. Values are converted once,
 * during JSON parsing. The Parcelable path packs every field into one Bundle and the Parcel
 * constructor reads it back by the same keys, so both sides must change together.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassbookField implements Parcelable {

    //--------------
    //  Constants
    //--------------

    private final static String KEY_ATTRIBUTED_VALUE = "attributedValue";
    private final static String KEY_CHANGE_MESSAGE = "changeMessage";
    private final static String KEY_DATA_DETECTOR_TYPES = "dataDetectorTypes";
    private final static String KEY_KEY = "key";
    private final static String KEY_LABEL = "label";
    private final static String KEY_TEXT_ALIGNMENT = "textAlignment";
    private final static String KEY_VALUE = "value";
    private final static String KEY_DATE_STYLE = "dateStyle";
    private final static String KEY_IGNORES_TIME_ZONE = "ignoresTimeZone";
    private final static String KEY_IS_RELATIVE = "isRelative";
    private final static String KEY_TIME_STYLE = "timeStyle";
    private final static String KEY_CURRENCY_CODE = "currencyCode";
    private final static String KEY_NUMBER_STYLE = "numberStyle";

    //--------------
    //  Enumerators
    //--------------

    static public enum DataDetectorTypes {
        PKDataDetectorTypePhoneNumber,
        PKDataDetectorTypeLink,
        PKDataDetectorTypeAddress,
        PKDataDetectorTypeCalendarEvent
    }

    static public enum TextAlignment {
        PKTextAlignmentLeft,
        PKTextAlignmentCenter,
        PKTextAlignmentRight,
        PKTextAlignmentNatural
    }

    static public enum DateStyle {
        PKDateStyleNone,
        PKDateStyleShort,
        PKDateStyleMedium,
        PKDateStyleLong,
        PKDateStyleFull
    }

    static public enum NumberStyle {
        PKNumberStyleDecimal,
        PKNumberStylePercent,
        PKNumberStyleScientific,
        PKNumberStyleSpellOut
    }

    //--------------
    //  Properties
    //--------------

    private String attributedValue;
    private String changeMessage;
    /**
     * Never null after JSON parsing; the constructor decides whether it holds the listed types or
     * all four.
     */
    private ArrayList<DataDetectorTypes> dataDetectorTypes;
    private String key;
    private String label;
    private TextAlignment textAlignment;
    private String value;
    private DateStyle dateStyle;
    private boolean ignoresTimeZone;
    private boolean isRelative;
    /**
     * Time style reuses the DateStyle constants.
     */
    private DateStyle timeStyle;
    private String currencyCode;
    private NumberStyle numberStyle;

    //-------------------------------
    //  Creator and default builders
    //-------------------------------

    static public Parcelable.Creator<PassbookField> CREATOR = new Parcelable.Creator<PassbookField>() {

        public PassbookField[] newArray(int size) {
            return new PassbookField[size];
        }

        public PassbookField createFromParcel(Parcel parcel) {
            return new PassbookField(parcel);
        }

    };

    /**
     * Only key is required; if it is missing, JSONException is thrown. Each enum value must match
     * a constant name exactly, or valueOf throws IllegalArgumentException.
     */
    public PassbookField(JSONObject json) throws JSONException {
        if (json.has(KEY_ATTRIBUTED_VALUE)) {
            // Any JSON type is kept as text: the number 12.5 becomes "12.5", true becomes "true"
            // and JSON null becomes "null".
            this.attributedValue = String.valueOf(json.get(KEY_ATTRIBUTED_VALUE));
        }

        // optString gives an empty string, not null, when the key is absent. The same holds for
        // label and currencyCode.
        this.changeMessage = json.optString(KEY_CHANGE_MESSAGE);

        this.dataDetectorTypes = new ArrayList<DataDetectorTypes>();
        // When the key is present, the listed types are used exactly, even if the array is empty.
        // For example, [] gives an empty list, while an absent key gives all four types.
        if (json.has(KEY_DATA_DETECTOR_TYPES)) {
            JSONArray dataDetectors = json.getJSONArray(KEY_DATA_DETECTOR_TYPES);
            for (int i = 0; i < dataDetectors.length(); i++) {
                this.dataDetectorTypes.add(DataDetectorTypes.valueOf(dataDetectors.getString(i)));
            }
        } else {
            Collections.addAll(this.dataDetectorTypes, DataDetectorTypes.values());
        }

        this.key = json.getString(KEY_KEY);
        this.label = json.optString(KEY_LABEL);

        if (json.has(KEY_TEXT_ALIGNMENT)) {
            this.textAlignment = TextAlignment.valueOf(json.getString(KEY_TEXT_ALIGNMENT));
        } else {
            // Natural is the alignment used when none is given.
            this.textAlignment = TextAlignment.PKTextAlignmentNatural;
        }

        // Unlike label and changeMessage, value stays null when absent.
        if (json.has(KEY_VALUE)) {
            this.value = String.valueOf(json.get(KEY_VALUE));
        }

        // dateStyle, timeStyle and numberStyle stay null when their keys are absent.
        if (json.has(KEY_DATE_STYLE)) {
            this.dateStyle = DateStyle.valueOf(json.getString(KEY_DATE_STYLE));
        }

        this.ignoresTimeZone = json.optBoolean(KEY_IGNORES_TIME_ZONE, false);
        this.isRelative = json.optBoolean(KEY_IS_RELATIVE, false);

        if (json.has(KEY_TIME_STYLE)) {
            this.timeStyle = DateStyle.valueOf(json.getString(KEY_TIME_STYLE));
        }

        this.currencyCode = json.optString(KEY_CURRENCY_CODE);
        if (json.has(KEY_NUMBER_STYLE)) {
            this.numberStyle = NumberStyle.valueOf(json.getString(KEY_NUMBER_STYLE));
        }
    }

    /**
     * Keys are read without checks: a missing String or Serializable reads as null, and a missing
     * boolean reads as false.
     */
    public PassbookField(Parcel parcel) {
        // Read bundle
        Bundle bundle = parcel.readBundle(PassbookField.class.getClassLoader());

        // Parse properties
        this.attributedValue = bundle.getString(KEY_ATTRIBUTED_VALUE);
        this.changeMessage = bundle.getString(KEY_CHANGE_MESSAGE);
        // Unchecked cast; the Bundle holds whatever list writeToParcel stored.
        this.dataDetectorTypes = (ArrayList<DataDetectorTypes>) bundle.getSerializable(KEY_DATA_DETECTOR_TYPES);
        this.key = bundle.getString(KEY_KEY);
        this.label = bundle.getString(KEY_LABEL);
        this.textAlignment = (TextAlignment) bundle.getSerializable(KEY_TEXT_ALIGNMENT);
        this.value = bundle.getString(KEY_VALUE);
        this.dateStyle = (DateStyle) bundle.getSerializable(KEY_DATE_STYLE);
        this.ignoresTimeZone = bundle.getBoolean(KEY_IGNORES_TIME_ZONE);
        this.isRelative = bundle.getBoolean(KEY_IS_RELATIVE);
        this.timeStyle = (DateStyle) bundle.getSerializable(KEY_TIME_STYLE);
        this.currencyCode = bundle.getString(KEY_CURRENCY_CODE);
        // writeToParcel always puts this key, even for a null style. For its parcels the check
        // therefore passes, and getSerializable returns null in that case.
        if (bundle.containsKey(KEY_NUMBER_STYLE)) {
            this.numberStyle = (NumberStyle) bundle.getSerializable(KEY_NUMBER_STYLE);
        }
    }

    //----------------------
    //  Getters and setters
    //----------------------

    public String getAttributedValue() {
        return attributedValue;
    }

    public String getChangeMessage() {
        return changeMessage;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this field.
     */
    public ArrayList<DataDetectorTypes> getDataDetectorTypes() {
        return dataDetectorTypes;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public String getValue() {
        return value;
    }

    public DateStyle getDateStyle() {
        return dateStyle;
    }

    public boolean isIgnoresTimeZone() {
        return ignoresTimeZone;
    }

    public boolean isRelative() {
        return isRelative;
    }

    public DateStyle getTimeStyle() {
        return timeStyle;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public NumberStyle getNumberStyle() {
        return numberStyle;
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

        bundle.putString(KEY_ATTRIBUTED_VALUE, getAttributedValue());
        bundle.putString(KEY_CHANGE_MESSAGE, getChangeMessage());
        // An ArrayList is Serializable, so the whole list travels as one entry.
        bundle.putSerializable(KEY_DATA_DETECTOR_TYPES, getDataDetectorTypes());
        bundle.putString(KEY_KEY, getKey());
        bundle.putString(KEY_LABEL, getLabel());
        bundle.putSerializable(KEY_TEXT_ALIGNMENT, getTextAlignment());
        bundle.putString(KEY_VALUE, getValue());
        bundle.putSerializable(KEY_DATE_STYLE, getDateStyle());
        bundle.putBoolean(KEY_IGNORES_TIME_ZONE, isIgnoresTimeZone());
        bundle.putBoolean(KEY_IS_RELATIVE, isRelative());
        bundle.putSerializable(KEY_TIME_STYLE, getTimeStyle());
        bundle.putString(KEY_CURRENCY_CODE, getCurrencyCode());
        // Put even when null; the Parcel constructor then reads null back.
        bundle.putSerializable(KEY_NUMBER_STYLE, getNumberStyle());

        parcel.writeBundle(bundle);
    }

}
