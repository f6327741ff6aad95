package re.notifica.model;

import android.content.Intent;

import re.notifica.NotificareCallback;
import re.notifica.ui.NotificationAction;

/**
 * What an action still needs before it can finish: a picture (an intent started for result) or
 * typed text. Request code 0 means nothing is pending.
 */
public class NotificarePendingResult {
    /**
     * Both codes are non-zero because 0 stands for nothing pending.
     */
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_KEYBOARD = 2;

    private final int requestCode;
    private final Intent intent;
    private final NotificationAction handler;
    private final NotificareCallback<NotificarePendingResult> callback;

    public NotificarePendingResult(int requestCode, Intent intent, NotificationAction handler, NotificareCallback<NotificarePendingResult> callback) {
        this.requestCode = requestCode;
        this.intent = intent;
        this.handler = handler;
        this.callback = callback;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public NotificationAction getHandler() {
        return handler;
    }

    public NotificareCallback<NotificarePendingResult> getCallback() {
        return callback;
    }
}
