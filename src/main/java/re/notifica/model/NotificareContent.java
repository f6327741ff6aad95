package re.notifica.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One content entry of a notification: its type and its data, a String or a JSONObject.
 */
public class NotificareContent {
    private final String type;
    private final Object data;

    public NotificareContent(JSONObject json) throws JSONException {
        this.type = json.getString("type");
        Object value = json.opt("data");
        // Missing and JSON null both give null, and an object stays a JSONObject. Any other value
        // becomes its text, so 42 becomes "42".
        this.data = json.isNull("data") ? null : value instanceof JSONObject ? value : String.valueOf(value);
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
