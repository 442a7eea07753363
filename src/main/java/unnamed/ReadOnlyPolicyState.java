/*
 * Gives a read-only view of data-loss-prevention settings taken from the primary policy set in the
 * device registry. Each query fetches the primary state again, walks to its DLP policy, and falls
 * back to a fixed default when either is null. Several flags are read only when the container
 * status policy is allowed. The password flag is instead gated on the device not being shared
 * without a user. Apart from the default passcode policy, no state is kept between calls.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

public class ReadOnlyPolicyState implements Notifier {

    /**
     * Fallback that getActivePolicy returns when no passcode policy is configured. It is taken
     * from PasscodePolicy3.defaultPolicy when the object is created.
     */
    private ManagedAppState defaultPolicy = PasscodePolicy3.defaultPolicy;

    @Override
    public boolean isSecureViewerEnabled() {
        boolean secureViewerEnabled = false;
        // The secure-viewer flag is read only when the container status policy is allowed;
        // otherwise the result is false whatever the DLP setting. Block-use-enterprise,
        // copy-paste, screenshots and secure browser use the same gate.
        if (ContainerContext.getInstance().getStatusHandler().getPolicy().isAllowed()) {
            DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
            if (null != policySet) {
                DlpPolicy dlpPolicy = policySet.getDlpPolicy();
                if (null != dlpPolicy) {
                    secureViewerEnabled = dlpPolicy.secureViewer;
                }
            }
        }
        return secureViewerEnabled;
    }

    @Override
    public boolean isBlockUseEnterpriseEnabled() {
        boolean blockUseEnterprise = false;
        if (ContainerContext.getInstance().getStatusHandler().getPolicy().isAllowed()) {
            DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
            if (null != policySet) {
                DlpPolicy dlpPolicy = policySet.getDlpPolicy();
                if (null != dlpPolicy) {
                    blockUseEnterprise = dlpPolicy.blockUseEnterprise;
                }
            }
        }
        return blockUseEnterprise;
    }

    @Override
    public boolean isDlpConfigured() {
        // Unlike the gated flags, configuration status is read without checking whether the
        // container policy is allowed.
        boolean configured = false;
        DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
        if (null != policySet) {
            DlpPolicy dlpPolicy = policySet.getDlpPolicy();
            if (null != dlpPolicy) {
                configured = dlpPolicy.isConfigured();
            }
        }
        return configured;
    }

    @Override
    public boolean isCopyPasteDisabled() {
        boolean copyPasteDisabled = false;
        if (ContainerContext.getInstance().getStatusHandler().getPolicy().isAllowed()) {
            DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
            if (null != policySet) {
                DlpPolicy dlpPolicy = policySet.getDlpPolicy();
                if (null != dlpPolicy) {
                    copyPasteDisabled = dlpPolicy.disableCopyPaste;
                }
            }
        }
        return copyPasteDisabled;
    }

    @Override
    public boolean isScreenShotsDisabled() {
        boolean screenShotsDisabled = false;
        if (ContainerContext.getInstance().getStatusHandler().getPolicy().isAllowed()) {
            DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
            if (null != policySet) {
                DlpPolicy dlpPolicy = policySet.getDlpPolicy();
                if (null != dlpPolicy) {
                    screenShotsDisabled = dlpPolicy.disableScreenShots;
                }
            }
        }
        return screenShotsDisabled;
    }

    @Override
    public boolean isPasswordEnforced() {
        boolean passwordEnforced = false;
        // On a shared device with no signed-in user this returns false, even when the DLP policy
        // enforces a password.
        if (!EnrollmentHelper.isSharedDeviceWithoutUser()) {
            DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
            if (null != policySet) {
                DlpPolicy dlpPolicy = policySet.getDlpPolicy();
                if (null != dlpPolicy) {
                    passwordEnforced = dlpPolicy.enforcePassword;
                }
            }
        }
        return passwordEnforced;
    }

    @Override
    public boolean isSecureBrowserConfigured() {
        boolean secureBrowserConfigured = false;
        if (ContainerContext.getInstance().getStatusHandler().getPolicy().isAllowed()) {
            DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
            if (null != policySet) {
                DlpPolicy dlpPolicy = policySet.getDlpPolicy();
                if (null != dlpPolicy) {
                    secureBrowserConfigured = dlpPolicy.configureSecureBrowser;
                }
            }
        }
        return secureBrowserConfigured;
    }

    @Override
    public boolean isContactExportRestricted() {
        // defaults to restricted when no DLP policy is present
        boolean contactExportRestricted = true;
        DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
        if (null != policySet) {
            DlpPolicy dlpPolicy = policySet.getDlpPolicy();
            if (null != dlpPolicy) {
                contactExportRestricted = dlpPolicy.restrictContactExport;
            }
        }
        return contactExportRestricted;
    }

    @Override
    public boolean isMailAttachmentSharingRestricted() {
        // With no policy set or DLP policy this defaults to false, the opposite default from
        // contact export above.
        boolean attachmentSharingRestricted = false;
        DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
        if (null != policySet) {
            DlpPolicy dlpPolicy = policySet.getDlpPolicy();
            if (null != dlpPolicy) {
                attachmentSharingRestricted = dlpPolicy.restrictMailAttachmentSharing;
            }
        }
        return attachmentSharingRestricted;
    }

    @Override
    public int getLevel() {
        // -1 means no policy set or DLP policy was found. Otherwise the DLP status is returned
        // unchanged.
        int status = -1;
        DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
        if (null != policySet) {
            DlpPolicy dlpPolicy = policySet.getDlpPolicy();
            if (null != dlpPolicy) {
                status = dlpPolicy.getDlpStatus();
            }
        }
        return status;
    }

    @Override
    public boolean isDlpPolicyFailed() {
        boolean policyFailed = false;
        DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
        if (null != policySet) {
            DlpPolicy dlpPolicy = policySet.getDlpPolicy();
            if (null != dlpPolicy) {
                policyFailed = dlpPolicy.isDlpPolicyFailed();
            }
        }
        return policyFailed;
    }

    @Override
    public ManagedAppState getActivePolicy() {
        // Never returns null. For example, a DLP policy with no passcode policy makes
        // findActivePolicy return null, so defaultPolicy is used.
        ManagedAppState activePolicy = findActivePolicy();
        if (null == activePolicy) {
            activePolicy = defaultPolicy;
        }
        return activePolicy;
    }

    /**
     * Returns the DLP policy's passcode policy, or null when the policy set, the DLP policy or the
     * passcode policy is missing. getPasscodePolicy is called twice, once to test for null and
     * once to keep the value.
     */
    private ManagedAppState findActivePolicy() {
        PasscodePolicy3 policy = null;
        DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
        if (null != policySet) {
            DlpPolicy dlpPolicy = policySet.getDlpPolicy();
            if (null != dlpPolicy && null != dlpPolicy.getPasscodePolicy()) {
                policy = dlpPolicy.getPasscodePolicy();
            }
        }

        return policy;
    }

    @Override
    public boolean isNativeMode() {
        // Both mode checks first require a supported device. The DPC mode then separates NATIVE
        // from AVENGER, so at most one of the two can be true.
        return DeviceUtils.isSupportedDevice() && (CorporatePolicy.getDpcMode() == SyncEngine.NATIVE);
    }

    @Override
    public boolean isAvengerMode() {
        return DeviceUtils.isSupportedDevice() && (CorporatePolicy.getDpcMode() == SyncEngine.AVENGER);
    }

    @Override
    public boolean isDeviceOwner() {
        return DeviceUtils.isDeviceOwner();
    }

}
