package unnamed;

/***
 * Interface to communicate accept/cancel message to the activity
 */
public interface DpcInformationListener {
    /**
     * Accept callbacks are chosen by DpcInformationFragment's itemToAccept value.
     */
    public void onAcceptPrimary();
    public void onAcceptSecondary();
    public void onAcceptTertiary();
    public void onCancel();
}
