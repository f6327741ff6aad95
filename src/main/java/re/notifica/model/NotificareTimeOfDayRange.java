/*
 * Pairs a start and an end time of day, built either from a JSON object or from two ready values.
 * In the JSON case, the "start" and "end" strings are parsed by the time-of-day string
 * constructor. It parcels by nesting both values as Parcelables in one Bundle, so each side goes
 * through the time-of-day parcel code. Nothing relates start to end, so end may fall earlier in
 * the day than start.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificareTimeOfDayRange implements Parcelable {

    private static String START_KEY = "start";
    private static String END_KEY = "end";

    private NotificareTimeOfDay start;
    private NotificareTimeOfDay end;


    public static Creator<NotificareTimeOfDayRange> CREATOR = new Creator<NotificareTimeOfDayRange>() {
        public NotificareTimeOfDayRange[] newArray(int size) {
            return new NotificareTimeOfDayRange[size];
        }

        public NotificareTimeOfDayRange createFromParcel(Parcel source) {
            return new NotificareTimeOfDayRange(source);
        }
    };


    public NotificareTimeOfDayRange(@NonNull JSONObject dict) throws JSONException {

        // A missing key or JSON null fails here as a JSONException. A present but malformed string
        // instead throws IllegalArgumentException from the time-of-day parser.
        if (dict.isNull("start") || dict.isNull("end")) {
            throw new JSONException("invalid timeOfDayRange json type");
        }

        this.start = new NotificareTimeOfDay(dict.getString("start"));
        this.end = new NotificareTimeOfDay(dict.getString("end"));
    }

    public NotificareTimeOfDayRange(@NonNull NotificareTimeOfDay start, @NonNull NotificareTimeOfDay end){
        this.start = start;
        this.end = end;
    }

    public NotificareTimeOfDayRange(@NonNull Parcel in) {
        Bundle data = in.readBundle(NotificareTimeOfDayRange.class.getClassLoader());
        // Reads back the values that writeToParcel stored under the same keys.
        this.start = data.getParcelable(START_KEY);
        this.end = data.getParcelable(END_KEY);
    }

    public NotificareTimeOfDay getStart(){
        return start;
    }

    public void setStart(@NonNull NotificareTimeOfDay start){
        this.start = start;
    }

    public NotificareTimeOfDay getEnd(){
        return this.end;
    }

    public void setEnd(@NonNull NotificareTimeOfDay end){
        this.end = end;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject dict = new JSONObject();

        // put stores the time-of-day objects themselves, not their "HH:MM" strings.
        dict.put("start", getStart());
        dict.put("end", getEnd());
        return dict;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle data = new Bundle();
        data.putParcelable(START_KEY, this.start);
        data.putParcelable(END_KEY, this.end);
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
