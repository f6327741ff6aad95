package re.notifica;

/**
 * Result of an asynchronous SDK call: exactly one of the two methods is called.
 */
public interface NotificareCallback<T> {
    void onSuccess(T result);
    /**
     * Receives every failure, including JSON parse errors and malformed URLs.
     */
    void onError(NotificareError error);
}
