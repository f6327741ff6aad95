/*
 * Hosts the pass viewer layout and routes the back button. When the viewer fragment at
 * R.id.fragment has pages on its child back stack, as when the back of a pass is shown, back pops
 * one page instead of leaving the activity.
 */
package re.notifica.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import re.notifica.R;

public class PassbookActivity extends AppCompatActivity {

    /**
     * Null when the layout's fragment is not a PassbookViewerFragment; back then behaves as usual.
     */
    private PassbookViewerFragment mPassbookViewerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificare_passbook_activity);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

        if(fragment instanceof PassbookViewerFragment) {
            mPassbookViewerFragment = (PassbookViewerFragment) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        if(mPassbookViewerFragment != null) {
            int childCount = mPassbookViewerFragment.getChildFragmentManager().getBackStackEntryCount();
            if(childCount > 0) {
                mPassbookViewerFragment.getChildFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
