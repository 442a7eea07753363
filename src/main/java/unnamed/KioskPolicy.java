/*
 * Parses the kiosk-mode section of a policy bundle into public fields and offers the settings
 * screen one kiosk entry. parsePolicy fills the fields, reading most of them only when kiosk mode
 * is enabled. listUiParams reads the kiosk policy of the primary policy set rather than this
 * object, validates it with KioskHelper.isPolicyValid, and builds either a status entry or an
 * actionable one. createIntent supplies the intent for the actionable entry.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.ui.KioskInstallMassLauncher;

import java.util.ArrayList;
import java.util.List;

public class KioskPolicy implements IntentFactory {

    private static final String TAG = KioskPolicy.class.getSimpleName();

    /**
     * These defaults stay whenever kiosk mode is off or an item is absent. Flags start false,
     * except allowStatusBarExpansion, which starts true, and lists and strings start null, except
     * name.
     */
    public String name = "";
    public boolean enabled = false;
    public String kioskModeType;
    public List<String> allowedAppIds;
    public String autoLaunchAppId;
    public boolean hideSystemBar = false;
    public boolean blockTaskManager = false;
    public List<Integer> blockHwKeys;
    public boolean blockMultiWindow = false;
    public boolean hideNavigationBar = false;
    public boolean hideStatusBar = false;
    public boolean adminBypass = false;
    public String adminBypassPasscode;
    public String apkUrl;
    public String apkCrc;
    public boolean allowStatusBarExpansion = true;
    public boolean disableSafe;
    public String devicePasscode;

    /**
     * Never returns null. An exception is logged at debug level, and the fields read before it
     * keep their values.
     */
    static KioskPolicy parsePolicy(PolicyBundle p) {
        KioskPolicy kioskPolicy = new KioskPolicy();
        try {
            ConfigSettings kioskSettings = p.getParams();
            kioskPolicy.name = p.getName();
            ConfigItem2 kioskModeEnabledItem = kioskSettings.getItem("kioskModeEnabled");
            if (kioskModeEnabledItem != null) {
                kioskPolicy.enabled = kioskModeEnabledItem.toBoolean(false);
            }
            // Every item after the enabled flag is read only when that flag is true, so a disabled
            // policy keeps all defaults even if the bundle carries other kiosk items.
            if (kioskPolicy.enabled) {
                ConfigItem2 kioskModeTypeItem = kioskSettings.getItem("kioskModeType");
                if (kioskModeTypeItem != null) {
                    kioskPolicy.kioskModeType = kioskModeTypeItem.value;
                }
                ConfigList allowedAppIdslist = kioskSettings.getList("kioskModeAllowedAppIds");
                if (allowedAppIdslist != null) {
                    // The list from the config is kept by reference, and addLaunchApp may append
                    // one ID to that same list object.
                    kioskPolicy.allowedAppIds = allowedAppIdslist.values;
                    if (kioskPolicy.allowedAppIds != null) {
                        addLaunchApp(kioskPolicy);
                    }
                }
                ConfigItem2 launchItem = kioskSettings.getItem("kioskModeAutoLaunchAppId");
                if (launchItem != null) {
                    kioskPolicy.autoLaunchAppId = launchItem.value;
                }
                ConfigItem2 hideSystemBarItem = kioskSettings.getItem("kioskHideSystemBar");
                if (hideSystemBarItem != null) {
                    kioskPolicy.hideSystemBar = hideSystemBarItem.toBoolean(false);
                }
                ConfigItem2 blockTaskBarItem = kioskSettings.getItem("kioskBlockTaskManager");
                if (blockTaskBarItem != null) {
                    kioskPolicy.blockTaskManager = blockTaskBarItem.toBoolean(false);
                }
                // The values go through parseHardwareKeys, so entries that are not integers are
                // dropped rather than failing the parse.
                ConfigList blockHwKeysList = kioskSettings.getList("kioskBlockHwKeys");
                if (blockHwKeysList != null) {
                    kioskPolicy.blockHwKeys = kioskPolicy.parseHardwareKeys(blockHwKeysList.values);
                }
                ConfigItem2 blockMultiWinItem = kioskSettings.getItem("kioskBlockMultiWindow");
                if (blockMultiWinItem != null) {
                    kioskPolicy.blockMultiWindow = blockMultiWinItem.toBoolean(false);
                }
                ConfigItem2 hideNavigationBar = kioskSettings.getItem("kioskHideNavigationBar");
                if (hideNavigationBar != null) {
                    kioskPolicy.hideNavigationBar = hideNavigationBar.toBoolean(false);
                }
                ConfigItem2 hideStatusBar = kioskSettings.getItem("kioskHideStatusBar");
                if (hideStatusBar != null) {
                    kioskPolicy.hideStatusBar = hideStatusBar.toBoolean(false);
                }
                ConfigItem2 adminBypassItem = kioskSettings.getItem("kioskAdminBypass");
                if (adminBypassItem != null) {
                    kioskPolicy.adminBypass = adminBypassItem.toBoolean(false);
                }
                ConfigItem2 adminBypassPasscodeItem = kioskSettings.getItem("kioskAdminBypassPasscode");
                if (adminBypassPasscodeItem != null) {
                    kioskPolicy.adminBypassPasscode = adminBypassPasscodeItem.value;
                }
                ConfigItem2 apkUrl = kioskSettings.getItem("kioskApkUrl");
                if(apkUrl != null) {
                	kioskPolicy.apkUrl = apkUrl.value;
                }
                ConfigItem2 apkCrc = kioskSettings.getItem("kioskApkCrc");
                if(apkCrc != null) {
                	kioskPolicy.apkCrc = apkCrc.value;
                }
                // Only this flag defaults to true; a present item passes true to toBoolean.
                ConfigItem2 allowStatusBarExpansionItem = kioskSettings.getItem("kioskAllowStatusBarExpansion");
                if (allowStatusBarExpansionItem != null) {
                    kioskPolicy.allowStatusBarExpansion = allowStatusBarExpansionItem.toBoolean(true);
                }
                ConfigItem2 disableSafeItem = kioskSettings.getItem("kioskDisableSafe");
                if(disableSafeItem != null) {
                	kioskPolicy.disableSafe = disableSafeItem.toBoolean(false);
                }
                ConfigItem2 devicePasscodeItem = kioskSettings.getItem("kioskDevicePasscode");
                // Depends on disableSafe being read above: the passcode is taken only when that
                // flag is true. For example, kioskDisableSafe false leaves devicePasscode null
                // even if kioskDevicePasscode is present.
                if(kioskPolicy.disableSafe && devicePasscodeItem != null){
                	kioskPolicy.devicePasscode = devicePasscodeItem.value;
                }
            }
        } catch (Exception e) {
            Logger3.debug(KioskPolicy.TAG, e, "Exception while parsing Kiosk policy");
        }
        return kioskPolicy;
    }

    /**
     * Scans allowedAppIds and keeps the conversion of the last ID that AppControlType's package
     * check accepts. Each match overwrites the previous one, and non-matching IDs keep it. For
     * example, [a, p1, b, p2], where only p1 and p2 match, appends just the converted p2. At most
     * one ID is appended, and none if nothing matches.
     */
    private static void addLaunchApp(KioskPolicy kioskPolicy) {
        String launchAppId = null;
        for (int i = 0; i < kioskPolicy.allowedAppIds.size(); i++) {
            launchAppId = AppControlType.isSamsungPackage(kioskPolicy.allowedAppIds.get(i)) ? AppControlType.getStandardFromSamsung(kioskPolicy.allowedAppIds.get(i))
                    : launchAppId;
        }
        if (launchAppId != null) {
            kioskPolicy.allowedAppIds.add(launchAppId);
        }
    }

    /**
     * A null list yields an empty list. Each entry is parsed on its own, so ["3", "x", "24"] gives
     * [3, 24], with the failure for "x" logged at verbose level.
     */
    private List<Integer> parseHardwareKeys(List<String> hwKeysString) {
        List<Integer> keys = new ArrayList<Integer>();
        if (hwKeysString == null || hwKeysString.size() < 0) {
            Logger3.info(KioskPolicy.TAG, "Hardware keys are empty");
        } else {
            for (String hwkey : hwKeysString) {
                try {
                    // The catch is per entry, so one bad value does not stop the remaining keys
                    // from being read.
                    keys.add(Integer.parseInt(hwkey));
                } catch (Exception e) {
                    Logger3.verbose(TAG, e, "Failed while parsing string to int for getting hardware keys. ");
                }
            }
        }
        return keys;
    }

    /**
     * Checks the primary state's kiosk policy, not this object, and returns false when there is no
     * primary state.
     */
    public static boolean isKioskPolicyRelevant() {
        DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
        if (policySet == null) {
            Logger3.info(KioskPolicy.TAG, "Device policies are null, so not listing Kiosk in Corporate settings");
            return false;
        } else {
            return KioskHelper.isPolicyValid(policySet.getKioskModePolicy());
        }
    }

    /**
     * Never returns null; the list is empty without policies or with an invalid policy. While
     * kiosk mode is active the item is status only, with no launch type or intent key. Otherwise
     * it is an activity item that createIntent opens as KioskInstallMassLauncher.
     */
    public ArrayList<UIPolicyParam> listUiParams(boolean isForComplianceScreen) {
        ControlApplication controlApp = ControlApplication.getInstance();
        ArrayList<UIPolicyParam> kioskPolicyParam = new ArrayList<UIPolicyParam>();
        DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();
        if (policySet == null) {
            Logger3.info(KioskPolicy.TAG, "Device policies are null, so not listing Kiosk in Corporate settings");
            return kioskPolicyParam;
        }
        // The entry depends only on this primary-state policy and on the container policy; the
        // fields of the object this method is called on are not read.
        KioskPolicy kioskPolicy = policySet.getKioskModePolicy();
        if (!KioskHelper.isPolicyValid(kioskPolicy)) {
            Logger3.info(KioskPolicy.TAG, "Kiosk mode policy is not relevant, so not listing Kiosk in Corporate settings");
            return kioskPolicyParam;
        }
        // The container policy decides the form. When kiosk mode is already enabled, the entry
        // shows the kiosk_enabled summary instead of offering an action.
        if (controlApp.getContainerPolicy().isKioskEnabled()) {
            Logger3.debug(KioskPolicy.TAG, "Device is in Kiosk mode");
            UIPolicyParam enableKioskPolicyParam = new UIPolicyParam();
            enableKioskPolicyParam.buttonType = ViolationType.KIOSK;
            enableKioskPolicyParam.displayText = controlApp.getResources().getString(StringResources4.enable_kiosk_mode);
            enableKioskPolicyParam.displaySummary = controlApp.getResources().getString(StringResources4.kiosk_enabled);
            enableKioskPolicyParam.name = "Kiosk Mode Policy";
            kioskPolicyParam.add(enableKioskPolicyParam);
        } else {
            UIPolicyParam enableKioskPolicyParam = new UIPolicyParam();
            enableKioskPolicyParam.buttonType = ViolationType.KIOSK;
            enableKioskPolicyParam.displayText = controlApp.getResources().getString(StringResources4.enable_kiosk_mode);
            // ComponentType.ACTIVITY with the ENABLE_KIOSK_MODE key marks this as the entry whose
            // intent createIntent supplies.
            enableKioskPolicyParam.launchType = ComponentType.ACTIVITY;
            enableKioskPolicyParam.name = "Kiosk Mode Policy";
            enableKioskPolicyParam.intentKey = ComplianceAction.ENABLE_KIOSK_MODE;
            kioskPolicyParam.add(enableKioskPolicyParam);
        }

        return kioskPolicyParam;
    }

    @Override
    public Intent createIntent(UIPolicyParam param) {
        // The intent is created from the application instance and has no extras, so the launcher
        // gets no policy values through it.
        return new Intent(ControlApplication.getInstance(), KioskInstallMassLauncher.class);
    }
}
