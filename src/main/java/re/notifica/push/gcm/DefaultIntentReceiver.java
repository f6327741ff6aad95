/*
 * Handles the SDK's broadcast callbacks with default behaviour. It turns incoming pushes into
 * inbox items and system notifications, and sends each notification open to an action handler, a
 * URL, the pass viewer or the host app's own activity. It also feeds location, geofence and beacon
 * changes into the Notificare singleton. Every method reaches shared state through
 * Notificare.shared(), so that singleton must already hold an application context when any
 * callback runs. Network work is asynchronous through NotificareCallback, and results are mostly
 * just logged; a success chains a further call only in the location flow, where updateLocation
 * leads to fetchNearestGeofences and then refreshGeofences.
 */
package re.notifica.push.gcm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.NotificarePassbookManager;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareBeacon;
import re.notifica.model.NotificareContent;
import re.notifica.model.NotificareInboxItem;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;
import re.notifica.passbook.Passbook;
import re.notifica.ui.NotificationAction;
import re.notifica.util.Log;

public class DefaultIntentReceiver extends BaseIntentReceiver {
    private static final String TAG = DefaultIntentReceiver.class.getSimpleName();

    /**
     * Starts the host app's launcher intent with a services-error action and the error code as an
     * extra. If the package has no launch intent, nothing is started.
     */
    protected void launchMainActivityWithErrorIntent(int errorCode) {
        PackageManager pm = Notificare.shared().getApplicationContext().getPackageManager();
        String packageName = Notificare.shared().getApplicationContext().getPackageName();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setAction("re.notifica.intent.action.ServicesError");
            intent.putExtra("re.notifica.intent.extra.ErrorCode", errorCode);
            Notificare.shared().getApplicationContext().startActivity(intent);
        }
    }

    @Override
    public void onReady() {
        // Notifications are always enabled once the SDK is ready, while location updates are
        // started only when isLocationUpdatesEnabled already reports them as on.
        Notificare.shared().enableNotifications();
        if (Notificare.shared().isLocationUpdatesEnabled()) {
            Notificare.shared().enableLocationUpdates();
        }
    }

    @Override
    public void onNotificationReceived(final String message, final String notificationId, final @Nullable String inboxItemId, final Bundle extras) {
        Log.i(TAG, "Notification received");

        // The receive event is logged before the fetch, so it is recorded even when
        // fetchNotification later fails.
        Notificare.shared().getEventLogger().logReceiveNotification(notificationId);

        // The push carries only an id, so the full notification is fetched here. All remaining
        // work runs in the callback, after this method has returned.
        Notificare.shared().fetchNotification(notificationId, new NotificareCallback<NotificareNotification>() {
            @Override
            public void onSuccess(NotificareNotification notification) {
                // A null result is dropped without creating an inbox item or a system
                // notification.
                if (notification != null) {
                    // Create the items for the inbox.
                    NotificareInboxItem item = new NotificareInboxItem(inboxItemId, notification, false);
                    // Add it to the Inbox.
                    addToInbox(item);

                    // Every fetched notification goes to the inbox, but a visible notification is
                    // built only when it is flagged for push and the alert text is non-empty. For
                    // example, message "" stores the item without showing anything.
                    if (notification.getPush() && message != null && !message.isEmpty()) {
                        generateNotification(notification, inboxItemId, extras);
                        // Listeners are told about the notification only after the system
                        // notification has been generated.
                        Notificare.shared().onNotificationReceived(notification);
                    }
                }
            }

            @Override
            public void onError(NotificareError error) {
                Log.e(TAG, "Error fetching notification", error);
            }
        });
    }

    @Override
    public void onNotificationOpened(String alert, final String notificationId, final @Nullable String inboxItemId, Bundle extras) {
        Log.i(TAG, "Notification opened");

        NotificareAction action = extras.getParcelable("re.notifica.intent.extra.Action");
        NotificareNotification notification = extras.getParcelable("re.notifica.intent.extra.Notification");

        // The action is run in place, without opening a screen, only when both the action and the
        // notification are present, the action is a callback type, and it needs neither the camera
        // nor keyboard input.
        if ((action != null) && (notification != null) && action.getType().equals(NotificareAction.ACTION_TYPE_CALLBACK) && !action.getCamera() && !action.getKeyboard()) {
            try {
                // The handler class is loaded by the action's type string and must have a public
                // constructor taking an Activity, the notification and the action. Null is passed
                // for the Activity.
                Class<?> handler = Class.forName(action.getType());
                Constructor<?> cons = handler.getConstructor(Activity.class, NotificareNotification.class, NotificareAction.class);
                NotificationAction actionHandler = (NotificationAction) cons.newInstance(null, notification, action);
                actionHandler.handleAction(new NotificareCallback<NotificarePendingResult>() {
                    @Override
                    public void onSuccess(NotificarePendingResult result) {
                        Log.i(TAG, "action handled successfully");

                        // Open events and inbox marking happen only after the handler reports
                        // success. On error, the notification is not counted as opened.
                        Notificare.shared().getEventLogger().logOpenNotificationInfluenced(notificationId);
                        Notificare.shared().getEventLogger().logOpenNotification(notificationId);

                        if (inboxItemId != null) {
                            Notificare.shared().getInboxManager().markItem(inboxItemId);
                        }
                    }

                    @Override
                    public void onError(NotificareError error) {
                        Log.e(TAG, "error handling action", error);
                    }
                });
            } catch (Exception e) {
                // Any reflection failure is only logged, so the tap has no visible effect: a
                // missing class, a missing constructor, or a class that is not a
                // NotificationAction.
                Log.e(TAG, "error instantiating Action Handler", e);
            }
        } else {
            // Closes the notification shade and other system dialogs so the screen about to open
            // is visible.
            Notificare.shared().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            if (notification.getType().equals(NotificareNotification.TYPE_URL_SCHEME)) {
                // URL-scheme notifications keep their target in the first content item of type
                // re.notifica.content.URL. If there is none, the default activity opens instead.
                List<NotificareContent> content = notification.getContent("re.notifica.content.URL");

                if (content.size() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) content.get(0).getData()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // Resolution is tried first inside the host package, so a URL scheme the app
                    // itself declares stays in-app.
                    intent.setPackage(Notificare.shared().getApplicationContext().getPackageName());
                    if (intent.resolveActivity(Notificare.shared().getApplicationContext().getPackageManager()) != null) {
                        Notificare.shared().getApplicationContext().startActivity(intent);
                        // The influenced-open event is logged only when the host app handled the
                        // URL, not when another app did.
                        Notificare.shared().getEventLogger().logOpenNotificationInfluenced(notificationId);
                    } else {
                        // Clearing the package lets any installed app take the URL; if none
                        // resolves it, nothing is started.
                        intent.setPackage(null);
                        if (intent.resolveActivity(Notificare.shared().getApplicationContext().getPackageManager()) != null) {
                            Notificare.shared().getApplicationContext().startActivity(intent);
                        }
                    }

                    // The plain open event, open registration and inbox marking run whether or not
                    // any activity was found for the URL.
                    Notificare.shared().getEventLogger().logOpenNotification(notificationId);
                    onNotificationOpenRegistered(notification, false);

                    if (inboxItemId != null) {
                        Notificare.shared().getInboxManager().markItem(inboxItemId);
                    }
                } else {
                    launchDefaultActivity();
                }
            } else {
                // Other notification types become an activity intent that carries the original
                // extras plus the display-message setting, restricted to the host package.
                Intent intent = new Intent().setAction("re.notifica.intent.action.NotificationOpened")
                        .putExtras(extras)
                        .putExtra("re.notifica.intent.extra.DisplayMessage", Notificare.shared().getDisplayMessage())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .setPackage(Notificare.shared().getApplicationContext().getPackageName());

                // shouldHandleNotification chooses between the SDK presenting the notification
                // itself and passing the same intent to handleCustomOpenNotification.
                if (shouldHandleNotification(intent)) {
                    // Unknown or none-type notifications only open the default activity, yet they
                    // are still counted as opened and influenced, and their inbox item is marked.
                    if (!notification.hasKnownType() || notification.getType().equals(NotificareNotification.TYPE_NONE)) {
                        Log.w(TAG, "Notification opened that will not be handled by this SDK");

                        launchDefaultActivity();

                        Notificare.shared().getEventLogger().logOpenNotification(notificationId);
                        Notificare.shared().getEventLogger().logOpenNotificationInfluenced(notificationId);
                        onNotificationOpenRegistered(notification, false);

                        if (inboxItemId != null) {
                            Notificare.shared().getInboxManager().markItem(inboxItemId);
                        }
                    } else if (NotificarePassbookManager.isNotificarePassbook(notification)) {
                        try {
                            // The pass id is the last path segment of the first content item's
                            // data; for example, "a/b/xyz" gives "xyz". An empty content list or
                            // non-string data throws, and the catch below only logs it.
                            String passUrl = (String) notification.getContent().get(0).getData();
                            String[] split = passUrl.split("/");
                            String passId = split[split.length-1];

                            Notificare.shared().getPassbookManager().open(passId);
                            Notificare.shared().getEventLogger().logOpenNotificationInfluenced(notificationId);
                            Notificare.shared().getEventLogger().logOpenNotification(notificationId);
                            // This branch passes true to onNotificationOpenRegistered, where the
                            // other branches pass false.
                            onNotificationOpenRegistered(notification, true);

                            if (inboxItemId != null) {
                                Notificare.shared().getInboxManager().markItem(inboxItemId);
                            }
                        } catch (Exception error) {
                            Log.e(TAG, "Couldn't parse Passbook ID", error);
                        }
                    } else {
                        handleDefaultOpenNotification(intent);
                    }
                } else {
                    handleCustomOpenNotification(intent);
                }
            }
        }

        // Auto-cancel runs after every branch, including the ones whose errors were caught and
        // logged, and removes the notification by its id.
        if (Notificare.shared().getAutoCancel()) {
            Notificare.shared().cancelNotification(notificationId);
        }
    }

    @Override
    public void onRelevanceNotificationOpened(Passbook passbook) {
        Log.i(TAG, "Relevance notification opened.");
        // The relevance notifications built in onLocationUpdateReceived and onBeaconRegionEnter
        // use the RelevanceNotificationOpened action. Here the shade is closed before the pass is
        // shown in the viewer.
        Notificare.shared().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Notificare.shared().getPassbookManager().launchViewer(passbook);
    }

    @Override
    public void onRegistrationFinished(String registrationId) {
        Log.i(TAG, "Device registered to GCM");

        // The GCM token is sent on to Notificare. A failure is only logged and is not retried
        // here.
        Notificare.shared().registerDevice(registrationId, new NotificareCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "Successfully registered device to Notificare");
            }

            @Override
            public void onError(NotificareError error) {
                Log.e(TAG, "Error registering device", error);
            }
        });
    }

    @Override
    public void onUnregistrationFinished() {
        Log.i(TAG, "Device unregistered from GCM");

        // Removes the device from Notificare after GCM unregistration; errors are only logged.
        Notificare.shared().unregisterDevice(new NotificareCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.i(TAG, "Successfully unregistered device from Notificare");
            }

            @Override
            public void onError(NotificareError error) {
                Log.e(TAG, "Error unregistering device", error);
            }
        });
    }

    @Override
    public void onActionReceived(Uri data) {
        PackageManager pm = Notificare.shared().getApplicationContext().getPackageManager();
        String packageName = Notificare.shared().getApplicationContext().getPackageName();
        // The data URI is set on the app's launcher intent so the main activity receives it.
        // Without a launch intent, the action is dropped.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setData(data);
            Notificare.shared().getApplicationContext().startActivity(intent);
        }
    }

    @Override
    public void onLocationUpdateReceived(final Location location) {
        Log.i(TAG, "location update received, accuracy is " + location.getAccuracy());
        Log.d(TAG, "new location is " + location.getLatitude() + "," + location.getLongitude());
        // Region sessions are updated for every fix, before the device-id check below.
        Notificare.shared().updateRegionSessions(location);

        // The server-side location update needs a device id. Without one, only the region-session
        // and pass steps run.
        if (Notificare.shared().getDeviceId() != null) {
            String country = null;
            if (Notificare.shared().getGeocoder() != null) {
                try {
                    // Reverse geocoding asks for one result and keeps only its country code. If
                    // there is no geocoder, no match or an IOException, country stays null and the
                    // update is still sent.
                    List<Address> addresses = Notificare.shared().getGeocoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        country = addresses.get(0).getCountryCode();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "could not reverse geocode the location");
                }
            }

            Notificare.shared().updateLocation(location, country, new NotificareCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean shouldCheckGeoFence) {
                    // The boolean from updateLocation decides whether the nearest geofences are
                    // fetched and re-registered; false only logs.
                    if (shouldCheckGeoFence) {
                        Log.i(TAG, "Successfully updated location");
                        Notificare.shared().fetchNearestGeofences(location, new NotificareCallback<List<Geofence>>() {
                            @Override
                            public void onSuccess(List<Geofence> geoFences) {
                                Log.i(TAG, "Nearest geofences fetched");
                                Notificare.shared().refreshGeofences(geoFences);
                            }

                            @Override
                            public void onError(NotificareError error) {
                                Log.e(TAG, "Error fetching geofences", error);
                            }
                        });
                    } else {
                        Log.i(TAG, "No need to update location");
                    }
                }

                @Override
                public void onError(NotificareError error) {
                    Log.e(TAG, "Error updating location", error);
                }
            });
        }

        // Passes relevant to this location each get a local notification, independent of the
        // device-id branch above.
        if (Notificare.shared().getPassbookManager() != null) {
            List<Passbook> passbooks = Notificare.shared().getPassbookManager().findRelevantPasses(location);
            for (Passbook passbook : passbooks) {
                // The message is the pass description, or empty. When a relevance text is set, it
                // is used as a format string with the message as its single argument; for example,
                // "Near: %s" with "Gate 4" gives "Near: Gate 4".
                String message = "";
                if (passbook.getDescription() != null && !passbook.getDescription().isEmpty())
                    message = passbook.getDescription();
                if (Notificare.shared().getRelevanceText() != null) {
                    message = String.format(Notificare.shared().getRelevanceText(), message);
                }
                Bundle extras = new Bundle();
                // The pass serial number goes under the notification-id key, and the pass itself
                // rides along as a parcelable for onRelevanceNotificationOpened.
                extras.putString("re.notifica.intent.extra.NotificationId", passbook.getSerialNumber());
                extras.putString("re.notifica.intent.extra.Alert", message);
                extras.putParcelable("re.notifica.intent.extra.Passbook", passbook);
                int icon = Notificare.shared().getRelevanceIcon();
                generateNotification("re.notifica.intent.action.RelevanceNotificationOpened", icon, null, null, extras);
            }
        }
    }

    @Override
    public void onRegionEnter(final List<Geofence> regions) {
        Log.i(TAG, "onRegionEnter called with " + regions.size() + " fences");

        for(Geofence region: regions) {
            // Enter is acted on only for fences not already marked inside, so a repeated enter
            // starts no second session or trigger. Beacon monitoring is started for every listed
            // region regardless.
            if (!Notificare.shared().isInsideGeofence(region)) {
                Notificare.shared().setInsideGeofence(region);
                Notificare.shared().startRegionSession(region);
                Notificare.shared().trigger("re.notifica.trigger.region.Enter", region.getRequestId(), new NotificareCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean triggered) {
                        Log.i(TAG, "Triggered region enter");
                    }

                    @Override
                    public void onError(NotificareError error) {
                        Log.e(TAG, "Error triggering region enter", error);
                    }
                });
            }
            Notificare.shared().startMonitoringBeacons(region);
        }
    }

    @Override
    public void onRegionExit(final List<Geofence> regions) {
        Log.i(TAG, "onRegionExit called with " + regions.size() + " fences");

        for(Geofence region: regions) {
            // Exit mirrors enter: the session ends and the trigger fires only for fences currently
            // marked inside, while beacon monitoring stops for every listed region.
            if (Notificare.shared().isInsideGeofence(region)) {
                Notificare.shared().setOutsideGeofence(region);
                Notificare.shared().endRegionSession(region);
                Notificare.shared().trigger("re.notifica.trigger.region.Exit", region.getRequestId(), new NotificareCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean triggered) {
                        Log.i(TAG, "Triggered region exit");
                    }

                    @Override
                    public void onError(NotificareError error) {
                        Log.e(TAG, "Error triggering region exit", error);
                    }
                });
            }
            Notificare.shared().stopMonitoringBeacons(region);
        }
    }

    @Override
    public void onBeaconRegionEnter(NotificareBeacon beacon) {
        Log.i(TAG, "onBeaconRegionEnter called");

        // A beacon enter always fires the trigger with the beacon id; unlike geofences, no inside
        // or outside state is kept here.
        Notificare.shared().trigger("re.notifica.trigger.beacon.Enter", beacon.getBeaconId(), new NotificareCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean triggered) {
                Log.i(TAG, "Triggered beacon enter");
            }

            @Override
            public void onError(NotificareError error) {
                Log.e(TAG, "Error triggering beacon enter", error);
            }
        });

        if (Notificare.shared().getPassbookManager() != null) {
            // Builds the same relevance notifications as onLocationUpdateReceived, but matches
            // passes by beacon instead of by location.
            List<Passbook> passbooks = Notificare.shared().getPassbookManager().findRelevantPasses(beacon);
            for (Passbook passbook : passbooks) {
                String message = "";
                if (passbook.getDescription() != null && !passbook.getDescription().isEmpty())
                    message = passbook.getDescription();
                if (Notificare.shared().getRelevanceText() != null) {
                    message = String.format(Notificare.shared().getRelevanceText(), message);
                }
                Bundle extras = new Bundle();
                extras.putString("re.notifica.intent.extra.NotificationId", passbook.getSerialNumber());
                extras.putString("re.notifica.intent.extra.Alert", message);
                extras.putParcelable("re.notifica.intent.extra.Passbook", passbook);
                int icon = Notificare.shared().getRelevanceIcon();
                generateNotification("re.notifica.intent.action.RelevanceNotificationOpened", icon, null, null, extras);
            }
        }
    }

    @Override
    public void onBeaconRegionExit(NotificareBeacon beacon) {
        Log.i(TAG, "onBeaconRegionExit called");

        Notificare.shared().trigger("re.notifica.trigger.beacon.Exit", beacon.getBeaconId(), new NotificareCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean triggered) {
                Log.i(TAG, "Triggered beacon exit");
            }

            @Override
            public void onError(NotificareError error) {
                Log.e(TAG, "Error triggering beacon exit", error);
            }
        });
    }

    @Override
    public void onServicesError(int errorCode) {
        // Only logs, with a different message depending on whether the app is in the foreground.
        if (Notificare.shared().isForeground()) {
            // App is in foreground, you can show a dialog.
            Log.w(TAG, "Services error occurred while in foreground, maybe show dialog in activity?");
        } else {
            // App is in background, you will probably want to track events to analytics.
            Log.w(TAG, "Services error occurred while in background, maybe log or take other action in background");
        }
    }
}
