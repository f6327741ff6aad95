/*
 * Turns the SDK's broadcasts into calls on overridable hooks. onReceive strips the common action
 * prefix and switches on the rest, passing the alert, notification id and inbox item id from the
 * extras for notification events, and parcelable payloads for passes and beacons. Every hook is
 * empty by default, so a subclass overrides only the events it needs. The protected helpers let
 * those hooks post a system notification whose tap and buttons broadcast back to the app's intent
 * receiver, add items to the inbox, and open a notification in NotificationActivity or in the
 * app's own activity.
 */
package re.notifica.push.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationResult;

import java.util.List;

import re.notifica.Notificare;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareBeacon;
import re.notifica.model.NotificareInboxItem;
import re.notifica.model.NotificareNotification;
import re.notifica.passbook.Passbook;
import re.notifica.ui.NotificationActivity;

/**
 * Receives the SDK's re.notifica.intent.action.* broadcasts and hands each to its hook; subclasses
 * override the hooks. Also holds the helpers the hooks use to post and open notifications.
 */
public abstract class BaseIntentReceiver extends BroadcastReceiver {
    /**
     * Prefix of every action the switch handles; EXTRA prefixes every extras key that is read and
     * written here.
     */
    private static final String ACTION = "re.notifica.intent.action.";
    private static final String EXTRA = "re.notifica.intent.extra.";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras become an empty Bundle, so the getString calls below return null instead
        // of failing.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String alert = extras.getString(EXTRA + "Alert");
        String notificationId = extras.getString(EXTRA + "NotificationId");
        String inboxItemId = extras.getString(EXTRA + "InboxItemId");
        // The prefix is removed, so "re.notifica.intent.action.Ready" becomes "Ready". A null
        // action becomes "null" and, like any action not listed here, reaches default and is
        // ignored.
        switch (String.valueOf(intent.getAction()).replace(ACTION, "")) {
            case "Ready":
                onReady();
                break;
            case "NotificationReceived":
                onNotificationReceived(alert, notificationId, inboxItemId, extras);
                break;
            case "NotificationOpened":
                onNotificationOpened(alert, notificationId, inboxItemId, extras);
                break;
            case "RelevanceNotificationOpened":
                onRelevanceNotificationOpened((Passbook) extras.getParcelable(EXTRA + "Passbook"));
                break;
            case "RegistrationFinished":
                onRegistrationFinished(extras.getString(EXTRA + "RegistrationId"));
                break;
            case "UnregistrationFinished":
                onUnregistrationFinished();
                break;
            case "ActionReceived":
                onActionReceived(intent.getData());
                break;
            case "LocationUpdateReceived":
                onLocationUpdateReceived(LocationResult.extractResult(intent).getLastLocation());
                break;
            case "GeofenceTransition":
                // Only enter and exit transitions reach a hook; any other transition type, such as
                // dwell, is dropped.
                GeofencingEvent event = GeofencingEvent.fromIntent(intent);
                if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    onRegionEnter(event.getTriggeringGeofences());
                } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    onRegionExit(event.getTriggeringGeofences());
                }
                break;
            case "BeaconRegionEnter":
                onBeaconRegionEnter((NotificareBeacon) extras.getParcelable(EXTRA + "Beacon"));
                break;
            case "BeaconRegionExit":
                onBeaconRegionExit((NotificareBeacon) extras.getParcelable(EXTRA + "Beacon"));
                break;
            case "ServicesError":
                // An absent error code reads as 0.
                onServicesError(extras.getInt(EXTRA + "ErrorCode"));
                break;
            default:
                break;
        }
    }

    //---------
    //  Hooks
    //---------

    public void onReady() {
    }

    /**
     * The message parameter receives the Alert extra.
     */
    public void onNotificationReceived(String message, String notificationId, String inboxItemId, Bundle extras) {
    }

    public void onNotificationOpened(String alert, String notificationId, String inboxItemId, Bundle extras) {
    }

    public void onRelevanceNotificationOpened(Passbook passbook) {
    }

    public void onRegistrationFinished(String registrationId) {
    }

    public void onUnregistrationFinished() {
    }

    public void onActionReceived(Uri data) {
    }

    public void onLocationUpdateReceived(Location location) {
    }

    public void onRegionEnter(List<Geofence> regions) {
    }

    public void onRegionExit(List<Geofence> regions) {
    }

    public void onBeaconRegionEnter(NotificareBeacon beacon) {
    }

    public void onBeaconRegionExit(NotificareBeacon beacon) {
    }

    public void onServicesError(int errorCode) {
    }

    //-----------
    //  Helpers
    //-----------

    protected void addToInbox(NotificareInboxItem item) {
        Notificare.shared().getInboxManager().addItem(item);
    }

    protected void generateNotification(NotificareNotification notification, String inboxItemId, Bundle extras) {
        // Uses the app's own icon and the NotificationOpened action, so a tap comes back to this
        // receiver as onNotificationOpened.
        int icon = Notificare.shared().getApplicationContext().getApplicationInfo().icon;
        generateNotification(ACTION + "NotificationOpened", icon, notification, inboxItemId, extras);
    }

    /**
     * Posts a system notification on the SDK's channel, tagged with the notification id, with the
     * push's sound and lights; tapping it broadcasts intentAction with the extras, the notification
     * and the inbox item back to the intent receiver, and each action's button does the same with
     * that action.
     */
    protected void generateNotification(String intentAction, int icon, NotificareNotification notification, String inboxItemId, Bundle extras) {
        Context context = Notificare.shared().getApplicationContext();
        // The id comes from the extras, not from the notification object, and may be null.
        String notificationId = extras.getString(EXTRA + "NotificationId");
        Intent intent = new Intent(context, Notificare.shared().getIntentReceiver())
                .setAction(intentAction)
                .putExtras(extras)
                .putExtra(EXTRA + "Notification", notification)
                .putExtra(EXTRA + "InboxItemId", inboxItemId);
        // The request code is the hash of the id. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing PendingIntent that has the same code, so posting the same id again refreshes
        // what a tap delivers. Without an id, every post uses the hash of "null" and so shares one
        // code.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, String.valueOf(notificationId).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Notificare.NOTIFICATION_CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(Notificare.shared().getApplicationName())
                .setContentText(extras.getString(EXTRA + "Alert"))
                .setAutoCancel(Notificare.shared().getAutoCancel())
                .setContentIntent(contentIntent);
        String sound = extras.getString(EXTRA + "Sound");
        if ("default".equals(sound)) {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        } else if (sound != null) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound.replaceFirst("\\.[^.]*$", "")));
        }
        if (extras.containsKey(EXTRA + "LightsColor")) {
            // The colour must be readable by Color.parseColor, which throws
            // IllegalArgumentException otherwise. Absent on and off durations read as 0.
            builder.setLights(Color.parseColor(extras.getString(EXTRA + "LightsColor")), extras.getInt(EXTRA + "LightsOn"), extras.getInt(EXTRA + "LightsOff"));
        }
        for (int i = 0; notification != null && i < notification.getActions().size(); i++) {
            NotificareAction action = notification.getActions().get(i);
            // Each button gets a copy of the tap intent plus its action. The "id/index" request
            // code keeps its PendingIntent apart from the tap one and from the other buttons,
            // because different extras alone do not make PendingIntents differ.
            PendingIntent actionIntent = PendingIntent.getBroadcast(context, (notificationId + "/" + i).hashCode(),
                    new Intent(intent).putExtra(EXTRA + "Action", action), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(0, action.getLocalizedLabel(context), actionIntent);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the tag and the number is fixed, so posting the same id again
        // replaces the notification on screen while different ids appear side by side.
        manager.notify(notificationId, Notificare.NOTIFICATION_ID, builder.build());
    }

    protected void launchDefaultActivity() {
        Context context = Notificare.shared().getApplicationContext();
        // Null when the app has no launcher activity, and then nothing starts.
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    protected void onNotificationOpenRegistered(NotificareNotification notification, boolean handled) {
        Notificare.shared().onNotificationOpenRegistered(notification, handled);
    }

    /**
     * True when no activity of the app answers the intent, so the SDK shows the notification.
     */
    protected boolean shouldHandleNotification(Intent intent) {
        return intent.resolveActivity(Notificare.shared().getApplicationContext().getPackageManager()) == null;
    }

    protected void handleDefaultOpenNotification(Intent intent) {
        Context context = Notificare.shared().getApplicationContext();
        // A copy of the intent is retargeted to NotificationActivity and keeps its action, data
        // and extras.
        context.startActivity(new Intent(intent).setClass(context, NotificationActivity.class));
    }

    protected void handleCustomOpenNotification(Intent intent) {
        // Starts the intent exactly as given, so the app's own activity must be able to resolve
        // it.
        Notificare.shared().getApplicationContext().startActivity(intent);
    }
}
