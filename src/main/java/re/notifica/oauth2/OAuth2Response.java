package re.notifica.oauth2;

import re.notifica.NotificareError;

/**
 * Outcome of a token request: the HTTP response code and, on failure, the error.
 */
public class OAuth2Response {
    /**
     * Until the setters run, the code reads 0 and the error null.
     */
    private int responseCode;
    private NotificareError error;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public NotificareError getError() {
        return error;
    }

    public void setError(NotificareError error) {
        this.error = error;
    }
}
