/*
 * Sets the user agent on each HTTP request it initializes, naming the app and its version, the
 * Notificare SDK version and the Android release.
 */
package re.notifica.oauth2;

import android.os.Build;

import java.io.IOException;

import re.notifica.Notificare;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

public class OAuth2RequestInitializer implements HttpRequestInitializer {

    @Override
    public void initialize(HttpRequest httpRequest) throws IOException {
        // Change user agent
        httpRequest.setSuppressUserAgentSuffix(true);
        // Replaces the request's header set with a new one. Suppressing the suffix stops the
        // client library from appending its own tag to the agent.
        HttpHeaders headers = new HttpHeaders();
        Notificare notificare = Notificare.shared();
        headers.setUserAgent(notificare.getApplicationName() + "/" + notificare.getAppVersionName() + " Notificare/" + notificare.getSDKVersionName() + " Android/" + Build.VERSION.RELEASE);
        httpRequest.setHeaders(headers);
    }

}
