/*
 * Keeps an in-memory set of passes mirrored from a local SQLite "passes" table (with linked
 * "pass_locations" and "pass_beacons" rows) and fetches single passes from the push API by serial
 * number. The constructor calls load, which rebuilds the set from the database; a row without a
 * stored type is only added once its template request reports a passStyle, and that type is then
 * written back through updateType. open chains fetchPassbook, then fetchPassbookTemplate, then
 * launchViewer, so a pass reaches the viewer with its type already set. addPass saves a pass and
 * its locations and beacons in one transaction before adding it to the set. The relevance queries
 * scan that set against a device location or a nearby beacon, and static helpers map pass types to
 * and from their stored strings and recognise pass notification URLs.
 */
package re.notifica;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import re.notifica.api.Callback;
import re.notifica.api.Request;
import re.notifica.api.Response;
import re.notifica.database.NotificareDbHelper;
import re.notifica.model.NotificareBeacon;
import re.notifica.model.NotificareContent;
import re.notifica.model.NotificareNotification;
import re.notifica.passbook.Passbook;
import re.notifica.passbook.PassbookBeacon;
import re.notifica.passbook.PassbookLocation;
import re.notifica.passbook.PassbookUtils;
import re.notifica.util.Log;

public class NotificarePassbookManager {
    private static final String TAG = "NotificarePassManager";

    /**
     * Cache of stored passes, cleared and refilled by load and extended by addPass and by the
     * template callbacks in load; getPasses hands out this same instance, so callers see every
     * later change.
     */
    private Set<Passbook> passes;
    private NotificareDbHelper dbHelper;


    public NotificarePassbookManager(Context c) {
        this.dbHelper = new NotificareDbHelper(c);
        this.passes = new HashSet<>();
        // Loading here means getPass, isInWallet and the relevance queries work right after
        // construction, except for rows still waiting on a template request.
        this.load();
    }

    // Open serial number and display the pass
    public void open(String serial) {
        // On any failure the viewer is still launched, with a null pass, so the viewer activity
        // has to cope with a missing extra.
        fetchPassbook(serial, new NotificareCallback<Passbook>(){
            @Override
            public void onSuccess(Passbook result) {
                launchViewer(result);
            }

            @Override
            public void onError(NotificareError error) {
                Log.e(TAG, "Error opening passbook", error);
                launchViewer(null);
            }
        });
    }

    // Fetch passbook by serial from API
    private void fetchPassbook(String serial, final NotificareCallback<Passbook> callback) {
        try {
            // The serial is URL-encoded so characters such as '/' or spaces cannot change the
            // path; a bad base URL is reported through the callback rather than thrown.
            URL url = new URL(Notificare.shared().getPushApiBaseUrl() + "/pass/forserial/" + URLEncoder.encode(serial, "UTF-8"));

            // Passbook by serial url
            Request request = new Request(url, "GET", true, null, new Callback() {
                @Override
                public void onStart() {
                    Log.d(TAG, "Request started: fetchPassbook");
                }

                @Override
                public void onCompleted(Response response) {
                    Log.d(TAG, "Request completed: fetchPassbook: " + response.getResponseCode());

                    // The early return skips parsing, so the callback gets exactly one of onError
                    // or onSuccess per request.
                    if (response.getError() != null) {
                        Log.d(TAG, response.getError().getMessage());
                        callback.onError(response.getError());
                        return;
                    } else {
                        Log.v(TAG, response.getResponseString());
                        try {
                            final JSONObject jsonPass = new JSONObject(response.getResponseString());
                            Log.d(TAG, "passbook fetched from API");

                            // The pass payload carries no style, so a second request for the
                            // template named by getPassbook() supplies it before success is
                            // reported.
                            final Passbook passbook = new Passbook(jsonPass);

                            // fetch passbook template from API
                            // it doesn't have the passbook type as it is a response without all the info
                            fetchPassbookTemplate(passbook.getPassbook(), new NotificareCallback<JSONObject>(){
                                @Override
                                public void onSuccess(JSONObject result) {
                                    try {
                                        // Set pass type on the Passbook.
                                        String passStyle = result.getJSONObject("passbook").getString("passStyle");
                                        passbook.setPassbookType(toPassbookType(passStyle));

                                        // pass fetched successfully
                                        callback.onSuccess(passbook);
                                    } catch (JSONException e) {
                                        callback.onError(new NotificareError("JSON parse error"));
                                    }
                                }

                                @Override
                                public void onError(NotificareError error) {
                                    callback.onError(error);
                                }
                            });
                        } catch (JSONException e) {
                            // A body that is not a JSON object ends here, and the template request
                            // is never made.
                            callback.onError(new NotificareError("JSON parse error"));
                        }
                    }
                }
            });

            request.call();

        } catch (MalformedURLException | UnsupportedEncodingException e) {
            // Also receives failures from URL construction, so callers need only handle onError.
            callback.onError(new NotificareError(e.getMessage()));
        }
    }

    // Fetch the passbook template so its passStyle is available
    private void fetchPassbookTemplate(String id, final NotificareCallback<JSONObject> callback) {
        try {
            // The template id is encoded the same way as the serial in fetchPassbook.
            URL url = new URL(Notificare.shared().getPushApiBaseUrl() + "/passbook/" + URLEncoder.encode(id, "UTF-8"));

            // Passbook template url
            Request request = new Request(url, "GET", true, null, new Callback() {
                @Override
                public void onStart() {
                    Log.d(TAG, "Request started: fetchPassbookTemplate");
                }

                @Override
                public void onCompleted(Response response) {
                    Log.d(TAG, "Request completed: fetchPassbookTemplate: " + response.getResponseCode());

                    if (response.getError() != null) {
                        Log.d(TAG, response.getError().getMessage());
                        callback.onError(response.getError());
                        return;
                    } else {
                        Log.v(TAG, response.getResponseString());

                        try {
                            final JSONObject jsonPassbookTemplate = new JSONObject(response.getResponseString());
                            Log.d(TAG, "passbook template fetched from API");
                            // Hands over the whole template object; each caller reads
                            // passbook.passStyle itself and reports its own parse error.
                            callback.onSuccess(jsonPassbookTemplate);
                        } catch (JSONException e) {
                            callback.onError(new NotificareError("JSON parse error"));
                        }
                    }
                }
            });

            request.call();

        } catch (MalformedURLException | UnsupportedEncodingException e) {
            callback.onError(new NotificareError(e.getMessage()));
        }

    }

    /**
     * Builds an explicit intent for the activity configured on Notificare; FLAG_ACTIVITY_NEW_TASK
     * is needed because it starts from the application context rather than from an Activity. The
     * pass goes in as an extra and may be null, as open passes on failure.
     */
    public void launchViewer(Passbook passbook) {
        Intent intent = new Intent()
                .setAction("re.notifica.intent.action.PassbookOpened")
                .setClass(Notificare.shared().getApplicationContext(), Notificare.shared().getPassbookActivity())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("re.notifica.intent.extra.Passbook", passbook);

        Notificare.shared().getApplicationContext().startActivity(intent);
    }

    public void load() {

        Log.d(TAG, "reloading passes from DB");
        // Clearing first means passes deleted from the table do not survive a reload.
        passes.clear();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Reads every column of every row with no ordering, so the set's contents do not depend on
        // row order.
        Cursor cursor = db.query(
                "passes",
                null,
                null,
                null,
                null,
                null,
                null
        );

        try {
            while (cursor.moveToNext()) {
                // Only pass_json and pass_type are used here; the other columns written by insert
                // are not read back.
                String passJSON = cursor.getString(cursor.getColumnIndex("pass_json"));
                String passType = cursor.getString(cursor.getColumnIndex("pass_type"));

                // A row whose JSON fails to parse throws out of the loop into the catch below, so
                // the rows after it are not loaded in that call.
                final Passbook pass = new Passbook(new JSONObject(passJSON));

                // passes without a stored pass type get it from the API and the DB is updated
                if (passType == null || passType.isEmpty()) {
                    Log.v(TAG, String.format("Pass %s has no pass type. Loading from API.", pass.getSerialNumber()));

                    // fetch passbook template from API so it returns the passStyle
                    fetchPassbookTemplate(pass.getPassbook(), new NotificareCallback<JSONObject>(){
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                // Set pass type on the Passbook and update DB
                                String passStyle = result.getJSONObject("passbook").getString("passStyle");
                                pass.setPassbookType(toPassbookType(passStyle));
                                // Persists the type so the next load takes the stored branch;
                                // updateType opens and closes its own writable connection.
                                updateType(pass);

                                // pass loaded successfully
                                Log.v(TAG, String.format("Loaded pass from DB with serial number %s", pass.getSerialNumber()));
                                passes.add(pass);
                            } catch (JSONException e) {
                                Log.e(TAG, "JSON parse error", e);
                            }
                        }

                        @Override
                        public void onError(NotificareError error) {
                            Log.e(TAG, "Error fetching pass template", error);
                        }
                    });
                } else {
                    // A stored value such as "coupon" maps straight to COUPON with no network
                    // request.
                    pass.setPassbookType(toPassbookType(passType));
                    Log.v(TAG, String.format("Loaded pass from DB with serial number %s", pass.getSerialNumber()));
                    passes.add(pass);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, String.format("Error loading passes from DB: %s", e.getMessage()), e);
        } finally {
            // The cursor is closed before the database it reads from.
            cursor.close();
            db.close();
        }
    }

    // Insert Passbook into DB
    // Return saved pass ID on success, -1 on erros.
    protected long insert(Passbook passbook) {

        // Everything below runs in one transaction, so if a location or beacon insert fails the
        // pass row inserted earlier is rolled back too.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            // parse relevance date String into Date
            Long relevanceDateTimestamp = null;
            // A null or empty relevant date is stored as a null timestamp; otherwise it is kept as
            // milliseconds since the epoch from Date.getTime().
            if (passbook.getRelevantDate() != null && (!passbook.getRelevantDate().isEmpty())) {
                Date relevanceDate = PassbookUtils.parseDate(passbook.getRelevantDate());
                relevanceDateTimestamp = relevanceDate.getTime();
            }

            //Save pass into the DB
            ContentValues values = new ContentValues();
            values.put("pass_json", passbook.getOriginalPayload().toString());
            values.put("serial_number", passbook.getSerialNumber());
            values.put("voided", passbook.isVoided());
            values.put("relevance_date_timestamp", relevanceDateTimestamp);
            values.put("max_distance", passbook.getMaxDistance());
            values.put("grouping_identifier", passbook.getGroupingIdentifer());
            // Stores the short form ("boarding", "ticket", ...) that load hands back to
            // toPassbookType; a pass with no type stores null, which makes load fetch the template
            // later.
            values.put("pass_type", toPassbookTypeString(passbook));

            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            long passId = db.insert("passes", null, values);

            if (passId == -1) {
                Log.v(TAG, "Error saving pass.");
                // returning without marking the transaction successful rolls it back
                return -1;
            }

            //Insert associated locations into DB
            if (passbook.getLocations() != null) {
                // Each location row is tied to the new pass through passId.
                for (PassbookLocation location : passbook.getLocations()) {
                    long passLocationId = insertLocation(db, passId, location);
                    if (passLocationId == -1) {
                        Log.v(TAG, "Error saving location for pass.");
                        return -1;
                    }
                }
            }

            //Insert associated beacons into DB
            if (passbook.getBeacons() != null) {
                for (PassbookBeacon beacon: passbook.getBeacons()) {
                    long passBeaconId = insertBeacon(db, passId, beacon);

                    if (passBeaconId == -1) {
                        Log.v(TAG, "Error saving beacon for pass.");
                        return -1;
                    }
                }
            }

            // Indicate success.
            // If you don't mark it as successful, the transaction is rolled back.
            db.setTransactionSuccessful();
            // Reached only when the pass and all its locations and beacons were inserted, which
            // makes passId the value addPass treats as success.
            Log.v(TAG, "Passed successfully saved.");

            return passId;

        } catch (ParseException e) {
            Log.e(TAG, "Error parsing relevance date String to Date.", e);
            // An unparseable relevant date fails the whole save, and nothing is committed.
            return -1;

        } finally {
            //End the transaction.
            //Transaction is committed if setTransactionSuccessful was called. Otherwise rolled back.
            db.endTransaction();
            // Closing only after endTransaction lets the commit or rollback finish first.
            db.close();
        }
    }

    /**
     * Takes the caller's open database so the row joins insert's transaction; it neither commits
     * nor closes anything, and it returns the row id or -1.
     */
    protected long insertLocation(SQLiteDatabase db, long passId, PassbookLocation location) {
        ContentValues values = new ContentValues();
        values.put("pass_id", passId);
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        // Math.cos and Math.sin take radians, so the stored degrees are converted first.
        values.put("cos_latitude", Math.cos(Math.toRadians(location.getLatitude())));
        values.put("cos_longitude", Math.cos(Math.toRadians(location.getLongitude())));
        values.put("sin_latitude", Math.sin(Math.toRadians(location.getLatitude())));
        values.put("sin_longitude", Math.sin(Math.toRadians(location.getLongitude())));

        return db.insert("pass_locations", null, values);
    }

    /**
     * Like insertLocation, this writes inside the caller's transaction and returns the row id or
     * -1 for insert to check.
     */
    protected long insertBeacon(SQLiteDatabase db, long passId, PassbookBeacon beacon) {
        ContentValues values = new ContentValues();
        values.put("pass_id", passId);
        values.put("proximity_uuid", beacon.getProximityUUID());
        values.put("major", beacon.getMajor());
        values.put("minor", beacon.getMinor());

        return db.insert("pass_beacons", null, values);
    }

    // update passbook type in the DB
    protected int updateType(Passbook passbook) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("pass_type", toPassbookTypeString(passbook));

            //Update pass into DB
            String where = String.format("%s = ?", "serial_number");
            // Binding the serial as a ? argument keeps its characters from being read as SQL.
            String[] whereArgs = {passbook.getSerialNumber()};

            int rowsAffected = db.update(
                    "passes",
                    values,
                    where,
                    whereArgs);

            // Indicate success.
            // If you don't mark it as successful, the transaction is rolled back.
            db.setTransactionSuccessful();
            Log.v(TAG, "Passed type successfully updated. Rows: " + rowsAffected);
            return rowsAffected;

        } finally {
            //End the transaction.
            //Transaction is committed if setTransactionSuccessful was called. Otherwise rolled back.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<Passbook> getPasses() {
        return passes;
    }

    /**
     * Linear scan that returns the first pass whose serial equals the argument, or null; a null
     * argument also yields null, since equals(null) is false.
     */
    public Passbook getPass(String serialNumber) {

        Passbook pass = null;

        for ( Passbook p : passes) {
            if (p.getSerialNumber().equals(serialNumber)) {
                pass = p;
                break;
            }
        }

        return pass;
    }

    /* Add pass to the DB */
    public void addPass(Passbook passbook, final NotificareCallback<Boolean> callback) {
        // The database write comes first, so the in-memory set only gains passes that were saved;
        // the callback is called before this method returns.
        long result = insert(passbook);

        if (result != -1) {
            passes.add(passbook);
            callback.onSuccess(true);
        } else {
            NotificareError error = new NotificareError("Error saving passbook.");
            callback.onError(error);
        }
    }

    /**
     * Membership is decided by serial number against the in-memory set only, and a null pass
     * counts as not in the wallet.
     */
    public boolean isInWallet(Passbook passbook) {
        return (passbook != null && (getPass(passbook.getSerialNumber()) != null));
    }

    // Find relevant passes, based on current user location
    public List<Passbook> findRelevantPasses(Location currentLocation) {
        // A pass is relevant when any of its locations lies within its allowed distance of
        // currentLocation; passes without locations are skipped.
        List<Passbook> relevantPasses = new ArrayList<Passbook>();

        for (Passbook passbook : getPasses()) {
            // if it has locations
            if (passbook.getLocations() == null || passbook.getLocations().isEmpty()) {
                continue;
            }

            // if current location distance is between the maxDistance, Pass is relevant
            boolean isRelevantPass = false;
            // Distances are in metres, since Location.distanceTo returns metres. An explicit
            // maxDistance always wins; otherwise boarding passes and event tickets allow 2000 and
            // every other type 500. For example, a ticket with no maxDistance 1500 m away is
            // relevant, while a coupon at the same spot is not.
            double maxDistance = 500.0;

            if (passbook.getMaxDistance() != null) {
                maxDistance = passbook.getMaxDistance();
            } else if (passbook.getPassbookType() == Passbook.PassbookType.BOARDING_PASS || passbook.getPassbookType() == Passbook.PassbookType.EVENT_TICKET) {
                maxDistance = 2000.0;
            }

            // Iterate Pass locations and check if any of them matches current user position
            for (PassbookLocation location : passbook.getLocations()) {
                Location passLocation = new Location("");
                passLocation.setLatitude(location.getLatitude());
                passLocation.setLongitude(location.getLongitude());

                // The first location within range settles it, so the remaining locations are not
                // checked.
                float distance = currentLocation.distanceTo(passLocation);

                if (distance <= maxDistance) {
                    isRelevantPass = true;
                    break;
                }
            }

            if (isRelevantPass) {
                relevantPasses.add(passbook);
            }
        }

        return relevantPasses;
    }

    // Find relevant passes, based on nearby Beacon
    public List<Passbook> findRelevantPasses(NotificareBeacon nearbyBeacon) {
        // A pass is relevant when any of its beacons matches the nearby beacon on proximity UUID,
        // major and minor together; passes without beacons are skipped.
        List<Passbook> relevantPasses = new ArrayList<Passbook>();

        for (Passbook passbook : getPasses()) {
            // if it has beacons
            if (passbook.getBeacons() == null || passbook.getBeacons().isEmpty()) {
                continue;
            }

            boolean isRelevantPass = false;

            // iterate Pass beacons and check if any of them matches current nearby beacon
            for (PassbookBeacon beacon : passbook.getBeacons()) {
                // The pass's major and minor are narrowed to short before comparing, so values
                // above 32767 wrap; for example 40000 becomes -25536.
                if (nearbyBeacon.getProximity().equals(beacon.getProximityUUID()) && nearbyBeacon.getMajor() == beacon.getMajor().shortValue() && nearbyBeacon.getMinor() == beacon.getMinor().shortValue()) {
                    isRelevantPass = true;
                    break;
                }
            }

            if (isRelevantPass) {
                relevantPasses.add(passbook);
            }
        }

        return relevantPasses;
    }

    // regex matching Notificare pass URLs, used to check the URL in the notification content
    public static String getNotificarePassbookUrlRegex() {
        return String.format("^%s/pass/pkpass/[A-Fa-f0-9]{8}-[A-Fa-f0-9]{4}-[A-Fa-f0-9]{4}-[A-Fa-f0-9]{4}-[A-Fa-f0-9]{12}$", Pattern.quote(Notificare.shared().getPushApiBaseUrl()));
    }

    /**
     * True only for a passbook-type notification whose first content item holds a URL matching
     * getNotificarePassbookUrlRegex; later content items are not examined.
     */
    public static boolean isNotificarePassbook(NotificareNotification notification) {
        if (notification == null) {
            return false;
        }

        if (!notification.getType().equals(NotificareNotification.TYPE_PASSBOOK)) {
            return false;
        }

        if (notification.getContent().size() > 0 ) {
            NotificareContent content = notification.getContent().get(0);

            if (content != null) {
                // The content data is cast to String, so a URL held in any other form is not
                // recognised here.
                String passUrl = (String) content.getData();

                //regex
                return (passUrl != null && passUrl.matches(getNotificarePassbookUrlRegex()));

            } else {
                Log.w(TAG, "Notification content is null");
                return false;
            }
        } else {
            Log.w(TAG, "Notification content is empty");
            return false;
        }
    }

    /**
     * Returns null for a null type as well as for any type not listed.
     */
    public static String toPassbookTypeString(Passbook passbook) {
        if (passbook.getPassbookType() == null) {
            return null;
        }
        switch (passbook.getPassbookType()) {
            case BOARDING_PASS:
                return "boarding";
            case COUPON:
                return "coupon";
            case EVENT_TICKET:
                return "ticket";
            case GENERIC:
                return "generic";
            case STORE_CARD:
                return "card";
        }

        return null;
    }

    /**
     * Inverse of toPassbookTypeString; an unlisted string gives null. A switch on a null String
     * throws NullPointerException, which is why load checks for null before calling this.
     */
    public static Passbook.PassbookType toPassbookType(String passbookTypeString) {
        switch (passbookTypeString) {
            case "boarding":
                return Passbook.PassbookType.BOARDING_PASS;
            case "coupon":
                return Passbook.PassbookType.COUPON;
            case "ticket":
                return Passbook.PassbookType.EVENT_TICKET;
            case "generic":
                return Passbook.PassbookType.GENERIC;
            case "card":
                return Passbook.PassbookType.STORE_CARD;
        }

        return null;
    }
}
