// Stand-in for Play services' pending API call, under the name the agent's code gives it: a call
// on the client of one API that a client manager runs, and whose result reaches the callback set
// on it, whether the callback is set before or after the result arrives.
package unnamed;

public abstract class PendingApiCall<R extends ApiResult, A extends ApiClient> {
    private final ApiClientKey<A> clientKey;
    private R result;
    private ResultCallback<? super R> callback;

    protected PendingApiCall(ApiClientKey<A> clientKey) {
        this.clientKey = clientKey;
    }

    public ApiClientKey<A> getClientKey() {
        return clientKey;
    }

    /** Runs the call on the connected client; the call ends with setResult. */
    protected abstract void run(A client);

    protected abstract R createFailedResult(ApiResult.Status status);

    public final void setResult(R result) {
        ResultCallback<? super R> target;
        synchronized (this) {
            this.result = result;
            target = callback;
        }
        if (target != null) {
            target.onResult(result);
        }
    }

    public final void fail(ApiResult.Status status) {
        setResult(createFailedResult(status));
    }

    public final void setResultCallback(ResultCallback<? super R> callback) {
        R ready;
        synchronized (this) {
            this.callback = callback;
            ready = result;
        }
        if (ready != null) {
            callback.onResult(ready);
        }
    }
}
