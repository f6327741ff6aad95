/*
 * Shows a notification's web page in a WebView. It loads the first URL content and hands page
 * handling to a client built from the same notification. JavaScript is enabled only when the
 * shared Notificare setting allows it.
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

public class URL extends NotificationFragment {

    @SuppressLint({ "SetJavaScriptEnabled" })
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.notificare_webview_fragment, container, false);

        android.webkit.WebView webView = (android.webkit.WebView) rootView.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(Notificare.shared().getAllowJavaScript());

        List<NotificareContent> contents = getNotification().getContent("re.notifica.content.URL");
        // Only the first URL item is used. Its data must be a String or the cast throws. With no
        // items, nothing is loaded and the view stays blank.
        if (contents.size() > 0) {
            NotificareContent notificareContent = contents.get(0);
            if (notificareContent != null) {
                webView.loadUrl((String) notificareContent.getData());
            }
        }

        webView.setWebViewClient(new NotificationWebViewClient(getNotification()));

        return rootView;
    }

}
