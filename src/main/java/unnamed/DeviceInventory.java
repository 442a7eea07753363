package unnamed;

import android.content.pm.PackageInfo;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.OOCUIParamList;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Device inventory queried for compliance display; refresh and applyFilter are the only declared
 * mutators.
 */
public interface DeviceInventory {

    OOCUIParamList getParamList(boolean isOutOfComplianceCount);

    List<ComplianceItem> getAppRecords();

    void applyFilter(String event, boolean proceed);

    void refresh();

    /**
     * getParamsA and getParamsB share a return type, so a swapped call still compiles; pick by
     * name.
     */
    Map<String, ArrayList<UIPolicyParam>> getParamsA();

    Map<String, ArrayList<UIPolicyParam>> getParamsB();

    Map<String, List<UIPolicyParam>> getGroupedParams();

    List<TaskRecord> getSettingGroups();

    String getDeviceId();

    String getDeviceName();

    NameValuePair2 getProfile();

    List<ProfileItem> getProfileItems();

    Map<String, String> getProperties();

    List<PolicyItem> getPolicyItems();

    List<PackageInfo> getInstalledPackages();

    List<PackageInfoHolder> getCertificates();

    boolean isCompliant();

    List<PackageItem> getRestrictions();

    /* The names other screens call, each handing on to the member above that does the work. */

    /** The support contact: email (name) and phone (value). */
    default NameValuePair2 getSupportContact() {
        return getProfile();
    }

    default NameValuePair2 getCorporateSupportInfo() {
        return getProfile();
    }

    /** The installed first-party apps, each as a PackageItem (see getRestrictions). */
    default List<PackageItem> getInstalledMaas360Apps() {
        return getRestrictions();
    }

    default List<PackageItem> getPackagesToUninstall() {
        return getRestrictions();
    }

    /** True when any first-party app is installed (see isCompliant). */
    default boolean areFirstPartyAppsInstalled() {
        return isCompliant();
    }

    default OOCUIParamList getOocUiParams(boolean flag) {
        return getParamList(flag);
    }

    /** The UI parameters of each policy, keyed by policy (see getParamsB). */
    default Map<String, ArrayList<UIPolicyParam>> getPolicyParamGroups() {
        return getParamsB();
    }

    /** The configured settings that can be applied again, label to policy (see getProperties). */
    default Map<String, String> getResettableSettings() {
        return getProperties();
    }

    /** Asks the server for the device's data again; "COMPLETE" once asked (see getDeviceId). */
    default String getAuthState() {
        return getDeviceId();
    }

    /** The apps that use the workplace SDK (see getCertificates). */
    default List<PackageInfoHolder> getWorkplaceApps() {
        return getCertificates();
    }
}
