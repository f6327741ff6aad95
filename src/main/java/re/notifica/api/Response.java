package re.notifica.api;

import re.notifica.NotificareError;

/**
 * Outcome of a Request: the HTTP status, the body, and an error on I/O failure or status >= 400.
 */
public class Response {
    /**
     * 0 when the request failed before any status arrived; responseString is then null.
     */
    private final int responseCode;
    /**
     * Empty, not null, when an error status came without a body.
     */
    private final String responseString;
    private final NotificareError error;

    public Response(int responseCode, String responseString, NotificareError error) {
        this.responseCode = responseCode;
        this.responseString = responseString;
        this.error = error;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseString() {
        return responseString;
    }

    public NotificareError getError() {
        return error;
    }
}
