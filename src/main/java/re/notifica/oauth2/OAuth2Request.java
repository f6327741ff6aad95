/*
 * Gets an OAuth2 access token with the password grant from the push API's /oauth/token endpoint
 * and passes the resulting credential to the shared Notificare instance for storage. execute does
 * the blocking work and turns success or failure into an OAuth2Response. call hands the request to
 * an OAuth2RequestAsyncTask and reports to the optional OAuth2Callback through onStart and
 * onCompleted. The token request and the stored credential both take their client authentication
 * from buildClientAuthentication, which reads the shared instance's key and secret or its
 * properties.
 */
package re.notifica.oauth2;

import java.io.IOException;
import java.util.Properties;

import re.notifica.Notificare;
import re.notifica.NotificareError;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.PasswordTokenRequest;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.BasicAuthentication;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

public class OAuth2Request {

    //--------------
    //  Properties
    //--------------

    private String userName;
    private String password;
    private OAuth2Callback callback;
    /**
     * Set by call and cleared in onPostExecute, so it is non-null only between those two points.
     */
    private OAuth2RequestAsyncTask requestAsyncTask;

    //------------------------
    //  Constructor & builder
    //------------------------

    public OAuth2Request(String username, String password, OAuth2Callback callback) {
        this.userName = username;
        this.password = password;
        this.callback = callback;
    }

    //------------------
    //  Internal methods
    //------------------

    public HttpExecuteInterceptor buildClientAuthentication() {

        // Use the application key and secret if they are set
        if (Notificare.shared().getApplicationKey() != null && Notificare.shared().getApplicationSecret() != null) {
            // This branch needs both values to be non-null; a key set without a secret falls
            // through to the properties.
            return new BasicAuthentication(Notificare.shared().getApplicationKey(), Notificare.shared().getApplicationSecret());
        }

        // Otherwise pick the ones from the properties
        Properties properties = Notificare.shared().getProperties();
        // The production property must be set. Only the exact string "true" picks the production
        // pair, so "TRUE" or "yes" selects the development pair.
        if (properties.getProperty("production").equals("true")) {
            return new BasicAuthentication(properties.getProperty("productionApplicationKey"), properties.getProperty("productionApplicationSecret"));
        } else {
            return new BasicAuthentication(properties.getProperty("developmentApplicationKey"), properties.getProperty("developmentApplicationSecret"));
        }
    }

    //-----------------
    //  Request logic
    //-----------------

    public OAuth2Response execute() {
        // Every checked failure below is caught and recorded on this response instead of being
        // thrown.
        OAuth2Response response = new OAuth2Response();

        try {
            // Token request
            HttpTransport transport = new NetHttpTransport();
            JsonFactory jsonFactory = new JacksonFactory();
            // The base URL is joined to the path as plain text, so a base that ends in a slash
            // yields a double slash.
            GenericUrl tokenServerUrl = new GenericUrl(Notificare.shared().getPushApiBaseUrl() + "/oauth/token");
            // Sends the username and password with the password grant. The initializer sets the
            // user agent and the interceptor adds HTTP Basic client credentials. A non-success
            // reply surfaces as TokenResponseException.
            TokenResponse tokenResponse = new PasswordTokenRequest(transport, jsonFactory, tokenServerUrl, this.userName, this.password)
                    .setRequestInitializer(new OAuth2RequestInitializer())
                    .setClientAuthentication(this.buildClientAuthentication()).execute();

            // Create and store the credential
            response.setResponseCode(HttpStatusCodes.STATUS_CODE_OK);
            // Building the credential with the same transport, token URL and client authentication
            // lets it refresh the token later. setFromTokenResponse copies the access token,
            // refresh token and expiry from the reply.
            Credential credential = new Credential.Builder(BearerToken.authorizationHeaderAccessMethod())
                    .setTransport(transport)
                    .setJsonFactory(jsonFactory)
                    .setTokenServerUrl(tokenServerUrl)
                    .setClientAuthentication(this.buildClientAuthentication())
                    .setRequestInitializer(new OAuth2RequestInitializer()).build().setFromTokenResponse(tokenResponse);
            Notificare.shared().storeCredential(credential);

        } catch (TokenResponseException e) {
            // Keeps the server's HTTP status. This handler must stay ahead of the IOException one,
            // because TokenResponseException is an IOException subtype.
            response.setResponseCode(e.getStatusCode());
            // Details are null when the error body was not a parsable OAuth2 error; the exception
            // message is used instead.
            if (e.getDetails() != null) {
                response.setError(new NotificareError(e.getDetails().getErrorDescription()));
            } else {
                response.setError(new NotificareError(e.getMessage()));
            }
        } catch (IOException e) {
            // Covers other I/O failures, such as network errors. No response code is set here.
            response.setError(new NotificareError("Error creating credentials store"));
        }

        // Return the response
        return response;
    }

    /**
     * Returns once the task is started. onStart is reported from the task's onPreExecute hook and
     * onCompleted from its onPostExecute hook, each only when a callback was given.
     */
    public void call() {
        this.requestAsyncTask = new OAuth2RequestAsyncTask() {
            public void onPreExecute() {
                if (OAuth2Request.this.callback != null) {
                    OAuth2Request.this.callback.onStart();
                }
            }

            @Override
            public void onPostExecute(OAuth2Response response) {
                if (OAuth2Request.this.callback != null) {
                    OAuth2Request.this.callback.onCompleted(response);
                }
                OAuth2Request.this.requestAsyncTask = null;
            }
        };
        // The task receives this request as its argument.
        this.requestAsyncTask.execute(this);
    }

}
