/*
 * Builds the notification's dialog from the notification stored in the fragment arguments, in one
 * of three forms. A passbook notification gets Open and Cancel. One with actions gets a list of
 * its action labels plus Close. Any other gets OK and Cancel. Every choice goes to the parent
 * fragment, which is cast to NotificationContainerFragment, so the dialog must be shown through
 * that fragment's child fragment manager. The dialog cannot be cancelled, so a button or list
 * choice is the only way to close it.
 */
package re.notifica.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareNotification;

/**
 * The notification's message as a dialog of its NotificationContainerFragment: OK and Cancel, one
 * entry per action plus a close entry, or Open for a passbook.
 */
public class NotificationDialog extends DialogFragment {
    /**
     * Uses the same key as the activity's notification extra.
     */
    private static final String ARG_NOTIFICATION = "re.notifica.intent.extra.Notification";

    /**
     * Keeping the notification in the arguments means it comes back with the fragment when the
     * fragment is recreated.
     */
    public static NotificationDialog newInstance(NotificareNotification notification) {
        NotificationDialog dialog = new NotificationDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_NOTIFICATION, notification);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NotificareNotification notification = getArguments().getParcelable(ARG_NOTIFICATION);
        // A dialog shown outside a NotificationContainerFragment fails this cast. If it is shown
        // without any parent fragment, the first click hits a null parent.
        final NotificationContainerFragment parent = (NotificationContainerFragment) getParentFragment();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(Notificare.shared().getApplicationName());
        ArrayList<NotificareAction> actions = notification.getActions();
        // The passbook check comes before the action check, so a passbook notification that also
        // has actions still gets Open and Cancel.
        if (notification.getType().equals(NotificareNotification.TYPE_PASSBOOK)) {
            builder.setMessage(notification.getMessage())
                    .setPositiveButton(R.string.notificare_dialog_open, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            parent.onDialogOpenPassbookClick();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            parent.onDialogCancelClick();
                        }
                    });
        } else if (!actions.isEmpty()) {
            // The array has one slot per action plus one for Close at the end. With two actions,
            // indexes 0 and 1 are the actions and index 2 is Close. The parent therefore receives
            // which == actions.size() when Close is picked.
            String[] labels = new String[actions.size() + 1];
            for (int i = 0; i < actions.size(); i++) {
                labels[i] = actions.get(i).getLocalizedLabel(getActivity());
            }
            labels[actions.size()] = getString(R.string.notificare_dialog_close);
            // The message goes into the title, replacing the application name, because AlertDialog
            // shows a message in place of an item list.
            builder.setTitle(notification.getMessage()).setItems(labels, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    parent.onDialogActionClick(which);
                }
            });
        } else {
            builder.setMessage(notification.getMessage())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            parent.onDialogOkClick();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            parent.onDialogCancelClick();
                        }
                    });
        }
        // This blocks the back key and outside taps, so every way out goes through one of the
        // parent's callbacks.
        setCancelable(false);
        return builder.create();
    }
}
