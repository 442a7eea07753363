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
}
