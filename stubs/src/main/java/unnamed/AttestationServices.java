// Stand-in for Play services' device attestation API, under the names the agent's code gives it.
// Attestation is a Google service that this host cannot reach: the attestation client reports
// that the service is unavailable, so every attest call ends with a failed result (status
// API_UNAVAILABLE, no response) and the agent waits for its next daily attempt.
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class AttestationServices {

    static final ApiClientKey<AttestationClient> CLIENT_KEY = new ApiClientKey<AttestationClient>();

    public static final ServiceApi<Void> API = new ServiceApi<Void>("AttestationServices.API",
            new ClientBuilder<AttestationClient, Void>() {
                @Override
                public AttestationClient buildClient(Context context, Looper looper,
                        ClientConfig clientConfig, Void options, ConnectionCallbackListener callbacks,
                        ConnectionFailureListener failureListener) {
                    return new AttestationClient();
                }
            }, CLIENT_KEY);

    public static final AttestationApi ATTESTATION_API = new AttestationApi();

    private AttestationServices() {
    }

    public static final class AttestationApi {
        /** Asks for an attestation statement over the nonce through the client manager. */
        public PendingApiCall<AttestationResult, AttestationClient> attest(
                ClientConnectionManager manager, final byte[] nonce) {
            return manager.execute(new PendingApiCall<AttestationResult, AttestationClient>(CLIENT_KEY) {
                @Override
                protected void run(AttestationClient client) {
                    setResult(client.attest(nonce));
                }

                @Override
                protected AttestationResult createFailedResult(ApiResult.Status status) {
                    return new Result(status, null);
                }
            });
        }
    }

    static final class Result implements AttestationResult {
        private final ApiResult.Status status;
        private final String response;

        Result(ApiResult.Status status, String response) {
            this.status = status;
            this.response = response;
        }

        @Override
        public ApiResult.Status getStatus() {
            return status;
        }

        @Override
        public String getResponse() {
            return response;
        }
    }

    /** The client of the attestation service; there is no such service here to bind to. */
    static final class AttestationClient implements ApiClient {
        private boolean connected;

        AttestationResult attest(byte[] nonce) {
            return new Result(new ApiResult.Status(ApiResult.Status.API_UNAVAILABLE), null);
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void setConnectionCallbacks(ConnectProgressCallbacks callbacks) {
            connected = false;
            callbacks.onReportServiceBinding(ApiResult.Status.API_UNAVAILABLE);
        }

        @Override
        public void getRemoteService(AccountAccessor accountAccessor) {
        }

        @Override
        public void getRemoteServiceWithScopes(AccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.print(prefix);
            writer.println("AttestationClient connected=" + connected);
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }
    }
}
