/*
 * Drives the push path against the backend fake held in api. A GCM RECEIVE intent is fed to
 * PushService, and the tests expect a logged Receive event, an inbox item and a posted system
 * notification for any notification stored beforehand in api.notifications. Open broadcasts sent
 * to DefaultIntentReceiver then show which activity each notification type starts and which Open
 * and Influenced events and inbox marks follow. The helpers are used in order: notification stores
 * the data, deliver pushes it, open simulates a tap, and started reads the resulting activity.
 * declare adds activities to the shadow package manager so intent resolution has something to
 * match, and each test sets these up before delivering or opening.
 */
package re.notifica.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import re.notifica.LaunchedTest;
import re.notifica.Notificare;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.ui.NotificationActivity;
import re.notifica.ui.PassbookActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends LaunchedTest {
    /**
     * An unclosed JSON object for a Callback action, so every use here closes it with "}" after
     * YES.
     */
    private static final String YES = "{type: 're.notifica.action.Callback', label: 'Yes'";
    /**
     * Serial given to the copied pass; the same value ends the pass URL and is read back from the
     * Passbook the viewer receives.
     */
    private static final String PASS_ID = "0b1c2d3e-4f50-6172-8394-a5b6c7d8e9f0";

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Stores the JSON under its id in api.notifications, where delivery of that id can find it,
     * and returns the parsed model for tests that open it directly; the id and type put here
     * replace any given in the text, which org.json parses leniently, with single quotes and bare
     * keys.
     */
    private NotificareNotification notification(String id, String type, String json) throws Exception {
        JSONObject notification = new JSONObject(json).put("_id", id).put("type", type);
        api.notifications.put(id, notification);
        return new NotificareNotification(notification);
    }

    /** GCM delivers a message to the app's PushService, with more data as key/value pairs. */
    private void deliver(String id, String alert, String... data) {
        // Every message carries a sender, an inbox item id of "inbox-" plus the id (so "inbox-n1",
        // or "inbox-null" when id is null), a sent time and a custom extra that the first test
        // expects to reach the opened activity.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender")
                .putExtra("inbox_item_id", "inbox-" + id).putExtra("google.sent_time", "1").putExtra("custom", "value");
        // A null id leaves the id extra out entirely, which is how the no-id push in the silent
        // test is sent.
        if (id != null) {
            message.putExtra("id", id);
        }
        // With no alert the push is silent: the silent test expects it stored in the inbox but
        // never posted.
        if (alert != null) {
            message.putExtra("alert", alert);
        }
        // Reads data as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // Starts the service as the system would; GcmListenerService copies the extras, takes out
        // "from" and passes the rest to onMessageReceived.
        Robolectric.buildService(PushService.class, message).create().startCommand(0, 1);
    }

    /** What tapping the system notification of this notification broadcasts. */
    private void open(NotificareNotification notification, NotificareAction action) {
        // Builds the broadcast a tap on the posted notification sends, always with inbox item
        // "inbox-1", so opens can be checked through api.inboxMarks whatever the notification's
        // id; a null action means the notification itself was tapped.
        Intent intent = new Intent(app, DefaultIntentReceiver.class).setAction("re.notifica.intent.action.NotificationOpened")
                .putExtra("re.notifica.intent.extra.NotificationId", notification.getNotificationId())
                .putExtra("re.notifica.intent.extra.InboxItemId", "inbox-1")
                .putExtra("re.notifica.intent.extra.Notification", notification)
                .putExtra("re.notifica.intent.extra.Action", action);
        app.sendBroadcast(intent);
        idle();
    }

    private Intent started() throws Exception {
        // Waits until an activity has been started and returns its intent; getNextStartedActivity
        // consumes each one, so successive calls see successive starts.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    /** Declares an activity of the app answering the action (in the category) or the scheme. */
    private void declare(String activity, String action, String category, String scheme) throws Exception {
        // Adds a component under re.notifica.test with one intent filter for the action, the
        // category and an optional data scheme, so the activity resolves when the SDK looks for a
        // handler.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(app, "re.notifica.test." + activity);
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * A launcher activity, where opens end up when a notification has no content to show.
     */
    private void declareLauncher() throws Exception {
        declare("MainActivity", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
    }

    @Test
    public void pushIsLoggedFetchedStoredPostedAndOpensNotificationActivity() throws Exception {
        // Two actions, the second of an arbitrary type, to check that both become buttons on the
        // system notification.
        notification("n1", NotificareNotification.TYPE_ALERT, "{message: 'Hello', actions: [" + YES + "}, {type: 'x', label: 'No'}]}");
        // Collects the local broadcast announcing a received notification; exactly one is expected
        // per push.
        final List<Intent> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter(Notificare.INTENT_ACTION_NOTIFICATION_RECEIVED));

        // The pairs ask for the default sound and red lights, 300 ms on and 700 ms off.
        deliver("n1", "Hello", "sound", "default", "lights_color", "#ff0000", "lights_on", "300", "lights_off", "700");
        // The posted notification and the Receive event both arrive asynchronously, so the test
        // waits for the two together.
        await(() -> notifications().getActiveNotifications().length == 1 && api.events("re.notifica.event.notification.Receive").size() == 1);
        assertEquals("inbox-n1", Notificare.shared().getInboxManager().getItems().get(0).getItemId());
        assertEquals(1, told.size());
        // The notification is posted with its own id as tag and the shared NOTIFICATION_ID, so
        // pushes with other ids sit beside it instead of replacing it.
        Notification posted = shadowOf(notifications()).getNotification("n1", Notificare.NOTIFICATION_ID);
        assertEquals(Notificare.NOTIFICATION_CHANNEL, posted.getChannelId());
        assertEquals("Hello", shadowOf(posted).getContentText());
        // sound "default" becomes the system default notification URI, and "#ff0000" becomes
        // Color.RED.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, posted.sound);
        assertEquals(Color.RED, posted.ledARGB);
        assertEquals(700, posted.ledOffMS);
        assertEquals("No", posted.actions[1].title);

        // Sending the content intent stands in for a tap: NotificationActivity must start with n1
        // and the delivered custom extra, and the notification must be cleared.
        posted.contentIntent.send();
        idle();
        Intent shown = started();
        assertEquals(NotificationActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("n1", ((NotificareNotification) shown.getParcelableExtra("re.notifica.intent.extra.Notification")).getNotificationId());
        assertEquals("value", shown.getStringExtra("custom"));
        assertEquals(0, notifications().getActiveNotifications().length);

        // A push with no actions and no lights checks the fallbacks: "chime.mp3" becomes the raw
        // resource URI ending "/raw/chime", there are no buttons and ledARGB stays 0.
        notification("n1b", NotificareNotification.TYPE_ALERT, "{}");
        deliver("n1b", "Ring", "sound", "chime.mp3");
        Notification rung = await(() -> shadowOf(notifications()).getNotification("n1b", Notificare.NOTIFICATION_ID));
        assertEquals("android.resource://" + app.getPackageName() + "/raw/chime", rung.sound.toString());
        assertNull(rung.actions);
        assertEquals(0, rung.ledARGB);
    }

    @Test
    public void silentPushIsOnlyStoredAndUnknownPushIsDropped() throws Exception {
        // n2 exists in the backend but is delivered without an alert.
        notification("n2", NotificareNotification.TYPE_ALERT, "{message: 'quiet'}");
        deliver("n2", null);
        // Waits for the silent push to reach the inbox before sending the others, so the final
        // count of one shows they added nothing.
        await(() -> !Notificare.shared().getInboxManager().getItems().isEmpty());
        // "missing" is not in api.notifications and the next push has no id; both still log a
        // Receive event, three in all, yet neither is stored or posted.
        deliver("missing", "Hi");
        deliver(null, "No id");
        await(() -> api.events("re.notifica.event.notification.Receive").size() == 3);
        settle();
        assertEquals(1, Notificare.shared().getInboxManager().getItems().size());
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void appActivityForOpenedActionTakesOver() throws Exception {
        // An app activity answering the opened action takes the open over: the started intent
        // names only the app's package and no component.
        declare("OpenedActivity", "re.notifica.intent.action.NotificationOpened", Intent.CATEGORY_DEFAULT, null);
        open(notification("n3", NotificareNotification.TYPE_ALERT, "{}"), null);
        Intent intent = started();
        assertEquals("re.notifica.intent.action.NotificationOpened", intent.getAction());
        assertNull(intent.getComponent());
        assertEquals(app.getPackageName(), intent.getPackage());
    }

    @Test
    public void urlSchemeOpensUrlOrLauncherWithoutContent() throws Exception {
        declareLauncher();
        // DealsActivity accepts VIEW with the myapp scheme, so the URL in the content resolves to
        // it.
        declare("DealsActivity", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "myapp");
        open(notification("n4", NotificareNotification.TYPE_URL_SCHEME, "{content: [{type: 're.notifica.content.URL', data: 'myapp://deals/7'}]}"), null);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("myapp://deals/7", view.getDataString());
        // Opening also marks inbox-1 and logs one Open and one Influenced event.
        await(() -> api.inboxMarks.containsKey("inbox-1") && api.events("re.notifica.event.notification.Open").size() == 1
                && api.events("re.notifica.event.notification.Influenced").size() == 1);

        // With no content there is no URL to view, so the launcher starts instead.
        open(notification("n5", NotificareNotification.TYPE_URL_SCHEME, "{}"), null);
        assertEquals("re.notifica.test.MainActivity", started().getComponent().getClassName());
    }

    @Test
    public void noneAndUnknownTypesOpenLauncherAndLogOpen() throws Exception {
        declareLauncher();
        open(notification("n6", NotificareNotification.TYPE_NONE, "{}"), null);
        assertEquals("re.notifica.test.MainActivity", started().getComponent().getClassName());
        // A type the SDK does not know is opened the same way as TYPE_NONE.
        open(notification("n7", "com.example.Custom", "{}"), null);
        assertEquals("re.notifica.test.MainActivity", started().getComponent().getClassName());
        // Two opens give two Open and two Influenced events.
        await(() -> api.events("re.notifica.event.notification.Influenced").size() == 2
                && api.events("re.notifica.event.notification.Open").size() == 2 && api.inboxMarks.containsKey("inbox-1"));
    }

    @Test
    public void passbookNotificationOpensPassViewer() throws Exception {
        // Stores a copy of the TICKET-0042 pass with its serial set to PASS_ID, so the URL below
        // names a pass the backend has.
        api.putPass(new JSONObject(api.passes.get("TICKET-0042").toString()).put("serial", PASS_ID));
        // The content URL is the SDK's push API base URL followed by "/pass/pkpass/" and the
        // serial.
        String url = Notificare.shared().getPushApiBaseUrl() + "/pass/pkpass/" + PASS_ID;
        open(notification("n8", NotificareNotification.TYPE_PASSBOOK, "{content: [{type: 're.notifica.content.PKPass', data: '" + url + "'}]}"), null);
        Intent viewer = started();
        assertEquals(PassbookActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(PASS_ID, ((re.notifica.passbook.Passbook) viewer.getParcelableExtra("re.notifica.intent.extra.Passbook")).getSerialNumber());
    }

    @Test
    public void callbackActionButtonRunsWithoutUi() throws Exception {
        NotificareNotification notification = notification("n9", NotificareNotification.TYPE_ALERT, "{actions: [" + YES + "}]}");
        deliver("n9", "Coming?");
        // Waits for the posted notification and sends its first button's intent, as tapping Yes
        // would.
        await(() -> shadowOf(notifications()).getNotification("n9", Notificare.NOTIFICATION_ID)).actions[0].actionIntent.send();
        await(() -> !api.replies.isEmpty());
        assertEquals("Yes", api.replies.get(0).getString("label"));
        // The callback must also mark inbox-n9, and a button action starts no activity at all.
        await(() -> api.inboxMarks.get("inbox-n9"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // An action type with no handler class makes the open fall back to showing the
        // notification in NotificationActivity.
        NotificareAction missing = new NotificareAction(new JSONObject("{type: 're.notifica.action.Missing', label: 'No'}"));
        open(notification, missing);
        Intent fallback = started();
        assertEquals(NotificationActivity.class.getName(), fallback.getComponent().getClassName());
    }

    @Test
    public void pushExtrasAreTranslated() {
        final List<Bundle> received = new ArrayList<>();
        // Overriding sendBroadcast captures the extras PushService broadcasts, with no service
        // lifecycle involved.
        PushService service = new PushService() {
            @Override
            public void sendBroadcast(Intent intent) {
                received.add(intent.getExtras());
            }
        };
        Bundle data = new Bundle();
        // "system" is passed on as a boolean and "300" as the int 300; "soon" is not a number, so
        // LightsOff is left out, and the wakelock id key is not passed on.
        data.putBoolean("system", true);
        data.putString("lights_on", "300");
        data.putString("lights_off", "soon");
        data.putString("android.support.content.wakelockid", "3");
        service.onMessageReceived("sender", data);
        Bundle extras = received.get(0);
        assertTrue(extras.getBoolean("re.notifica.intent.extra.System"));
        assertEquals(300, extras.getInt("re.notifica.intent.extra.LightsOn"));
        assertTrue(!extras.containsKey("re.notifica.intent.extra.LightsOff"));
        assertTrue(!extras.containsKey("android.support.content.wakelockid"));
    }
}
