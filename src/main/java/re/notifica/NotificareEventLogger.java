/*
 * Builds event bodies for notification and region-session events and posts each one to the push
 * API's /event path through the shared request method. Results are only logged, so an event that
 * fails to send is lost.
 */
package re.notifica;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import re.notifica.util.Log;

/**
 * Posts the SDK's events (notification received and opened, region sessions) to the push API.
 */
public class NotificareEventLogger {
    private static final String TAG = NotificareEventLogger.class.getSimpleName();

    public void logReceiveNotification(String notificationId) {
        log("re.notifica.event.notification.Receive", notificationId, null);
    }

    public void logOpenNotification(String notificationId) {
        log("re.notifica.event.notification.Open", notificationId, null);
    }

    public void logOpenNotificationInfluenced(String notificationId) {
        log("re.notifica.event.notification.Influenced", notificationId, null);
    }

    /**
     * Logs a closed region session: its start, end, length in seconds and the locations seen.
     */
    public void logRegionSession(String regionId, long start, long end, List<Location> locations) {
        try {
            JSONArray points = new JSONArray();
            for (Location location : locations) {
                // Each point keeps the location's own fix time, not the time it was added to the
                // session.
                points.put(new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude())
                        .put("timestamp", location.getTime()));
            }
            JSONObject data = new JSONObject().put("region", regionId).put("start", start).put("end", end)
                    .put("length", (end - start) / 1000).put("locations", points);
            log("re.notifica.event.region.Session", null, data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void log(final String type, String notificationId, JSONObject data) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            // org.json drops keys put with null, so region events have no notification field, and
            // notification events have no data field.
            body.put("notification", notificationId);
            // The device id is read at send time; before registration it is null and left out.
            body.put("deviceID", Notificare.shared().getDeviceId());
            body.put("timestamp", System.currentTimeMillis());
            body.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Notificare.shared().request("POST", "/event", body, new NotificareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "event logged: " + type);
            }

            @Override
            public void onError(NotificareError error) {
                Log.w(TAG, "could not log event " + type, error);
            }
        });
    }
}
