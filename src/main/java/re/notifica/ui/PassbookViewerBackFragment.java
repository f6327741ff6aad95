/*
 * Shows the back of a pass as a list of labeled fields, coloured with the pass's background,
 * foreground and label colours. The pass is set by newInstance and restored from saved state on
 * recreation. The parent fragment must implement PassbookCallback; a missing pass, or an exception
 * while loading fields, goes to its onError. Two static helpers turn a field into display text for
 * the adapter.
 */
package re.notifica.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.passbook.Passbook;
import re.notifica.passbook.PassbookCallback;
import re.notifica.passbook.PassbookField;
import re.notifica.passbook.PassbookUtils;
import re.notifica.util.Log;

public class PassbookViewerBackFragment extends Fragment {

    private Passbook pass;
    /**
     * Computed once in newInstance and not saved to the bundle, so a recreated instance keeps the
     * default false.
     */
    private boolean isInWallet = false;
    /**
     * The parent fragment, cast in onCreateView; it receives errors from this page.
     */
    private PassbookCallback passbookCallback;

    /**
     * Sets fields directly instead of arguments, so after recreation only what onSaveInstanceState
     * stored comes back.
     */
    public static PassbookViewerBackFragment newInstance(Passbook pass) {
        PassbookViewerBackFragment newInstance = new PassbookViewerBackFragment();
        newInstance.pass = pass;
        newInstance.isInWallet = Notificare.shared().getPassbookManager().isInWallet(pass);
        return newInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // A null saved pass leaves the current field as it is.
            Passbook savedPass = savedInstanceState.getParcelable("re.notifica.intent.extra.Passbook");
            if(savedPass != null) {
                pass = savedPass;
            }
        }

        View rootView = inflater.inflate(R.layout.notificare_passbook_viewer_back_fragment,
                container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // The back takes the pass's colours by the front's rule, so both sides stay readable.
        if (pass != null) {
            rootView.setBackgroundColor(PassbookViewerFrontFragment.color(pass.getBackgroundColor(), Color.WHITE));
        }

        try {
            // A parent that does not implement PassbookCallback fails here with a message naming
            // it.
            passbookCallback = (PassbookCallback) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement PassbookCallback");
        }

        BackFieldsAdapter adapter = new BackFieldsAdapter(getActivity());
        listView.setAdapter(adapter);

        // A null pass still returns the inflated view with an empty list; the parent then swaps in
        // its error page.
        if (pass == null) {
            passbookCallback.onError(
                    new InvalidParameterException("Notificare.INTENT_EXTRA_PASSBOOK value can not be null."));
        } else  {
            try {
                if (pass.getBackFields() != null && !pass.getBackFields().isEmpty()) {
                    // Suspending change notifications makes the list redraw once, at
                    // notifyDataSetChanged, rather than after each add.
                    adapter.setNotifyOnChange(false);
                    for (PassbookField field : pass.getBackFields()) {
                        adapter.add(field);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Any exception while reading back fields goes to the parent instead of escaping
                // the lifecycle call.
                passbookCallback.onError(e);
            }
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("re.notifica.intent.extra.Passbook", pass);
        super.onSaveInstanceState(outState);
    }

    /**
     * The field's value as shown on the pass: dates, currency and numbers formatted; a date that
     * cannot be parsed is shown raw. The front fragment shows its fields the same way.
     */
    static String formatValue(PassbookField field) {
        String formattedValue = field.getValue();

        // Checked in the order date, currency, number: the first kind that matches decides, and a
        // field matching none keeps its raw value.
        if (PassbookUtils.isDateField(field)) {
            try {
                formattedValue = PassbookUtils.formatDate(field);
            } catch (ParseException e) {
                Log.e(PassbookViewerBackFragment.class.getSimpleName(),
                        "Error formatting date back field.", e);
            }
        } else if (PassbookUtils.isCurrencyField(field)) {
            formattedValue = PassbookUtils.formatCurrency(field);
        } else if (PassbookUtils.isNumberField(field)) {
            formattedValue = PassbookUtils.formatNumber(field);
        }
        return formattedValue;
    }

    /**
     * The text shown for a field on either side: its attributed value as HTML text when present,
     * else its formatted value.
     */
    static CharSequence displayValue(PassbookField field) {
        return field.getAttributedValue() != null ? Html.fromHtml(field.getAttributedValue()) : formatValue(field);
    }

    /**
     * items is the same list handed to the ArrayAdapter superclass, which add() fills, so
     * items.get(position) sees each added field.
     */
    class BackFieldsAdapter extends ArrayAdapter<PassbookField> {
        private LayoutInflater inflater;
        private List<PassbookField> items;

        public BackFieldsAdapter(Context context) {
            this(context, new ArrayList<PassbookField>());
        }

        public BackFieldsAdapter(Context context, List<PassbookField> items) {
            super(context, 0, items);
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even with zero fields, so the ListView never switches to its empty
            // state.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PassbookField field = items.get(position);

            // Inflates a new row on every call and ignores convertView, so rows are not reused.
            convertView = inflater.inflate(R.layout.notificare_passbook_field_back,
                    parent, false);

            convertView.setClickable(false);

            TextView labelView = (TextView) convertView.findViewById(R.id.labelView);
            TextView valueView = (TextView) convertView.findViewById(R.id.valueView);

            // Any other alignment keeps the layout's default gravity.
            if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentLeft) {
                labelView.setGravity(Gravity.START);
                valueView.setGravity(Gravity.START);
            } else if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentCenter) {
                labelView.setGravity(Gravity.CENTER_HORIZONTAL);
                valueView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (field.getTextAlignment() == PassbookField.TextAlignment.PKTextAlignmentRight) {
                labelView.setGravity(Gravity.END);
                valueView.setGravity(Gravity.END);
            }

            labelView.setText(field.getLabel());
            labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);

            // Foreground falls back to black, and the label colour falls back to that foreground,
            // so a pass with only a foreground colour uses it for both texts.
            int foreground = PassbookViewerFrontFragment.color(pass.getForegroundColor(), Color.BLACK);
            labelView.setTextColor(PassbookViewerFrontFragment.color(pass.getLabelColor(), foreground));

            valueView.setText(displayValue(field));

            valueView.setTextColor(foreground);

            return convertView;
        }
    }
}
