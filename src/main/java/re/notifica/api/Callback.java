package re.notifica.api;

/**
 * Told when a Request starts (calling thread) and when it completes (main thread).
 */
public interface Callback {
    /**
     * onStart runs before the task is queued, so a slow onStart delays the request.
     */
    void onStart();
    void onCompleted(Response response);
}
