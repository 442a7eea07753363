/*
 * Turns a finished nonce-request ticket into one onNonceResult callback on the company policy
 * object. The result comes from the report handler's ticket result datastore, and its resource is
 * cast to the nonce-key resource type. A missing result, a missing or unsuccessful resource, or an
 * empty nonce each report false with the same fixed message and return early. Only a non-empty
 * nonce is passed along with true.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.knox.GetKnoxNonceKey;

public class NonceTicketHandler {
    private static final String TAG = NonceTicketHandler.class.getSimpleName();

    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus status) {
        ComponentFactory componentFactory = ContainerContext.getInstance().getReportHandler();
        // Only FINISHED events are handled; any other status produces no callback.
        if (status == TicketStatus.FINISHED) {
            TicketResult result = componentFactory.getTicketResultDatastore().getResult(ticket);
            AttestationListener companyPolicy = ControlApplication.getInstance().getCompanyPolicy();
            if (result == null) {
                Logger3.error(TAG, "getNewNonce: No result for ticket in Get NONCE");
                companyPolicy.onNonceResult(false, "Unable to get NONCE from server");
                return;
            }
            GetKnoxNonceKey resource = (GetKnoxNonceKey) result.getResource();
            if (resource == null || !resource.isRequestSuccessful()) {
                Logger3.error(TAG, "Request for get NONCE keys did not succeed");
                if (resource != null) {
                    Logger3.error(TAG, "HttpStatus:" + resource.getHttpStatusCode());
                    Logger3.error(TAG, "ErrorCode:" + resource.getErrorCode());
                    Logger3.error(TAG, "Error Description:" + resource.getErrorDescription());
                }
                companyPolicy.onNonceResult(false, "Unable to get NONCE from server");
                return;
            }
            Logger3.info(TAG, new String[]{"Nonce request successfull"});
            String nonce = resource.getNonce();
            // TextUtils.isEmpty treats both null and "" as missing, so a successful request whose
            // response has no nonce is still reported as a failure.
            if (TextUtils.isEmpty(nonce)) {
                Logger3.error(TAG, "Nonce request fail because no NONCE key fond in response.");
                companyPolicy.onNonceResult(false, "Unable to get NONCE from server");
                return;
            }
            companyPolicy.onNonceResult(true, nonce);
        }
    }
}
