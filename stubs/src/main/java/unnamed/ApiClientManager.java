// Stand-in for Play services' API client manager, the ClientConnectionManager the agent's code
// uses: it builds one client per added API, connects them, tells the registered listeners how the
// connection went, and runs API calls on the connected clients (a call on a client that is not
// connected fails with the connection's status code).
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds one client per added API on connect and counts the manager as connected only once a
 * status 0 arrives and every client is connected. The first nonzero status disconnects all clients
 * and passes that status to the failure listeners. Calls run only on a connected client for their
 * key.
 */
public class ApiClientManager implements ClientConnectionManager {
    private static final String TAG = ApiClientManager.class.getSimpleName();

    private final Context context;
    private final Looper looper;
    private final List<ServiceApi<?>> apis;
    private final Map<ApiClientKey<?>, ApiClient> clients = new HashMap<ApiClientKey<?>, ApiClient>();
    private final List<ConnectionCallbackListener> connectionCallbacks =
            new CopyOnWriteArrayList<ConnectionCallbackListener>();
    private final List<ConnectionFailureListener> failureListeners =
            new CopyOnWriteArrayList<ConnectionFailureListener>();
    private boolean connecting;
    private boolean connected;
    private int lastStatusCode = ApiResult.Status.API_UNAVAILABLE;

    /** Collects the APIs to connect to, as Play services' client builder does. */
    public static final class Builder {
        private final Context context;
        private final List<ServiceApi<?>> apis = new ArrayList<ServiceApi<?>>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(ServiceApi<?> api) {
            apis.add(api);
            return this;
        }

        /**
         * Play services' builder throws when no API was added; this one builds with an empty list,
         * and connect then leaves the manager connecting forever, since no client exists to report
         * its binding.
         */
        public ClientConnectionManager build() {
            return new ApiClientManager(context, new ArrayList<ServiceApi<?>>(apis));
        }
    }

    ApiClientManager(Context context, List<ServiceApi<?>> apis) {
        this.context = context;
        this.looper = context.getMainLooper();
        this.apis = apis;
    }

    @Override
    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        ConnectionCallbackListener callbacks = new ConnectionCallbackListener() {
            @Override
            public void onConnected(Bundle connectionHint) {
                onClientBound(0);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                for (ConnectionCallbackListener listener : connectionCallbacks) {
                    listener.onConnectionSuspended(cause);
                }
            }
        };
        ConnectionFailureListener failures = new ConnectionFailureListener() {
            @Override
            public void onConnectionFailed(int errorCode) {
                onClientBound(errorCode);
            }
        };
        for (ServiceApi<?> api : apis) {
            ApiClient client = buildClient(api, callbacks, failures);
            clients.put(api.getClientKey(), client);
        }
        for (ApiClient client : new ArrayList<ApiClient>(clients.values())) {
            client.setConnectionCallbacks(new ConnectProgressCallbacks() {
                @Override
                public void onReportServiceBinding(int statusCode) {
                    onClientBound(statusCode);
                }
            });
        }
    }

    private <O> ApiClient buildClient(ServiceApi<O> api, ConnectionCallbackListener callbacks,
            ConnectionFailureListener failures) {
        ClientBuilder<?, O> builder = api.getClientBuilder();
        return builder.buildClient(context, looper, new ClientConfig(builder.getScopes(null)), null,
                callbacks, failures);
    }

    private void onClientBound(int statusCode) {
        boolean allConnected;
        synchronized (this) {
            if (!connecting) {
                return;
            }
            lastStatusCode = statusCode;
            if (statusCode != 0) {
                connecting = false;
                connected = false;
                allConnected = false;
            } else {
                allConnected = true;
                for (ApiClient client : clients.values()) {
                    allConnected &= client.isConnected();
                }
                if (!allConnected) {
                    return;
                }
                connecting = false;
                connected = true;
            }
        }
        if (allConnected) {
            for (ConnectionCallbackListener listener : connectionCallbacks) {
                listener.onConnected(null);
            }
        } else {
            Logger3.info(TAG, "Connection to the API clients failed with status " + statusCode);
            disconnect();
            for (ConnectionFailureListener listener : failureListeners) {
                listener.onConnectionFailed(statusCode);
            }
        }
    }

    @Override
    public void disconnect() {
        List<ApiClient> current;
        synchronized (this) {
            connected = false;
            connecting = false;
            current = new ArrayList<ApiClient>(clients.values());
        }
        for (ApiClient client : current) {
            client.disconnect();
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print(prefix);
        writer.println("ApiClientManager connected=" + connected + " connecting=" + connecting
                + " apis=" + apis.size() + " lastStatusCode=" + lastStatusCode);
        for (ApiClient client : clients.values()) {
            client.dump(prefix + "  ", fd, writer, args);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A extends ApiClient, R extends ApiResult, T extends PendingApiCall<R, A>> T execute(T call) {
        A client;
        int statusCode;
        synchronized (this) {
            client = (A) clients.get(call.getClientKey());
            statusCode = lastStatusCode;
        }
        // Play services' execute throws IllegalStateException when not connected. This stub
        // instead fails the call with the last status, or API_UNAVAILABLE when that status is 0.
        // For example, after the attestation client reports 16, every call fails with 16.
        if (client != null && client.isConnected()) {
            call.run(client);
        } else {
            call.fail(new ApiResult.Status(statusCode == 0 ? ApiResult.Status.API_UNAVAILABLE : statusCode));
        }
        return call;
    }

    @Override
    public Looper getLooper() {
        return looper;
    }

    @Override
    public synchronized boolean isConnected() {
        return connected;
    }

    @Override
    public synchronized boolean isConnecting() {
        return connecting;
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbackListener callbacks) {
        connectionCallbacks.add(callbacks);
    }

    @Override
    public void registerConnectionFailedListener(ConnectionFailureListener listener) {
        failureListeners.add(listener);
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbackListener callbacks) {
        connectionCallbacks.remove(callbacks);
    }

    @Override
    public void unregisterConnectionFailedListener(ConnectionFailureListener listener) {
        failureListeners.remove(listener);
    }
}
