/*
 * Holds an hour and minute of the day and keeps them within 0–23 and 0–59 whenever the value is
 * built from text or ints or changed through a setter. Text must be "H:M" with two integer parts,
 * and toString writes the value back zero-padded as "HH:MM", so the text form round-trips. For
 * passing between Android components, both fields go into a Bundle under fixed keys, and the
 * Parcel constructor reads them back under the same keys.
 */
package re.notifica.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class NotificareTimeOfDay implements Parcelable {

    /**
     * These keys are shared by writeToParcel and the Parcel constructor, so renaming one side
     * alone breaks reading.
     */
    private static String HOUR_KEY = "hour";
    private static String MINUTE_KEY = "minute";

    private int hour;
    private int minute;

    public static Creator<NotificareTimeOfDay> CREATOR = new Creator<NotificareTimeOfDay>() {
        public NotificareTimeOfDay[] newArray(int size) {
            return new NotificareTimeOfDay[size];
        }

        public NotificareTimeOfDay createFromParcel(Parcel source) {
            return new NotificareTimeOfDay(source);
        }
    };


    public NotificareTimeOfDay(){
        this.hour = 0;
        this.minute = 0;
    }

    public NotificareTimeOfDay(String hourMinute){

        // A null value gives midnight.
        if (hourMinute == null) { // no value given, fall back to midnight
            this.hour = 0;
            this.minute = 0;
            return;
        }


        // For example, "7:5" gives 07:05. "12:30:00" throws because it has three parts. "12:"
        // throws because split drops the trailing empty part and leaves one. "24:00" throws at the
        // range check below.
        String[] hm = hourMinute.split(":");
        if (hm.length != 2) {
            throw new IllegalArgumentException("invalid time of day");
        }

        int tHour = 0;
        int tMinute = 0;

        try {
            tHour = Integer.parseInt(hm[0]);
            tMinute = Integer.parseInt(hm[1]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid time of day");
        }


        if (tHour < 0 || tHour > 23 || tMinute < 0 || tMinute > 59) {
            throw new IllegalArgumentException("invalid time of day");
        }

        this.hour = tHour;
        this.minute = tMinute;
    }


    public NotificareTimeOfDay(int hour, int minute) {
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            throw new IllegalArgumentException("invalid time of day");
        }

        this.hour = hour;
        this.minute = minute;
    }


    /**
     * Values are taken without range checks, and a key missing from the Bundle reads as 0.
     */
    public NotificareTimeOfDay(Parcel in) {
        Bundle data = in.readBundle(NotificareTimeOfDay.class.getClassLoader());
        this.hour = data.getInt(HOUR_KEY);
        this.minute = data.getInt(MINUTE_KEY);
    }

    public int getHour(){
        return this.hour;
    }

    public void setHour(int hour){
        if (hour < 0 || hour > 23) {
            throw new IllegalArgumentException("invalid time of day");
        }
        this.hour = hour;
    }

    public int getMinute(){
        return this.minute;
    }

    public void setMinute(int minute){
        if (minute < 0 || minute > 59) {
            throw new IllegalArgumentException("invalid time of day");
        }
        this.minute = minute;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII, and zero-padding turns hour 7, minute 5 into "07:05",
        // which the string constructor accepts again.
        return String.format(Locale.US, "%02d:%02d", this.hour, this.minute);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle data = new Bundle();
        data.putInt(HOUR_KEY, this.hour);
        data.putInt(MINUTE_KEY, this.minute);
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
