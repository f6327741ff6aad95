/*
 * Receives GCM data messages, renames the known payload keys to the SDK's intent-extra keys, and
 * rebroadcasts the result as a NotificationReceived intent to the receiver class returned by
 * Notificare.getIntentReceiver.
 */
package re.notifica.push.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import re.notifica.Notificare;
import re.notifica.util.Log;

public class PushService extends GcmListenerService {
    private static final String TAG = PushService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "onMessage: " + data.toString());

        Bundle extras = new Bundle();
        // Each payload key is mapped once. Unknown keys pass through under their own name as
        // strings, while the two transport keys listed below are dropped.
        for(String key : data.keySet()) {
            switch (key) {
                case "system":
                    // Read as a boolean, so a value stored in the bundle under another type reads
                    // as false.
                    extras.putBoolean("re.notifica.intent.extra.System", data.getBoolean("system"));
                    break;
                case "alert":
                    extras.putString("re.notifica.intent.extra.Alert", data.getString("alert"));
                    break;
                case "id":
                    extras.putString("re.notifica.intent.extra.NotificationId", data.getString("id"));
                    break;
                case "inbox_item_id":
                    extras.putString("re.notifica.intent.extra.InboxItemId", data.getString("inbox_item_id"));
                    break;
                case "sound":
                    extras.putString("re.notifica.intent.extra.Sound", data.getString("sound"));
                    break;
                case "lights_color":
                    extras.putString("re.notifica.intent.extra.LightsColor", data.getString("lights_color"));
                    break;
                case "lights_on":
                    try {
                        // Light durations arrive as strings and are parsed to int. A malformed or
                        // missing value, such as "abc", leaves that extra out instead of failing
                        // the whole message.
                        extras.putInt("re.notifica.intent.extra.LightsOn", Integer.parseInt(data.getString("lights_on")));
                    } catch(NumberFormatException e) {
                        // Number is malformed, can't add to extras.
                    }
                    break;
                case "lights_off":
                    try {
                        extras.putInt("re.notifica.intent.extra.LightsOff", Integer.parseInt(data.getString("lights_off")));
                    } catch(NumberFormatException e) {
                        // Number is malformed, can't add to extras.
                    }
                    break;
                case "action_category":
                    extras.putString("re.notifica.intent.extra.ActionCategory", data.getString("action_category"));
                    break;
                case "android.support.content.wakelockid":
                // The wakelock id and send time are transport details and are not forwarded.
                case "google.sent_time": // ignore wakelockId and google.sent_time
                    break;
                default:
                    // Read with getString, so a non-string value comes through as null.
                    extras.putString(key, data.getString(key));
            }
        }

        // Launch Notification received intent
        Intent intent = new Intent(Notificare.shared().getApplicationContext(), Notificare.shared().getIntentReceiver());
        // The intent names an explicit receiver class, so only that receiver gets the broadcast.
        intent.setAction("re.notifica.intent.action.NotificationReceived");
        intent.putExtras(extras);

        sendBroadcast(intent);
    }
}
