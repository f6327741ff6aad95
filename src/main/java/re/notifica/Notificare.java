/*
 * Keeps one shared SDK object that holds the host app's context, the settings loaded from its
 * assets, the passbook, inbox and event managers, and the in-memory region sessions. launch must
 * run first, because until it does the context, properties and managers are null. Every push API
 * call goes through request, which joins pushApiBaseUrl with a path and reports through a
 * NotificareCallback. The device, location, notification and region methods wrap request and map
 * its JSON answer. The device id, feature flags, inside and beacon region ids and OAuth tokens
 * persist in one private SharedPreferences file, while results reach the app as broadcasts.
 */
package re.notifica;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.api.client.auth.oauth2.Credential;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import re.notifica.api.Callback;
import re.notifica.api.Request;
import re.notifica.api.Response;
import re.notifica.model.NotificareNotification;
import re.notifica.push.gcm.BaseIntentReceiver;
import re.notifica.push.gcm.DefaultIntentReceiver;
import re.notifica.ui.PassbookActivity;
import re.notifica.util.Log;

/**
 * The SDK's entry point. The host app calls {@link #launch(Context)} once; every part of the SDK
 * then reaches the app's context, settings, managers and the push API through {@link #shared()}.
 */
public class Notificare {
    private static final String TAG = Notificare.class.getSimpleName();
    private static final String SDK_VERSION = "1.9.0";
    private static final String PREFERENCES = "re.notifica.preferences";
    /**
     * These are keys in the private preferences file: the stored device id, the two feature flags,
     * and the string sets of region ids the device is inside and whose beacons are monitored.
     */
    private static final String PREF_DEVICE_ID = "deviceId";
    private static final String PREF_NOTIFICATIONS = "notificationsEnabled";
    private static final String PREF_LOCATION_UPDATES = "locationUpdatesEnabled";
    private static final String PREF_INSIDE_REGIONS = "insideRegions";
    private static final String PREF_BEACON_REGIONS = "monitoredBeaconRegions";

    public static final String NOTIFICATION_CHANNEL = "re.notifica.channel.Default";
    public static final int NOTIFICATION_ID = 1;
    public static final String INTENT_ACTION_NOTIFICATION_RECEIVED = "re.notifica.intent.action.AppNotificationReceived";
    public static final String INTENT_ACTION_NOTIFICATION_OPENED = "re.notifica.intent.action.AppNotificationOpened";

    /**
     * This is created lazily by shared; launch fills it in, so shared alone returns an object with
     * no context.
     */
    private static Notificare instance;

    private Context context;
    private Properties properties = new Properties();
    private String applicationKey;
    private String applicationSecret;
    private NotificarePassbookManager passbookManager;
    private NotificareInboxManager inboxManager;
    private NotificareEventLogger eventLogger;
    private Geocoder geocoder;
    private Credential credential;
    /**
     * Counts the app's activities that are between onStart and onStop; isForeground reads it as
     * above zero.
     */
    private int startedActivities;
    /**
     * Holds the open region sessions keyed by geofence request id; they live only in memory and
     * each launch empties them.
     */
    private final Map<String, RegionSession> regionSessions = new HashMap<>();

    /**
     * Synchronized so that two threads calling it at the same time still get the same instance.
     */
    public static synchronized Notificare shared() {
        if (instance == null) {
            instance = new Notificare();
        }
        return instance;
    }

    /**
     * Starts the SDK for the host app: loads assets/notificare.properties, creates the managers,
     * the Geocoder and the notification channel, tracks the app's foreground state and broadcasts
     * Ready to the intent receiver.
     */
    public void launch(Context c) {
        // The application context is kept instead of the one passed in, so an activity given here
        // is not held for the life of the SDK.
        context = c.getApplicationContext();
        properties = new Properties();
        // A missing file leaves the properties empty: every getter then falls back to its default,
        // and pushApiBaseUrl is null, so each request fails with a URL error.
        try (InputStream in = context.getAssets().open("notificare.properties")) {
            properties.load(in);
        } catch (IOException e) {
            Log.w(TAG, "no notificare.properties in the app's assets", e);
        }
        // Launch resets the session map and the foreground count, so a second launch starts with
        // no open sessions and a count of zero.
        regionSessions.clear();
        startedActivities = 0;
        eventLogger = new NotificareEventLogger();
        inboxManager = new NotificareInboxManager();
        passbookManager = new NotificarePassbookManager(context);
        // This is null when the platform has no geocoder backend, so callers of getGeocoder must
        // check for null.
        geocoder = Geocoder.isPresent() ? new Geocoder(context) : null;
        // Notification channels exist from Android O on; the channel's user-visible name is the
        // app's label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getApplicationName(), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Foreground tracking needs the Application; if the context is not one, startedActivities
        // stays at zero and isForeground stays false.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityStarted(Activity activity) {
                    startedActivities++;
                }

                public void onActivityStopped(Activity activity) {
                    startedActivities--;
                }

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        // The broadcast is addressed by class, so it goes only to the intent receiver.
        context.sendBroadcast(new Intent(context, getIntentReceiver()).setAction("re.notifica.intent.action.Ready"));
    }

    //----------------------------
    //  App, settings and parts
    //----------------------------

    public Context getApplicationContext() {
        return context;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Returns null before launch or when the properties lack the key.
     */
    public String getPushApiBaseUrl() {
        return properties.getProperty("pushApiBaseUrl");
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    public String getApplicationSecret() {
        return applicationSecret;
    }

    public void setApplicationSecret(String applicationSecret) {
        this.applicationSecret = applicationSecret;
    }

    public String getApplicationName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getAppVersionName() {
        try {
            // Returns null when the package lookup fails; registerDevice then sends no appVersion,
            // because org.json drops null values.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getSDKVersionName() {
        return SDK_VERSION;
    }

    public boolean getAllowJavaScript() {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a misspelt value
        // turns the option off even where the default is true.
        return Boolean.parseBoolean(properties.getProperty("allowJavaScript", "true"));
    }

    public boolean getAutoCancel() {
        return Boolean.parseBoolean(properties.getProperty("autoCancel", "true"));
    }

    public boolean getDisplayMessage() {
        return Boolean.parseBoolean(properties.getProperty("displayMessage", "false"));
    }

    public String getRelevanceText() {
        return properties.getProperty("relevanceText", "%s");
    }

    public int getRelevanceIcon() {
        return R.drawable.notificare_relevance_icon;
    }

    public Class<PassbookActivity> getPassbookActivity() {
        return PassbookActivity.class;
    }

    public Class<? extends BaseIntentReceiver> getIntentReceiver() {
        return DefaultIntentReceiver.class;
    }

    public Geocoder getGeocoder() {
        return geocoder;
    }

    /**
     * Returns true while at least one activity is started; with two activities started and one
     * stopped the count is 1, and the app counts as foreground.
     */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    public NotificarePassbookManager getPassbookManager() {
        return passbookManager;
    }

    public NotificareInboxManager getInboxManager() {
        return inboxManager;
    }

    public NotificareEventLogger getEventLogger() {
        return eventLogger;
    }

    /**
     * The preferences are looked up on each call, so values written with apply are seen by the
     * next read in this process.
     */
    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    //-------------
    //  Push API
    //-------------

    /**
     * Calls the push API at path (relative to pushApiBaseUrl) with the app's authentication and
     * hands back the answer's JSON, an empty object for an empty body.
     */
    public void request(String method, String path, JSONObject body, final NotificareCallback<JSONObject> callback) {
        try {
            // The base URL and path are joined as text, so a base ending in /api plus /device
            // gives .../api/device. With no pushApiBaseUrl the text starts with "null", URL
            // rejects it, and the callback gets the MalformedURLException's message.
            new Request(new URL(getPushApiBaseUrl() + path), method, true, body, new Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCompleted(Response response) {
                    // An error set on the response goes to onError and stops here, so onSuccess
                    // never sees a failed response.
                    if (response.getError() != null) {
                        callback.onError(response.getError());
                        return;
                    }
                    try {
                        String text = response.getResponseString();
                        // An empty body becomes an empty object, so callers can read it without a
                        // null check; any other text must be a JSON object, or the callback gets a
                        // parse error.
                        callback.onSuccess(text.isEmpty() ? new JSONObject() : new JSONObject(text));
                    } catch (JSONException e) {
                        callback.onError(new NotificareError("JSON parse error"));
                    }
                }
            }).call();
        } catch (MalformedURLException e) {
            callback.onError(new NotificareError(e.getMessage()));
        }
    }

    /**
     * URLEncoder uses form encoding, so a space becomes + and a slash becomes %2F; for example, "a
     * b/c" turns into "a+b%2Fc", which keeps one id as one path segment.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    //-----------
    //  Device
    //-----------

    public String getDeviceId() {
        // Returns null until registerDevice succeeds, and null again after unregisterDevice
        // succeeds.
        return preferences().getString(PREF_DEVICE_ID, null);
    }

    /**
     * Registers the push token as this device at the push API and keeps it as the device id.
     */
    public void registerDevice(final String token, final NotificareCallback<String> callback) {
        JSONObject body = new JSONObject();
        try {
            // The push token itself is sent as the device id, and the previous id as oldDeviceID;
            // on a first registration that id is null, and org.json leaves the key out.
            body.put("deviceID", token);
            body.put("oldDeviceID", getDeviceId());
            body.put("platform", "Android");
            body.put("osVersion", Build.VERSION.RELEASE);
            body.put("sdkVersion", SDK_VERSION);
            body.put("appVersion", getAppVersionName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request("POST", "/device", body, new NotificareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The token is saved only after the API accepts it, so a failed call keeps the
                // previous id, and the next attempt still reports that id as oldDeviceID.
                preferences().edit().putString(PREF_DEVICE_ID, token).apply();
                callback.onSuccess(token);
            }

            @Override
            public void onError(NotificareError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Deletes this device at the push API and forgets its id.
     */
    public void unregisterDevice(final NotificareCallback<Boolean> callback) {
        // Without a stored id there is nothing to delete, so the error is reported without sending
        // a request.
        if (getDeviceId() == null) {
            callback.onError(new NotificareError("device is not registered"));
            return;
        }
        request("DELETE", "/device/" + encode(getDeviceId()), null, new NotificareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The id is removed only on success; after a failed call the device still counts
                // as registered.
                preferences().edit().remove(PREF_DEVICE_ID).apply();
                callback.onSuccess(true);
            }

            @Override
            public void onError(NotificareError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Keeps notifications enabled and asks GCM, off the main thread, for the push token of the
     * app's sender (gcmSenderId); the token goes to the intent receiver as RegistrationFinished.
     */
    public void enableNotifications() {
        // The flag is written before the token request, so it stays set even when getting the
        // token fails.
        preferences().edit().putBoolean(PREF_NOTIFICATIONS, true).apply();
        final String senderId = properties.getProperty("gcmSenderId");
        // getToken does network I/O, which Android does not allow on the main thread, so it runs
        // on the thread pool, and the broadcast is sent from onPostExecute back on the main
        // thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return InstanceID.getInstance(context).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                } catch (IOException e) {
                    Log.e(TAG, "could not get the push token", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                // A failed token request is only logged: no RegistrationFinished broadcast is
                // sent, and nothing retries it.
                if (token != null) {
                    context.sendBroadcast(new Intent(context, getIntentReceiver()).setAction("re.notifica.intent.action.RegistrationFinished")
                            .putExtra("re.notifica.intent.extra.RegistrationId", token));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void enableLocationUpdates() {
        preferences().edit().putBoolean(PREF_LOCATION_UPDATES, true).apply();
        // Location results arrive at the intent receiver as LocationUpdateReceived broadcasts
        // through the pending intent.
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(receiverIntent("re.notifica.intent.action.LocationUpdateReceived"));
    }

    public boolean isLocationUpdatesEnabled() {
        return preferences().getBoolean(PREF_LOCATION_UPDATES, false);
    }

    private PendingIntent receiverIntent(String action) {
        Intent intent = new Intent(context, getIntentReceiver()).setAction(action);
        // Request code 0 and FLAG_UPDATE_CURRENT give one reusable PendingIntent per action,
        // because the action takes part in intent matching. refreshGeofences relies on this to
        // remove the geofences registered with the same intent. The intent is mutable so location
        // services can add their results as extras.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Sends the device's location and country; the API answers whether geofences need a refresh.
     */
    public void updateLocation(Location location, String country, final NotificareCallback<Boolean> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("latitude", location.getLatitude());
            body.put("longitude", location.getLongitude());
            body.put("accuracy", location.getAccuracy());
            body.put("country", country);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The device is updated at /device/<id>, so this needs a registered device id.
        request("PUT", "/device/" + encode(getDeviceId()), body, new NotificareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A missing refreshGeofences field counts as false.
                callback.onSuccess(result.optBoolean("refreshGeofences", false));
            }

            @Override
            public void onError(NotificareError error) {
                callback.onError(error);
            }
        });
    }

    //------------------
    //  Notifications
    //------------------

    public void fetchNotification(String notificationId, final NotificareCallback<NotificareNotification> callback) {
        // A push without a notification id is rejected locally instead of being sent as a request.
        if (notificationId == null) {
            callback.onError(new NotificareError("the push has no notification id"));
            return;
        }
        request("GET", "/notification/" + encode(notificationId), null, new NotificareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The answer wraps the notification in a notification field; a missing or
                    // malformed field is reported as a parse error.
                    callback.onSuccess(new NotificareNotification(result.getJSONObject("notification")));
                } catch (JSONException e) {
                    callback.onError(new NotificareError("JSON parse error"));
                }
            }

            @Override
            public void onError(NotificareError error) {
                callback.onError(error);
            }
        });
    }

    public void cancelNotification(String notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses the same numeric id, so the notification id, used as the tag, is
        // what tells them apart.
        manager.cancel(notificationId, NOTIFICATION_ID);
    }

    /**
     * Tells the app, with a local broadcast carrying the notification, that it was received.
     */
    public void onNotificationReceived(NotificareNotification notification) {
        // A local broadcast stays inside the app's process, so only the host app's own receivers
        // get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(INTENT_ACTION_NOTIFICATION_RECEIVED)
                .putExtra("re.notifica.intent.extra.Notification", notification));
    }

    /**
     * Tells the app, with a local broadcast, that the notification was opened and whether the SDK
     * showed it.
     */
    public void onNotificationOpenRegistered(NotificareNotification notification, boolean handled) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(INTENT_ACTION_NOTIFICATION_OPENED)
                .putExtra("re.notifica.intent.extra.Notification", notification)
                .putExtra("re.notifica.intent.extra.Handled", handled));
    }

    //-------------------------
    //  Regions and triggers
    //-------------------------

    /**
     * Fetches the regions nearest to the location as geofences.
     */
    public void fetchNearestGeofences(Location location, final NotificareCallback<List<Geofence>> callback) {
        // Latitude and longitude go into the path as plain decimal text; for example, 52.37 and
        // 4.89 give /region/bylocation/52.37/4.89.
        request("GET", "/region/bylocation/" + location.getLatitude() + "/" + location.getLongitude(), null, new NotificareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    List<Geofence> geofences = new ArrayList<>();
                    JSONArray regions = result.getJSONArray("regions");
                    for (int i = 0; i < regions.length(); i++) {
                        JSONObject region = regions.getJSONObject(i);
                        // Coordinates follow GeoJSON order, longitude first, so index 1 is the
                        // latitude and index 0 the longitude passed to setCircularRegion.
                        JSONArray coordinates = region.getJSONObject("geometry").getJSONArray("coordinates");
                        // Each region becomes a circular geofence with a radius of distance metres
                        // around its point. It is identified by the region's _id, never expires,
                        // and reports both enter and exit.
                        geofences.add(new Geofence.Builder()
                                .setRequestId(region.getString("_id"))
                                .setCircularRegion(coordinates.getDouble(1), coordinates.getDouble(0), (float) region.getDouble("distance"))
                                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                                .build());
                    }
                    callback.onSuccess(geofences);
                } catch (JSONException e) {
                    callback.onError(new NotificareError("JSON parse error"));
                }
            }

            @Override
            public void onError(NotificareError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Replaces the geofences registered with location services by the given ones.
     */
    public void refreshGeofences(List<Geofence> geofences) {
        PendingIntent intent = receiverIntent("re.notifica.intent.action.GeofenceTransition");
        // Removal comes first so that geofences missing from the new list stop firing; an empty
        // list only clears them.
        LocationServices.getGeofencingClient(context).removeGeofences(intent);
        if (!geofences.isEmpty()) {
            LocationServices.getGeofencingClient(context).addGeofences(geofences, intent);
        }
    }

    public boolean isInsideGeofence(Geofence geofence) {
        // The ids are kept in a persisted string set, so a region counts as inside until
        // setOutsideGeofence removes its id, even across app restarts.
        return preferences().getStringSet(PREF_INSIDE_REGIONS, new HashSet<String>()).contains(geofence.getRequestId());
    }

    public void setInsideGeofence(Geofence geofence) {
        updateSet(PREF_INSIDE_REGIONS, geofence.getRequestId(), true);
    }

    public void setOutsideGeofence(Geofence geofence) {
        updateSet(PREF_INSIDE_REGIONS, geofence.getRequestId(), false);
    }

    public void startMonitoringBeacons(Geofence region) {
        updateSet(PREF_BEACON_REGIONS, region.getRequestId(), true);
    }

    public void stopMonitoringBeacons(Geofence region) {
        updateSet(PREF_BEACON_REGIONS, region.getRequestId(), false);
    }

    private void updateSet(String key, String value, boolean add) {
        // The set returned by getStringSet must not be modified, so a copy is changed and written
        // back. For example, {A} with B added saves {A, B}, and adding A again leaves the set
        // unchanged.
        Set<String> values = new HashSet<>(preferences().getStringSet(key, new HashSet<String>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        preferences().edit().putStringSet(key, values).apply();
    }

    public void startRegionSession(Geofence region) {
        // A new session for the same id replaces an open one, which restarts its clock and drops
        // the locations it had collected.
        regionSessions.put(region.getRequestId(), new RegionSession());
    }

    /**
     * Adds the location to every open region session.
     */
    public void updateRegionSessions(Location location) {
        for (RegionSession session : regionSessions.values()) {
            // A copy is stored, so later changes to the caller's Location object do not alter the
            // recorded points.
            session.locations.add(new Location(location));
        }
    }

    /**
     * Closes the region's session and logs it with its length and the locations seen.
     */
    public void endRegionSession(Geofence region) {
        // remove both reads and closes the session; ending a region with no open session logs
        // nothing.
        RegionSession session = regionSessions.remove(region.getRequestId());
        if (session != null) {
            // The end time is taken here, so a session spans from startRegionSession to this call.
            eventLogger.logRegionSession(region.getRequestId(), session.start, System.currentTimeMillis(), session.locations);
        }
    }

    public void trigger(String type, String id, final NotificareCallback<Boolean> callback) {
        JSONObject body = new JSONObject();
        try {
            // deviceID is null before registration, and org.json then leaves it out of the body.
            body.put("deviceID", getDeviceId());
            body.put("id", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        request("POST", "/trigger/" + encode(type), body, new NotificareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Any successful answer counts as a fired trigger; the response body is ignored.
                callback.onSuccess(true);
            }

            @Override
            public void onError(NotificareError error) {
                callback.onError(error);
            }
        });
    }

    //---------
    //  OAuth2
    //---------

    /**
     * Keeps the credential and saves its tokens.
     */
    public void storeCredential(Credential credential) {
        // The whole credential is kept in memory, but only its two token strings go to the
        // preferences.
        this.credential = credential;
        preferences().edit()
                .putString("accessToken", credential.getAccessToken())
                .putString("refreshToken", credential.getRefreshToken())
                .apply();
    }

    private static class RegionSession {
        /**
         * The start time is taken when the session object is created, which happens in
         * startRegionSession.
         */
        final long start = System.currentTimeMillis();
        final List<Location> locations = new ArrayList<>();
    }
}
