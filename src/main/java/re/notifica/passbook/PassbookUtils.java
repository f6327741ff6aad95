package re.notifica.passbook;

import android.graphics.Color;
import android.icu.text.RuleBasedNumberFormat;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing and formatting of pass values: W3C dates, colours, and date, currency and number fields.
 */
public class PassbookUtils {

    /**
     * Tried in order, and a pattern counts only when it consumes the whole string. XXX reads "Z"
     * or "+02:00"; XX reads "Z" or "+0200". Example: "2026-05-01T10:30:00+02:00" is 08:30 UTC.
     */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXX", "yyyy-MM-dd'T'HH:mm:ssXX", "yyyy-MM-dd'T'HH:mmXX", "yyyy-MM-dd"};
    /**
     * Each component takes one to three digits, with spaces allowed around them, as in "rgb(255,
     * 128, 0)".
     */
    private static final Pattern RGB = Pattern.compile("rgb\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*\\)");
    /**
     * Matches a trailing "Z", "+02:00" or "+0200", and group 1 is that suffix.
     */
    private static final Pattern OFFSET = Pattern.compile("(Z|[+-]\\d{2}:?\\d{2})$");

    /**
     * Parses an ISO 8601 / W3C date ("2026-05-01", "2026-05-01T10:30Z", "2026-05-01T10:30:00+02:00",
     * with optional milliseconds); a date alone is midnight UTC. Anything else throws.
     */
    public static Date parseDate(String value) throws ParseException {
        if (value != null) {
            for (String pattern : DATE_PATTERNS) {
                // SimpleDateFormat is not thread-safe, so every call builds its own instances.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them over.
                format.setLenient(false);
                // UTC applies only when the text carries no offset, which makes "2026-05-01"
                // midnight UTC.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                ParsePosition position = new ParsePosition(0);
                Date date = format.parse(value, position);
                // A shorter pattern can parse just a prefix, as "yyyy-MM-dd" does with
                // "2026-05-01T10:30Z"; the index check rejects that partial match.
                if (date != null && position.getIndex() == value.length()) {
                    return date;
                }
            }
        }
        // A null value also ends here, with the message "Unparseable date: null".
        throw new ParseException("Unparseable date: " + value, 0);
    }

    /**
     * Reads "rgb(r, g, b)" or "#rrggbb"; a colour that can't be read is black.
     */
    public static int getPassbookColor(String value) {
        // A null value throws NullPointerException here.
        Matcher rgb = RGB.matcher(value.trim());
        if (rgb.matches()) {
            return Color.rgb(Integer.parseInt(rgb.group(1)), Integer.parseInt(rgb.group(2)), Integer.parseInt(rgb.group(3)));
        }
        try {
            // parseColor throws StringIndexOutOfBoundsException for an empty string and
            // IllegalArgumentException for other text it cannot read.
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return Color.BLACK;
        }
    }

    public static boolean isDateField(PassbookField field) {
        return field.getDateStyle() != null || field.getTimeStyle() != null;
    }

    /**
     * Formats a date field with its date and time styles (None leaves that part out). A relative
     * field reads like "in 2 days"; with ignoresTimeZone the time stays in the value's own zone. A
     * date without a time shows its own day in every zone.
     */
    public static String formatDate(PassbookField field) throws ParseException {
        // Parsed first, so a value that is no date throws even when both styles are None.
        Date date = parseDate(field.getValue());
        // A relative field ignores both styles. With minute resolution it reads like "in 2 days"
        // or "5 minutes ago".
        if (field.isRelative()) {
            return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        }
        Integer dateStyle = toDateFormatStyle(field.getDateStyle());
        Integer timeStyle = toDateFormatStyle(field.getTimeStyle());
        DateFormat format;
        if (dateStyle != null && timeStyle != null) {
            format = DateFormat.getDateTimeInstance(dateStyle, timeStyle);
        } else if (dateStyle != null) {
            format = DateFormat.getDateInstance(dateStyle);
        } else if (timeStyle != null) {
            format = DateFormat.getTimeInstance(timeStyle);
        } else {
            // With both styles absent or None, the raw value is shown unchanged.
            return field.getValue();
        }
        // Without the two cases below, the device's default locale and zone apply.
        Matcher offset = OFFSET.matcher(field.getValue());
        if (field.isIgnoresTimeZone() && offset.find()) {
            // TimeZone accepts "GMT+02:00", so "2026-05-01T10:30+02:00" shows 10:30 whatever the
            // device zone.
            String zone = offset.group(1).equals("Z") ? "UTC" : "GMT" + offset.group(1);
            format.setTimeZone(TimeZone.getTimeZone(zone));
        } else if (field.getValue().indexOf('T') < 0) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(date);
    }

    /**
     * PKDateStyleNone and any other unlisted style map to null, which leaves that part out.
     */
    private static Integer toDateFormatStyle(PassbookField.DateStyle style) {
        if (style == null) {
            return null;
        }
        switch (style) {
            case PKDateStyleShort:
                return DateFormat.SHORT;
            case PKDateStyleMedium:
                return DateFormat.MEDIUM;
            case PKDateStyleLong:
                return DateFormat.LONG;
            case PKDateStyleFull:
                return DateFormat.FULL;
            default:
                return null;
        }
    }

    public static boolean isCurrencyField(PassbookField field) {
        // A null or empty code means no currency.
        return field.getCurrencyCode() != null && !field.getCurrencyCode().isEmpty();
    }

    /**
     * Formats the value as an amount of the field's currency; a value that is no number is kept.
     */
    public static String formatCurrency(PassbookField field) {
        // Currency.getInstance throws IllegalArgumentException for an unknown code, and a
        // non-number value throws NumberFormatException, a subclass of it. A null value throws
        // NullPointerException. Each case returns the raw value.
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(field.getCurrencyCode()));
            return format.format(Double.parseDouble(field.getValue()));
        } catch (IllegalArgumentException | NullPointerException e) {
            return field.getValue();
        }
    }

    public static boolean isNumberField(PassbookField field) {
        return field.getNumberStyle() != null;
    }

    /**
     * Formats the value in the field's number style; a value that is no number is kept.
     */
    public static String formatNumber(PassbookField field) {
        double number;
        try {
            number = Double.parseDouble(field.getValue());
        } catch (NumberFormatException | NullPointerException e) {
            return field.getValue();
        }
        // A null number style makes this switch throw NullPointerException, so callers check
        // isNumberField first.
        switch (field.getNumberStyle()) {
            case PKNumberStylePercent:
                // In the US locale 0.25 shows as "25%".
                return NumberFormat.getPercentInstance().format(number);
            case PKNumberStyleScientific:
                // 1500 shows as "1.5E3".
                return new DecimalFormat("0.###E0").format(number);
            case PKNumberStyleSpellOut:
                // android.icu needs API level 24 or higher. In English, 42 spells as "forty-two".
                return new RuleBasedNumberFormat(Locale.getDefault(), RuleBasedNumberFormat.SPELLOUT).format(number);
            default:
                // Other styles use the locale's grouping: 1234.5 shows as "1,234.5" in the US
                // locale.
                return NumberFormat.getNumberInstance().format(number);
        }
    }
}
