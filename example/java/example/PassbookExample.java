/*
 * Runs one Robolectric test that opens a pass by its serial through the SDK and prints what the
 * pass viewer renders, and can also be started from a command line. The SDK must be launched
 * before the push API server is built, because the server's base URL comes from the properties
 * that launch loads. The server is stopped in every outcome, including a failed assertion or an
 * early return.
 */
package example;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import pushapi.PushApiServer;
import re.notifica.LaunchedTest;
import re.notifica.Notificare;
import re.notifica.R;
import re.notifica.passbook.Passbook;
import re.notifica.ui.PassbookActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part, under Robolectric: start the push API stand-in holding a pass, launch the
 * SDK, open the pass by its serial and print what the pass viewer shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PassbookExample {

    public static void main(String[] args) {
        // Runs the test class under JUnit, prints each failure's stack trace to standard error and
        // exits with 0 only when every test passed, so a script can check the exit code.
        Result result = JUnitCore.runClasses(PassbookExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void openPassBySerial() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Notificare.shared().launch(app);
        PushApiServer api = new PushApiServer(Notificare.shared().getPushApiBaseUrl())
                .load(new File("stubs/pushapi/data/store.json"));
        try {
            // A serial given as the example.serial system property replaces the default one.
            String serial = System.getProperty("example.serial", "TICKET-0042");
            Notificare.shared().getPassbookManager().open(serial);
            // The viewer's intent is read from the activities the application started, as
            // Robolectric's shadow records them; the activity is then built and taken through its
            // lifecycle with that same intent.
            Intent intent = LaunchedTest.await(() -> shadowOf(app).getNextStartedActivity());
            PassbookActivity activity = Robolectric.buildActivity(PassbookActivity.class, intent).setup().get();

            Passbook pass = intent.getParcelableExtra("re.notifica.intent.extra.Passbook");
            System.out.println("Pass viewer: " + activity.getTitle());
            // Without a Passbook extra the viewer shows its error page, so only that page's text
            // is printed.
            if (pass == null) {
                System.out.println("  error page: " + activity.getString(R.string.notificare_passbook_error));
                return;
            }
            System.out.println("  serial:      " + pass.getSerialNumber());
            System.out.println("  description: " + pass.getDescription());
            System.out.println("  logo text:   " + ((TextView) activity.findViewById(R.id.logoText)).getText());
            // The header, primary, secondary and auxiliary rows each hold one child view per
            // field, and each child has a label and a value text view.
            int[] rows = {R.id.headerFields, R.id.primaryFields, R.id.secondaryFields, R.id.auxiliaryFields};
            for (int row : rows) {
                ViewGroup fields = (ViewGroup) activity.findViewById(row);
                for (int i = 0; i < fields.getChildCount(); i++) {
                    View field = fields.getChildAt(i);
                    System.out.println("  " + ((TextView) field.findViewById(R.id.labelView)).getText() + ": "
                            + ((TextView) field.findViewById(R.id.valueView)).getText());
                }
            }
            System.out.println("  barcode drawn: " + (((android.widget.ImageView) activity.findViewById(R.id.barcode)).getDrawable() != null));
        } finally {
            api.stop();
        }
    }
}
