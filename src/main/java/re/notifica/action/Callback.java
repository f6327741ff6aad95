/*
 * Implements a notification action that posts a reply to the push API's /reply path with the
 * action's label, an optional message and optional media. A camera or keyboard action first hands
 * the caller a pending result carrying this action and the callback. The reply is sent when
 * handleResult is called with the user's input.
 */
package re.notifica.action;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;
import re.notifica.ui.NotificationAction;

/**
 * Replies to the push API with the action's label; with camera a picture is taken first, with
 * keyboard the user's text is asked first.
 */
public class Callback extends NotificationAction {

    public Callback(Activity activity, NotificareNotification notification, NotificareAction action) {
        super(activity, notification, action);
    }

    @Override
    public boolean handleAction(NotificareCallback<NotificarePendingResult> callback) {
        if (action.getCamera()) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture intent travels in the pending result for the caller to start; no reply
            // is sent yet.
            callback.onSuccess(new NotificarePendingResult(NotificarePendingResult.REQUEST_CODE_CAMERA, capture, this, callback));
        } else if (action.getKeyboard()) {
            callback.onSuccess(new NotificarePendingResult(NotificarePendingResult.REQUEST_CODE_KEYBOARD, null, this, callback));
        } else {
            reply(null, null, callback);
        }
        // This is always true, because every branch either replies now or waits for handleResult.
        return true;
    }

    @Override
    public void handleResult(NotificarePendingResult result, String message, byte[] media) {
        // Uses the callback carried in the pending result, because handleAction's callback is not
        // kept on this object.
        reply(message, media, result.getCallback());
    }

    private void reply(String message, byte[] media, final NotificareCallback<NotificarePendingResult> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("notification", notification.getNotificationId());
            body.put("label", action.getLabel());
            body.put("deviceID", Notificare.shared().getDeviceId());
            body.put("message", message);
            // NO_WRAP keeps the Base64 text on one line; a null message or null media leaves that
            // key out of the body.
            body.put("media", media != null ? Base64.encodeToString(media, Base64.NO_WRAP) : null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Notificare.shared().request("POST", "/reply", body, new NotificareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // An empty pending result, with request code 0 and no intent, action or callback,
                // signals that the reply is done.
                callback.onSuccess(new NotificarePendingResult(0, null, null, null));
            }

            @Override
            public void onError(NotificareError error) {
                callback.onError(error);
            }
        });
    }
}
