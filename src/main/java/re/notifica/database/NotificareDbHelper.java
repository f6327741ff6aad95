/*
 * Creates the SQLite schema for stored passes: a passes table that holds each pass as JSON along
 * with columns taken from it, and child tables of locations and beacons linked to a pass by
 * pass_id.
 */
package re.notifica.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The wallet database: passes with their locations and beacons.
 */
public class NotificareDbHelper extends SQLiteOpenHelper {
    /**
     * Name of the database file that SQLiteOpenHelper opens in the app's database directory.
     */
    private static final String DATABASE_NAME = "notificare.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. A missing
     * database runs onCreate, and a lower stored version runs onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    public NotificareDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE passes (_id INTEGER PRIMARY KEY AUTOINCREMENT, pass_json TEXT NOT NULL, "
                + "serial_number TEXT NOT NULL, voided INTEGER, relevance_date_timestamp INTEGER, "
                + "max_distance REAL, grouping_identifier TEXT, pass_type TEXT)");
        // Each location stores the cosine and sine of its coordinates next to the raw values. ON
        // DELETE CASCADE ties every location and beacon row to its pass row.
        db.execSQL("CREATE TABLE pass_locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pass_id INTEGER NOT NULL REFERENCES passes(_id) ON DELETE CASCADE, latitude REAL, longitude REAL, "
                + "cos_latitude REAL, cos_longitude REAL, sin_latitude REAL, sin_longitude REAL)");
        db.execSQL("CREATE TABLE pass_beacons (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pass_id INTEGER NOT NULL REFERENCES passes(_id) ON DELETE CASCADE, proximity_uuid TEXT, "
                + "major INTEGER, minor INTEGER)");
    }

    /**
     * Receives the old and new version numbers once DATABASE_VERSION is raised; its empty body
     * leaves the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
