/*
 * Builds passes, fields and barcodes from JSON and checks their parsing, defaults, required keys
 * and Parcel copies. It also checks the PassbookUtils helpers that parse W3C dates and format
 * dates, colours, currency and numbers for display. The @Before step fixes the US locale and the
 * Europe/Lisbon zone, because the expected strings depend on both. The pass helper wraps only the
 * data object in a fixed envelope, so each test supplies only the fields it exercises.
 */
package re.notifica.passbook;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PassbookModelTest {

    @Before
    public void usLocaleInLisbon() {
        // Formatted strings such as "€45.00", "1,234.5" and "7:00 PM" assume US symbols and
        // separators; Lisbon in July is UTC+1, which moves times by one hour.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Lisbon"));
    }

    private static Passbook pass(String data) throws JSONException {
        // Every pass built here has serial "SN-1", which a barcode without its own message
        // inherits.
        return new Passbook(new JSONObject("{pass: {_id: 'p1', application: 'a', passbook: 't1', serial: 'SN-1', data: " + data + "}}"));
    }

    private static String plain(String text) {
        // Some locale data puts a narrow no-break space or no-break space before AM/PM; replacing
        // both with plain spaces lets one expected string match either form.
        return text.replace('\u202f', ' ').replace('\u00a0', ' ');
    }

    private static PassbookField field(String json) throws JSONException {
        return new PassbookField(new JSONObject(json));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void passParsesAndSurvivesParcel() throws Exception {
        Passbook pass = pass("{description: 'Gym', maxDistance: 250, voided: true, userInfo: {tier: 'gold'},"
                + " associatedStoreIdentifiers: [1, 2], transitType: 'PKTransitTypeBus', logo: 'logo.png',"
                + " locations: [{latitude: 38.7, longitude: -9.1, altitude: 12}],"
                + " beacons: [{proximityUUID: 'U', major: 40000}], nfc: {message: 'hello'},"
                + " barcode: {format: 'PKBarcodeFormatPDF417', messageEncoding: 'utf-8'},"
                + " webServiceURL: 'https://ws', authenticationToken: 'tok',"
                + " primaryFields: [{key: 'k', value: 12.5, dataDetectorTypes: [], textAlignment: 'PKTextAlignmentRight', numberStyle: 'PKNumberStylePercent'}]}");
        pass.setPassbookType(Passbook.PassbookType.GENERIC);
        // Every assertion below reads the copy, so each field is checked for surviving the Parcel
        // as well as JSON parsing.
        Passbook copy = roundTrip(pass, Passbook.CREATOR);

        assertEquals("SN-1", copy.getSerialNumber());
        assertEquals("Gym", copy.getDescription());
        assertEquals(250.0, copy.getMaxDistance(), 0);
        assertTrue(copy.isVoided());
        assertEquals("gold", copy.getUserInfo().getString("tier"));
        assertEquals(2, copy.getAssociatedStoreIdentifiers()[1]);
        assertEquals(Passbook.TransitType.PKTransitTypeBus, copy.getTransitType());
        assertEquals(Passbook.PassbookType.GENERIC, copy.getPassbookType());
        assertEquals(12.0, copy.getLocations().get(0).getAltitude(), 0);
        // A major of 40000 is compared as a short: 40000 − 65536 = −25536, so only the low 16 bits
        // must survive.
        assertEquals((short) -25536, (short) copy.getBeacons().get(0).getMajor());
        // An absent minor stays null instead of defaulting to 0.
        assertNull(copy.getBeacons().get(0).getMinor());
        assertEquals("hello", copy.getNfc().getMessage());
        // A missing NFC encryption key comes back as an empty string, not null.
        assertEquals("", copy.getNfc().getEncryptionPublicKey());
        assertEquals(PassbookBarcode.Format.PKBarcodeFormatPDF417, copy.getBarcodes().get(0).getFormat());
        // The barcode had no message, so it takes the pass serial; the single barcode object also
        // becomes a one-item barcodes list.
        assertEquals("SN-1", copy.getBarcodes().get(0).getMessage());
        assertEquals("tok", copy.getAuthenticationToken());
        PassbookField primary = copy.getPrimaryFields().get(0);
        // A numeric field value is kept as its text form.
        assertEquals("12.5", primary.getValue());
        assertTrue(primary.getDataDetectorTypes().isEmpty());
        assertEquals(PassbookField.TextAlignment.PKTextAlignmentRight, primary.getTextAlignment());
        assertEquals(PassbookField.NumberStyle.PKNumberStylePercent, primary.getNumberStyle());
        // Absent field groups stay null rather than becoming empty lists.
        assertNull(copy.getBackFields());
        assertEquals(pass.getOriginalPayload().toString(), copy.getOriginalPayload().toString());
    }

    @Test
    public void barcodesArrayWinsOverSingleBarcodeAndFieldDefaults() throws Exception {
        Passbook pass = pass("{barcode: {format: 'PKBarcodeFormatQR', messageEncoding: 'utf-8'},"
                + " barcodes: [{format: 'PKBarcodeFormatAztec', message: 'A', messageEncoding: 'utf-8'},"
                + " {format: 'PKBarcodeFormatCode128', message: 'B', messageEncoding: 'utf-8'}],"
                + " backFields: [{key: 'k'}]}");
        // When both are present the barcodes array is used and the single barcode object is
        // ignored.
        assertEquals(2, pass.getBarcodes().size());
        assertEquals(PassbookBarcode.Format.PKBarcodeFormatAztec, pass.getBarcodes().get(0).getFormat());
        PassbookField back = pass.getBackFields().get(0);
        // A field with no dataDetectorTypes gets a default set of four; an explicit empty array
        // stays empty, as checked above.
        assertEquals(4, back.getDataDetectorTypes().size());
        assertEquals(PassbookField.TextAlignment.PKTextAlignmentNatural, back.getTextAlignment());
        assertNull(back.getValue());
    }

    @Test
    public void requiredKeysAreEnforced() throws Exception {
        // Each entry lacks one required key: authenticationToken beside webServiceURL, longitude,
        // the NFC message, proximityUUID, messageEncoding, and a back field's key.
        String[] invalid = {"{webServiceURL: 'https://ws'}", "{locations: [{latitude: 1}]}", "{nfc: {}}",
                "{beacons: [{major: 1}]}", "{barcode: {format: 'PKBarcodeFormatQR'}}", "{backFields: [{label: 'no key'}]}"};
        for (String data : invalid) {
            try {
                pass(data);
                fail(data);
            } catch (JSONException expected) {
                // a required key is missing
            }
        }
    }

    @Test
    public void parseDateReadsW3cFormsAndRejectsOthers() throws Exception {
        long expected = 1783195200000L; // 2026-07-04T20:00:00Z
        assertEquals(expected, PassbookUtils.parseDate("2026-07-04T20:00:00Z").getTime());
        // The same instant given as a +02:00 offset, as +0200 without seconds, and as UTC must all
        // parse to one value.
        assertEquals(expected, PassbookUtils.parseDate("2026-07-04T22:00:00+02:00").getTime());
        assertEquals(expected, PassbookUtils.parseDate("2026-07-04T22:00+0200").getTime());
        assertEquals(expected + 123, PassbookUtils.parseDate("2026-07-04T20:00:00.123Z").getTime());
        // A bare date is read as midnight UTC: 20:00Z minus 20 hours, not Lisbon midnight.
        assertEquals(expected - 20 * 3600000L, PassbookUtils.parseDate("2026-07-04").getTime());
        // A time without a zone, a slashed date, month 13, junk after "T" and null must all raise
        // ParseException, not return null.
        for (String invalid : new String[]{"2026-07-04T20:00:00", "04/07/2026", "2026-13-01", "2026-07-04Tgarbage", null}) {
            try {
                PassbookUtils.parseDate(invalid);
                fail(invalid);
            } catch (ParseException e) {
                // not a W3C date
            }
        }
    }

    @Test
    public void colours() {
        assertEquals(Color.rgb(30, 60, 120), PassbookUtils.getPassbookColor("rgb(30, 60, 120)"));
        assertEquals(Color.rgb(255, 0, 16), PassbookUtils.getPassbookColor("#ff0010"));
        // Empty and unrecognised colour text both fall back to black.
        assertEquals(Color.BLACK, PassbookUtils.getPassbookColor(""));
        assertEquals(Color.BLACK, PassbookUtils.getPassbookColor("blue-ish"));
    }

    @Test
    public void dateFieldsFollowStylesAndTimeZone() throws Exception {
        String when = "value: '2026-07-04T20:00:00+02:00'";
        PassbookField both = field("{key: 'd', " + when + ", dateStyle: 'PKDateStyleMedium', timeStyle: 'PKDateStyleShort'}");
        assertTrue(PassbookUtils.isDateField(both));
        // 20:00 at +02:00 is 18:00 UTC, shown as 7:00 PM in Lisbon summer time (UTC+1).
        assertEquals("Jul 4, 2026, 7:00 PM", plain(PassbookUtils.formatDate(both)));
        PassbookField ownZone = field("{key: 'd', " + when + ", dateStyle: 'PKDateStyleNone', timeStyle: 'PKDateStyleShort', ignoresTimeZone: true}");
        // With ignoresTimeZone the written wall-clock time, 8:00 PM, is shown without conversion.
        assertEquals("8:00 PM", plain(PassbookUtils.formatDate(ownZone)));
        PassbookField dateOnly = field("{key: 'd', " + when + ", dateStyle: 'PKDateStyleLong', timeStyle: 'PKDateStyleNone'}");
        assertEquals("July 4, 2026", PassbookUtils.formatDate(dateOnly));
        for (String zone : new String[] {"GMT-05:00", "GMT+09:00", "Europe/Lisbon"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(zone));
            // A date-only value must show the same calendar day in zones behind and ahead of UTC,
            // so it is not shifted into the device zone.
            assertEquals("Apr 1, 2019", PassbookUtils.formatDate(field("{key: 'd', value: '2019-04-01', dateStyle: 'PKDateStyleMedium'}")));
        }
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        // Two hours plus a minute ahead, so the relative text still reads "In 2 hours" after the
        // clock moves on during the test.
        String soon = iso.format(new java.util.Date(System.currentTimeMillis() + 2 * 3600000L + 60000));
        assertEquals("In 2 hours", PassbookUtils.formatDate(field("{key: 'd', value: '" + soon + "', dateStyle: 'PKDateStyleShort', isRelative: true}")));
        try {
            // Unparseable text raises ParseException.
            PassbookUtils.formatDate(field("{key: 'd', value: 'tomorrow', dateStyle: 'PKDateStyleShort'}"));
            fail();
        } catch (ParseException expected) {
            // the back and front then show the raw value
        }
    }

    @Test
    public void currencyAndNumberFields() throws Exception {
        PassbookField price = field("{key: 'p', value: 45, currencyCode: 'EUR'}");
        assertTrue(PassbookUtils.isCurrencyField(price));
        // 45 with EUR is shown with the euro sign and two decimals in the US locale.
        assertEquals("€45.00", PassbookUtils.formatCurrency(price));
        // A non-numeric value is returned unchanged instead of failing.
        assertEquals("n/a", PassbookUtils.formatCurrency(field("{key: 'p', value: 'n/a', currencyCode: 'EUR'}")));
        assertTrue(!PassbookUtils.isCurrencyField(field("{key: 'p', value: 1}")));

        // The price has no numberStyle, so it is not a number field even though its value is
        // numeric.
        assertTrue(!PassbookUtils.isNumberField(price));
        assertEquals("1,234.5", PassbookUtils.formatNumber(field("{key: 'n', value: 1234.5, numberStyle: 'PKNumberStyleDecimal'}")));
        assertEquals("25%", PassbookUtils.formatNumber(field("{key: 'n', value: 0.25, numberStyle: 'PKNumberStylePercent'}")));
        // Scientific style rounds 1234.6 to three fraction digits: 1.235E3.
        assertEquals("1.235E3", PassbookUtils.formatNumber(field("{key: 'n', value: 1234.6, numberStyle: 'PKNumberStyleScientific'}")));
        assertEquals("forty-two", PassbookUtils.formatNumber(field("{key: 'n', value: 42, numberStyle: 'PKNumberStyleSpellOut'}")));
        assertEquals("many", PassbookUtils.formatNumber(field("{key: 'n', value: 'many', numberStyle: 'PKNumberStyleDecimal'}")));
    }
}
