package re.notifica.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import re.notifica.R;

/**
 * A fragment class to be contained in the PassbookViewerFragment, responsible by rendering
 * a message indicating there was an error when trying to render a Passbook.
 */
public class PassbookViewerErrorFragment extends Fragment {

    /**
     * Needs no arguments; the error message comes entirely from the layout.
     */
    public static PassbookViewerErrorFragment newInstance() {
        return new PassbookViewerErrorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notificare_passbook_viewer_error_fragment,
                container, false);
    }
}
