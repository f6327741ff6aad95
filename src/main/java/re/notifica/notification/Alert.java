package re.notifica.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import re.notifica.ui.NotificationFragment;

/**
 * The default notification fragment: it shows nothing itself, the NotificationDialog shows the
 * text.
 */
public class Alert extends NotificationFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty FrameLayout still gives the fragment a non-null view while the dialog shows the
        // text.
        return new FrameLayout(inflater.getContext());
    }
}
