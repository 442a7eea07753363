/*
 * Declares callbacks for a state change and an error code, each passed as an int.
 */
package unnamed;

public interface HttpQueueListener {

    public void onStateChanged(int state);

    public void onErrorCode(int errorCode);
}
