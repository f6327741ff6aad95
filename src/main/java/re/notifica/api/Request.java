/*
 * Sends one HTTP request to the push API and turns the reply into a Response. call() tells the
 * callback it has started, runs execute() on the AsyncTask thread pool, and passes the Response to
 * onCompleted. execute() opens the connection, adds optional Basic auth and a JSON body, and then
 * reads the status and the text. Error statuses and I/O exceptions both come back as a Response
 * carrying a NotificareError, not as a thrown exception.
 */
package re.notifica.api;

import android.os.AsyncTask;
import android.util.Base64;

import com.google.api.client.http.BasicAuthentication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import re.notifica.Notificare;
import re.notifica.NotificareError;
import re.notifica.oauth2.OAuth2Request;

/**
 * One call to the push API, run off the main thread; the callback's onCompleted runs on the main
 * thread. Authenticated requests carry HTTP Basic auth with the application's key and secret.
 */
public class Request {
    /**
     * Encodes the JSON body and the auth token and decodes the reply, so all three are UTF-8
     * whatever the platform default is.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final URL url;
    private final String method;
    private final boolean authenticated;
    private final JSONObject body;
    private final Callback callback;

    public Request(URL url, String method, boolean authenticated, JSONObject body, Callback callback) {
        this.url = url;
        this.method = method;
        this.authenticated = authenticated;
        this.body = body;
        this.callback = callback;
    }

    public void call() {
        callback.onStart();
        // THREAD_POOL_EXECUTOR lets several requests run at once, instead of queuing behind every
        // other AsyncTask on the default serial executor.
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... params) {
                return Request.this.execute();
            }

            @Override
            protected void onPostExecute(Response response) {
                callback.onCompleted(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected Response execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (authenticated) {
                // The credentials are the username and password of OAuth2Request's client
                // authentication. The header value is Base64 of "user:password", and NO_WRAP keeps
                // a line break out of it.
                BasicAuthentication client = (BasicAuthentication) new OAuth2Request(null, null, null).buildClientAuthentication();
                String token = client.getUsername() + ":" + client.getPassword();
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(token.getBytes(UTF8), Base64.NO_WRAP));
            }
            // With a null body nothing is written and no Content-Type is sent, so a GET goes out
            // without output.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(UTF8));
                out.close();
            }
            // The body has to be written and closed before this call, because getResponseCode
            // sends the request and waits for the reply.
            int code = connection.getResponseCode();
            // A status of 400 or more is read from the error stream, which can be null; read()
            // then returns "".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = read(in);
            // A 404 whose body is {"error":"x"} gives the message HTTP 404: {"error":"x"}, and the
            // same text is still returned as the response string.
            NotificareError error = code >= 400 ? new NotificareError("HTTP " + code + ": " + text) : null;
            return new Response(code, text, error);
        } catch (IOException e) {
            // An I/O failure gives code 0 and a null body; String.valueOf turns a null exception
            // message into the text "null".
            return new Response(0, null, new NotificareError(String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and decodes it as UTF-8; a null stream gives
     * "".
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), UTF8);
    }
}
