/*
 * Checks what NotificationActivity shows for each notification type and what its action handlers
 * do, with the backend fake in api recording replies, inbox marks and events. show starts the
 * activity for one notification, with a fixed inbox item and a DisplayMessage flag, and child
 * finds the type's fragment nested inside the fragment in android.R.id.content. dialog, choose and
 * press find and drive the most recent AlertDialog. Tests then assert on that dialog, the
 * fragment, toasts, started activities and what api recorded.
 */
package re.notifica.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicReference;

import re.notifica.LaunchedTest;
import re.notifica.R;
import re.notifica.model.NotificareNotification;
import re.notifica.notification.Alert;
import re.notifica.notification.Map;
import re.notifica.notification.URL;
import re.notifica.notification.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationUiTest extends LaunchedTest {
    /**
     * An unclosed Callback action object: tests close it with "}" or append ", keyboard: true}" or
     * ", camera: true}".
     */
    private static final String CALLBACK = "{type: 're.notifica.action.Callback', label: 'Reply'";

    /**
     * Every notification gets id n1 and inbox item inbox-1; displayMessage true makes even a type
     * that shows no dialog show its message, as the unknown-type test checks.
     */
    private NotificationActivity show(String type, String json, boolean displayMessage) throws Exception {
        NotificareNotification notification = new NotificareNotification(new JSONObject(json).put("_id", "n1").put("type", type));
        Intent intent = new Intent(app, NotificationActivity.class)
                .putExtra("re.notifica.intent.extra.Notification", notification)
                .putExtra("re.notifica.intent.extra.InboxItemId", "inbox-1")
                .putExtra("re.notifica.intent.extra.DisplayMessage", displayMessage);
        // setup takes the activity through create, start and resume, so its fragments and any
        // first dialog exist when show returns.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The activity holds one fragment in android.R.id.content, which in turn holds the
     * type-specific fragment in notificare_notification_fragment_layout; this returns the inner
     * one.
     */
    private static Fragment child(NotificationActivity activity) {
        Fragment container = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return container.getChildFragmentManager().findFragmentById(R.id.notificare_notification_fragment_layout);
    }

    /**
     * Idles first so a dialog shown by queued work is there; the cast throws ClassCastException if
     * the latest dialog is not an AlertDialog.
     */
    private static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the row at which, counting from 0: action rows come first and the Close entry after
     * them.
     */
    private static void choose(AlertDialog dialog, int which) {
        dialog.getListView().performItemClick(null, which, which);
        idle();
    }

    /**
     * button is one of the AlertDialog.BUTTON_ constants.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void alertShowsMessageDialogAndOkLeaves() throws Exception {
        // TYPE_ALERT uses the Alert fragment and shows its message in a dialog at once.
        NotificationActivity activity = show(NotificareNotification.TYPE_ALERT, "{message: 'Hello'}", false);
        assertTrue(child(activity) instanceof Alert);
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        // Showing the notification marks inbox-1 and logs one Open event with no user input.
        await(() -> api.inboxMarks.containsKey("inbox-1") && api.events("re.notifica.event.notification.Open").size() == 1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogListsActionsAndCloseEntry() throws Exception {
        NotificationActivity activity = show(NotificareNotification.TYPE_ALERT, "{message: 'Pick', actions: [" + CALLBACK + "}]}", false);
        AlertDialog dialog = dialog();
        // One action gives two rows: the action at 0 and Close at 1.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Close", dialog.getListView().getAdapter().getItem(1));
        // Close finishes the activity without running the action, so no reply is recorded.
        choose(dialog, 1);
        assertTrue(activity.isFinishing());
        settle();
        assertTrue(api.replies.isEmpty());

        // A fresh activity for the same notification: row 0 runs the callback, which sends a reply
        // with its label, toasts success and finishes.
        final NotificationActivity second = show(NotificareNotification.TYPE_ALERT, "{message: 'Pick', actions: [" + CALLBACK + "}]}", false);
        choose(dialog(), 0);
        await(second::isFinishing);
        assertEquals("Reply", api.replies.get(0).getString("label"));
        assertEquals(app.getString(R.string.notificare_action_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherTypesOfferActionsAsMenuItemsAndUnknownTypeFallsBackToAlert() throws Exception {
        // An unknown type falls back to the Alert fragment, but with displayMessage false it shows
        // no dialog; a toast says there are actions, which sit in the options menu instead.
        NotificationActivity activity = show("re.notifica.notification.Nope", "{message: 'M', actions: [" + CALLBACK + "}]}", false);
        assertTrue(child(activity) instanceof Alert);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.notificare_notification_has_action), ShadowToast.getTextOfLatestToast());
        assertEquals("Reply", shadowOf(activity).getOptionsMenu().getItem(0).getTitle().toString());
        shadowOf(activity).clickMenuItem(0);
        await(() -> !api.replies.isEmpty());

        // With displayMessage true the same unknown type shows its message in a dialog.
        show("re.notifica.notification.Nope", "{message: 'M'}", true);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void passbookDialogOpensPassInWalletAppOrItsStorePage() throws Exception {
        String pass = "{message: 'Your pass', content: [{type: 're.notifica.content.PKPass', data: 'https://x/pass/pkpass/1'}]}";
        NotificationActivity activity = show(NotificareNotification.TYPE_PASSBOOK, pass, false);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id=com.attidomobile.passwallet&referrer="));

        // An activity accepting VIEW of application/vnd.apple.pkpass over https makes OK open the
        // pass URL there instead, typed with that MIME type.
        ComponentName wallet = new ComponentName("com.example.wallet", "com.example.wallet.Open");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wallet);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.apple.pkpass");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wallet, filter);
        activity = show(NotificareNotification.TYPE_PASSBOOK, pass, false);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.apple.pkpass", open.getType());
        assertEquals("https://x/pass/pkpass/1", open.getDataString());
    }

    @Test
    public void urlAndHtmlLoadInWebViewWithNotificationClient() throws Exception {
        // A URL notification uses the URL fragment, loading its content URL in the web view with
        // JavaScript enabled.
        NotificationActivity activity = show("re.notifica.notification.URL", "{content: [{type: 're.notifica.content.URL', data: 'https://example.com/a'}]}", false);
        assertTrue(child(activity) instanceof URL);
        android.webkit.WebView view = (android.webkit.WebView) activity.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(view);
        assertEquals("https://example.com/a", web.getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        NotificationWebViewClient client = (NotificationWebViewClient) web.getWebViewClient();
        // The client returns false for an https link, so the web view loads it itself, and true
        // for mailto, which it starts as an activity instead.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/b"));
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:hi@example.com"));
        assertEquals("mailto:hi@example.com", shadowOf(app).getNextStartedActivity().getDataString());

        // An HTML notification loads its content as data with a base URL and uses the same client
        // class.
        activity = show("re.notifica.notification.WebView", "{content: [{type: 're.notifica.content.HTML', data: '<h1>Hi</h1>'}]}", false);
        assertTrue(child(activity) instanceof WebView);
        web = shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_view));
        assertEquals("<h1>Hi</h1>", web.getLastLoadDataWithBaseURL().data);
        assertTrue(web.getWebViewClient() instanceof NotificationWebViewClient);
    }

    @Test
    public void mapShowsMarkersFitsCameraAndReportsMissingPlayServices() throws Exception {
        // Two markers, A at (38.7, -9.1) and B at (41.1, -8.6), are added in that order.
        NotificationActivity activity = show("re.notifica.notification.Map", "{content: ["
                + "{type: 're.notifica.content.Marker', data: {latitude: 38.7, longitude: -9.1, title: 'A'}},"
                + "{type: 're.notifica.content.Marker', data: {latitude: 41.1, longitude: -8.6, title: 'B'}}]}", false);
        Map fragment = (Map) child(activity);
        final AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        // getMapAsync hands the map back through a callback, which has to run before the map is
        // read.
        idle();
        assertEquals(2, map.get().getMarkers().size());
        assertEquals("B", map.get().getMarkers().get(1).getTitle());
        assertEquals(-8.6, map.get().getMarkers().get(1).getPosition().longitude, 0);
        // Rotate gestures and zoom controls are both turned off.
        assertFalse(map.get().getUiSettings().isRotateGesturesEnabled() || map.get().getUiSettings().isZoomControlsEnabled());
        // The camera is fitted only on layout, so the test fires a global layout; the bounds then
        // span both markers, north-east latitude 41.1 from B and south-west longitude -9.1 from A.
        fragment.getView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(41.1, map.get().getCamera().getBounds().northeast.latitude, 0);
        assertEquals(-9.1, map.get().getCamera().getBounds().southwest.longitude, 0);
        // Without the Play services package, GoogleApiClient.connect reports a failure with no
        // resolution, and the map fragment toasts the connect error.
        assertEquals(app.getString(R.string.notificare_notification_error_gms_connect), ShadowToast.getTextOfLatestToast());

        // Installing a package named PLAY_SERVICES_PACKAGE makes connect succeed, so even a map
        // with no markers shows no toast.
        ShadowToast.reset();
        android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
        playServices.packageName = GoogleApiClient.PLAY_SERVICES_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(playServices);
        show("re.notifica.notification.Map", "{}", false);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyboardActionAsksForTextThenReplies() throws Exception {
        // keyboard: true makes the action ask for text before it replies.
        NotificationActivity activity = show(NotificareNotification.TYPE_ALERT, "{actions: [" + CALLBACK + ", keyboard: true}]}", false);
        choose(dialog(), 0);
        // The second dialog holds an EditText with id android.R.id.edit; its text becomes the
        // reply's message.
        AlertDialog ask = dialog();
        ((EditText) ask.findViewById(android.R.id.edit)).setText("See you there");
        press(ask, AlertDialog.BUTTON_POSITIVE);
        await(activity::isFinishing);
        assertEquals("See you there", api.replies.get(0).getString("message"));
    }

    @Test
    public void cameraActionTakesPictureThenRepliesOrFinishesWhenCancelled() throws Exception {
        NotificationActivity activity = show(NotificareNotification.TYPE_ALERT, "{actions: [" + CALLBACK + ", camera: true}]}", false);
        choose(dialog(), 0);
        // camera: true starts an activity for a result; a cancelled result finishes the activity
        // with no reply.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        activity = show(NotificareNotification.TYPE_ALERT, "{actions: [" + CALLBACK + ", camera: true}]}", false);
        choose(dialog(), 0);
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The capture is an image capture; a 4 by 4 bitmap returned in the "data" extra is sent as
        // the reply's media.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        await(activity::isFinishing);
        assertNotNull(api.replies.get(0).getString("media"));
    }

    @Test
    public void actionWithoutHandlerClassDoesNothing() throws Exception {
        // No class exists for this action type, so choosing it neither replies nor finishes the
        // activity.
        NotificationActivity activity = show(NotificareNotification.TYPE_ALERT, "{actions: [{type: 'com.example.NoSuchAction', label: 'X'}]}", false);
        choose(dialog(), 0);
        settle();
        assertFalse(activity.isFinishing());
        assertTrue(api.replies.isEmpty());
    }
}
