package re.notifica.model;

/**
 * A notification kept in the inbox, with whether it was opened.
 */
public class NotificareInboxItem {
    private final String itemId;
    private final NotificareNotification notification;
    /**
     * The only field that can change after construction, and only through setOpened.
     */
    private boolean opened;

    public NotificareInboxItem(String itemId, NotificareNotification notification, boolean opened) {
        this.itemId = itemId;
        this.notification = notification;
        this.opened = opened;
    }

    public String getItemId() {
        return itemId;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
