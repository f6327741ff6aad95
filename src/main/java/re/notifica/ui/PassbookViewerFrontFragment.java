/*
 * Renders the pass from the fragment arguments into the front layout. The colours fall back in a
 * chain: foreground to black, label to the foreground, background to white. The four field groups
 * are filled as equal-width cells, and the first barcode is drawn with ZXing. The parent fragment
 * must implement PassbookCallback: it receives render errors and the info button's request for the
 * back side.
 */
package re.notifica.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.List;

import re.notifica.R;
import re.notifica.passbook.Passbook;
import re.notifica.passbook.PassbookBarcode;
import re.notifica.passbook.PassbookCallback;
import re.notifica.passbook.PassbookField;
import re.notifica.passbook.PassbookUtils;

/**
 * The front of a pass: logo text, header, primary, secondary and auxiliary fields, and the barcode.
 * Its info control asks the parent PassbookCallback for the back; render errors go to the parent.
 */
public class PassbookViewerFrontFragment extends Fragment {
    private static final String ARG_PASS = "re.notifica.intent.extra.Passbook";

    public static PassbookViewerFrontFragment newInstance(Passbook pass) {
        PassbookViewerFrontFragment fragment = new PassbookViewerFrontFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PASS, pass);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notificare_passbook_viewer_front_fragment, container, false);
        // The parent fragment must implement PassbookCallback, or this cast fails when the view is
        // created.
        final PassbookCallback callback = (PassbookCallback) getParentFragment();
        Passbook pass = getArguments().getParcelable(ARG_PASS);
        // With no pass, the parent gets the error and the bare layout is returned unfilled, with
        // no listener on the info button.
        if (pass == null) {
            callback.onError(new InvalidParameterException("Notificare.INTENT_EXTRA_PASSBOOK value can not be null."));
            return rootView;
        }
        // The label colour falls back to the resolved foreground colour. A pass that only sets
        // foregroundColor '#ffff00' therefore gets yellow labels too, and a pass with no colours
        // gets black text on white.
        int foreground = color(pass.getForegroundColor(), Color.BLACK);
        int label = color(pass.getLabelColor(), foreground);
        rootView.setBackgroundColor(color(pass.getBackgroundColor(), Color.WHITE));

        TextView logoText = (TextView) rootView.findViewById(R.id.logoText);
        logoText.setText(pass.getLogoText());
        logoText.setTextColor(foreground);

        addFields(inflater, (ViewGroup) rootView.findViewById(R.id.headerFields), pass.getHeaderFields(), label, foreground);
        addFields(inflater, (ViewGroup) rootView.findViewById(R.id.primaryFields), pass.getPrimaryFields(), label, foreground);
        addFields(inflater, (ViewGroup) rootView.findViewById(R.id.secondaryFields), pass.getSecondaryFields(), label, foreground);
        addFields(inflater, (ViewGroup) rootView.findViewById(R.id.auxiliaryFields), pass.getAuxiliaryFields(), label, foreground);

        // Only the first barcode is drawn. A null or empty list leaves the image empty.
        if (pass.getBarcodes() != null && !pass.getBarcodes().isEmpty()) {
            try {
                ((ImageView) rootView.findViewById(R.id.barcode)).setImageBitmap(drawBarcode(pass.getBarcodes().get(0)));
            } catch (WriterException | IllegalArgumentException e) {
                callback.onError(e);
            }
        }

        rootView.findViewById(R.id.infoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackViewRequested();
            }
        });
        return rootView;
    }

    /**
     * Package-private. A null or empty string returns the fallback, and any other string is parsed
     * by PassbookUtils.getPassbookColor.
     */
    static int color(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : PassbookUtils.getPassbookColor(value);
    }

    /**
     * A null list adds nothing. Each cell has width 0 and weight 1, so the fields split the row
     * equally; three fields take a third each.
     */
    private static void addFields(LayoutInflater inflater, ViewGroup row, List<PassbookField> fields, int label, int foreground) {
        for (PassbookField field : fields != null ? fields : Collections.<PassbookField>emptyList()) {
            View view = inflater.inflate(R.layout.notificare_passbook_field_back, row, false);
            view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView labelView = (TextView) view.findViewById(R.id.labelView);
            TextView valueView = (TextView) view.findViewById(R.id.valueView);
            labelView.setText(field.getLabel());
            labelView.setTextColor(label);
            // The value text comes from PassbookViewerBackFragment.displayValue, so a field shows
            // the same text on both sides.
            valueView.setText(PassbookViewerBackFragment.displayValue(field));
            valueView.setTextColor(foreground);
            row.addView(view);
        }
    }

    /**
     * Requested sizes: CODE_128, which covers every format not listed, is 600 by 150. QR and Aztec
     * are square at 400 by 400, and PDF417 is 600 by 200. The barcode's message encoding is passed
     * to the writer as its character set hint.
     */
    private static Bitmap drawBarcode(PassbookBarcode barcode) throws WriterException {
        BarcodeFormat format;
        int width = 600;
        int height = 150;
        switch (barcode.getFormat()) {
            case PKBarcodeFormatQR:
                format = BarcodeFormat.QR_CODE;
                height = width = 400;
                break;
            case PKBarcodeFormatAztec:
                format = BarcodeFormat.AZTEC;
                height = width = 400;
                break;
            case PKBarcodeFormatPDF417:
                format = BarcodeFormat.PDF_417;
                height = 200;
                break;
            default:
                format = BarcodeFormat.CODE_128;
                break;
        }
        BitMatrix matrix = new MultiFormatWriter().encode(barcode.getMessage(), format, width, height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, barcode.getMessageEncoding()));
        // The pixel array is sized from the matrix's own width and height, which the writer may
        // set differently from the requested ones.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // The array is in row-major order: with width 600, pixel (5, 2) is at index 2 *
                // 600 + 5 = 1205. Set modules are black and all others white.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
