package re.notifica;

import android.content.Intent;

import org.junit.Test;

import re.notifica.passbook.Passbook;
import re.notifica.ui.PassbookActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PassbookManagerTest extends LaunchedTest {

    private Intent openedViewer() throws Exception {
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openFetchesPassAndTemplateAndStartsViewer() throws Exception {
        Notificare.shared().getPassbookManager().open("TICKET-0042");
        Intent intent = openedViewer();
        assertEquals(PassbookActivity.class.getName(), intent.getComponent().getClassName());
        Passbook pass = intent.getParcelableExtra("re.notifica.intent.extra.Passbook");
        assertEquals("TICKET-0042", pass.getSerialNumber());
        assertEquals(Passbook.PassbookType.EVENT_TICKET, pass.getPassbookType());
    }

    @Test
    public void openUnknownSerialStartsViewerWithoutPass() throws Exception {
        Notificare.shared().getPassbookManager().open("NO-SUCH/SERIAL");
        Intent intent = openedViewer();
        assertNull(intent.getParcelableExtra("re.notifica.intent.extra.Passbook"));
    }
}
