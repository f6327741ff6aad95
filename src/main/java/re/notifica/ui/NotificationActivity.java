/*
 * Shows a notification inside a NotificationContainerFragment and finishes actions that wait for
 * user input. setPendingResult stores the pending result, then either starts its intent for a
 * result or opens a text dialog. The captured picture (through onActivityResult) or the confirmed
 * text (through the dialog's OK) goes to complete, which hands it to the result's handler.
 * Cancelling, or a capture that returns no picture, finishes the activity.
 */
package re.notifica.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

import re.notifica.model.NotificarePendingResult;

/**
 * Shows one notification (the re.notifica.intent.extra.Notification extra) in a
 * NotificationContainerFragment, and completes actions that need a picture or typed text.
 */
public class NotificationActivity extends AppCompatActivity {
    /**
     * Holds the action that is waiting for a picture or text, or null when none is waiting.
     * complete clears it before the handler runs, so a later activity result for the same request
     * code is ignored.
     */
    private NotificarePendingResult pendingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation. After recreation the fragment manager restores the
        // container itself, and adding it again would stack a second container in the content
        // view.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NotificationContainerFragment())
                    .commit();
        }
    }

    /**
     * Completes a pending action: takes the picture (its intent, started for result) or asks for
     * the text, then hands the outcome back to the action; cancelling either finishes.
     */
    public void setPendingResult(NotificarePendingResult result) {
        pendingResult = result;
        // A result that carries an intent means a capture. Without an intent, only
        // REQUEST_CODE_KEYBOARD opens the text dialog, and any other request code does nothing.
        if (result.getIntent() != null) {
            startActivityForResult(result.getIntent(), result.getRequestCode());
        } else if (result.getRequestCode() == NotificarePendingResult.REQUEST_CODE_KEYBOARD) {
            final EditText input = new EditText(this);
            input.setId(android.R.id.edit);
            // The dialog cannot be cancelled, so only OK or Cancel closes it. OK sends the text,
            // even when it is empty, with null media.
            new AlertDialog.Builder(this)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            complete(input.getText().toString(), null);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are skipped, and so are results that arrive when no
        // action is waiting.
        if (pendingResult == null || requestCode != pendingResult.getRequestCode()) {
            return;
        }
        // Only an OK result with a Bitmap in the "data" extra counts as a picture. A cancel, a
        // missing intent or another extra type finishes the activity.
        if (resultCode == Activity.RESULT_OK && data != null && data.getParcelableExtra("data") instanceof Bitmap) {
            // The bitmap is compressed to JPEG at quality 90 in memory, and the bytes go to the
            // handler as media with a null message.
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            complete(null, picture.toByteArray());
        } else {
            finish();
        }
    }

    /**
     * Copies the result to a local and clears the field first, so the field is already null by the
     * time handleResult runs.
     */
    private void complete(String message, byte[] media) {
        NotificarePendingResult result = pendingResult;
        pendingResult = null;
        result.getHandler().handleResult(result, message, media);
    }
}
