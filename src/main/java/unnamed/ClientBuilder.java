/*
 * Abstract factory for an ApiClient of type T, built from a Context, Looper, ClientConfig, options
 * O and two listeners; by default it has the highest int priority and no scopes.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.List;

public abstract class ClientBuilder<T extends ApiClient, O> {
    public int getPriority() { return Integer.MAX_VALUE; }

    public abstract T buildClient(Context context, Looper looper, ClientConfig clientConfig, O o, ConnectionCallbackListener callbacks, ConnectionFailureListener failureListener);

    /**
     * Collections.emptyList returns an immutable list, so callers must not add to it.
     */
    public List<Scope> getScopes(O o) { return Collections.emptyList(); }
}
