/*
 * Drives PassbookActivity under Robolectric with passes fetched from the push API server or built
 * with PassbookManagerTest.pass. The tests check the front content and flipping to the back and
 * returning. They also check the page across recreation, colour fallbacks and HTML attributed
 * values on the back, the error page for a missing pass, and adding to the wallet when it succeeds
 * and when it fails.
 */
package re.notifica;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import re.notifica.passbook.Passbook;
import re.notifica.ui.PassbookActivity;
import re.notifica.ui.PassbookViewerBackFragment;
import re.notifica.ui.PassbookViewerErrorFragment;
import re.notifica.ui.PassbookViewerFrontFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PassbookViewerTest extends LaunchedTest {

    private PassbookActivity viewer(Passbook pass) {
        Intent intent = new Intent(app, PassbookActivity.class).putExtra("re.notifica.intent.extra.Passbook", pass);
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist when it returns.
        return Robolectric.buildActivity(PassbookActivity.class, intent).setup().get();
    }

    private static Fragment page(PassbookActivity activity) {
        // Idling first runs any pending fragment transactions. The current page is the child in
        // frame_container of the fragment in R.id.fragment.
        idle();
        Fragment viewer = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        return viewer.getChildFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static Menu menu(PassbookActivity activity) {
        // The menu is rebuilt after each state change, so item visibility matches the current
        // pass.
        activity.invalidateOptionsMenu();
        idle();
        return shadowOf(activity).getOptionsMenu();
    }

    private Passbook ticket() throws Exception {
        Notificare.shared().getPassbookManager().open("TICKET-0042");
        // Returns the full pass that the manager fetched, taken from the viewer intent it started.
        return await(() -> shadowOf(app).getNextStartedActivity()).getParcelableExtra("re.notifica.intent.extra.Passbook");
    }

    @Test
    public void frontFlipsToBackAndReturnsWithUpAndBack() throws Exception {
        PassbookActivity activity = viewer(ticket());
        assertTrue(page(activity) instanceof PassbookViewerFrontFragment);
        assertEquals("Open Air", ((TextView) activity.findViewById(R.id.logoText)).getText().toString());
        // Only the first valueView in each group is looked up, so these checks read the group's
        // first field.
        TextView price = (TextView) activity.findViewById(R.id.auxiliaryFields).findViewById(R.id.valueView);
        assertTrue(price.getText().toString(), price.getText().toString().contains("45.00"));
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.barcode)).getDrawable());
        TextView event = (TextView) activity.findViewById(R.id.primaryFields).findViewById(R.id.valueView);
        assertEquals("Open Air Night", event.getText().toString());

        // The info button asks the parent for the back side.
        activity.findViewById(R.id.infoButton).performClick();
        assertTrue(page(activity) instanceof PassbookViewerBackFragment);
        ListView back = (ListView) activity.findViewById(R.id.listView);
        // The back list has one row per back field, one here, on the pass's background colour
        // rgb(30, 60, 120).
        assertEquals(1, back.getAdapter().getCount());
        assertEquals(Color.rgb(30, 60, 120), ((ColorDrawable) back.getBackground()).getColor());
        TextView terms = (TextView) back.getAdapter().getView(0, null, back).findViewById(R.id.valueView);
        assertEquals("No refunds.", terms.getText().toString());

        // Up from the back returns to the front.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(page(activity) instanceof PassbookViewerFrontFragment);
        activity.findViewById(R.id.infoButton).performClick();
        page(activity);
        // Back from the back page returns to the front and keeps the activity open. Only a second
        // back finishes it.
        activity.onBackPressed();
        assertTrue(page(activity) instanceof PassbookViewerFrontFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A new activity built from the same intent, flipped to the back and then recreated.
        ActivityController<PassbookActivity> restored = Robolectric.buildActivity(PassbookActivity.class, activity.getIntent()).setup();
        restored.get().findViewById(R.id.infoButton).performClick();
        page(restored.get());
        restored.recreate();
        // After recreation the back page must still show, and only one page view may sit in the
        // container.
        assertTrue(page(restored.get()) instanceof PassbookViewerBackFragment);
        assertEquals(1, ((android.view.ViewGroup) restored.get().findViewById(R.id.frame_container)).getChildCount());
    }

    private static android.view.View backRow(PassbookActivity activity) {
        // Flips to the back side and returns the view of its first row.
        activity.findViewById(R.id.infoButton).performClick();
        page(activity);
        ListView back = (ListView) activity.findViewById(R.id.listView);
        return back.getAdapter().getView(0, null, back);
    }

    @Test
    public void missingColoursFallBackAlikeOnBothSidesAndBackRendersAttributedValue() throws Exception {
        // Shared fields: one header field for the front, and one back field whose attributedValue
        // holds HTML.
        String fields = "headerFields: [{key: 'g', label: 'Gate', value: 'B'}], backFields: [{key: 'h', label: 'Hall', value: 'C', attributedValue: '<b>Hall C</b>, upstairs'}]";
        PassbookActivity plain = viewer(PassbookManagerTest.pass("P1", "eventTicket", "{" + fields + "}"));
        android.view.View row = backRow(plain);
        TextView value = (TextView) row.findViewById(R.id.valueView);
        // With no colours set, the back also falls back to a white background with black label and
        // value.
        assertEquals(Color.WHITE, ((ColorDrawable) plain.findViewById(R.id.listView).getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.labelView)).getCurrentTextColor());
        assertEquals(Color.BLACK, value.getCurrentTextColor());
        // The attributed value is shown as HTML: the text has no tags, and a bold span covers
        // exactly "Hall C".
        assertEquals("Hall C, upstairs", value.getText().toString());
        android.text.Spanned html = (android.text.Spanned) value.getText();
        android.text.style.StyleSpan bold = html.getSpans(0, html.length(), android.text.style.StyleSpan.class)[0];
        assertEquals(android.graphics.Typeface.BOLD, bold.getStyle());
        assertEquals("Hall C", html.subSequence(html.getSpanStart(bold), html.getSpanEnd(bold)).toString());

        // With only a foreground colour set, labels fall back to yellow on both the front and the
        // back.
        PassbookActivity coloured = viewer(PassbookManagerTest.pass("P2", "eventTicket", "{backgroundColor: '#000080', foregroundColor: '#ffff00', " + fields + "}"));
        TextView frontLabel = (TextView) coloured.findViewById(R.id.headerFields).findViewById(R.id.labelView);
        assertEquals(Color.YELLOW, frontLabel.getCurrentTextColor());
        assertEquals(Color.YELLOW, ((TextView) backRow(coloured).findViewById(R.id.labelView)).getCurrentTextColor());
    }

    @Test
    public void nullPassShowsErrorPageWithoutAddItem() {
        // A null pass shows the error page, and the add-to-wallet item is hidden.
        PassbookActivity activity = viewer(null);
        assertTrue(page(activity) instanceof PassbookViewerErrorFragment);
        assertFalse(menu(activity).findItem(R.id.action_add_to_wallet).isVisible());
    }

    @Test
    public void addToWalletStoresPassAndFinishesThenItemIsHidden() throws Exception {
        Passbook pass = ticket();
        PassbookActivity activity = viewer(pass);
        assertTrue(menu(activity).findItem(R.id.action_add_to_wallet).isVisible());
        // A successful add finishes the viewer and stores the pass, as a new manager reading the
        // database confirms.
        shadowOf(activity).clickMenuItem(R.id.action_add_to_wallet);
        assertTrue(activity.isFinishing());
        assertTrue(new NotificarePassbookManager(app).isInWallet(pass));

        // A new viewer of a pass already in the wallet hides the add item.
        assertFalse(menu(viewer(pass)).findItem(R.id.action_add_to_wallet).isVisible());
    }

    @Test
    public void failedAddShowsErrorDialog() throws Exception {
        // The unparsable relevantDate makes the add fail.
        PassbookActivity activity = viewer(PassbookManagerTest.pass("BAD", "coupon", "{relevantDate: 'soon'}"));
        shadowOf(activity).clickMenuItem(R.id.action_add_to_wallet);
        // The failure shows an error dialog and leaves the activity open. Only the dialog's
        // positive button finishes it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
