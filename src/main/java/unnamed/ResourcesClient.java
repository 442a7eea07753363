package unnamed;

import com.zalrenex.maas360.android.webservices.resources.v10.device.UpdateSafeMigrationStatus;

/**
 * Client for plain resource requests over the web service client, without tickets: each call
 * runs on the calling thread and returns the answered resource, or null when it could not be
 * sent. The app catalog sends its sync, detail and review requests through it.
 */
public class ResourcesClient implements WebRequestInterface {

    private static final String TAG = ResourcesClient.class.getSimpleName();

    private final WebServiceClient webServiceClient;

    public ResourcesClient(WebServiceClient webServiceClient) {
        this.webServiceClient = webServiceClient;
    }

    /** Gets the resource (a GET). */
    public <T extends WebServiceRequest> T execute(T request) {
        try {
            return webServiceClient.get(request, null);
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while getting resource");
            return null;
        }
    }

    /** Posts the resource, a review for example. */
    public <T extends WebServiceRequest> T postReview(T request) {
        try {
            return webServiceClient.post(request);
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while posting resource");
            return null;
        }
    }

    /** Posts the safe migration status on the calling thread. */
    @Override
    public UpdateSafeMigrationStatus updateSafeMigrationStatus(UpdateSafeMigrationStatus request) {
        return postReview(request);
    }

    /** Gets the pinning certificates' details on the calling thread; null when it failed. */
    public com.zalrenex.maas360.android.webservices.resources.v10.CertPinning.PinningCertDetails fetchCertDetails(
            com.zalrenex.maas360.android.webservices.resources.v10.CertPinning.PinningCertDetails request) {
        return execute(request);
    }
}
