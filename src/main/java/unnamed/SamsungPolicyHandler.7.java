package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.services.intenthandlers.SamsungIntentHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InlinedApi")
public class SamsungPolicyHandler extends BasePolicyEvaluator {
    static final String TAG = DeviceUtils.getLogTag(SamsungPolicyHandler.class);
    /**
     * Static lists shared by all instances; they feed both the OTA package map and the
     * enable/disable loop.
     */
    private static List<String> allowedItems = new AllowedItemsList();
    private static List<String> allowedPackages = new AllowedPackagesList();
    /**
     * Taken once when the handler is constructed and used for every SDK, registry and package
     * manager call.
     */
    private ControlApplication controlApp = ControlApplication.getInstance();

    public void applyMobileDataLimit(final DeviceFeaturePolicy params) {
        // Every apply method catches all exceptions and only logs them, so one failing feature
        // never propagates to the caller.
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            // Proceeds only when the device reports enterprise SDK 4.0 or later. For example, 5.1
            // passes and 3.0 logs and returns.
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                // The device value is read first and written only when it differs, so an unchanged
                // policy makes no set call.
                if (params.mobileDataLimit != enterprisePolicyController.getMobileDataLimit()) {
                    enterprisePolicyController.setMobileDataLimit(params.mobileDataLimit);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate user mobile data limit");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyVpn(final DeviceFeaturePolicy params) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            // VPN needs only SDK 2.2, lower than most features here.
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowVpn != enterprisePolicyController.isVpnAllowed()) {
                    enterprisePolicyController.setVpnAllowed(params.allowVpn);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 2.2 to evaluate VPN");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyWifiDirect(final DeviceFeaturePolicy params) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowWifiDirect != enterprisePolicyController.isWifiDirectAllowed()) {
                    enterprisePolicyController.setWifiDirectAllowed(params.allowWifiDirect);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Wifi Direct");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyTethering(final DeviceFeaturePolicy params) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            // Tethering is gated at SDK 2.0.
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowTethering != enterprisePolicyController.isTetheringAllowed()) {
                    enterprisePolicyController.setTetheringAllowed(params.allowTethering);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 2.0 to evaluate Tethering");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyAndroidBeam(final DeviceFeaturePolicy params) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowAndroidBeam != enterprisePolicyController.isAndroidBeamAllowed()) {
                    enterprisePolicyController.setAndroidBeamAllowed(params.allowAndroidBeam);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Android Beam");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applySBeam(final DeviceFeaturePolicy params) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowSBeam != enterprisePolicyController.isSBeamAllowed()) {
                    enterprisePolicyController.setSBeamAllowed(params.allowSBeam);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate SBeam");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyBackgroundProcessLimit(final DeviceFeaturePolicy params) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowBackgroundLimit != enterprisePolicyController.getBackgroundLimit()) {
                    enterprisePolicyController.setBackgroundLimit(params.allowBackgroundLimit);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Background process limit");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyBackgroundProcessCount(final DeviceFeaturePolicy params) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                // This compares and sets the killing-activities flag from allowKillingActivities;
                // the version gate and log text match the background limit method.
                if (params.allowKillingActivities != enterprisePolicyController.isKillingActivitiesAllowed()) {
                    enterprisePolicyController.setKillingActivitiesAllowed(params.allowKillingActivities);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Background process limit");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyNotifications(final DevicePasscodePolicy passcodePolicy) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version
            ) >= 0) {
                // Written on every call without reading the device value first, unlike most
                // features here; the same applies to widgets.
                deviceControl.getBluetooth().setNotificationsAllowed(passcodePolicy.allowNotifications);
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 3.0 to evaluate Notifications");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyWidgets(final DevicePasscodePolicy passcodePolicy) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version
            ) >= 0) {
                deviceControl.getBluetooth().setWidgetsAllowed(passcodePolicy.allowWidgets);
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 3.0 to evaluate Widgets");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applySelfSignedApps(final DevicePasscodePolicy passcodePolicy) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (passcodePolicy.allowSelfSignedAppInstallation
                        != enterprisePolicyController.isSelfSignedAppInstallAllowed()) {
                    enterprisePolicyController
                            .setSelfSignedAppInstallAllowed(passcodePolicy.allowSelfSignedAppInstallation);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Self Signed Apps");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    @Override
    public void cancelEvent(final DevicePasscodePolicy passcodePolicy) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version
            ) >= 0) {
                final SecurityPolicyWrapper securityPolicy = deviceControl.getLocation();
                // With enforcement on, the delay is written only when it differs from the device
                // value. With enforcement off, -1 is written on every call, whatever the device
                // currently holds.
                if (passcodePolicy.enforcePasscodePolicy && passcodePolicy.delayForPasswordPromptAfterLockScreen != securityPolicy
                        .getPasswordLockDelay()) {
                    securityPolicy.setPasswordLockDelay(passcodePolicy.delayForPasswordPromptAfterLockScreen);
                } else if (!passcodePolicy.enforcePasscodePolicy) {
                    securityPolicy.setPasswordLockDelay(-1);
                }
            } else {
                Logger3.debug(TAG, "Samsung enterprise SDK version needs to be atleast"
                        + " of 2.0 to set password lock delay authentication");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyBiometricAuth(final DevicePasscodePolicy passcodePolicy) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            // Biometric authentication needs SDK 5.1, the highest gate in this class.
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_1.version
            ) >= 0) {
                final SecurityPolicyWrapper securityPolicy = deviceControl.getLocation();
                if (passcodePolicy.allowFingerprint != securityPolicy.isBiometricAuthEnabled()) {
                    securityPolicy.setBiometricAuthEnabled(passcodePolicy.allowFingerprint);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 5.1 to evaluate Biometric authentication");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyMultipleUsers(final DeviceFeaturePolicy params) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                // When the device does not support multiple users, the policy value is ignored and
                // nothing is set.
                if (!enterprisePolicyController.isMultiUserSupported(controlApp)) {
                    Logger3.debug(TAG,
                            "Multi user mode not supported on device");
                } else {
                    // Both the read and the write take controlApp, unlike the other controller
                    // calls.
                    if (params.allowMultipleUserAccount != enterprisePolicyController.isMultiUserAllowed(controlApp)) {
                        enterprisePolicyController
                                .setMultiUserAllowed(params.allowMultipleUserAccount, controlApp);
                    }
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Multiple users");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    /**
     * Starts as true, so an SDK below 2.0 or a microphone that is already enabled also returns
     * true. It returns false only when the enable call reports failure or an exception is thrown.
     */
    @Override
    public boolean isEnabled() {
        boolean result = true;
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (!enterprisePolicyController.isMicrophoneEnabled()) {
                    // The setter's return value becomes the method result and decides the logged
                    // state.
                    result = enterprisePolicyController.setMicrophoneEnabled(true);
                    Logger3.info(TAG, "Microphone: ", (result ? "enabled" : "disabled"));
                    Logger3.error("Microphone: " + (result ? "enabled" : "disabled"));
                } else {
                    Logger3.info(TAG,
                            "Microphone is enabled, so not changing the state");
                    Logger3.error("Microphone is enabled, so not changing the state");
                }
            } else {
                Logger3.info(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to enableMicrophone");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
            result = false;
        }
        return result;
    }

    /**
     * Returns whether the uninstall succeeded. The issue and the app-removal record are written
     * only on success.
     */
    @Override
    protected boolean uninstallApp(final String packageName, final String reason) {
        String appName;
        try {
            // An unknown package falls back to the package name as the label; the uninstall is
            // still attempted.
            appName = controlApp.getPackageManager().getApplicationLabel(
                    controlApp.getPackageManager().getApplicationInfo(packageName,
                            0)).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            // Ignore exception and use packageName as appName
            appName = packageName;
        }
        final boolean isSuccess = controlApp.getSdkVersion().getPolicyManager()
                .uninstallApplication(packageName);
        if (isSuccess) {
            recIssue(appName, reason);
            controlApp.getControlService().recordAppRemoval(packageName, appName, true);
        }
        Logger3.info(TAG, "Uninstall app: ", packageName, isSuccess ? " succeeded" : " failed");
        return isSuccess;
    }

    @Override
    public Intent buildIntent(final ComplianceAction action,
            final Map<String, String> extraInfo) {
        Intent intent = null;
        // A null action returns null before the switch, so the switch never sees null.
        if (action == null) {
            return null;
        }
        switch (action) {
            case SAMSUNG_ENCRYPT_DEVICE:
                intent = new Intent(controlApp, SamsungIntentHandler.class);
                intent.setAction("ENCRYPT_DEVICE_INTENT");
                // A missing or non-"true" value parses to false. extraInfo itself must be non-null
                // for the three Samsung actions.
                intent.putExtra("ENCRYPT_DEVICE_VALUE",
                        Boolean.parseBoolean(extraInfo.get("ENCRYPT_DEVICE_VALUE")));
                break;
            case SAMSUNG_ENCRYPT_SDCARD:
                intent = new Intent(controlApp, SamsungIntentHandler.class);
                intent.setAction("ENCRYPT_EXTERNAL_SDCARD_INTENT");
                // The SD card action reads and sends the same ENCRYPT_DEVICE_VALUE key as device
                // encryption.
                intent.putExtra("ENCRYPT_DEVICE_VALUE",
                        Boolean.parseBoolean(extraInfo.get("ENCRYPT_DEVICE_VALUE")));
                break;
            case SAMSUNG_INSTALL_ID_CERT:
                intent = new Intent(controlApp, SamsungIntentHandler.class);
                intent.setAction("INSTALL_CERTS_INTENT");
                // The certificate type travels inside a nested Bundle under ACTION_BUNDLE, not as
                // a top-level extra.
                Bundle bundle = new Bundle();
                bundle.putString("INSTALL_CERT_TYPE_EXTRA",
                        extraInfo.get("INSTALL_CERT_TYPE_EXTRA"));
                intent.putExtra("ACTION_BUNDLE", bundle);
                break;
            default:
                // Actions not handled here are delegated to the base evaluator.
                intent = super.buildIntent(action, extraInfo);
                break;
        }
        return intent;
    }

    @Override
    public UIPolicyParam evaluateFirewallPolicy(final FirewallPolicy2 firewallPolicy) {
        // Firewall settings are enforced in a background task
        new BackgroundRunner(this).execute(new Void[0]);
        return null;
    }

    public void enforceFirewallSettings() {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version
            ) >= 0) {
                // All firewall calls below go through this one manager instance.
                final FirewallManager fileWallManager = deviceControl.getKnox();

                // The firewall is reset before the policy is read, so every branch below starts
                // from that reset state, including the branch that defers evaluation.
                fileWallManager.resetFirewall();

                final FirewallPolicy2 firewallPolicy = controlApp.getDeviceRegistry()
                        .getAndroidMdmTalratiaPolicy().getFirewallPolicy();
                boolean isApplied;
                // A null policy clears all rules, the same outcome as an unconfigured policy
                // below.
                if (firewallPolicy == null) {
                    // If policy is not specified, clear all existing firewall rules.
                    fileWallManager.clearRules();
                    Logger3.info(TAG, "firewall Policy is empty/null.");
                } else {
                    if (firewallPolicy.isConfigured()) {
                        // With no allowed apps known yet, this path neither clears nor applies any
                        // rules, so only the reset above has taken effect until the deferred
                        // evaluation runs.
                        if (TextUtils.isEmpty(
                                controlApp.getAccountService().getAppPolicy().getAllowedApps())) {
                            // Rules are applied once the allowed applications are known
                            AppAllowedStatusChecker.deferFirewallEvaluation();
                        } else {
                            Logger3.info(TAG,
                                    "re evaluating firewall policy");
                            // Clear existing firewall policy, before applying new policy
                            fileWallManager.clearRules();

                            // Block rules are evaluated only if enabled
                            if (firewallPolicy.hasBlockRules()) {
                                // One rule string per configured block rule, built in policy order
                                // and applied as a single batch.
                                final List<String> firewallBlockRules = new ArrayList<String>();
                                for (final FirewallBlockRule firewallBlockRule : firewallPolicy
                                        .getBlockRules()) {
                                    firewallBlockRules.add(PolicyKeyBuilder.buildBlockRule(
                                            firewallBlockRule.getHost(), firewallBlockRule.getPort(),
                                            firewallBlockRule.getPortLocation(), firewallBlockRule.getPackageName(),
                                            firewallBlockRule.getNetworkInterface()));
                                }
                                // The result is only logged; a failed block batch does not stop
                                // the exception, reroute, redirect or proxy rules from being
                                // applied.
                                isApplied = fileWallManager.applyBlockRules(firewallBlockRules);
                                Logger3.info(TAG,
                                        "Apply firewall block rules result + "
                                                + isApplied);
                                Logger3.info(TAG,
                                        "firewall block rules ", firewallBlockRules.toString());
                            }

                            // Enforce exceptions, if specified
                            final List<String> firewallExceptionRules = new ArrayList<String>();

                            // Apply exceptions from application policy first
                            firewallExceptionRules.addAll(getFirewallExceptionPackages());

                            // Apply remaining exceptions as specified by block rules.
                            if (firewallPolicy.hasExceptionRules()) {
                                for (final FirewallExceptionRule firewallExceptionRule : firewallPolicy
                                        .getExceptionRules()) {
                                    firewallExceptionRules.add(PolicyKeyBuilder.buildExceptionRule(
                                            firewallExceptionRule.getHost(),
                                            firewallExceptionRule.getPort(),
                                            firewallExceptionRule.getPortLocation(),
                                            firewallExceptionRule.getPackageName()));
                                }
                            }
                            // The exception call is skipped only when both sources are empty;
                            // app-policy exceptions alone are enough to trigger it.
                            if (firewallExceptionRules.size() > 0) {
                                isApplied = fileWallManager.applyExceptionRules(firewallExceptionRules);
                                Logger3.info(TAG,
                                        "Apply firewall block rules exceptions result + "
                                                + isApplied);
                                Logger3.info(TAG,
                                        "firewall block exception rules ",
                                        firewallExceptionRules.toString());
                            }

                            // Mark the rules to be re-routed, if specified
                            if (firewallPolicy.hasRerouteRules()) {
                                // Reroute rules are collected and applied in one batch, like block
                                // rules.
                                final List<String> firewallRerouteRules = new ArrayList<String>();
                                for (final FirewallRerouteRule firewallRerouteRule : firewallPolicy
                                        .getRerouteRules()) {
                                    firewallRerouteRules.add(PolicyKeyBuilder.buildRerouteRule(
                                            firewallRerouteRule.getHost(),
                                            firewallRerouteRule.getPort(),
                                            firewallRerouteRule.getTargetIp(),
                                            firewallRerouteRule.getTargetPort(),
                                            firewallRerouteRule.getPackageName(),
                                            firewallRerouteRule.getNetworkInterface()));
                                }
                                isApplied = fileWallManager.applyRerouteRules(firewallRerouteRules);
                                Logger3.info(TAG,
                                        "Apply firewall reroute rules result + "
                                                + isApplied);
                                Logger3.info(TAG,
                                        "firewall reroute rules ",
                                        firewallRerouteRules.toString());
                            }

                            // Apply redirect rules, if specified
                            if (firewallPolicy.hasRedirectRules()) {
                                // Redirect rules carry only host and port.
                                final List<String> firewallRedirectRules = new ArrayList<String>();
                                for (final FirewallRedirectRule firewallRedirectRule : firewallPolicy
                                        .getRedirectRules()) {
                                    firewallRedirectRules.add(PolicyKeyBuilder.buildRedirectRule(
                                            firewallRedirectRule.getHost(),
                                            firewallRedirectRule.getPort()));
                                }

                                isApplied = fileWallManager.applyRedirectRules(firewallRedirectRules);
                                Logger3.info(TAG,
                                        "Apply firewall redirect rules result + "
                                                + isApplied);
                                Logger3.info(TAG,
                                        "firewall redirect exception Rules ",
                                        firewallRedirectRules.toString());
                            }

                            // Apply proxy rules, if specified
                            if (firewallPolicy.hasProxyRules()) {
                                for (final FirewallProxyRule firewallProxyRule : firewallPolicy
                                        .getProxyRules()) {
                                    try {
                                        // A non-numeric port throws here and is caught per rule,
                                        // so one bad proxy rule is logged and skipped while the
                                        // remaining proxy rules are still applied one by one.
                                        final int port = Integer.parseInt(firewallProxyRule.getPort());
                                        isApplied = fileWallManager.applyProxyRule(
                                                firewallProxyRule.getHost(), port, null);
                                        Logger3.info(TAG,
                                                "Apply firewall proxy rules result + "
                                                        + isApplied);
                                        Logger3.info(TAG,
                                                "firewall block proxy rules ",
                                                firewallProxyRule.getHost().toString(), ":" + port);
                                    } catch (final Exception e) {
                                        Logger3.error(TAG, e.getMessage());
                                    }
                                }
                            }
                        }
                    } else {
                        // Disable all existing firewall rules, if not enabled
                        fileWallManager.clearRules();
                        Logger3.info(TAG,"firewall Policy is not configured.");
                    }
                }
            } else {
                Logger3.info(TAG,"Samsung Device SDK version needs to be atleast of 2.0,"
                        + "which is not found on this device.");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, "Error while enforcing Firewall Settings.");
            Logger3.warn(TAG,e);
        }
    }

    /**
     * Builds exception entries from the app policy's allowed apps. The enforce path calls this
     * only after checking that the allowed-apps string is non-empty.
     */
    private List getFirewallExceptionPackages() {
        return AppAllowedStatusChecker.buildExceptionRules(ControlApplication.getInstance().getAccountService()
                .getAppPolicy().getAllowedApps());
    }

    /**
     * Null-safe on the registry policy set and its feature policy; nothing is applied when either
     * is absent.
     */
    @Override
    public void finishActivity() {
        final PolicySet talratiaPolicySet = ControlApplication.getInstance().getDeviceRegistry()
                .getAndroidMdmTalratiaPolicy();
        DeviceFeaturePolicy featurePolicy = null;
        if (talratiaPolicySet != null) {
            featurePolicy = talratiaPolicySet.getDeviceFeaturePolicy();
        }
        // Only an explicit FALSE triggers a forced re-apply, which disables the OTA packages and
        // disallows OTA. Any other value, or a missing policy set or feature policy, does nothing.
        if (featurePolicy != null && featurePolicy.allowOtaUpgrade == TriState.FALSE) {
            applyOtaUpgrade(featurePolicy, true);
        }
    }

    @Override
    public void hideProgress() {
        try {
            final PolicySet talratiaPolicySet = controlApp.getDeviceRegistry()
                    .getAndroidMdmTalratiaPolicy();
            DeviceFeaturePolicy featurePolicy = null;
            if (talratiaPolicySet != null) {
                featurePolicy = talratiaPolicySet.getDeviceFeaturePolicy();
            }
            // A missing policy set or feature policy leaves this false, so the else branch only
            // logs.
            boolean isFactoryResetBlocked = false;
            if (featurePolicy != null) {
                isFactoryResetBlocked = featurePolicy.allowFactoryReset == TriState.FALSE;
            }
            if (isFactoryResetBlocked) {
                final DeviceControl deviceControl = controlApp.getSdkVersion();
                if (DeviceUtils.compareVersions(deviceControl.getName(),
                        EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version
                ) >= 0) {
                    final EnterprisePolicyController enterprisePolicyController = deviceControl
                            .getBluetooth();
                    // Runs only when the policy blocks factory reset (allowFactoryReset is FALSE)
                    // and the device reports it as not allowed; the setter is then called with
                    // true.
                    if (!enterprisePolicyController.isFactoryResetAllowed()) {
                        final boolean isApplied = deviceControl.getBluetooth()
                                .setFactoryResetAllowed(true);
                        Logger3.info(TAG,"Enable factory reset action status -  "
                                + isApplied);
                    } else {
                        Logger3.info(TAG,"Factory reset is allowed");
                    }
                } else {
                    Logger3.info(TAG,
                            "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetFactoryReset.");
                }
            } else {
                Logger3.info(TAG,"Factory reset is enabled");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e, e.toString());
        }
    }

    /**
     * Applies the OTA upgrade restriction of the policy; isRevert forces it to be re-applied.
     */
    private void applyOtaUpgrade(final DeviceFeaturePolicy featurePolicy,
            final boolean isRevert) {
        // Everything here is skipped below SDK 3.0, including the package toggling.
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version
            ) >= 0) {
                final boolean isOtaAllowedOnDevice = deviceControl.getBluetooth()
                        .isOtaUpgradeAllowed();
                // Allow OTA only if server explicitly allows it
                final boolean isOtaAllowedByServer = (featurePolicy.allowOtaUpgrade == TriState.TRUE);
                // Enable/Disable only when its value differs from the device's, or when forced
                if (isOtaAllowedOnDevice != isOtaAllowedByServer || isRevert) {
                    // Packages are toggled before the SDK call. If setOtaUpgradeAllowed then
                    // fails, the failure is only logged and the packages stay in their new state.
                    setOtaPackagesEnabled(isOtaAllowedByServer);
                    final boolean isSuccess = deviceControl.getBluetooth()
                            .setOtaUpgradeAllowed(isOtaAllowedByServer);
                    if (!isSuccess) {
                        Logger3.debug(
                                TAG,
                                "OTA : ",
                                "Samsung API failed to enable/disable upgrading the OS over-the-air."
                                        + " Evaluate using default api : " + isOtaAllowedByServer);
                    }
                }
            } else {
                Logger3.debug(TAG,"OTA : ",
                        "Samsung Device SDK version needs to be atleast of 3.0 to evaluateAndSetOTAUpgrade.");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    /**
     * Returns the OTA related packages as keys with empty values, or null when OTA upgrades
     * are not blocked by the policy.
     */
    private Map<String, String> buildOtaPackageMap() {
        final PolicySet talratiaPolicySet = controlApp.getDeviceRegistry()
                .getAndroidMdmTalratiaPolicy();
        DeviceFeaturePolicy featurePolicy = null;
        if (talratiaPolicySet != null) {
            featurePolicy = talratiaPolicySet.getDeviceFeaturePolicy();
        }

        // Stays null unless OTA is explicitly blocked. Names are keys with empty-string values, so
        // a name in both lists appears once.
        Map<String, String> components = null;
        if (featurePolicy != null && featurePolicy.allowOtaUpgrade == TriState.FALSE) {
            components = new HashMap<String, String>();
            // This mirrors the API-level split in setOtaPackagesEnabled, so the map and the
            // toggled packages cover the same items.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                for (final String allowedItem : allowedItems) {
                    components.put(allowedItem, "");
                }
            }

            for (final String allowedPackage : allowedPackages) {
                components.put(allowedPackage, "");
            }
        }
        return components;
    }

    private void setOtaPackagesEnabled(final boolean enable) {
        final ApplicationPolicyHelper applicationPolicy = controlApp.getSdkVersion()
                .getPolicyManager();
        Logger3.info(TAG, "OTA : ", enable ? "Enabling" : "Disabling", " packages to ",
                enable ? "allow" : "disallow", " OTA upgrades");

        // The allowedItems list is handled only below KITKAT (API 19) and is toggled without an
        // installed check. The allowedPackages loop below runs on every API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            for (final String allowedItem : allowedItems) {
                if (!enable) {
                    applicationPolicy.disableApplication(allowedItem);
                } else {
                    final boolean isSuccess = applicationPolicy.enableApplication(allowedItem);
                    Logger3.info(TAG, "OTA : ", "Enabling Application " + allowedItem + " status: " + isSuccess);
                }
            }
        }

        for (final String allowedPackage : SamsungPolicyHandler.allowedPackages) {
            // Packages that are not installed are skipped, so enable/disable is attempted only for
            // installed ones.
            if (DeviceUtils.isAppInstalled(allowedPackage)) {
                if (!enable) {
                    applicationPolicy.disableApplication(allowedPackage);
                } else {
                    final boolean isSuccess = applicationPolicy.enableApplication(allowedPackage);
                    Logger3.info(TAG, "OTA : ", "Enabling Application "
                            + allowedPackage + " status: " + isSuccess);
                }
            }
        }
    }

}
