package re.notifica.ui;

import android.app.Activity;

import re.notifica.NotificareCallback;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;

/**
 * Runs one action of a notification. The action's type names the subclass, which must keep this
 * constructor. The activity is null when the action runs without UI.
 */
public abstract class NotificationAction {
    /**
     * May be null, so subclasses must check it before showing a dialog or starting an activity.
     */
    protected final Activity activity;
    protected final NotificareNotification notification;
    protected final NotificareAction action;

    /**
     * Only stores the three arguments. Subclasses that need more state must set it up without
     * changing this signature.
     */
    public NotificationAction(Activity activity, NotificareNotification notification, NotificareAction action) {
        this.activity = activity;
        this.notification = notification;
        this.action = action;
    }

    /**
     * Starts the action; the callback gets a result with request code 0 when it is done, or a
     * pending result when it needs a picture or text first.
     */
    public abstract boolean handleAction(NotificareCallback<NotificarePendingResult> callback);

    /**
     * Finishes a pending action with the text typed or the picture taken.
     */
    public abstract void handleResult(NotificarePendingResult result, String message, byte[] media);
}
