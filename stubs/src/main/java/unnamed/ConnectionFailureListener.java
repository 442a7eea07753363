// Stand-in for Play services' connection-failed listener, under the name the agent's code gives
// it; the failure is given as Play services' status code.
package unnamed;

public interface ConnectionFailureListener {
    void onConnectionFailed(int errorCode);
}
