/*
 * Keeps received inbox items in memory and marks them as opened, both locally and at the push API.
 */
package re.notifica;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import re.notifica.model.NotificareInboxItem;
import re.notifica.util.Log;

/**
 * The device's inbox: notifications received, and whether each was opened.
 */
public class NotificareInboxManager {
    private static final String TAG = NotificareInboxManager.class.getSimpleName();

    private final List<NotificareInboxItem> items = new ArrayList<>();

    public void addItem(NotificareInboxItem item) {
        items.add(item);
    }

    public List<NotificareInboxItem> getItems() {
        // Returns the live list, so changes made by the caller affect the manager's items.
        return items;
    }

    /**
     * Marks the item opened here and at the push API.
     */
    public void markItem(final String itemId) {
        // Every item with a matching id is marked, and this happens before the request, so the
        // local state says opened even if the API call later fails; itemId must not be null.
        for (NotificareInboxItem item : items) {
            if (itemId.equals(item.getItemId())) {
                item.setOpened(true);
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("opened", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Notificare.shared().request("PUT", "/notification/inbox/" + itemId, body, new NotificareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "inbox item marked: " + itemId);
            }

            @Override
            public void onError(NotificareError error) {
                Log.w(TAG, "could not mark inbox item " + itemId, error);
            }
        });
    }
}
