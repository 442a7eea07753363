/*
 * Describes one S/MIME trusted certificate download from a file name and URL, tagged with
 * SMIME_TRUSTED_CERT and stored under the feature service's download path.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

public class SmimeTrustedCertDownloadTask extends BaseCertPolicy {
    public SmimeTrustedCertDownloadTask(String fileName, String url) {
        super(fileName, url, DocumentSource.SMIME_TRUSTED_CERT, ControlApplication.getInstance().getProfileProvider().getFeatureService().getDownloadPath());
    }
}
