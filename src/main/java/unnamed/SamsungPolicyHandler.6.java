package unnamed;

import android.annotation.SuppressLint;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import java.util.ArrayList;
import java.util.List;

/**
 * Samsung overrides of the base UI policy handler. Almost every method compares the enterprise SDK
 * version from getSdkVersion().getName() against a threshold with DeviceUtils.compareVersions.
 * Below that threshold it either falls back to the base class or does nothing. The
 * ControlApplication instance is captured once, when the handler is created.
 */
@SuppressLint("InlinedApi")
public class SamsungPolicyHandler extends BaseUIPolicyHandler {

    static final String TAG = DeviceUtils.getSimpleClassName(SamsungPolicyHandler.class);

    private static List<String> allowedItems = new ArrayList<>();

    private static List<String> allowedPackages = new ArrayList<>();

    private ControlApplication controlApp = ControlApplication.getInstance();

    /**
     * This builds the kiosk mode status entries shown to the user, in a fixed order, on SDK 3.0 or
     * later.
     */
    @Override
    public List<UIPolicyParam> loadAppPolicies(KioskPolicy kioskPolicy) {

        // A null kioskPolicy yields null. A missing kiosk mode policy in the registry yields an
        // empty list instead, so callers can tell the two cases apart.
        if (kioskPolicy == null) {
            return null;
        }

        List<UIPolicyParam> policies = new ArrayList<UIPolicyParam>();

        DeviceControl deviceControl2 = controlApp.getSdkVersion();

        PolicySet policySet2 = controlApp.getDeviceRegistry().getPolicySet();
        // The registry's kiosk mode policy only decides whether anything is listed. Every value
        // shown below is read from the kioskPolicy argument.
        if (policySet2.getKioskModePolicy() == null) {
            return policies;
        }

        // Below SDK 3.0, the base class builds the whole list.
        if (DeviceUtils.compareVersions(deviceControl2.getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) < 0) {
            policies = super.loadAppPolicies(kioskPolicy);
        } else {

            // The first entry always reports whether kiosk mode is on. The settings below are
            // added only when it is.
            UIPolicyParam policyParam = new UIPolicyParam();
            if (!kioskPolicy.enabled) {
                policyParam.violationType = ViolationType.DISABLE;
                policyParam.message = ControlApplication
                        .getInstance().getString(StringResources4.disabled_kiosk_mode);
            } else {
                policyParam.violationType = ViolationType.ENABLE;
                policyParam.message = ControlApplication
                        .getInstance().getString(StringResources4.enabled_kiosk_mode);
            }
            policies.add(policyParam);
            
            // Entry counts: disabled kiosk mode gives 1 entry, enabled on SDK 3.x gives 5, and
            // enabled on SDK 4.0 or later gives 8.
            if (kioskPolicy.enabled) {
                policyParam = new UIPolicyParam();
                if (kioskPolicy.disableSystemBar) {
                    policyParam.violationType = ViolationType.DISABLE;
                    policyParam.message = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_system_bar);
                } else {
                    policyParam.violationType = ViolationType.ENABLE;
                    policyParam.message = ControlApplication.getInstance()
                            .getString(StringResources4.enabled_system_bar);
                }
                policies.add(policyParam);

                policyParam = new UIPolicyParam();
                if (kioskPolicy.disableTaskManager) {
                    policyParam.violationType = ViolationType.DISABLE;
                    policyParam.message = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_task_manager);
                } else {
                    policyParam.violationType = ViolationType.ENABLE;
                    policyParam.message = ControlApplication.getInstance()
                            .getString(StringResources4.enabled_task_manager);
                }
                policies.add(policyParam);

                policyParam = new UIPolicyParam();
                // A null key list and an empty key list both count as no keys disabled, so both
                // produce the ENABLE entry.
                if (null != kioskPolicy.disabledHardwareKeys && kioskPolicy.disabledHardwareKeys.size() > 0) {
                    policyParam.violationType = ViolationType.DISABLE;
                    policyParam.message = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_hardware_keys);
                } else {
                    policyParam.violationType = ViolationType.ENABLE;
                    policyParam.message = ControlApplication.getInstance()
                            .getString(StringResources4.enabled_hardware_keys);
                }
                policies.add(policyParam);

                policyParam = new UIPolicyParam();
                // The polarity is reversed compared with the other entries. A true flag maps to
                // ENABLE here, because the flag allows something instead of disabling it.
                if (kioskPolicy.allowAdminBypass) {
                    policyParam.violationType = ViolationType.ENABLE;
                    policyParam.message = ControlApplication.getInstance()
                            .getString(StringResources4.enabled_admin_bypass_kiosk_mode);
                } else {
                    policyParam.violationType = ViolationType.DISABLE;
                    policyParam.message = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_admin_bypass_kiosk_mode);
                }
                policies.add(policyParam);

                // The status bar, navigation bar and multi-window entries are added only from SDK
                // 4.0, after the SDK 3 entries.
                if (DeviceUtils.compareVersions(deviceControl2.getName(),
                        EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) >= 0) {

                    policyParam = new UIPolicyParam();
                    if (kioskPolicy.disableStatusBar) {
                        policyParam.violationType = ViolationType.DISABLE;
                        policyParam.message = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_status_bar);
                    } else {
                        policyParam.violationType = ViolationType.ENABLE;
                        policyParam.message = ControlApplication.getInstance()
                                .getString(StringResources4.enabled_status_bar);
                    }
                    policies.add(policyParam);

                    policyParam = new UIPolicyParam();
                    if (kioskPolicy.disableNavigationBar) {
                        policyParam.violationType = ViolationType.DISABLE;
                        policyParam.message = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_navigation_bar);
                    } else {
                        policyParam.violationType = ViolationType.ENABLE;
                        policyParam.message = ControlApplication.getInstance()
                                .getString(StringResources4.enabled_navigation_bar);
                    }
                    policies.add(policyParam);

                    policyParam = new UIPolicyParam();
                    if (kioskPolicy.disableMultiWindow) {
                        policyParam.violationType = ViolationType.DISABLE;
                        policyParam.message = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_multi_window);
                    } else {
                        policyParam.violationType = ViolationType.ENABLE;
                        policyParam.message = ControlApplication.getInstance()
                                .getString(StringResources4.enabled_multi_window);
                    }
                    policies.add(policyParam);
                }
            }
        }

        return policies;
    }

    /**
     * This acts only on SDK 3.0 or later, and only when the registry holds a wallpaper profile.
     * Activating always allows wallpaper changes; deactivating restores the profile's
     * allowWallpaperChange value. SDK failures are logged, not thrown.
     */
    @Override
    public void setActive(boolean active) {
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                WallpaperPolicy wallpaperPolicy = controlApp.getDeviceRegistry()
                        .getPolicySet().getWallpaperPolicy();
                if (wallpaperPolicy != null && wallpaperPolicy.getProfile() != null) {
                    if(active){
                        deviceControl.getEnterpriseManager().setWallpaperChangeAllowed(active);
                    } else {
                        deviceControl.getEnterpriseManager()
                                .setWallpaperChangeAllowed(wallpaperPolicy.getProfile().allowWallpaperChange);
                    }
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    /**
     * The wallpaperPolicy argument is only null-checked. The entry is built from the wallpaper
     * policy held in the device registry. Nothing is added below SDK 3.0, or when that policy has
     * no profile.
     */
    @Override
    public List<UIPolicyParam> loadKioskPolicies(WallpaperPolicy wallpaperPolicy) {

        if (wallpaperPolicy == null) {
            return null;
        }

        List<UIPolicyParam> policies = new ArrayList<UIPolicyParam>();

        DeviceControl deviceControl2 = controlApp.getSdkVersion();
        
        WallpaperPolicy samsungWallpaperPolicy = controlApp.getDeviceRegistry()
                .getPolicySet().getWallpaperPolicy();
        
        if (samsungWallpaperPolicy != null
                && samsungWallpaperPolicy.getProfile() != null
                && (DeviceUtils.compareVersions(deviceControl2.getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0)) {
            
            boolean enabled = samsungWallpaperPolicy.getProfile().allowWallpaperChange;
            UIPolicyParam policyParam = new UIPolicyParam();
            if (!enabled) {
                policyParam.violationType = ViolationType.DISABLE;
                policyParam.message = ControlApplication
                        .getInstance().getString(StringResources4.disabled_wallpaper_change);
            } else {
                policyParam.violationType = ViolationType.ENABLE;
                policyParam.message = ControlApplication.getInstance()
                        .getString(StringResources4.enabled_wallpaper_change);
            }
            policies.add(policyParam);
        }
        return policies;
    }

    @Override
    public String formatPayload(DeviceAdminManager deviceAdminManager) {
        // This is also the result when any SDK call below throws, because the status is only
        // reassigned after both storage checks have run.
        String getEncryptDataStatus = "No Encryption";
        try {
            DeviceControl control = controlApp.getSdkVersion();

            if (DeviceUtils.compareVersions(control.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to getEncryptDataStatus.");
                return super.formatPayload(deviceAdminManager);
            }
            boolean internalStorage = control.getSecurityPolicy().isInternalStorageEncrypted();
            // Without external storage only the internal storage decides the status
            boolean externalStorage = control.getStorage().getTotalExternalStorage() != -1 ? control
                    .getSecurityPolicy().isExternalStorageEncrypted() : true;
            // Worked cases: internal encrypted with no external storage gives Encryption Complete.
            // Internal encrypted with unencrypted external storage gives Partial Encryption.
            // Neither encrypted gives No Encryption.
            if (externalStorage && internalStorage) {
                getEncryptDataStatus = "Encryption Complete";
            } else if (internalStorage) {
                getEncryptDataStatus = "Partial Encryption";
            } else if (externalStorage) {
                getEncryptDataStatus = "Partial Encryption";
            } else {
                getEncryptDataStatus = "No Encryption";
            }
           
        } catch (Exception e) {
        }

        return getEncryptDataStatus;
    }

    /**
     * Returns the total internal storage reported by the SDK, passed through
     * DeviceUtils.scaleDown. A reading of -1 maps to 0. Below SDK 2.0 the base class value is
     * used.
     */
    @Override
    public long getStartTime() {
        long totalInternalStorage = 0;
        try {
            DeviceControl control = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(control.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to getTotalInternalStorage.");
                return super.getStartTime();
            }

            totalInternalStorage = control.getStorage().getTotalInternalStorage();

            if(totalInternalStorage == -1) {
                return 0;
            } else {
                return DeviceUtils.scaleDown(totalInternalStorage);
            }
        } catch (Exception e) {
            // This returns 0 if the storage read threw. It returns the raw, unscaled reading if
            // only scaleDown threw.
            return totalInternalStorage;
        }

    }

    /**
     * This follows the same pattern as getStartTime, but for available internal storage, including
     * the -1 and catch behaviour.
     */
    @Override
    public long getElapsedTime() {
        long availableInternalStorage = 0;
        try {
            DeviceControl control = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(control.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to getAvailableInternalStorage.");
                return super.getElapsedTime();
            }
            availableInternalStorage = control.getStorage().getAvailableInternalStorage();

            if(availableInternalStorage == -1) {
                return 0;
            } else {
                return DeviceUtils.scaleDown(availableInternalStorage);
            }
        } catch (Exception e) {
            return availableInternalStorage;
        }
    }

    /**
     * This follows the same pattern as getStartTime, but for total external storage.
     */
    @Override
    public long getTimeout() {
        
        long totalExternalStorage = 0;

        try {
            DeviceControl control = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(control.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to getTotalExternalStorage.");
                return super.getTimeout();
            }
            totalExternalStorage = control.getStorage().getTotalExternalStorage();

            if(totalExternalStorage == -1) {
                return 0;
            } else {
                return DeviceUtils.scaleDown(totalExternalStorage);
            }
        } catch (Exception e) {
            return totalExternalStorage;
        }
    }

    /**
     * This follows the same pattern as getStartTime, but for available external storage.
     */
    @Override
    public long getInterval() {
        long availableExternalStorage = 0;
        try {
            DeviceControl control = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(control.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to getAvailableExternalStorage.");
                return super.getInterval();
            }
            availableExternalStorage = control.getStorage().getAvailableExternalStorage();

            if(availableExternalStorage == -1) {
                return 0;
            } else {
                return DeviceUtils.scaleDown(availableExternalStorage);
            }
            
        } catch (Exception e) {
            return availableExternalStorage;
        }
    }
    
    /**
     * This builds the CA certificate status entry on SDK 3.0 or later. A non-empty list from
     * getCertificatesByInstallState(false) yields one entry, and its action depends on the
     * credential storage state. Otherwise an entry is added only when isCertInstalled is true and
     * the policy lists CA certificates. In every other case the list stays empty.
     */
    @Override
    public ArrayList<UIPolicyParam> loadSection(CertPolicy certPolicy, boolean isCertInstalled) {
        ArrayList<UIPolicyParam> policies = new ArrayList<UIPolicyParam>();
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            DeviceSecurityPolicy rcbMDM = deviceControl.getSecurityPolicy();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                List<CertInfo> installedCertificates = rcbMDM.getCertificatesByInstallState(false);
                if (installedCertificates != null && installedCertificates.size() > 0) {
                    StringBuffer statusBuffer = new StringBuffer();
                    statusBuffer.append(controlApp.getResources().getString(StringResources4.configure_ca_cert));
                    UIPolicyParam certUIPolicyParam = new UIPolicyParam();
                    // state 3: the credential store has to be unlocked first
                    if(3 != controlApp.getSdkVersion().getSecurityPolicy().getCredentialStorageState()){
                        certUIPolicyParam.violationType = ViolationType.CERT;
                        certUIPolicyParam.message = statusBuffer.toString();
                        certUIPolicyParam.componentType = ComponentType.SERVICE;
                        certUIPolicyParam.identifier = "Certificates Payload";
                        certUIPolicyParam.summary = rcbMDM.getCertificateSummary();
                        certUIPolicyParam.extras.put("INSTALL_CERT_TYPE_EXTRA", "RootIdentity");
                        certUIPolicyParam.complianceAction = ComplianceAction.SAMSUNG_INSTALL_ID_CERT;
                        policies.add(certUIPolicyParam);    
                    } else {
                        // The unlock entry is launched for a result and carries CREDENTIAL_UNLOCK
                        // instead of the install action. Its message, summary and extra are the
                        // same as in the other branch.
                        Logger3.debug(TAG, "keystore not initialized");
                        certUIPolicyParam.violationType = ViolationType.CERT;
                        certUIPolicyParam.message = statusBuffer.toString();
                        certUIPolicyParam.componentType = ComponentType.ACTIVITY_FOR_RESULT;
                        certUIPolicyParam.identifier = "Cert KeyStore Unlock";
                        certUIPolicyParam.summary = rcbMDM.getCertificateSummary();
                        certUIPolicyParam.extras.put("INSTALL_CERT_TYPE_EXTRA", "RootIdentity");
                        certUIPolicyParam.complianceAction = ComplianceAction.CREDENTIAL_UNLOCK;
                        policies.add(certUIPolicyParam);
                    }
                    
                } else if (isCertInstalled) {
                    // certPolicy is dereferenced only on this path. A null certPolicy here throws
                    // inside the try, so the catch returns the base class result instead.
                    if (certPolicy.getCaCertificates() != null && certPolicy.getCaCertificates().size() > 0) {
                        UIPolicyParam certUIPolicyParam = new UIPolicyParam();
                        certUIPolicyParam.violationType = ViolationType.CERT;
                        certUIPolicyParam.message = controlApp.getResources().getString(
                                StringResources4.configured_ca_cert);

                        certUIPolicyParam.identifier = "Certificates Payload";

                        certUIPolicyParam.summary = rcbMDM.getCertificateSummary();
                        policies.add(certUIPolicyParam);
                    }
                }
            } else {
                policies = super.loadSection(certPolicy, isCertInstalled);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
            // Any failure discards the list built so far, even a partly filled one, and returns
            // the base class result.
            policies = super.loadSection(certPolicy, isCertInstalled);
        }
        return policies;
    }
    
    
    /**
     * This follows the same flow as loadSection, but for user identity certificates. It uses
     * getUserCertsByInstallState(false), the UserIdentity extra and the user certificate summary.
     */
    @Override
    public ArrayList<UIPolicyParam> loadOptionalSection(CertPolicy certPolicy, boolean isCertInstalled) {
        
        ArrayList<UIPolicyParam> policies = new ArrayList<UIPolicyParam>();
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            DeviceSecurityPolicy rcbMDM = deviceControl.getSecurityPolicy();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                List<UserCert> installedUserCerts = rcbMDM.getUserCertsByInstallState(false);
                if (installedUserCerts != null && installedUserCerts.size() > 0) {
                    String status = controlApp.getResources().getString(StringResources4.configure_identity_cert);
                    UIPolicyParam certUIPolicyParam = new UIPolicyParam();
                    // This is the same credential storage state check as in loadSection.
                    if(3 != controlApp.getSdkVersion().getSecurityPolicy().getCredentialStorageState()){
                        certUIPolicyParam.violationType = ViolationType.CERT;
                        certUIPolicyParam.message = status;
                        certUIPolicyParam.componentType = ComponentType.SERVICE;
                        certUIPolicyParam.identifier = "Identity Certificates Payload";
                        certUIPolicyParam.summary = rcbMDM.getUserCertificateSummary();
                        certUIPolicyParam.extras.put("INSTALL_CERT_TYPE_EXTRA", "UserIdentity");
                        certUIPolicyParam.complianceAction = ComplianceAction.SAMSUNG_INSTALL_ID_CERT;
                        policies.add(certUIPolicyParam);    
                    } else {
                        certUIPolicyParam.violationType = ViolationType.CERT;
                        certUIPolicyParam.message = status;
                        certUIPolicyParam.componentType = ComponentType.ACTIVITY_FOR_RESULT;
                        certUIPolicyParam.identifier = "Cert KeyStore Unlock";
                        certUIPolicyParam.summary = rcbMDM.getUserCertificateSummary();
                        certUIPolicyParam.extras.put("INSTALL_CERT_TYPE_EXTRA", "UserIdentity");
                        certUIPolicyParam.complianceAction = ComplianceAction.CREDENTIAL_UNLOCK;
                        policies.add(certUIPolicyParam);
                    }
                } else if (isCertInstalled) {
                    if (certPolicy.getIdentityCertificates() != null && certPolicy.getIdentityCertificates().size() > 0) {
                        UIPolicyParam certUIPolicyParam = new UIPolicyParam();
                        certUIPolicyParam.violationType = ViolationType.CERT;
                        certUIPolicyParam.message = controlApp.getResources().getString(
                                StringResources4.configured_identity_cert);

                        certUIPolicyParam.identifier = "Identity Certificates Payload";

                        certUIPolicyParam.summary = rcbMDM.getUserCertificateSummary();
                        policies.add(certUIPolicyParam);
                    }
                }
            } else {
                policies = super.loadOptionalSection(certPolicy, isCertInstalled);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
            policies = super.loadOptionalSection(certPolicy, isCertInstalled);
        }

        return policies;
    }

    /**
     * This turns the network on for SDK 2.0 or later and does nothing below that. Unlike most SDK
     * calls in this class, a failure here is not caught.
     */
    @Override
    public void saveState() {
        DeviceControl deviceControl = controlApp.getSdkVersion();
        if (DeviceUtils.compareVersions(deviceControl.getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
            deviceControl.getNetwork().setEnabled(true);
        }
    }

    /**
     * Nothing is applied when the registry has no policy set or no device feature policy.
     */
    @Override
    public void restoreState() {
        PolicySet policySet = controlApp.getDeviceRegistry().getPolicySet();
        if (policySet != null) {
            DeviceFeaturePolicy mDevicePolicy = policySet.getDeviceFeaturePolicy();
            if(mDevicePolicy!=null){
            	evaluateAndSetAddWifiNetworks(mDevicePolicy);
            }
        }
    }

    /**
     * This reports the status of the Exchange account in the Knox container, and only the Knox
     * active sync policy is considered. It returns NOT_RELEVANT whenever the policy set, the Knox
     * setup policy, the active sync policy or its account config is missing, or a policy is
     * disabled.
     */
    @Override
    public EmailStatus createOption(boolean creatOption) {
        EmailStatus resultStatus = EmailStatus.NOT_RELEVANT;
        EmailStatus policyStatus = EmailStatus.NOT_RELEVANT;
        PolicySet policySet = controlApp.getDeviceRegistry().getPolicySet();
        if (policySet == null) {
            resultStatus = EmailStatus.NOT_RELEVANT;
        } else {
            /*
             * Handling only KNOX ACTIVE SYNC - containerExchangeAccount for Samsung
             */
            KnoxPolicy containerAccountPolicy = policySet.getKnoxSetupPolicy();
            if (containerAccountPolicy == null || !containerAccountPolicy.enabled) {
                resultStatus = EmailStatus.NOT_RELEVANT;
            } else {

                // No stored status is read and no account state is changed while offline.
                // resultStatus is still NOT_RELEVANT at this point.
                if (!controlApp.isOnline()) {
                    /*
                     * Offline the account is not relevant.
                     */
                    return resultStatus;
                }

                KnoxEmailPolicy accountPolicy = policySet.getKnoxActiveSyncPolicy();
                if (accountPolicy == null || !accountPolicy.enabled || null == accountPolicy.accountConfig) {
                    resultStatus = EmailStatus.NOT_RELEVANT;
                } else {
                    int emailPolicyStatus = DeviceUtils
                            .getIntPreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNT_STATUS");
                    if (emailPolicyStatus < 0) {
                        emailPolicyStatus = EmailStatus.NOT_RELEVANT.ordinal();
                    }

                    // EmailStatus is stored by its ordinal, so reordering or inserting EmailStatus
                    // constants changes what saved values mean. Negative values were mapped to
                    // NOT_RELEVANT above. A value at or past the number of constants throws
                    // ArrayIndexOutOfBoundsException, and this method does not catch it.
                    resultStatus = EmailStatus.values()[emailPolicyStatus];

                    /*
                     * Email can be created only when the container is created and in running state
                     */
                    if (KnoxContainerState.CONTAINER_ACTIVE.equals(controlApp.getDeviceProfile())) {
                        // This is the only place policyStatus changes. When creatOption is false
                        // it stays NOT_RELEVANT for both checks below.
                        if (creatOption) {
                            policyStatus = controlApp.configureExchangeAccount(accountPolicy);
                        }

                        // This block must run before the next one, because it can raise the result
                        // to SUCCESS, which the next check reads. Example: stored FAILURE,
                        // creatOption true and configureExchangeAccount returning SUCCESS gives
                        // SUCCESS, and the account is marked configured with its id.
                        if ((policyStatus.equals(EmailStatus.SUCCESS))
                                && (resultStatus.equals(EmailStatus.CONFIGURING_IN_PROGRESS)
                                        || resultStatus.equals(EmailStatus.FAILURE) || resultStatus
                                            .equals(EmailStatus.NOT_RELEVANT))) {
                            resultStatus = EmailStatus.SUCCESS;
                            controlApp.getModeProvider().updateExchangeAccountState(accountPolicy.accountConfig.accountName, true,
                                    controlApp.getExchangeAccountId(accountPolicy));
                        }

                        // If no configuration succeeded in this call, policyStatus is still
                        // NOT_RELEVANT. A stored SUCCESS is then reported as NOT_RELEVANT, and the
                        // account state is cleared with id -1. Example: stored SUCCESS with
                        // creatOption false returns NOT_RELEVANT.
                        if ((resultStatus.equals(EmailStatus.SUCCESS))
                                && policyStatus.equals(EmailStatus.NOT_RELEVANT)) {
                            resultStatus = EmailStatus.NOT_RELEVANT;
                            controlApp.getModeProvider().updateExchangeAccountState(accountPolicy.accountConfig.accountName, false, -1L);
                        }
                    }

                }
            }
        }
        return resultStatus;
    }

    /**
     * This passes the registry's Knox active sync policy, which may be null, with the flag set to
     * true. Nothing runs when there is no policy set.
     */
    @Override
    public void startMonitoring() {
        PolicySet policySet = controlApp.getDeviceRegistry().getPolicySet();
        if (null != policySet) {
            KnoxEmailPolicy accountPolicy = policySet.getKnoxActiveSyncPolicy();
            enforceExchangeAccount(accountPolicy, true);
        }
    }

    /**
     * The value is passed straight to configureEmail. When the policy set or the active sync
     * policy is missing, this only logs.
     */
    @Override
    public void setAutoRetry(boolean value) {
        PolicySet policySet = controlApp.getDeviceRegistry().getPolicySet();
        if (policySet == null) {
            Logger3.info(TAG, "Device policies doesn't exist, so skipping enforcing settings");
        } else {

            KnoxEmailPolicy accountPolicy = policySet.getKnoxActiveSyncPolicy();
            if (accountPolicy == null) {
                Logger3.info(TAG,
                        "containerExchangeAccount policy doesn't exist, so skipping enforcing settings");
            } else {
                if (null != accountPolicy) {
                    accountPolicy.configureEmail(value);
                }
            }
        }
    }

    /**
     * Each evaluate method below writes a setting only when the device's current value differs
     * from the policy, so unchanged settings cause no SDK writes. Below its SDK threshold a method
     * only logs. A null argument throws inside the try and is only logged. This method needs SDK
     * 4.0.
     */
    public void evaluateSafeMode(DevicePasscodePolicy passcodePolicy){
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluateSafeMode");
            } else {
                PolicyEnforcer policyHandler = deviceControl.getEnterpriseManager();
                if (passcodePolicy.allowSafeMode != policyHandler.isSafeModeAllowed()) {
                    policyHandler.setSafeModeAllowed(passcodePolicy.allowSafeMode);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }
    
    /**
     * passcodePolicy must be non-null, because it is read before the try. Evaluation is skipped
     * only when maxFailedPasswordAttempts is not -1111111111 and lockDeviceOnFailedAttempts is
     * false. When the value equals -1111111111, that value itself is compared and written as the
     * limit.
     */
    @Override
    public void handleEvent(DevicePasscodePolicy passcodePolicy) {

        if (-1111111111 != passcodePolicy.maxFailedPasswordAttempts
                && !passcodePolicy.lockDeviceOnFailedAttempts) {
            Logger3.info(TAG,
                    "Not evaluating lock device on failed passcode attempts as it is not set.");
        } else {

            try {

                DeviceControl deviceControl;

                deviceControl = controlApp.getSdkVersion();
                // The limit is written only when it differs from the device's current value.
                if (DeviceUtils.compareVersions(deviceControl.getName(),
                        EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                    Logger3.warn(TAG,
                            "Samsung enterprise SDK version needs to be atleast of 2.0 to evaluateLockDeviceOnFailedPasscodeAttempts");
                } else {
                    PolicyEnforcer policyHandler = deviceControl.getEnterpriseManager();
                    if (passcodePolicy.maxFailedPasswordAttempts != policyHandler.getMaxFailedPasswordsForDeviceDisable()) {
                        policyHandler.setMaxFailedPasswordsForDeviceDisable(passcodePolicy.maxFailedPasswordAttempts);
                    }
                }
            } catch (Exception e) {
                Logger3.warn(TAG, e);
            }
        }

    }

    public void evaluateSettingsChanges(DevicePasscodePolicy passcodePolicy) {

        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 2.0 to evaluateSettingsChanges");
            } else {
                PolicyEnforcer policyHandler = deviceControl.getEnterpriseManager();
                if (passcodePolicy.allowSettingsChanges != policyHandler.isSettingsChangesAllowed()) {
                    policyHandler.setSettingsChangesAllowed(passcodePolicy.allowSettingsChanges);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }

    public void evaluateApplicationsInstall(DevicePasscodePolicy passcodePolicy) {

        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 2.0 to evaluateApplicationsInstall");
            } else {
                PolicyEnforcer policyHandler = deviceControl.getEnterpriseManager();
                if (passcodePolicy.allowApplicationInstall != policyHandler.isApplicationInstallAllowed()) {
                    policyHandler.setApplicationInstallAllowed(passcodePolicy.allowApplicationInstall);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }

    /**
     * This needs SDK 2.2, a higher threshold than the install check above, which needs 2.0.
     */
    public void evaluateApplicationsUninstall(DevicePasscodePolicy passcodePolicy) {

        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 2.2 to evaluateApplicationsUninstall");
            } else {
                PolicyEnforcer policyHandler = deviceControl.getEnterpriseManager();
                if (passcodePolicy.allowApplicationUninstall != policyHandler.isApplicationUninstallAllowed()) {
                    policyHandler.setApplicationUninstallAllowed(passcodePolicy.allowApplicationUninstall);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }
    
    /**
     * This needs SDK 4.0. The clipboard, share list and recording checks below need the same
     * version.
     */
    public void evaluateStopSystemApp(DevicePasscodePolicy passcodePolicy) {

        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluateStopSystemApp");
            } else {
                PolicyEnforcer policyHandler = deviceControl.getEnterpriseManager();
                if (passcodePolicy.allowStopSystemApp != policyHandler.isStopSystemAppAllowed()) {
                    policyHandler.setStopSystemAppAllowed(passcodePolicy.allowStopSystemApp);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }
    
    public void evaluateClipboardShare(DevicePasscodePolicy passcodePolicy) {

        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Clipboard share");
            } else {
                PolicyEnforcer policyHandler = deviceControl.getEnterpriseManager();
                if (passcodePolicy.allowClipboardShare != policyHandler.isClipboardShareAllowed()) {
                    policyHandler.setClipboardShareAllowed(passcodePolicy.allowClipboardShare);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }
    
    
    public void evaluateShareList(DevicePasscodePolicy passcodePolicy) {

        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Share list");
            } else {
                PolicyEnforcer policyHandler = deviceControl.getEnterpriseManager();
                if (passcodePolicy.allowShareList != policyHandler.isShareListAllowed()) {
                    policyHandler.setShareListAllowed(passcodePolicy.allowShareList);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }
    
    /* *****************************************************************************
     * Re-applies the Audio Recording (Microphone) restriction when the device's
     * current setting differs from the policy.
     *******************************************************************************/
    public void evaluateAudioRecord(DeviceFeaturePolicy devicePolicy) {
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Audio Record");
            } else {
                PolicyEnforcer policyHandler = deviceControl.getEnterpriseManager();
                if (devicePolicy.allowAudioRecord != policyHandler.isAudioRecordAllowed()) {
                    policyHandler.setAudioRecordAllowed(devicePolicy.allowAudioRecord);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }
    
    /* *****************************************************************************
     * Re-applies the Video Recording (Camera) restriction when the device's
     * current setting differs from the policy.
     *******************************************************************************/
    public void evaluateVideoRecord(DeviceFeaturePolicy devicePolicy) {
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Video Record");
            } else {
                PolicyEnforcer policyHandler = deviceControl.getEnterpriseManager();
                if (devicePolicy.allowVideoRecord != policyHandler.isVideoRecordAllowed()) {
                    policyHandler.setVideoRecordAllowed(devicePolicy.allowVideoRecord);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }
    
    /* *****************************************************************************
     * Re-applies the S Voice restriction when the device's current setting
     * differs from the policy.
     *******************************************************************************/
    public void evaluateSVoice(DeviceFeaturePolicy devicePolicy) {
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate SVoice");
            } else {
                PolicyEnforcer policyHandler = deviceControl.getEnterpriseManager();
                if (devicePolicy.allowSVoice != policyHandler.isSVoiceAllowed()) {
                    policyHandler.setSVoiceAllowed(devicePolicy.allowSVoice);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }

}
