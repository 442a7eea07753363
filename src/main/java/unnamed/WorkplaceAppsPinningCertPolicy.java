/*
 * Builds a certificate policy for workplace app pinning from a signature and data string, together
 * with the pinned entries currently held by the profile provider.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.List;

public class WorkplaceAppsPinningCertPolicy extends BaseCertPolicy {

    public WorkplaceAppsPinningCertPolicy(final String signature, final String data) {
        // The list is built by a static method because the constructor's arguments are evaluated
        // before super runs.
        super(signature, data, DocumentSource.WORKPLACE_APPS_PINNING_CERT, loadPinnedCerts());
    }

    /**
     * A null entry list gives an empty list. Each entry is added as it is.
     */
    private static List<PinnedCertificate> loadPinnedCerts(){
        List<PinnedCertificate> pinnedCertificateList = new ArrayList<PinnedCertificate>();
        List<DualValueEntry> pinnedDualValues =ControlApplication.getInstance().getProfileProvider().getPinnedCertPolicy().getPinnedEntries();
        if(pinnedDualValues != null ) {
            for(DualValueEntry pinningData : pinnedDualValues) {
                pinnedCertificateList.add(pinningData);
            }
        }
        return pinnedCertificateList;
    }
}
