/*
 * Contract for a connection manager that connects and disconnects, reports whether it is connected
 * or connecting, registers and unregisters connection and failure listeners, exposes its Looper,
 * dumps its state, and executes a PendingApiCall, returning a value of the same type T it was
 * given.
 */
package unnamed;

import android.os.Looper;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface ClientConnectionManager {
    void connect();

    void disconnect();

    void dump(String str, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] strArr);

    <A extends ApiClient, R extends ApiResult, T extends PendingApiCall<R, A>> T execute(T t);

    Looper getLooper();

    boolean isConnected();

    boolean isConnecting();

    void registerConnectionCallbacks(ConnectionCallbackListener callbacks);

    void registerConnectionFailedListener(ConnectionFailureListener listener);

    void unregisterConnectionCallbacks(ConnectionCallbackListener callbacks);

    void unregisterConnectionFailedListener(ConnectionFailureListener listener);
}
