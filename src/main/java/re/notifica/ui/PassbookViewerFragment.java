/*
 * Shows a pass in a child frame, with a front page and a back page, and offers an add-to-wallet
 * menu item. The pass is read from saved state and then from the launching intent. onCreateView
 * places the front page once, onBackViewRequested pushes the back page onto the child back stack,
 * and onFrontViewRequested or the home button pops it. Child pages report rendering failures to
 * onError, which shows the error page and sets errorThrown to hide the wallet item.
 */
package re.notifica.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.security.InvalidParameterException;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.R;
import re.notifica.passbook.Passbook;
import re.notifica.passbook.PassbookCallback;
import re.notifica.util.Log;

public class PassbookViewerFragment extends Fragment implements PassbookCallback {
    private static final String TAG = PassbookViewerFragment.class.getSimpleName();

    /**
     * Passed to each child page through its newInstance.
     */
    private Passbook pass;
    /**
     * Once set it is never cleared, so the wallet item stays hidden for this instance.
     */
    private boolean errorThrown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            Passbook savedPass = savedInstanceState.getParcelable("re.notifica.intent.extra.Passbook");
            if (savedPass != null) {
                pass = savedPass;
            }
        }

        getActivity().setTitle(Notificare.shared().getApplicationName());
        // Locks the screen to portrait whenever the viewer is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Read after the saved state, so an intent extra replaces the restored pass;
        // getParcelableExtra gives null when the extra is absent, and that null is stored too.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            pass = intent.getParcelableExtra("re.notifica.intent.extra.Passbook");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notificare_passbook_viewer_fragment,
                container, false);

        if (pass == null) {
            // Goes through this fragment's own onError, so the error page fills the frame.
            onError(new InvalidParameterException(
                    "Notificare.INTENT_EXTRA_PASSBOOK value can not be null."));
        } else {
            // A restored child manager already holds the page that was shown.
            if (savedInstanceState == null) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.frame_container, PassbookViewerFrontFragment.newInstance(pass))
                        .commit();
            }

            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Null when the activity has no support action bar; the cast needs an
            // AppCompatActivity host.
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.notificare_menu_passbook_viewer_fragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem addToWalletItem = menu.findItem(R.id.action_add_to_wallet);

        /* Change the action icon color. */
        Drawable drawable = addToWalletItem.getIcon().mutate();
        // Multiplying each channel by 0 and adding 0xFFFFFF turns every pixel white and keeps its
        // alpha, so 0x80336699 becomes 0x80FFFFFF. mutate() keeps other users of the icon
        // unaffected.
        drawable.setColorFilter(new LightingColorFilter(0, 0xFFFFFF));

        addToWalletItem.setIcon(drawable);

        boolean alreadyInWallet = Notificare.shared().getPassbookManager().isInWallet(pass);

        // Hidden after an error, with no pass, or when the pass is already saved; otherwise the
        // menu's default visibility holds.
        if (errorThrown || pass == null || alreadyInWallet) {
            addToWalletItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() ==  R.id.action_add_to_wallet) {
            // Success finishes the activity, and failure shows a dialog whose OK also finishes it,
            // so the viewer closes either way.
            Notificare.shared().getPassbookManager().addPass(pass, new NotificareCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean aBoolean) {
                    getActivity().finish();
                }

                @Override
                public void onError(NotificareError notificareError) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(Notificare.shared().getApplicationName())
                            .setMessage(R.string.notificare_passbook_error_saving_pass)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            });
                    builder.show();
                }
            });
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up works like back: with the back page shown (count 1) it pops to the front page,
            // and on the front page it closes the activity.
            int childCount = getChildFragmentManager().getBackStackEntryCount();

            if (childCount > 0) {
                getChildFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("re.notifica.intent.extra.Passbook", pass);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFrontViewRequested() {
        int childCount = getChildFragmentManager().getBackStackEntryCount();

        // Does nothing when the front page is already shown.
        if (childCount > 0) {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void onBackViewRequested() {
        // The four animations are enter and exit for the push, then popEnter and popExit for the
        // pop. addToBackStack lets back, up or onFrontViewRequested bring the front page back.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.notificare_slide_in_left, R.anim.notificare_slide_out_left, R.anim.notificare_slide_in_right, R.anim.notificare_slide_out_right)
                .addToBackStack(null)
                .replace(R.id.frame_container, PassbookViewerBackFragment.newInstance(pass))
                .commit();
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "Error rendering the pass.", e);

        // Replaced without adding to the back stack, so the error page is not undone by a pop.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frame_container, PassbookViewerErrorFragment.newInstance())
                .commit();

        errorThrown = true;
        // Invalidate the menu so the 'Add to Wallet' option is not shown.
        getActivity().supportInvalidateOptionsMenu();
    }
}
