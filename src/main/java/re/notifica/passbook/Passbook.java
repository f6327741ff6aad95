/*
 * Holds one pass record parsed from a JSON payload and lets it travel between Android components
 * as a Parcelable. The JSON constructor reads identity keys from the outer "pass" object and
 * display, relevance, barcode, field and image data from its nested "data" object, handing nested
 * entries to the PassbookBeacon, PassbookLocation, PassbookBarcode, PassbookNFC and PassbookField
 * constructors. writeToParcel packs the fields into a single Bundle under the same key constants,
 * writing identity fields and booleans always and the rest only when non-null. The Parcel
 * constructor, reached through CREATOR, reads that Bundle back and restores only the keys present,
 * so absent values return as null.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.util.Log;

/**
 * Instances are filled once by one of the two constructors; the protected setters allow changes
 * only from this package or subclasses.
 */
public class Passbook implements Parcelable {

    /**
     * Log tag for the parse failures reported by the Parcel constructor.
     */
    private static final String TAG = Passbook.class.getSimpleName();

    /**
     * The JSON constructor never sets a value of this type; it arrives through setPassbookType or
     * from a parcel, where it is stored with putSerializable.
     */
    public enum PassbookType {
        BOARDING_PASS,
        COUPON,
        EVENT_TICKET,
        GENERIC,
        STORE_CARD
    }

    /**
     * Constant names must match the JSON "transitType" string exactly, because the constructor
     * converts it with valueOf: "PKTransitTypeTrain" maps to PKTransitTypeTrain, while any other
     * text, even with different letter case, throws IllegalArgumentException.
     */
    public enum TransitType {
        PKTransitTypeAir,
        PKTransitTypeBoat,
        PKTransitTypeBus,
        PKTransitTypeGeneric,
        PKTransitTypeTrain
    }

    /**
     * These constants serve both as JSON member names and as Bundle keys, so the parcel layout
     * mirrors the JSON names; KEY_PASS and KEY_DATA are used only for JSON, while
     * KEY_ORIGINAL_PAYLOAD and KEY_PASSBOOK_TYPE are used only in the Bundle.
     */
    private static final String KEY_PASS = "pass";
    private static final String KEY_ID = "_id";
    private static final String KEY_APPLICATION = "application";
    private static final String KEY_PASSBOOK = "passbook";
    private static final String KEY_ORIGINAL_PAYLOAD = "original_payload";
    private static final String KEY_SERIAL_NUMBER = "serial";
    private static final String KEY_DATA = "data";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_APP_LAUNCH_URL = "appLaunchURL";
    private static final String KEY_ASSOCIATED_STORE_IDENTIFIERS = "associatedStoreIdentifiers";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_EXPIRATION_DATE = "expirationDate";
    private static final String KEY_VOIDED = "voided";
    private static final String KEY_BEACONS = "beacons";
    private static final String KEY_LOCATIONS = "locations";
    private static final String KEY_MAX_DISTANCE = "maxDistance";
    private static final String KEY_RELEVANT_DATE = "relevantDate";
    /**
     * The singular form is read only from JSON; after parsing it is folded into the barcodes list,
     * so the parcel stores only KEY_BARCODES.
     */
    private static final String KEY_BARCODE = "barcode";
    private static final String KEY_BARCODES = "barcodes";
    private static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    private static final String KEY_FOREGROUND_COLOR = "foregroundColor";
    private static final String KEY_GROUPING_IDENTIFIER = "groupingIdentifier";
    private static final String KEY_LABEL_COLOR = "labelColor";
    private static final String KEY_LOGO_TEXT = "logoText";
    private static final String KEY_SUPPRESS_STRIP_SHINE = "suppressStripShine";
    private static final String KEY_AUTHENTICATION_TOKEN = "authenticationToken";
    private static final String KEY_WEB_SERVICE_URL = "webServiceURL";
    private static final String KEY_NFC = "nfc";
    private static final String KEY_PASSBOOK_TYPE = "passbookType";
    private static final String KEY_AUXILIARY_FIELDS = "auxiliaryFields";
    private static final String KEY_BACK_FIELDS = "backFields";
    private static final String KEY_HEADER_FIELDS = "headerFields";
    private static final String KEY_PRIMARY_FIELDS = "primaryFields";
    private static final String KEY_SECONDARY_FIELDS = "secondaryFields";
    private static final String KEY_TRANSIT_TYPE = "transitType";
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_LOGO = "logo";
    private static final String KEY_ICON = "icon";
    private static final String KEY_STRIP = "strip";
    private static final String KEY_FOOTER = "footer";

    /**
     * These identity values are read with getString from the "pass" object and are required there.
     */
    private String id;
    private String application;
    private String passbook;
    /**
     * Holds the whole object passed to the JSON constructor, including the outer "pass" wrapper,
     * not just the inner pass.
     */
    private JSONObject originalPayload;

    private String serialNumber;
    private String description;
    private String appLaunchURL;
    /**
     * Null when the key is absent; a zero-length array when the JSON array is empty.
     */
    private int[] associatedStoreIdentifiers;
    private JSONObject userInfo;
    private String expirationDate;
    private boolean voided;
    private ArrayList<PassbookBeacon> beacons;
    private ArrayList<PassbookLocation> locations;
    /**
     * Boxed so that null marks a missing or JSON-null maxDistance, which writeToParcel then leaves
     * out of the Bundle.
     */
    private Double maxDistance;
    private String relevantDate;
    /**
     * Filled from either the singular "barcode" object or the "barcodes" array; see the precedence
     * rule in the JSON constructor.
     */
    private ArrayList<PassbookBarcode> barcodes;
    private String backgroundColor;
    private String foregroundColor;
    /**
     * The JSON and Bundle key for this field is "groupingIdentifier".
     */
    private String groupingIdentifer;
    private String labelColor;
    private String logoText;
    private boolean suppressStripShine;
    /**
     * The JSON constructor sets this only together with webServiceURL.
     */
    private String authenticationToken;
    private String webServiceURL;
    private PassbookNFC nfc;
    private PassbookType passbookType;
    private ArrayList<PassbookField> auxiliaryFields;
    private ArrayList<PassbookField> backFields;
    private ArrayList<PassbookField> headerFields;
    private ArrayList<PassbookField> primaryFields;
    private ArrayList<PassbookField> secondaryFields;
    private TransitType transitType;
    private String background;
    private String thumbnail;
    private String logo;
    private String icon;
    private String strip;
    private String footer;

    /**
     * Expects a payload shaped as {"pass": {"_id", "application", "passbook", "serial", "data":
     * {...}}}; if any of these five is missing or of the wrong type, JSONException is thrown and
     * no object is produced. Inside "data", each optional key is skipped, given a default, or
     * parsed into a list or nested object.
     */
    public Passbook(JSONObject jsonObject) throws JSONException {
        JSONObject jsonPass = jsonObject.getJSONObject(KEY_PASS);
        this.originalPayload = jsonObject;

        this.id = jsonPass.getString(KEY_ID);
        this.application = jsonPass.getString(KEY_APPLICATION);
        this.passbook = jsonPass.getString(KEY_PASSBOOK);
        // serialNumber must be assigned before the barcode blocks below, which pass
        // getSerialNumber() to each PassbookBarcode; moving this line later would hand them null.
        this.serialNumber = jsonPass.getString(KEY_SERIAL_NUMBER);

        JSONObject jsonData = jsonPass.getJSONObject(KEY_DATA);
        // Checking isNull as well as has means a JSON null description leaves the field null
        // instead of reading the null marker as a string.
        if (jsonData.has(KEY_DESCRIPTION) && !jsonData.isNull(KEY_DESCRIPTION))
            this.description = jsonData.getString(KEY_DESCRIPTION);

        // For an absent key optString yields the empty string rather than null, so this and the
        // other optString fields (expirationDate, relevantDate, the colors, grouping identifier
        // and logoText) are non-null after JSON parsing and writeToParcel always stores them.
        this.appLaunchURL = jsonData.optString(KEY_APP_LAUNCH_URL);
        // Only has is checked, so a present value that is not an array makes getJSONArray throw
        // JSONException.
        if (jsonData.has(KEY_ASSOCIATED_STORE_IDENTIFIERS)) {
            // Convert the JSONArray to int[].
            JSONArray jsonArray = jsonData.getJSONArray(KEY_ASSOCIATED_STORE_IDENTIFIERS);
            // Sized from the array length and filled with getInt, which throws for entries that
            // cannot be read as an int; for example [123, 456] gives {123, 456}, and [] gives a
            // zero-length array.
            this.associatedStoreIdentifiers = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++)
                this.associatedStoreIdentifiers[i] = jsonArray.getInt(i);
        }

        // optJSONObject returns null when the key is absent or not an object, so userInfo may stay
        // null.
        this.userInfo = jsonData.optJSONObject(KEY_USER_INFO);
        this.expirationDate = jsonData.optString(KEY_EXPIRATION_DATE);
        // Defaults to false when "voided" is absent.
        this.voided = jsonData.optBoolean(KEY_VOIDED, false);

        // The list is created only when the key exists, so an absent key keeps null while an empty
        // array gives an empty list; that difference survives the parcel round trip because
        // writeToParcel tests for null, not emptiness. Each element must be a JSON object or
        // getJSONObject throws.
        if (jsonData.has(KEY_BEACONS)) {
            this.beacons = new ArrayList<PassbookBeacon>();
            JSONArray jsonArray = jsonData.getJSONArray(KEY_BEACONS);
            for (int i = 0; i < jsonArray.length(); i++)
                this.beacons.add(new PassbookBeacon(jsonArray.getJSONObject(i)));
        }

        if (jsonData.has(KEY_LOCATIONS)) {
            this.locations = new ArrayList<PassbookLocation>();
            JSONArray jsonArray = jsonData.getJSONArray(KEY_LOCATIONS);
            for (int i = 0; i < jsonArray.length(); i++)
                this.locations.add(new PassbookLocation(jsonArray.getJSONObject(i)));
        }

        // optDouble runs only after the null check, and the result is boxed; for example a value
        // of 50 is stored as 50.0.
        if (jsonData.has(KEY_MAX_DISTANCE) && !jsonData.isNull(KEY_MAX_DISTANCE))
            this.maxDistance = jsonData.optDouble(KEY_MAX_DISTANCE);

        this.relevantDate = jsonData.optString(KEY_RELEVANT_DATE);

        // The singular "barcode" object is used only when "barcodes" is absent. With {"barcode":
        // A} the list is [A]; with {"barcode": A, "barcodes": [B, C]} this block is skipped and
        // the next one builds [B, C].
        if (jsonData.has(KEY_BARCODE) && !jsonData.has(KEY_BARCODES)) {
            this.barcodes = new ArrayList<PassbookBarcode>();
            this.barcodes.add(new PassbookBarcode(jsonData.getJSONObject(KEY_BARCODE), getSerialNumber()));
        }

        // When present, the array replaces any list built above; an empty array gives an empty
        // list.
        if (jsonData.has(KEY_BARCODES)) {
            this.barcodes = new ArrayList<PassbookBarcode>();
            JSONArray jsonArray = jsonData.getJSONArray(KEY_BARCODES);
            for (int i = 0; i < jsonArray.length(); i++)
                this.barcodes.add(new PassbookBarcode(jsonArray.getJSONObject(i), getSerialNumber()));
        }

        this.backgroundColor = jsonData.optString(KEY_BACKGROUND_COLOR);
        this.foregroundColor = jsonData.optString(KEY_FOREGROUND_COLOR);
        this.groupingIdentifer = jsonData.optString(KEY_GROUPING_IDENTIFIER);
        this.labelColor = jsonData.optString(KEY_LABEL_COLOR);
        this.logoText = jsonData.optString(KEY_LOGO_TEXT);

        // Defaults to false when the key is absent.
        this.suppressStripShine = jsonData.optBoolean(KEY_SUPPRESS_STRIP_SHINE, false);

        // Keyed on webServiceURL alone: when it is present, "authenticationToken" is required too
        // and getString throws JSONException if it is missing; when it is absent, both fields stay
        // null even if a token is supplied.
        if (jsonData.has(KEY_WEB_SERVICE_URL)) {
            this.authenticationToken = jsonData.getString(KEY_AUTHENTICATION_TOKEN);
            this.webServiceURL = jsonData.getString(KEY_WEB_SERVICE_URL);
        }

        // getJSONObject throws if the "nfc" value is not an object.
        if (jsonData.has(KEY_NFC))
            this.nfc = new PassbookNFC(jsonData.getJSONObject(KEY_NFC));

        // The five field groups below follow the same pattern as beacons: a list only when the key
        // exists, one PassbookField per array element, each element required to be a JSON object.
        if (jsonData.has(KEY_AUXILIARY_FIELDS)) {
            this.auxiliaryFields = new ArrayList<PassbookField>();
            JSONArray jsonArray = jsonData.getJSONArray(KEY_AUXILIARY_FIELDS);
            for (int i = 0; i < jsonArray.length(); i++)
                this.auxiliaryFields.add(new PassbookField(jsonArray.getJSONObject(i)));
        }

        if (jsonData.has(KEY_BACK_FIELDS)) {
            this.backFields = new ArrayList<PassbookField>();
            JSONArray jsonArray = jsonData.getJSONArray(KEY_BACK_FIELDS);
            for (int i = 0; i < jsonArray.length(); i++)
                this.backFields.add(new PassbookField(jsonArray.getJSONObject(i)));
        }

        if (jsonData.has(KEY_HEADER_FIELDS)) {
            this.headerFields = new ArrayList<PassbookField>();
            JSONArray jsonArray = jsonData.getJSONArray(KEY_HEADER_FIELDS);
            for (int i = 0; i < jsonArray.length(); i++)
                this.headerFields.add(new PassbookField(jsonArray.getJSONObject(i)));
        }

        if (jsonData.has(KEY_PRIMARY_FIELDS)) {
            this.primaryFields = new ArrayList<PassbookField>();
            JSONArray jsonArray = jsonData.getJSONArray(KEY_PRIMARY_FIELDS);
            for (int i = 0; i < jsonArray.length(); i++)
                this.primaryFields.add(new PassbookField(jsonArray.getJSONObject(i)));
        }

        if (jsonData.has(KEY_SECONDARY_FIELDS)) {
            this.secondaryFields = new ArrayList<PassbookField>();
            JSONArray jsonArray = jsonData.getJSONArray(KEY_SECONDARY_FIELDS);
            for (int i = 0; i < jsonArray.length(); i++)
                this.secondaryFields.add(new PassbookField(jsonArray.getJSONObject(i)));
        }

        // valueOf is case-sensitive and throws IllegalArgumentException, not JSONException, for a
        // string that names no constant, so a caller catching only JSONException will not catch
        // it.
        if (jsonData.has(KEY_TRANSIT_TYPE) && !jsonData.isNull(KEY_TRANSIT_TYPE))
            this.transitType = TransitType.valueOf(jsonData.getString(KEY_TRANSIT_TYPE));

        // The six image entries follow the description pattern: present, non-null values are
        // stored as strings, and anything else leaves the field null.
        if (jsonData.has(KEY_BACKGROUND) && !jsonData.isNull(KEY_BACKGROUND))
            this.background = jsonData.getString(KEY_BACKGROUND);

        if (jsonData.has(KEY_THUMBNAIL) && !jsonData.isNull(KEY_THUMBNAIL))
            this.thumbnail = jsonData.getString(KEY_THUMBNAIL);

        if (jsonData.has(KEY_LOGO) && !jsonData.isNull(KEY_LOGO))
            this.logo = jsonData.getString(KEY_LOGO);

        if (jsonData.has(KEY_ICON) && !jsonData.isNull(KEY_ICON))
            this.icon = jsonData.getString(KEY_ICON);

        if (jsonData.has(KEY_STRIP) && !jsonData.isNull(KEY_STRIP))
            this.strip = jsonData.getString(KEY_STRIP);

        if (jsonData.has(KEY_FOOTER) && !jsonData.isNull(KEY_FOOTER))
            this.footer = jsonData.getString(KEY_FOOTER);
    }

    /**
     * Mirrors writeToParcel: the whole object comes from one Bundle, so it is read with readBundle
     * exactly once to match the single writeBundle.
     */
    public Passbook(Parcel parcel) {
        // Passing this class's loader lets the Bundle rebuild the nested Parcelable lists and
        // Serializable enums when their keys are read; without a suitable loader, custom classes
        // inside the Bundle cannot be resolved.
        Bundle bundle = parcel.readBundle(Passbook.class.getClassLoader());

        try {
            // The payload travels as JSON text and is reparsed here; on failure the error is
            // logged, originalPayload stays null, and the remaining fields are still restored.
            this.originalPayload = new JSONObject(bundle.getString(KEY_ORIGINAL_PAYLOAD));
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing original payload back to JSONObject.", e);
        }

        // These five are read without containsKey because writeToParcel always writes them;
        // getString returns null only if the value was null when written.
        this.id = bundle.getString(KEY_ID);
        this.application = bundle.getString(KEY_APPLICATION);
        this.passbook = bundle.getString(KEY_PASSBOOK);
        this.serialNumber = bundle.getString(KEY_SERIAL_NUMBER);
        this.description = bundle.getString(KEY_DESCRIPTION);

        // Optional keys are restored only when present, so a key omitted by writeToParcel leaves
        // the field at its default of null.
        if (bundle.containsKey(KEY_APP_LAUNCH_URL))
            this.appLaunchURL = bundle.getString(KEY_APP_LAUNCH_URL);

        if (bundle.containsKey(KEY_ASSOCIATED_STORE_IDENTIFIERS))
            this.associatedStoreIdentifiers = bundle.getIntArray(KEY_ASSOCIATED_STORE_IDENTIFIERS);

        // userInfo was written as JSON text; a parse failure logs a warning and leaves the field
        // null.
        if (bundle.containsKey(KEY_USER_INFO)) {
            try {
                this.userInfo = new JSONObject(bundle.getString(KEY_USER_INFO));
            } catch (JSONException e) {
                Log.w(TAG, "Error parsing userInfo string to JSON", e);
            }
        }

        if (bundle.containsKey(KEY_EXPIRATION_DATE))
            this.expirationDate = bundle.getString(KEY_EXPIRATION_DATE);

        // False when the key is missing.
        this.voided = bundle.getBoolean(KEY_VOIDED, false);

        // The list comes back holding the unparceled elements, whose classes are resolved through
        // the loader given to readBundle.
        if (bundle.containsKey(KEY_BEACONS))
            this.beacons = bundle.getParcelableArrayList(KEY_BEACONS);

        if (bundle.containsKey(KEY_LOCATIONS))
            this.locations = bundle.getParcelableArrayList(KEY_LOCATIONS);

        // The containsKey check matters here: getDouble returns 0.0 for a missing key, so without
        // it an absent maxDistance would come back as 0.0 instead of null.
        if (bundle.containsKey(KEY_MAX_DISTANCE))
            this.maxDistance = bundle.getDouble(KEY_MAX_DISTANCE);

        if (bundle.containsKey(KEY_RELEVANT_DATE))
            this.relevantDate = bundle.getString(KEY_RELEVANT_DATE);

        if (bundle.containsKey(KEY_BARCODES))
            this.barcodes = bundle.getParcelableArrayList(KEY_BARCODES);

        if (bundle.containsKey(KEY_BACKGROUND_COLOR))
            this.backgroundColor = bundle.getString(KEY_BACKGROUND_COLOR);

        if (bundle.containsKey(KEY_FOREGROUND_COLOR))
            this.foregroundColor = bundle.getString(KEY_FOREGROUND_COLOR);

        if (bundle.containsKey(KEY_GROUPING_IDENTIFIER))
            this.groupingIdentifer = bundle.getString(KEY_GROUPING_IDENTIFIER);

        if (bundle.containsKey(KEY_LABEL_COLOR))
            this.labelColor = bundle.getString(KEY_LABEL_COLOR);

        if (bundle.containsKey(KEY_LOGO_TEXT))
            this.logoText = bundle.getString(KEY_LOGO_TEXT);

        // No default is given, but getBoolean returns false for a missing key, the same result as
        // the explicit default used for voided.
        this.suppressStripShine = bundle.getBoolean(KEY_SUPPRESS_STRIP_SHINE);

        if (bundle.containsKey(KEY_AUTHENTICATION_TOKEN))
            this.authenticationToken = bundle.getString(KEY_AUTHENTICATION_TOKEN);

        if (bundle.containsKey(KEY_WEB_SERVICE_URL))
            this.webServiceURL = bundle.getString(KEY_WEB_SERVICE_URL);

        if (bundle.containsKey(KEY_NFC))
            this.nfc = bundle.getParcelable(KEY_NFC);

        // The Serializable is cast back to the enum; a mismatched type under this key would throw
        // ClassCastException.
        if (bundle.containsKey(KEY_PASSBOOK_TYPE))
            this.passbookType = (PassbookType) bundle.getSerializable(KEY_PASSBOOK_TYPE);

        if (bundle.containsKey(KEY_AUXILIARY_FIELDS))
            this.auxiliaryFields = bundle.getParcelableArrayList(KEY_AUXILIARY_FIELDS);

        if (bundle.containsKey(KEY_BACK_FIELDS))
            this.backFields = bundle.getParcelableArrayList(KEY_BACK_FIELDS);

        if (bundle.containsKey(KEY_HEADER_FIELDS))
            this.headerFields = bundle.getParcelableArrayList(KEY_HEADER_FIELDS);

        if (bundle.containsKey(KEY_PRIMARY_FIELDS))
            this.primaryFields = bundle.getParcelableArrayList(KEY_PRIMARY_FIELDS);

        if (bundle.containsKey(KEY_SECONDARY_FIELDS))
            this.secondaryFields = bundle.getParcelableArrayList(KEY_SECONDARY_FIELDS);

        if (bundle.containsKey(KEY_TRANSIT_TYPE))
            this.transitType = (TransitType) bundle.getSerializable(KEY_TRANSIT_TYPE);

        if (bundle.containsKey(KEY_BACKGROUND))
            this.background = bundle.getString(KEY_BACKGROUND);

        if (bundle.containsKey(KEY_THUMBNAIL))
            this.thumbnail = bundle.getString(KEY_THUMBNAIL);

        if (bundle.containsKey(KEY_LOGO))
            this.logo = bundle.getString(KEY_LOGO);

        if (bundle.containsKey(KEY_ICON))
            this.icon = bundle.getString(KEY_ICON);

        if (bundle.containsKey(KEY_STRIP))
            this.strip = bundle.getString(KEY_STRIP);

        if (bundle.containsKey(KEY_FOOTER))
            this.footer = bundle.getString(KEY_FOOTER);
    }

    /**
     * Accessors return the stored references directly; lists, the int array and JSON objects are
     * not copied, so a caller's changes alter this pass.
     */
    public String getId() {
        return id;
    }

    protected void setId(String id) {
        this.id = id;
    }

    public String getApplication() {
        return application;
    }

    protected void setApplication(String application) {
        this.application = application;
    }

    public String getPassbook() {
        return passbook;
    }

    protected void setPassbook(String passbook) {
        this.passbook = passbook;
    }

    public JSONObject getOriginalPayload() {
        return originalPayload;
    }

    protected void setOriginalPayload(JSONObject originalPayload) {
        this.originalPayload = originalPayload;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    protected void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    public String getAppLaunchURL() {
        return appLaunchURL;
    }

    protected void setAppLaunchURL(String appLaunchURL) {
        this.appLaunchURL = appLaunchURL;
    }

    public int[] getAssociatedStoreIdentifiers() {
        return associatedStoreIdentifiers;
    }

    protected void setAssociatedStoreIdentifiers(int[] associatedStoreIdentifiers) {
        this.associatedStoreIdentifiers = associatedStoreIdentifiers;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    protected void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    protected void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isVoided() {
        return voided;
    }

    protected void setVoided(boolean voided) {
        this.voided = voided;
    }

    public ArrayList<PassbookBeacon> getBeacons() {
        return beacons;
    }

    protected void setBeacons(ArrayList<PassbookBeacon> beacons) {
        this.beacons = beacons;
    }

    public ArrayList<PassbookLocation> getLocations() {
        return locations;
    }

    protected void setLocations(ArrayList<PassbookLocation> locations) {
        this.locations = locations;
    }

    public Double getMaxDistance() {
        return maxDistance;
    }

    protected void setMaxDistance(Double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getRelevantDate() {
        return relevantDate;
    }

    protected void setRelevantDate(String relevantDate) {
        this.relevantDate = relevantDate;
    }

    public ArrayList<PassbookBarcode> getBarcodes() {
        return barcodes;
    }

    protected void setBarcodes(ArrayList<PassbookBarcode> barcodes) {
        this.barcodes = barcodes;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    protected void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getForegroundColor() {
        return foregroundColor;
    }

    protected void setForegroundColor(String foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public String getGroupingIdentifer() {
        return groupingIdentifer;
    }

    protected void setGroupingIdentifer(String groupingIdentifer) {
        this.groupingIdentifer = groupingIdentifer;
    }

    public String getLabelColor() {
        return labelColor;
    }

    protected void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public String getLogoText() {
        return logoText;
    }

    protected void setLogoText(String logoText) {
        this.logoText = logoText;
    }

    public boolean isSuppressStripShine() {
        return suppressStripShine;
    }

    protected void setSuppressStripShine(boolean suppressStripShine) {
        this.suppressStripShine = suppressStripShine;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    protected void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public String getWebServiceURL() {
        return webServiceURL;
    }

    protected void setWebServiceURL(String webServiceURL) {
        this.webServiceURL = webServiceURL;
    }

    public PassbookNFC getNfc() {
        return nfc;
    }

    protected void setNfc(PassbookNFC nfc) {
        this.nfc = nfc;
    }

    public PassbookType getPassbookType() {
        return passbookType;
    }

    /**
     * This is the only public setter, and the JSON constructor never fills passbookType, so
     * callers set it here.
     */
    public void setPassbookType(PassbookType passbookType) {
        this.passbookType = passbookType;
    }

    public ArrayList<PassbookField> getAuxiliaryFields() {
        return auxiliaryFields;
    }

    protected void setAuxiliaryFields(ArrayList<PassbookField> auxiliaryFields) {
        this.auxiliaryFields = auxiliaryFields;
    }

    public ArrayList<PassbookField> getBackFields() {
        return backFields;
    }

    protected void setBackFields(ArrayList<PassbookField> backFields) {
        this.backFields = backFields;
    }

    public ArrayList<PassbookField> getHeaderFields() {
        return headerFields;
    }

    protected void setHeaderFields(ArrayList<PassbookField> headerFields) {
        this.headerFields = headerFields;
    }

    public ArrayList<PassbookField> getPrimaryFields() {
        return primaryFields;
    }

    protected void setPrimaryFields(ArrayList<PassbookField> primaryFields) {
        this.primaryFields = primaryFields;
    }

    public ArrayList<PassbookField> getSecondaryFields() {
        return secondaryFields;
    }

    protected void setSecondaryFields(ArrayList<PassbookField> secondaryFields) {
        this.secondaryFields = secondaryFields;
    }

    public TransitType getTransitType() {
        return transitType;
    }

    protected void setTransitType(TransitType transitType) {
        this.transitType = transitType;
    }

    public String getBackground() {
        return background;
    }

    protected void setBackground(String background) {
        this.background = background;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    protected void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLogo() {
        return logo;
    }

    protected void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIcon() {
        return icon;
    }

    protected void setIcon(String icon) {
        this.icon = icon;
    }

    public String getStrip() {
        return strip;
    }

    protected void setStrip(String strip) {
        this.strip = strip;
    }

    public String getFooter() {
        return footer;
    }

    protected void setFooter(String footer) {
        this.footer = footer;
    }

    @Override
    public int describeContents() {
        // Zero flags that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // All fields go into one Bundle so that the reading side does not depend on write order
        // and can test optional keys with containsKey.
        Bundle bundle = new Bundle();
        // These six keys are written unconditionally; a Bundle accepts null strings, which come
        // back as null.
        bundle.putString(KEY_ID, getId());
        bundle.putString(KEY_APPLICATION, getApplication());
        bundle.putString(KEY_PASSBOOK, getPassbook());
        // JSONObject is not Parcelable, so it is written as its JSON text and reparsed by the
        // Parcel constructor.
        bundle.putString(KEY_ORIGINAL_PAYLOAD, getOriginalPayload().toString());
        bundle.putString(KEY_SERIAL_NUMBER, getSerialNumber());
        bundle.putString(KEY_DESCRIPTION, getDescription());
        // Skipping null values omits the key entirely, which is what lets the Parcel constructor
        // leave the field null.
        if (getAppLaunchURL() != null)
            bundle.putString(KEY_APP_LAUNCH_URL, getAppLaunchURL());
        if (getAssociatedStoreIdentifiers() != null)
            bundle.putIntArray(KEY_ASSOCIATED_STORE_IDENTIFIERS, getAssociatedStoreIdentifiers());
        if (getUserInfo() != null)
            bundle.putString(KEY_USER_INFO, getUserInfo().toString());
        if (getExpirationDate() != null)
            bundle.putString(KEY_EXPIRATION_DATE, getExpirationDate());
        // Booleans are written always, since a primitive has no null state to omit.
        bundle.putBoolean(KEY_VOIDED, isVoided());

        if (getBeacons() != null)
            bundle.putParcelableArrayList(KEY_BEACONS, getBeacons());
        if (getLocations() != null)
            bundle.putParcelableArrayList(KEY_LOCATIONS, getLocations());
        // The value is unboxed after the null check; unboxing a null Double would throw
        // NullPointerException.
        if (getMaxDistance() != null)
            bundle.putDouble(KEY_MAX_DISTANCE, getMaxDistance());
        if (getRelevantDate() != null)
            bundle.putString(KEY_RELEVANT_DATE, getRelevantDate());
        // Only the plural key is written, so a pass parsed from a singular "barcode" comes back
        // with the same one-element list.
        if (getBarcodes() != null)
            bundle.putParcelableArrayList(KEY_BARCODES, getBarcodes());
        if (getBackgroundColor() != null)
            bundle.putString(KEY_BACKGROUND_COLOR, getBackgroundColor());
        if (getForegroundColor() != null)
            bundle.putString(KEY_FOREGROUND_COLOR, getForegroundColor());
        if (getGroupingIdentifer() != null)
            bundle.putString(KEY_GROUPING_IDENTIFIER, getGroupingIdentifer());
        if (getLabelColor() != null)
            bundle.putString(KEY_LABEL_COLOR, getLabelColor());
        if (getLogoText() != null)
            bundle.putString(KEY_LOGO_TEXT, getLogoText());
        bundle.putBoolean(KEY_SUPPRESS_STRIP_SHINE, isSuppressStripShine());
        if (getAuthenticationToken() != null)
            bundle.putString(KEY_AUTHENTICATION_TOKEN, getAuthenticationToken());
        if (getWebServiceURL() != null)
            bundle.putString(KEY_WEB_SERVICE_URL, getWebServiceURL());
        if (getNfc() != null)
            bundle.putParcelable(KEY_NFC, getNfc());
        // Tests the field directly rather than through its getter; both give the same value.
        if (passbookType != null)
            bundle.putSerializable(KEY_PASSBOOK_TYPE, getPassbookType());
        if (getAuxiliaryFields() != null)
            bundle.putParcelableArrayList(KEY_AUXILIARY_FIELDS, getAuxiliaryFields());
        if (getBackFields() != null)
            bundle.putParcelableArrayList(KEY_BACK_FIELDS, getBackFields());
        if (getHeaderFields() != null)
            bundle.putParcelableArrayList(KEY_HEADER_FIELDS, getHeaderFields());
        if (getPrimaryFields() != null)
            bundle.putParcelableArrayList(KEY_PRIMARY_FIELDS, getPrimaryFields());
        if (getSecondaryFields() != null)
            bundle.putParcelableArrayList(KEY_SECONDARY_FIELDS, getSecondaryFields());
        // The enum is stored as a Serializable and cast back on reading.
        if (getTransitType() != null)
            bundle.putSerializable(KEY_TRANSIT_TYPE, getTransitType());
        if (getBackground() != null)
            bundle.putString(KEY_BACKGROUND, getBackground());
        if (getThumbnail() != null)
            bundle.putString(KEY_THUMBNAIL, getThumbnail());
        if (getLogo() != null)
            bundle.putString(KEY_LOGO, getLogo());
        if (getIcon() != null)
            bundle.putString(KEY_ICON, getIcon());
        if (getStrip() != null)
            bundle.putString(KEY_STRIP, getStrip());
        if (getFooter() != null)
            bundle.putString(KEY_FOOTER, getFooter());

        // A single writeBundle pairs with the single readBundle in the Parcel constructor.
        parcel.writeBundle(bundle);
    }

    /**
     * Android looks up this field by name when unparceling; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of the requested size filled with nulls.
     */
    public static Parcelable.Creator<Passbook> CREATOR = new Parcelable.Creator<Passbook>() {
        public Passbook createFromParcel(Parcel parcel) {
            return new Passbook(parcel);
        }

        public Passbook[] newArray(int size) {
            return new Passbook[size];
        }
    };
}
