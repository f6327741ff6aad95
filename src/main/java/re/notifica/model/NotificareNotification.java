/*
 * Parses a notification object from the push API into its id, type, message, push flag, and lists
 * of NotificareContent and NotificareAction built from its content and actions arrays. Like
 * NotificareAction, it keeps the source JSON, so a parcel carries only that text and the receiving
 * side rebuilds every field and child list through the same constructor. hasKnownType checks the
 * type against a fixed list of seven type names.
 */
package re.notifica.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A notification as the push API describes it. Its type is the class name of the fragment in
 * re.notifica.notification that shows it.
 */
public class NotificareNotification implements Parcelable {
    public static final String TYPE_ALERT = "re.notifica.notification.Alert";
    public static final String TYPE_PASSBOOK = "re.notifica.notification.Passbook";
    public static final String TYPE_URL_SCHEME = "re.notifica.notification.URLScheme";
    public static final String TYPE_NONE = "re.notifica.notification.None";

    /**
     * Matched by exact string equality. URL, WebView and Map have no public constant but still
     * count as known.
     */
    private static final String[] KNOWN_TYPES = {TYPE_ALERT, TYPE_PASSBOOK, TYPE_URL_SCHEME, TYPE_NONE,
            "re.notifica.notification.URL", "re.notifica.notification.WebView", "re.notifica.notification.Map"};

    private final JSONObject json;
    private final String notificationId;
    private final String type;
    private final String message;
    private final boolean push;
    /**
     * Both lists are filled once, in the constructor, and the getters return them as they are.
     */
    private final ArrayList<NotificareContent> content = new ArrayList<>();
    private final ArrayList<NotificareAction> actions = new ArrayList<>();

    public NotificareNotification(JSONObject json) throws JSONException {
        this.json = json;
        this.notificationId = json.getString("_id");
        this.type = json.getString("type");
        this.message = json.optString("message");
        // push is true when the key is absent, and a missing message becomes "".
        this.push = json.optBoolean("push", true);
        JSONArray contentArray = json.optJSONArray("content");
        // A missing array leaves the list empty. An element that is not an object makes
        // getJSONObject throw JSONException, and the whole notification fails to build.
        for (int i = 0; contentArray != null && i < contentArray.length(); i++) {
            content.add(new NotificareContent(contentArray.getJSONObject(i)));
        }
        JSONArray actionArray = json.optJSONArray("actions");
        for (int i = 0; actionArray != null && i < actionArray.length(); i++) {
            actions.add(new NotificareAction(actionArray.getJSONObject(i)));
        }
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public boolean getPush() {
        return push;
    }

    /**
     * Returns the field itself, so a caller's changes show up in this notification. They do not
     * reach the json, though, so they are lost once the notification is parceled.
     */
    public ArrayList<NotificareContent> getContent() {
        return content;
    }

    /**
     * The content entries of the given type, in order.
     */
    public ArrayList<NotificareContent> getContent(String contentType) {
        ArrayList<NotificareContent> result = new ArrayList<>();
        for (NotificareContent item : content) {
            // getType() is never null, because the constructor requires it. A null contentType
            // matches nothing and gives an empty list.
            if (item.getType().equals(contentType)) {
                result.add(item);
            }
        }
        return result;
    }

    public ArrayList<NotificareAction> getActions() {
        return actions;
    }

    public boolean hasKnownType() {
        for (String known : KNOWN_TYPES) {
            if (known.equals(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the source JSON goes into the parcel; content and actions are parsed again from it
        // on the other side.
        dest.writeString(json.toString());
    }

    public static final Creator<NotificareNotification> CREATOR = new Creator<NotificareNotification>() {
        public NotificareNotification createFromParcel(Parcel source) {
            try {
                return new NotificareNotification(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public NotificareNotification[] newArray(int size) {
            return new NotificareNotification[size];
        }
    };
}
