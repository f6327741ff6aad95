/*
 * Renders a notification's HTML content in a WebView. JavaScript is enabled only as the shared
 * Notificare setting allows, and page handling goes to a client built from the notification.
 */
package re.notifica.notification;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.model.NotificareContent;
import re.notifica.ui.NotificationFragment;
import re.notifica.ui.NotificationWebViewClient;

public class WebView extends NotificationFragment {

    @SuppressLint({ "SetJavaScriptEnabled" })
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.notificare_webview_fragment, container, false);

        android.webkit.WebView webView = (android.webkit.WebView) rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(Notificare.shared().getAllowJavaScript());

        List<NotificareContent> contents = getNotification().getContent("re.notifica.content.HTML");
        // Only the first HTML item is shown, and its data must be a String or the cast throws.
        // With no items, the view stays empty.
        if (contents.size() > 0) {
            NotificareContent notificareContent = contents.get(0);
            if (notificareContent != null) {
                // Both the base URL and the history URL are null, so the markup loads as UTF-8
                // text with no page address for relative links to resolve against.
                webView.loadDataWithBaseURL(null, (String) notificareContent.getData(), "text/html", "utf-8", null);
            }
        }

        webView.setWebViewClient(new NotificationWebViewClient(getNotification()));

        return rootView;
    }

}
