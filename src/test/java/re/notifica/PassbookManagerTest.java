/*
 * Tests NotificarePassbookManager against the push API server started by LaunchedTest. The tests
 * cover opening a pass by serial, which fetches the pass and its template and starts the viewer.
 * They cover storing passes with their locations and beacons in SQLite, and rejecting a bad pass
 * without leaving partial rows. They also check that a typeless pass takes its type from the
 * template on load, and that passes are found for a location or a beacon.
 */
package re.notifica;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import re.notifica.database.NotificareDbHelper;
import re.notifica.model.NotificareBeacon;
import re.notifica.passbook.Passbook;
import re.notifica.ui.PassbookActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PassbookManagerTest extends LaunchedTest {

    /** A pass as the push API sends it, with the given data. */
    static Passbook pass(String serial, String type, String data) throws Exception {
        // Builds a pass shaped like a push API answer. The data is parsed by org.json, which
        // accepts unquoted keys and single-quoted strings, so the tests write it in that short
        // form.
        Passbook pass = new Passbook(new JSONObject().put("pass", new JSONObject().put("_id", "id-" + serial).put("application", "app")
                .put("passbook", "5a3c2f1e-0b7d-4c8e-9f10-2a3b4c5d6e7f").put("serial", serial).put("data", new JSONObject(data))));
        // A null type leaves the pass type unset, which is the case the template lookup on load
        // has to fill in.
        pass.setPassbookType(type == null ? null : NotificarePassbookManager.toPassbookType(type));
        return pass;
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * The UUID goes in the "proximity" key.
     */
    private static NotificareBeacon beacon(String uuid, int major, int minor) throws Exception {
        return new NotificareBeacon(new JSONObject().put("_id", "b1").put("proximity", uuid).put("major", major).put("minor", minor));
    }

    /**
     * The outcome is read as soon as addPass returns, so this sees only a callback made before
     * that. A later callback leaves null. The result is "stored" or the error message.
     */
    private String add(Passbook pass) {
        final AtomicReference<String> outcome = new AtomicReference<>();
        Notificare.shared().getPassbookManager().addPass(pass, new NotificareCallback<Boolean>() {
            public void onSuccess(Boolean result) {
                outcome.set("stored");
            }

            public void onError(NotificareError error) {
                outcome.set(error.getMessage());
            }
        });
        return outcome.get();
    }

    /**
     * Opens its own NotificareDbHelper to count the rows the manager wrote.
     */
    private int count(String table) {
        SQLiteDatabase db = new NotificareDbHelper(app).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void openFetchesPassAndTemplateAndStartsViewer() throws Exception {
        Notificare.shared().getPassbookManager().open("TICKET-0042");
        // await keeps idling the main looper until an activity has been started, because null
        // means none has started yet.
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(PassbookActivity.class.getName(), intent.getComponent().getClassName());
        Passbook pass = intent.getParcelableExtra("re.notifica.intent.extra.Passbook");
        assertEquals("TICKET-0042", pass.getSerialNumber());
        // The serial alone does not give the type; EVENT_TICKET comes from the template fetched
        // together with the pass.
        assertEquals(Passbook.PassbookType.EVENT_TICKET, pass.getPassbookType());
    }

    @Test
    public void openUnknownSerialOrTemplateStartsViewerWithoutPass() throws Exception {
        // An unknown serial still starts the viewer, just without a pass extra.
        Notificare.shared().getPassbookManager().open("NO-SUCH/SERIAL");
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        assertNull(intent.getParcelableExtra("re.notifica.intent.extra.Passbook"));

        // With every template removed, a serial that exists also ends in a viewer with no pass.
        api.templates.clear();
        Notificare.shared().getPassbookManager().open("TICKET-0042");
        intent = await(() -> shadowOf(app).getNextStartedActivity());
        assertNull(intent.getParcelableExtra("re.notifica.intent.extra.Passbook"));
    }

    @Test
    public void addPassStoresPassLocationsAndBeaconsAndReloads() throws Exception {
        // Two locations and one beacon must show up as two pass_locations rows and one
        // pass_beacons row.
        Passbook pass = pass("S1", "coupon", "{relevantDate: '2027-01-02T10:00:00Z', maxDistance: 100,"
                + " locations: [{latitude: 1, longitude: 2}, {latitude: 3, longitude: 4}],"
                + " beacons: [{proximityUUID: 'U', major: 1, minor: 2}]}");
        assertEquals("stored", add(pass));
        assertTrue(Notificare.shared().getPassbookManager().isInWallet(pass));
        assertEquals(1, count("passes"));
        assertEquals(2, count("pass_locations"));
        assertEquals(1, count("pass_beacons"));
        // Location rows hold trigonometric values of the coordinates in radians. For (3, 4) these
        // are cos(3°) ≈ 0.998630 and sin(4°) ≈ 0.069756, compared to within 1e-12.
        Cursor cursor = new NotificareDbHelper(app).getReadableDatabase().rawQuery("SELECT cos_latitude, sin_longitude FROM pass_locations WHERE latitude = 3", null);
        cursor.moveToFirst();
        assertEquals(Math.cos(Math.toRadians(3)), cursor.getDouble(0), 1e-12);
        assertEquals(Math.sin(Math.toRadians(4)), cursor.getDouble(1), 1e-12);
        cursor.close();

        // A new manager reads the passes back from the database, so the type and maxDistance must
        // survive the round trip.
        NotificarePassbookManager reloaded = new NotificarePassbookManager(app);
        assertEquals(Passbook.PassbookType.COUPON, reloaded.getPass("S1").getPassbookType());
        assertEquals(100.0, reloaded.getPass("S1").getMaxDistance(), 0);
    }

    @Test
    public void passWithUnparsableRelevantDateIsNotStored() throws Exception {
        // An unparsable relevantDate fails the whole add. The callback gets the error message, and
        // no pass row and no location row are left.
        assertEquals("Error saving passbook.", add(pass("S2", "coupon", "{relevantDate: 'next tuesday', locations: [{latitude: 1, longitude: 2}]}")));
        // A new pass object with the same serial checks the wallet without reusing the rejected
        // instance.
        assertFalse(Notificare.shared().getPassbookManager().isInWallet(pass("S2", "coupon", "{}")));
        assertEquals(0, count("passes"));
        assertEquals(0, count("pass_locations"));
    }

    @Test
    public void loadTakesTypeOfTypelessRowFromApiAndUpdatesRow() throws Exception {
        assertEquals("stored", add(pass("S3", null, "{}")));

        final NotificarePassbookManager manager = new NotificarePassbookManager(app);
        // getPass returns null until the template answer arrives, and await keeps the looper
        // running until then.
        Passbook loaded = await(() -> manager.getPass("S3"));
        assertEquals(Passbook.PassbookType.EVENT_TICKET, loaded.getPassbookType());
        Cursor cursor = new NotificareDbHelper(app).getReadableDatabase().rawQuery("SELECT pass_type FROM passes", null);
        cursor.moveToFirst();
        // The pass_type column is rewritten to "ticket", the stored name for EVENT_TICKET.
        assertEquals("ticket", cursor.getString(0));
        cursor.close();

        // Changes the first template's passStyle to "poster". The test expects a pass loaded
        // against that template to stay without a type.
        api.templates.values().iterator().next().put("passStyle", "poster");
        add(pass("S4", null, "{}"));
        final NotificarePassbookManager unknownStyle = new NotificarePassbookManager(app);
        assertNull(await(() -> unknownStyle.getPass("S4")).getPassbookType());
    }

    @Test
    public void relevantPassesByDistance() throws Exception {
        // Seen from (0, 0): "near" must count while "far" must not, so a coupon's default reach
        // lies between the two distances. "wide" reaches the same spot as "far" only because of
        // its maxDistance of 700. "boarding" must count at about 1.7 km, while "ticket" at about
        // 2.1 km must not, and "nowhere" has no location.
        add(pass("near", "coupon", "{locations: [{latitude: 0, longitude: 0.004}]}"));         // ~445 m
        add(pass("far", "coupon", "{locations: [{latitude: 0, longitude: 0.006}]}"));          // ~667 m
        add(pass("wide", "coupon", "{maxDistance: 700, locations: [{latitude: 0, longitude: 0.006}]}"));
        add(pass("boarding", "boarding", "{locations: [{latitude: 0, longitude: 0.015}]}"));   // ~1.7 km
        add(pass("ticket", "ticket", "{locations: [{latitude: 0, longitude: 0.019}]}"));       // ~2.1 km
        add(pass("nowhere", "coupon", "{}"));

        List<Passbook> relevant = Notificare.shared().getPassbookManager().findRelevantPasses(at(0, 0));
        List<String> serials = new java.util.ArrayList<>();
        for (Passbook p : relevant) {
            serials.add(p.getSerialNumber());
        }
        // The order of the result is not fixed by the test, so the serials are sorted before
        // comparing.
        java.util.Collections.sort(serials);
        assertEquals(java.util.Arrays.asList("boarding", "near", "wide"), serials);
    }

    @Test
    public void relevantPassesByBeaconCompare16BitValues() throws Exception {
        // 65535 is the largest unsigned 16-bit value, and it must match exactly. A different minor
        // or a different UUID must match nothing.
        add(pass("B", "coupon", "{beacons: [{proximityUUID: 'U-1', major: 65535, minor: 7}]}"));
        NotificarePassbookManager manager = Notificare.shared().getPassbookManager();
        assertEquals("B", manager.findRelevantPasses(beacon("U-1", 65535, 7)).get(0).getSerialNumber());
        assertTrue(manager.findRelevantPasses(beacon("U-1", 65535, 8)).isEmpty());
        assertTrue(manager.findRelevantPasses(beacon("U-2", 65535, 7)).isEmpty());
    }
}
