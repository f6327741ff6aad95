/*
 * Shows one notification on screen and runs its actions. The notification comes from the launching
 * intent on first creation, or from saved state on recreation. It is then shown in a child
 * fragment whose class is named by the notification's type, falling back to Alert. Actions are
 * started from the dialog, the overflow menu or an intent extra, and each runs through a handler
 * class named by the action's type, behind a blocking progress dialog. That handler's callback
 * either finishes the activity or hands a pending result to the host NotificationActivity. Every
 * method reads the shared notification field, so onCreateView must set it before any menu or
 * dialog callback runs.
 */
package re.notifica.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.model.NotificareAction;
import re.notifica.model.NotificareContent;
import re.notifica.model.NotificareNotification;
import re.notifica.model.NotificarePendingResult;
import re.notifica.notification.Alert;
import re.notifica.util.Log;

public class NotificationContainerFragment extends Fragment {

	private static final String TAG = "NotificationContainer";

	/**
	 * Bundle key for the notification parcel; onCreateView and onViewStateRestored both read it
	 * back on recreation.
	 */
	private static final String SAVED_INSTANCE_NOTIFICATION = "re.notifica.ui.fragment.Notification";

	private NotificareNotification notification;
	/**
	 * Set only by showDialog and null if no dialog was shown, which is why the success callback
	 * checks it before dismissing.
	 */
	private NotificationDialog dialog;

	/**
	 * Builds a new dialog on each call, shows it in the child fragment manager under the tag
	 * "dialog" and replaces the stored reference.
	 */
	private void showDialog() {
		dialog = NotificationDialog.newInstance(notification);
		dialog.show(getChildFragmentManager(), "dialog");
	}

	/**
	 * For alert notifications the dialog is the whole content, so OK leaves through back
	 * navigation; for other types the content stays on screen.
	 */
	public void onDialogOkClick() {
		Log.d(TAG, "OK click!");
        if (notification.getType().equals(NotificareNotification.TYPE_ALERT)) {
		    getActivity().onBackPressed();
        }
	}

	public void onDialogCancelClick() {
		Log.d(TAG, "Cancel click!");
		if (notification.getType().equals(NotificareNotification.TYPE_ALERT)) {
            getActivity().onBackPressed();
        }
	}

	/**
	 * which is a dialog button index: 0 to size-1 pick an action, and any index at or past the
	 * action count acts as a dismiss. With two actions, index 2 goes back.
	 */
	public void onDialogActionClick(int which) {
		Log.d(TAG, "Action click " + which);
		ArrayList<NotificareAction> actions = notification.getActions();
		if (which >= actions.size()) {
            getActivity().onBackPressed();
		} else {
			handleAction(which);
		}
	}

    /**
     * Tries three targets in turn: any app that handles the pass MIME type, then one particular
     * wallet package's detail activity if it is installed, else that package's store page with the
     * URL-encoded pass URI as referrer. The activity is finished after any of these.
     */
    public void onDialogOpenPassbookClick() {
        Log.d(TAG, "Open click");
        final Intent intent = new Intent();

        PackageManager pm = getActivity().getPackageManager();

        intent.setAction(Intent.ACTION_VIEW);

        // Only the first content entry is used; its data is cast to String and parsed as the pass
        // URI.
        NotificareContent content = notification.getContent().get(0);

        if (content != null) {
            try {
                Uri passbookUri = Uri.parse((String) content.getData());
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(passbookUri, "application/vnd.apple.pkpass");

                // MATCH_DEFAULT_ONLY limits the check to activities that accept an implicit
                // launch, which is how startActivity resolves this intent.
                List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                if (resolveInfo.size() > 0) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                } else if (pm.getLaunchIntentForPackage("com.attidomobile.passwallet") != null ){
                    intent.setClassName("com.attidomobile.passwallet",
                            "com.attidomobile.passwallet.activity.TicketDetailActivity");
                    startActivity(intent);
                } else {
                    // If encoding fails the referrer stays empty, and the store link opens without
                    // it.
                    String strReferrer = "";
                    try {
                        String strEncodedURL = URLEncoder.encode(passbookUri.toString(), "UTF-8");
                        strReferrer = "&referrer=" + strEncodedURL;
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    // The market: scheme needs a store app; if none resolves, the
                    // ActivityNotFoundException switches to the web URL of the same listing.
                    try {
                        intent.setData(Uri.parse("market://details?id=com.attidomobile.passwallet" + strReferrer));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.attidomobile.passwallet" + strReferrer));
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // A bad cast, a parse failure or an unresolvable launch is only logged here.
                Log.e(TAG, "Couldn't parse URI", e);
            }
            // Runs after both a launch and a logged failure, so the container closes either way.
            getActivity().finish();
        }
    }

	/**
	 * which must be a valid index into getActions(); the lookup happens outside the reflection try
	 * block.
	 */
	private boolean handleAction(int which) {
		NotificareAction action = notification.getActions().get(which);
		return handleAction(action);
	}

	/**
	 * The action type must be the fully qualified name of a NotificationAction with a public
	 * (Activity, NotificareNotification, NotificareAction) constructor. Any reflection failure is
	 * logged and returns false; otherwise the handler's own return value is passed back.
	 */
	private boolean handleAction(NotificareAction action) {
		/* instantiate the appropriate handler */
		try {
			Class<?> actionClass = Class.forName(action.getType());
			Constructor<?> ctor = actionClass.getConstructor(Activity.class,
					NotificareNotification.class, NotificareAction.class);
			NotificationAction actionHandler = (NotificationAction) ctor.newInstance(
					getActivity(), notification, action);

			// Not cancelable, so the user waits until a callback dismisses it; both callback
			// branches do.
			final ProgressDialog progress = new ProgressDialog(getActivity());
			progress.setTitle(R.string.notificare_action_progress);
			progress.setCancelable(false);
			progress.show();

			return actionHandler
					.handleAction(new NotificareCallback<NotificarePendingResult>() {

						@Override
						public void onSuccess(NotificarePendingResult result) {
							// a request code of 0 means there is no pending result to hand over
							if (result.getRequestCode() == 0) {
								progress.dismiss();
								Toast.makeText(getActivity(),
										R.string.notificare_action_success,
										Toast.LENGTH_SHORT).show();
								getActivity().finish();
							} else {
								// A nonzero request code means the result is finished elsewhere:
								// both dialogs close and the result goes to the host, which must
								// be a NotificationActivity for the cast to succeed.
								progress.dismiss();
								if (dialog != null) {
									dialog.dismiss();
								}
								((NotificationActivity) getActivity())
										.setPendingResult(result);
							}
						}

						@Override
						public void onError(NotificareError error) {
							// On error the activity stays open, so the user can try again or pick
							// another action.
							progress.dismiss();
							Toast.makeText(getActivity(),
									error.getLocalizedMessage(),
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "error instantiating Action Handler", e);
		}
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps repeated calls from duplicating items.
		menu.clear();
		ArrayList<NotificareAction> actions = notification.getActions();
		for (int i = 0; i < actions.size(); i++) {
			NotificareAction action = actions.get(i);
			// Id and order both equal the action's index, so onOptionsItemSelected maps back
			// through getOrder: the third action gets order 2 and runs getActions().get(2).
			MenuItem menuItem = menu.add(Menu.NONE, i, i,
					action.getLocalizedLabel(getContext()));

			MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false when the handler cannot be created, which lets other menu handlers receive
		// the item.
		return handleAction(item.getOrder());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the notification as a Parcelable lets it survive recreation without the intent
		// being read again.
		outState.putParcelable(SAVED_INSTANCE_NOTIFICATION, notification);
	}

	/**
	 * Restores the notification from the saved state.
	 */
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// Sets the same value that onCreateView already read from this bundle.
			notification = savedInstanceState
					.getParcelable(SAVED_INSTANCE_NOTIFICATION);
		}
	}

	/**
	 * On first creation (savedInstanceState null) this logs the open, marks the inbox item, runs
	 * any intent action, may show the dialog and adds the child fragment. On recreation only the
	 * notification is restored, and the child manager brings back its own fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		/* Check if it has been launched from an action. */
		NotificareAction action = getActivity()
				.getIntent().getParcelableExtra(
						"re.notifica.intent.extra.Action");

		if (savedInstanceState != null) {
			notification = savedInstanceState
					.getParcelable(SAVED_INSTANCE_NOTIFICATION);
		} else {
			notification = getActivity()
					.getIntent().getParcelableExtra(
							"re.notifica.intent.extra.Notification");

			/* Increment analytic: open notification. */
			Notificare.shared().getEventLogger()
					.logOpenNotification(notification.getNotificationId());

			/* Increment analytic: notification open registered. */
			Notificare.shared().onNotificationOpenRegistered(notification, true);

			/* if the notification comes from the inbox, mark it as read */
			String itemId = getActivity().getIntent().getStringExtra(
					"re.notifica.intent.extra.InboxItemId");
			// The inbox item id is present only when the notification was opened from the inbox.
			if (itemId != null) {
				Notificare.shared().getInboxManager().markItem(itemId);
			}

			/* if it was launched from action, execute it. */
			if (action != null) {
				// Runs at once; a dialog appears too only if the check below chooses it.
				handleAction(action);
			}

			/*
			 * if it was not launched from action and is supposed to show alert,
             * show alert
			 */
			boolean displayMessage = getActivity().getIntent().getBooleanExtra(
					"re.notifica.intent.extra.DisplayMessage", false);
			// The dialog is shown for an alert not launched from an action, for any passbook, or
			// when the DisplayMessage flag is set. A passbook launched from an action still gets
			// it, because that clause has no action check.
			if ((action == null && notification.getType().equals(NotificareNotification.TYPE_ALERT)) || notification.getType().equals(NotificareNotification.TYPE_PASSBOOK) || displayMessage) {
				showDialog();
			}
		}

		// Sits outside the first-creation block, so it also runs on recreation. Non-alert,
		// non-passbook notifications that were not launched from an action offer their actions in
		// the overflow menu, with a toast pointing to it.
		if (action == null && !notification.getType().equals(NotificareNotification.TYPE_ALERT) && !notification.getType().equals(NotificareNotification.TYPE_PASSBOOK)
				&& notification.getActions().size() > 0) {
			setHasOptionsMenu(true);
			Toast.makeText(getActivity(), R.string.notificare_notification_has_action,
					Toast.LENGTH_LONG).show();
		}

		View view = inflater.inflate(R.layout.notificare_notification_fragment,
				container, false);

		if (savedInstanceState == null) {
			/* instantiate the appropriate fragment */
			NotificationFragment fragment = null;
			try {
				// The notification type doubles as the fully qualified class name of a
				// NotificationFragment with a public no-argument constructor.
				Class<?> fragmentClass = Class.forName(notification.getType());
				Constructor<?> ctor = fragmentClass.getConstructor();
				fragment = (NotificationFragment) ctor.newInstance();
			} catch (Exception e) {
				Log.e(TAG, "error instantiating Fragment Builder", e);
			}

			// Any reflection failure leaves fragment null, so an Alert is used instead.
			if (fragment == null || !(fragment instanceof NotificationFragment)) {
				Log.e(TAG, "could not instantiate Fragment Builder");
				/* Instantiate an Alert as default */
				fragment = new Alert();
			}

			fragment.setNotification(notification);
			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.notificare_notification_fragment_layout,
							fragment).commit();
		}

		// A touch on the content closes an open overflow menu; returning false leaves the touch to
		// other handling.
		view.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getActivity().closeOptionsMenu();
				return false;
			}
		});

		return view;
	}
}
