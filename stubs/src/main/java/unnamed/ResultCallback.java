// Stand-in for Play services' result callback, under the name the agent's code gives it.
package unnamed;

public interface ResultCallback<R extends ApiResult> {
    void onResult(R result);
}
