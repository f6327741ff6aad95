package re.notifica;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import pushapi.PushApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the host app launches the SDK (assets/notificare.properties of src/test), and
 * the push API stand-in listens where pushApiBaseUrl points, holding stubs/pushapi/data/store.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedTest {
    protected Application app;
    protected PushApiServer api;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Launch must come first, because the push API address is read from the launched SDK.
        Notificare.shared().launch(app);
        api = new PushApiServer(Notificare.shared().getPushApiBaseUrl()).load(new File("stubs/pushapi/data/store.json"));
        // Drains tasks posted during launch, so each test starts from an idle main looper.
        idle();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (push API answers arrive on it). */
    public static <T> T await(Callable<T> condition) throws Exception {
        // Ten-second limit. Each round runs the looper, checks the condition, then sleeps 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            T value = condition.call();
            // Only null and Boolean.FALSE mean not yet. Any other value, even 0 or an empty list,
            // ends the wait and is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(5);
        }
    }

    /** Waits a moment for answers that should not change anything. */
    protected static void settle() throws Exception {
        // 40 rounds of a 5 ms sleep, about 200 ms plus looper time, with nothing to check.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(5);
        }
    }
}
