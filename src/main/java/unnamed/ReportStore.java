package unnamed;

import java.util.List;

/**
 * The workplace apps security policy store, read by the certificate pinning code: whether the
 * workplace apps pin the server certificate, and the pinned certificates.
 */
public interface ReportStore extends DiagnosticsView {

    default boolean isCertPinningEnabled() {
        return isValidateServerCertificate();
    }

    default List<DualValueEntry> getProfile() {
        return getDocTypes();
    }

    /** The pinned certificates of the workplace apps (see getDocTypes). */
    default List<DualValueEntry> getEntries() {
        return getDocTypes();
    }

    default List<DualValueEntry> getPinnedEntries() {
        return getDocTypes();
    }
}
