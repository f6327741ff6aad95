/*
 * Logs a user in with email and password through OAuth2Request, both asynchronously via call()
 * with a callback and synchronously via execute(). Each request is checked by what the inherited
 * api object recorded (issued tokens, client pairs, user agents) and by what lands in the SDK
 * preferences. The @After step clears the application key and secret so that each test starts from
 * the client credentials taken from properties.
 */
package re.notifica.oauth2;

import android.content.Context;
import android.os.Build;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import re.notifica.LaunchedTest;
import re.notifica.Notificare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OAuth2RequestTest extends LaunchedTest {

    @After
    public void forgetAppCredentials() {
        // Key and secret are shared SDK state; leaving them set would change which client pair
        // later tests send.
        Notificare.shared().setApplicationKey(null);
        Notificare.shared().setApplicationSecret(null);
    }

    @Test
    public void callLogsInAndStoresCredential() throws Exception {
        final List<Object> seen = new ArrayList<>();
        new OAuth2Request("jane@example.com", "correct horse", new OAuth2Callback() {
            public void onStart() {
                seen.add("start");
            }

            public void onCompleted(OAuth2Response response) {
                seen.add(response);
            }
        }).call();
        // await polls until onStart and onCompleted have both been recorded, then returns the
        // response held in the second slot.
        OAuth2Response response = await(() -> seen.size() == 2 ? (OAuth2Response) seen.get(1) : null);
        assertEquals("start", seen.get(0));
        assertEquals(200, response.getResponseCode());
        assertNull(response.getError());
        // The access token saved under "accessToken" must map to the user in api.tokens, which
        // shows the stored value is the one the server issued.
        String token = app.getSharedPreferences("re.notifica.preferences", Context.MODE_PRIVATE).getString("accessToken", null);
        assertEquals("jane@example.com", api.tokens.get(token));
        // Expected user agent is "<app name>/<app version> Notificare/<SDK version> Android/<OS
        // release>".
        assertEquals(Notificare.shared().getApplicationName() + "/" + Notificare.shared().getAppVersionName() + " Notificare/"
                + Notificare.shared().getSDKVersionName() + " Android/" + Build.VERSION.RELEASE, api.tokenUserAgents.get(0));
    }

    @Test
    public void wrongPasswordReportsStatusAndDescription() {
        // A wrong password returns 400 with the server's description as the error message, and no
        // token is issued.
        OAuth2Response response = new OAuth2Request("jane@example.com", "wrong", null).execute();
        assertEquals(400, response.getResponseCode());
        assertEquals("Invalid username or password", response.getError().getMessage());
        assertTrue(api.tokens.isEmpty());
    }

    @Test
    public void clientIsAppKeyAndSecretOnlyWhenBothAreSetElsePropertiesPair() {
        Notificare.shared().setApplicationKey("prod-key");
        // With only the key set the request still succeeds, so a lone key does not replace the
        // default client pair.
        assertEquals(200, new OAuth2Request("jane@example.com", "correct horse", null).execute().getResponseCode());
        Notificare.shared().setApplicationSecret("not-the-secret");
        OAuth2Response response = new OAuth2Request("jane@example.com", "correct horse", null).execute();
        // Once a non-matching secret is also set, the key/secret pair is sent and rejected with
        // 401.
        assertEquals(401, response.getResponseCode());
        assertTrue(response.getError().getMessage().startsWith("401 Unauthorized"));
        Notificare.shared().setApplicationSecret("prod-secret");
        assertEquals(200, new OAuth2Request("jane@example.com", "correct horse", null).execute().getResponseCode());

        Notificare.shared().setApplicationKey(null);
        Notificare.shared().getProperties().setProperty("production", "true");
        // With the "dev-key" client removed, success under production "true" shows another pair
        // was chosen. The 401 under "yes" fits only the exact value "true" selecting production.
        api.clients.remove("dev-key");
        assertEquals(200, new OAuth2Request("jane@example.com", "correct horse", null).execute().getResponseCode());
        Notificare.shared().getProperties().setProperty("production", "yes");
        assertEquals(401, new OAuth2Request("jane@example.com", "correct horse", null).execute().getResponseCode());
    }
}
