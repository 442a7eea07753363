package unnamed;

import java.util.List;

/**
 * Callback for use by CertPinningHelper to get cert data from a cert source.
 */
public interface CertPinningCallback {

    /**
     * Return our current mapping of certificate groups by host.
     */
    List<CertificateResult> getCertGroups();

    /**
     * Notify our cert source that the user has changed hosts.
     *
     * @param prezUrl The prezUrl the user chose.
     */
    void onHostChanged(String prezUrl);
}
