package unnamed;

import java.util.List;

/**
 * Diagnostics and certificate pinning settings of the "othersecuritysettings" payload, as the
 * pinning and IPC code read them, with the log that the policy writes through.
 */
public interface DeviceStore extends OtherSecurityPolicyView {

    boolean isAllowDiagnosticsLogCollection();

    /** True when the MaaS server certificate is pinned. */
    boolean isValidateMaasCertificate();

    /** True when traffic goes through an SSL inspection proxy whose certificates are pinned. */
    boolean isUseSslInspection();

    List<PinnedCertificate> getRootedRules();

    void reset();

    void log(int priority, String tag, String msg);

    /** Logs may be collected (allowDiagnosticsLogCollection). */
    default boolean isLogAllowed() {
        return isAllowDiagnosticsLogCollection();
    }
}
