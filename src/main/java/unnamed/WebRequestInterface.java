package unnamed;

import com.zalrenex.maas360.android.webservices.resources.v10.device.UpdateSafeMigrationStatus;

/**
 * Web requests that run on the calling thread and hand back the answered resource, or null when
 * the request could not be sent. ResourcesClient implements it.
 */
public interface WebRequestInterface {

    /** Posts the safe migration status. */
    UpdateSafeMigrationStatus updateSafeMigrationStatus(UpdateSafeMigrationStatus request);
}
