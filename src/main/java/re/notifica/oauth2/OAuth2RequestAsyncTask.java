package re.notifica.oauth2;

import android.os.AsyncTask;

/**
 * Runs OAuth2Request.execute() off the main thread; subclasses receive the response in
 * onPostExecute on the main thread.
 */
public class OAuth2RequestAsyncTask extends AsyncTask<OAuth2Request, Void, OAuth2Response> {
    @Override
    protected OAuth2Response doInBackground(OAuth2Request... requests) {
        // Only the first request runs and the rest are ignored. Passing no request throws
        // ArrayIndexOutOfBoundsException.
        return requests[0].execute();
    }
}
