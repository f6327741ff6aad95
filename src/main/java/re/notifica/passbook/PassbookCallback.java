/*
 * Hooks for reporting an exception and for requests to show the front or back view.
 */
package re.notifica.passbook;

public interface PassbookCallback {
    public void onError(Exception exception);
    public void onFrontViewRequested();
    public void onBackViewRequested();
}
