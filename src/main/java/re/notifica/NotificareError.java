package re.notifica;

/**
 * An error reported by the SDK, carrying a message.
 */
public class NotificareError extends Exception {
    /**
     * Keeps only the message; no cause exception is attached.
     */
    public NotificareError(String message) {
        super(message);
    }
}
