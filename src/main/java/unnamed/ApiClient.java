/*
 * Contract for a client that reports and ends its connection, dumps its state to a PrintWriter,
 * and reaches a remote service through an AccountAccessor, optionally with a set of Scopes.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public interface ApiClient {
    void disconnect();

    void setConnectionCallbacks(ConnectProgressCallbacks callbacks);

    void getRemoteService(AccountAccessor accountAccessor);

    void getRemoteServiceWithScopes(AccountAccessor accountAccessor, Set<Scope> set);

    void dump(String str, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] strArr);

    boolean isConnected();

    boolean isConnecting();
}
