/*
 * Sends one HTTP POST asking a gateway to revoke its auth token, then logs the outcome. The owning
 * GatewayConnectionManager supplies the device serial setting, the encrypted token and, for direct
 * gateways, a certificate-backed client. Relay gateways get an extra relay token header and always
 * use a plain PoolingHttpClient. Every exception is caught and logged, so the thread running this
 * task never sees a failure.
 */
package unnamed;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.BasicHttpParams;

import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import java.net.HttpURLConnection;

class RevokeTokenTask implements Runnable {

    private GatewayInfo gateway;
    final GatewayConnectionManager owner;

    public RevokeTokenTask(final GatewayConnectionManager gatewayConnectionManager, final GatewayInfo gateway) {
        this.owner = gatewayConnectionManager;
        this.gateway = gateway;
    }

    @Override
    public void run() {
        try {
            HttpPost postRequest = new HttpPost(gateway.getUrl());

            // Add headers
            if (GatewayMode.RELAY == gateway.getGatewayMode()) {
                // The relay token header is sent only in RELAY mode.
                postRequest.addHeader("MEG-RL-AUTH-TOKEN",
                        gateway.getRelayAuthToken());
            }
            postRequest.addHeader("MEG-REQUEST-TYPE", "REVOKE_AUTH_TOKEN");
            // The request id is the stored CSN value plus the last seven digits of the current
            // millis, for example 12398765432 % 10000000 gives 8765432. Leading zeros are dropped.
            postRequest.addHeader("MEG-REQ-ID", owner.controlApplication.getPersistence().getSettingsStore()
                    .readValue("CSN") + "-" + System.currentTimeMillis() % 10000000);

            // Add gateway headers
            postRequest.addHeader("MEG-GW-AUTH-TOKEN",
                    gateway.getGatewayAuthToken());
            postRequest.addHeader("MEG-GW-AUTH-TOKEN-ENC",
                    owner.encryptAuthToken(gateway));
            // The offset is always sent as "0".
            postRequest.addHeader("MEG-GW-IV-OFFSET", "0");

            BasicHttpParams params = new BasicHttpParams();
            // ConnManagerParams.setTimeout bounds how long the client waits, 30000 ms here, to
            // obtain a connection from its connection manager.
            ConnManagerParams.setTimeout(params, 30 * 1000);

            UserCert cert = owner.getUserCert();

            // execute post request, with the user cert only for direct gateways
            int httpStatus = (cert != null && GatewayMode.DIRECT == gateway.getGatewayMode()
                    ? owner.createHttpClient(params, cert)
                    : new PoolingHttpClient(params)).execute(postRequest).getStatusLine().getStatusCode();
            // Only 200 counts as success. Any other status is logged as a warning, with no retry.
            if (httpStatus == HttpURLConnection.HTTP_OK) {
                Logger3.info(GatewayConnectionManager.TAG, "Revoke auth token successful for gateway: ", gateway.getGuid());
            } else {
                Logger3.warn(GatewayConnectionManager.TAG, "Revoke auth token failed with response: "
                        + httpStatus + " for gateway: " + gateway.getGuid());
            }
        } catch (Exception e) {
            // Network, encryption and settings errors all end here, and the gateway id is logged
            // for tracing.
            Logger3.error(GatewayConnectionManager.TAG, e,
                    "Exception in revoke auth token with gateway for id: " + gateway.getGuid());
        }
    }
}
