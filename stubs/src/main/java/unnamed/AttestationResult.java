// Stand-in for Play services' device attestation result, under the name the agent's code gives
// it: the status and the signed attestation statement (null when attestation failed).
package unnamed;

public interface AttestationResult extends ApiResult {
    String getResponse();
}
