/*
 * Decides what happens when a link is followed in the notification's WebView. Returning false for
 * http and https lets the WebView load the page itself. Any other URL goes out as an ACTION_VIEW
 * intent, and returning true stops the WebView from loading it.
 */
package re.notifica.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import re.notifica.model.NotificareNotification;
import re.notifica.util.Log;

/**
 * Keeps http(s) links in the notification's WebView and hands other schemes (mailto:, tel:, an
 * app's own) to the system.
 */
public class NotificationWebViewClient extends WebViewClient {
    private static final String TAG = NotificationWebViewClient.class.getSimpleName();

    private final NotificareNotification notification;

    public NotificationWebViewClient(NotificareNotification notification) {
        this.notification = notification;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return false;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the WebView's context need not be an
            // activity.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URL, it is logged with the notification id, and the
            // method still returns true, so the WebView does not try the URL itself.
            Log.w(TAG, "no app opens " + url + " of notification " + notification.getNotificationId());
        }
        return true;
    }
}
