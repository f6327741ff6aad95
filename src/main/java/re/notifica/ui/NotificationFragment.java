/*
 * Base for fragments that show notification content. It holds the notification given through
 * setNotification and carries it across recreation via the saved state.
 */
package re.notifica.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import re.notifica.model.NotificareNotification;

/**
 * Base of the fragments that show a notification's content; keeps the notification across
 * recreation.
 */
public class NotificationFragment extends Fragment {
    private static final String SAVED_NOTIFICATION = "re.notifica.ui.fragment.Notification";

    private NotificareNotification notification;

    public NotificareNotification getNotification() {
        return notification;
    }

    public void setNotification(NotificareNotification notification) {
        this.notification = notification;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved notification is restored here. On first creation the value
        // set through setNotification before the fragment was added stays in place.
        if (savedInstanceState != null) {
            notification = savedInstanceState.getParcelable(SAVED_NOTIFICATION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_NOTIFICATION, notification);
    }
}
