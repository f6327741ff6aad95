/*
 * Drives the default intent receiver with broadcast intents and mock locations, then checks device
 * registration, geofences, region and beacon triggers, pass relevance notifications and launched
 * activities. The helpers send actions to DefaultIntentReceiver, move the fused location, add a
 * wallet pass derived from api's TICKET-0042, and read logs, preferences and recorded triggers.
 * Most steps run asynchronously, so results are polled with await, and settle is called before
 * asserting that nothing more happened.
 */
package re.notifica.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import re.notifica.LaunchedTest;
import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.model.NotificareBeacon;
import re.notifica.passbook.Passbook;
import re.notifica.ui.PassbookActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceAndLocationTest extends LaunchedTest {

    private void send(String action, Intent extras) {
        // The intent is addressed explicitly to DefaultIntentReceiver, and the short action name
        // gets the SDK prefix; idle then runs the work queued by delivery.
        app.sendBroadcast(new Intent(extras).setClass(app, DefaultIntentReceiver.class).setAction("re.notifica.intent.action." + action));
        idle();
    }

    /** The device that launch registered, once location updates are on. */
    private String tracked() throws Exception {
        // Location tracking must be on before a location change is handled, and the device id
        // shows that launch registration has finished.
        Notificare.shared().enableLocationUpdates();
        return await(() -> Notificare.shared().getDeviceId());
    }

    private void beacon(String action) throws Exception {
        NotificareBeacon beacon = new NotificareBeacon(new JSONObject("{_id: 'b1', proximity: 'U-1', major: 1, minor: 2}"));
        send(action, new Intent().putExtra("re.notifica.intent.extra.Beacon", beacon));
    }

    private void locate(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Setting a mock location on the fused client delivers it as an update; idle lets the
        // receiver process it before the caller continues.
        LocationServices.getFusedLocationProviderClient(app).setMockLocation(location);
        idle();
    }

    private static String logged(String tag) {
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logged.append(item.msg).append('\n');
        }
        return logged.toString();
    }

    private SharedPreferences preferences() {
        return app.getSharedPreferences("re.notifica.preferences", Context.MODE_PRIVATE);
    }

    private void wallet(String data) throws Exception {
        // Starts from the TICKET-0042 pass on the api, swaps in the given data and always names it
        // "Gym pass", the name the relevance text repeats.
        JSONObject json = new JSONObject(api.passes.get("TICKET-0042").toString());
        json.put("data", new JSONObject(data).put("description", "Gym pass"));
        Passbook pass = new Passbook(new JSONObject().put("pass", json));
        pass.setPassbookType(Passbook.PassbookType.GENERIC);
        Notificare.shared().getPassbookManager().addPass(pass, new NotificareCallback<Boolean>() {
            public void onSuccess(Boolean result) {
            }

            public void onError(NotificareError error) {
                // A failed add throws AssertionError so the setup error is not silently ignored.
                throw new AssertionError(error);
            }
        });
    }

    private Notification relevance() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The relevance notification is tagged with the pass serial, so it is found by
        // "TICKET-0042" and the SDK notification id.
        return await(() -> shadowOf(manager).getNotification("TICKET-0042", Notificare.NOTIFICATION_ID));
    }

    private int triggers(String type) {
        int count = 0;
        // The list is copied before counting so that triggers added while the loop runs do not
        // disturb it.
        for (JSONObject trigger : new ArrayList<>(api.triggers)) {
            count += trigger.optString("type").equals(type) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void launchRegistersTheGcmTokenAndUnregistrationDeletesIt() throws Exception {
        String token = await(() -> Notificare.shared().getDeviceId());
        assertEquals("Android", api.devices.get(token).getString("platform"));
        send("Ready", new Intent());
        // On Ready the same token is registered again with itself as oldDeviceID, leaving exactly
        // one device.
        await(() -> token.equals(api.devices.get(token).optString("oldDeviceID")));
        assertEquals(Collections.singleton(token), api.devices.keySet());

        send("UnregistrationFinished", new Intent());
        await(() -> Notificare.shared().getDeviceId() == null);
        assertTrue(api.devices.isEmpty());
        // A second unregistration with no device is sent to show it does not fail. Removing the
        // sender id then makes the next Ready unable to get a token, which is logged.
        send("UnregistrationFinished", new Intent());
        Notificare.shared().getProperties().remove("gcmSenderId");
        send("Ready", new Intent());
        await(() -> logged("Notificare").contains("could not get the push token"));
        settle();
        // settle waits for pending work so the empty device list is checked after any late
        // registration attempt.
        assertTrue(api.devices.isEmpty());
    }

    @Test
    public void readyEnablesNotificationsAndResumesOnlyEnabledLocationUpdates() {
        assertTrue(preferences().getBoolean("notificationsEnabled", false));
        // Launch alone starts no location requests; after the stored flag is set, Ready resumes
        // exactly one.
        assertTrue(LocationServices.getFusedLocationProviderClient(app).getRequests().isEmpty());
        preferences().edit().putBoolean("locationUpdatesEnabled", true).apply();
        send("Ready", new Intent());
        assertEquals(1, LocationServices.getFusedLocationProviderClient(app).getRequests().size());
    }

    @Test
    public void locationUpdateReportsCountryRefreshesGeofencesAndRaisesRelevance() throws Exception {
        api.regions.add(new JSONObject("{_id: 'far', geometry: {coordinates: [-8.6, 41.1]}, distance: 300}"));
        // Region coordinates are [longitude, latitude], so "near" lies at the location passed to
        // locate below.
        api.regions.add(new JSONObject("{_id: 'near', geometry: {coordinates: [-9.14, 38.72]}, distance: 150}"));
        Address address = new Address(Locale.US);
        address.setCountryCode("PT");
        shadowOf(Notificare.shared().getGeocoder()).setFromLocation(Collections.singletonList(address));
        wallet("{locations: [{latitude: 38.7223, longitude: -9.1393}]}");
        String token = tracked();

        locate(38.7223, -9.1393);
        await(() -> LocationServices.getGeofencingClient(app).getGeofences().size() == 2);
        // Geofences are listed nearest first, and each radius is the region's distance (150 m for
        // "near").
        Geofence nearest = LocationServices.getGeofencingClient(app).getGeofences().get(0);
        assertEquals("near", nearest.getRequestId());
        assertEquals(150, nearest.getRadius(), 0);
        assertEquals("PT", api.devices.get(token).getString("country"));
        Notification notification = relevance();
        assertEquals("Gym pass is nearby", shadowOf(notification).getContentText());
        // Tapping the notification must open the pass viewer activity.
        notification.contentIntent.send();
        idle();
        Intent viewer = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(PassbookActivity.class.getName(), viewer.getComponent().getClassName());

        api.regions.clear();
        shadowOf(Notificare.shared().getGeocoder()).setFromLocation(Collections.<Address>emptyList());
        locate(38.7225, -9.1395);
        // After a small move with no regions and no geocoder result, the device position updates
        // and its country is cleared, while the two geofences stay registered.
        await(() -> api.devices.get(token).getDouble("latitude") == 38.7225);
        settle();
        assertTrue(api.devices.get(token).isNull("country"));
        assertEquals(2, LocationServices.getGeofencingClient(app).getGeofences().size());
    }

    @Test
    public void regionEnterAndExitFollowTheLocationWithStateSessionsAndTriggers() throws Exception {
        // Region r1 is at latitude 1, longitude 2 with a 5000 m radius.
        api.regions.add(new JSONObject("{_id: 'r1', geometry: {coordinates: [2, 1]}, distance: 5000}"));
        tracked();
        locate(1, 2);
        await(() -> triggers("re.notifica.trigger.region.Enter") == 1);
        assertTrue(preferences().getStringSet("insideRegions", null).contains("r1"));
        assertTrue(preferences().getStringSet("monitoredBeaconRegions", null).contains("r1"));
        locate(1.02, 2);
        // Moving 0.02° north, about 2.2 km and still inside the radius, logs onRegionEnter a
        // second time: three split parts mean two occurrences. The enter trigger is still sent
        // only once, as asserted below.
        await(() -> logged("DefaultIntentReceiver").split("onRegionEnter").length == 3);

        // 0.5° north is about 55 km, outside the radius. The exit produces a session event holding
        // the two positions recorded inside, plus one exit trigger, and clears r1 from both stored
        // sets.
        locate(1.5, 2);
        JSONObject session = await(() -> api.events("re.notifica.event.region.Session").isEmpty() ? null
                : api.events("re.notifica.event.region.Session").get(0).getJSONObject("data"));
        assertEquals("r1", session.getString("region"));
        assertEquals(2, session.getJSONArray("locations").length());
        await(() -> triggers("re.notifica.trigger.region.Exit") == 1);
        settle();
        assertEquals(1, triggers("re.notifica.trigger.region.Enter"));
        assertEquals(1, triggers("re.notifica.trigger.region.Exit"));
        assertFalse(preferences().getStringSet("insideRegions", null).contains("r1"));
        assertFalse(preferences().getStringSet("monitoredBeaconRegions", null).contains("r1"));
    }

    @Test
    public void beaconEnterTriggersAndRaisesRelevanceAndExitTriggers() throws Exception {
        // The pass beacon matches the broadcast beacon's UUID, major and minor, so entering its
        // region raises the relevance notification.
        wallet("{beacons: [{proximityUUID: 'U-1', major: 1, minor: 2}]}");
        beacon("BeaconRegionEnter");
        assertEquals("Gym pass is nearby", shadowOf(relevance()).getContentText());
        beacon("BeaconRegionExit");
        await(() -> triggers("re.notifica.trigger.beacon.Enter") == 1 && triggers("re.notifica.trigger.beacon.Exit") == 1);
        // The first trigger recorded carries the beacon id "b1".
        assertEquals("b1", api.triggers.get(0).getString("id"));
    }

    @Test
    public void actionLaunchesAppWithUriAndServicesErrorIsLoggedByForegroundState() {
        // A launcher activity with a MAIN/LAUNCHER filter must exist for the action to have an app
        // entry point to start.
        ComponentName launcher = new ComponentName(app, "re.notifica.test.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        send("ActionReceived", new Intent().setData(Uri.parse("myapp://action/1")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("myapp://action/1", started.getDataString());
        assertEquals(launcher, started.getComponent());

        send("ServicesError", new Intent().putExtra("re.notifica.intent.extra.ErrorCode", 2));
        // The first error is sent with no activity running and the second after one is set up. The
        // regex, with (?s) matching across lines, requires the background log before the
        // foreground log.
        Robolectric.buildActivity(PassbookActivity.class).setup();
        send("ServicesError", new Intent().putExtra("re.notifica.intent.extra.ErrorCode", 2));
        assertTrue(logged("DefaultIntentReceiver").matches("(?s).*in background.*in foreground.*"));
    }
}
