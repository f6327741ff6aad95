/*
 * Checks how a time of day is parsed from "H:MM" text, range-checked and printed back zero-padded,
 * and how a start/end range is read from JSON, written to JSON and copied through a Parcel. Each
 * test builds values directly with no shared state, running on Robolectric so that Parcel works on
 * the JVM.
 */
package re.notifica.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NotificareTimeOfDayTest {

    @Test
    public void parsesHourMinuteAndFormatsBack() {
        // A one-digit hour is accepted; toString pads both parts to two digits, so "7:05" prints
        // as "07:05".
        NotificareTimeOfDay time = new NotificareTimeOfDay("7:05");
        assertEquals(7, time.getHour());
        assertEquals(5, time.getMinute());
        assertEquals("07:05", time.toString());
        // A null string yields midnight rather than an exception.
        assertEquals("00:00", new NotificareTimeOfDay((String) null).toString());
    }

    @Test
    public void rejectsInvalidTimes() {
        // Covers a seconds part, a missing colon, letters, hour 24, minute 60, a negative hour and
        // empty text. Every one must fail with the same message.
        String[] invalid = {"12:30:00", "1230", "ab:cd", "24:00", "23:60", "-1:10", ""};
        for (String value : invalid) {
            try {
                new NotificareTimeOfDay(value);
                fail(value);
            } catch (IllegalArgumentException expected) {
                assertEquals("invalid time of day", expected.getMessage());
            }
        }
        try {
            new NotificareTimeOfDay(10, 60);
            fail();
        } catch (IllegalArgumentException expected) {
            // minute out of range
        }
        try {
            new NotificareTimeOfDay().setHour(24);
            fail();
        } catch (IllegalArgumentException expected) {
            // hour out of range
        }
    }

    @Test
    public void rangeJsonAndParcelRoundTrip() throws Exception {
        // The range crosses midnight (22:30 to 6:00) and is kept in that order; the unpadded end
        // "6:00" is accepted and written back as "06:00".
        NotificareTimeOfDayRange range = new NotificareTimeOfDayRange(new JSONObject("{start: '22:30', end: '6:00'}"));
        JSONObject json = range.toJSONObject();
        assertEquals("22:30", json.get("start").toString());
        assertEquals("06:00", new NotificareTimeOfDayRange(new JSONObject(json.toString())).getEnd().toString());

        Parcel parcel = Parcel.obtain();
        range.writeToParcel(parcel, 0);
        // Rewinding to position 0 is required before the creator reads, or it would start past the
        // written data.
        parcel.setDataPosition(0);
        NotificareTimeOfDayRange copy = NotificareTimeOfDayRange.CREATOR.createFromParcel(parcel);
        assertEquals("22:30", copy.getStart().toString());
        assertEquals("06:00", copy.getEnd().toString());
    }

    @Test
    public void rangeNeedsStartAndEnd() throws Exception {
        // A missing end and an explicit null start are both rejected with the same JSONException
        // message.
        for (String json : new String[]{"{start: '10:00'}", "{start: null, end: '11:00'}"}) {
            try {
                new NotificareTimeOfDayRange(new JSONObject(json));
                fail(json);
            } catch (JSONException expected) {
                assertEquals("invalid timeOfDayRange json type", expected.getMessage());
            }
        }
    }
}
