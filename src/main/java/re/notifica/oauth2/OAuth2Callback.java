package re.notifica.oauth2;

/**
 * Told when an OAuth2Request.call() starts and when it completes.
 */
public interface OAuth2Callback {
    /**
     * onStart comes before the request runs, and onCompleted receives its outcome afterwards.
     */
    void onStart();
    void onCompleted(OAuth2Response response);
}
