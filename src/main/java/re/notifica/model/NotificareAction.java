/*
 * Wraps one action object from the push API's JSON and reads its type, label, camera flag and
 * keyboard flag once, in the constructor. The source JSON is kept, so a parcel carries only that
 * text and the receiving side rebuilds the action through the same constructor.
 */
package re.notifica.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action of a notification; its type names the handler class that runs it.
 */
public class NotificareAction implements Parcelable {
    public static final String ACTION_TYPE_CALLBACK = "re.notifica.action.Callback";

    /**
     * Used only by writeToParcel; the getters read the fields parsed from it.
     */
    private final JSONObject json;
    private final String type;
    private final String label;
    private final boolean camera;
    private final boolean keyboard;

    public NotificareAction(JSONObject json) throws JSONException {
        this.json = json;
        // type is required, and getString throws JSONException when it is missing. A missing label
        // becomes "", and camera and keyboard default to false.
        this.type = json.getString("type");
        this.label = json.optString("label");
        this.camera = json.optBoolean("camera", false);
        this.keyboard = json.optBoolean("keyboard", false);
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The app's string resource named by the label, when it has one; else the label itself.
     */
    public String getLocalizedLabel(Context context) {
        // getIdentifier returns 0 when no string resource has that name, so a label of Reply with
        // no R.string.Reply comes back unchanged.
        int id = context.getResources().getIdentifier(label, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : label;
    }

    public boolean getCamera() {
        return camera;
    }

    public boolean getKeyboard() {
        return keyboard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    /**
     * createFromParcel cannot throw a checked exception, so a JSONException is rethrown unchecked.
     * It can only arise if the parcel text is not the JSON that writeToParcel wrote.
     */
    public static final Creator<NotificareAction> CREATOR = new Creator<NotificareAction>() {
        public NotificareAction createFromParcel(Parcel source) {
            try {
                return new NotificareAction(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public NotificareAction[] newArray(int size) {
            return new NotificareAction[size];
        }
    };
}
