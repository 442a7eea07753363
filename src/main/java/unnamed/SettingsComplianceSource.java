/*
 * Supplies compliance data to the loaders from the device inventory store and the application's
 * services. Status items come straight from the store, the enabled flag from a stored preference,
 * and the out-of-compliance list from the control service. getPolicyParams combines the store's
 * grouped parameters with that list.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.OOCUIParamList;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsComplianceSource implements ComplianceDataSource
{
    private DeviceInventory store = null;

    public SettingsComplianceSource(DeviceInventory store)
    {
        this.store = store;
    }

    @Override
    public List<ComplianceItem> getStatusItems()
    {
        return store.getAppRecords();

    }

    @Override
    public boolean isComplianceEnabled()
    {
        // Any nonzero stored status counts as enabled; only 0 disables.
        int complianceStatus = ControlApplication.getInstance().getAccountService().getPreferenceStore()
                .getInt("ComplianceStatus");
        return complianceStatus != 0;
    }

    @Override
    public OOCUIParamList getOutOfComplianceParams()
    {
        return ControlApplication.getInstance().getControlService().getParamList(false);
    }

    @Override
    public List<UIPolicyParam> getPolicyParams()
    {
        List<UIPolicyParam> mainValues = new ArrayList<UIPolicyParam>();

        OOCUIParamList list = getOutOfComplianceParams();

        // Flattens every category's parameters in the out-of-compliance list into mainValues. A
        // null list or null mainParams leaves it empty.
        if (list != null && list.mainParams != null)
        {
            for (String category : list.mainParams.keySet())
            {
                mainValues.addAll(list.mainParams.get(category));
            }
        }

        List<UIPolicyParam> policyParams = new ArrayList<UIPolicyParam>();

        Map<String, List<UIPolicyParam>> groups = store.getGroupedParams();

        if (groups != null)
        {
            for (String category : groups.keySet())
                policyParams.addAll(groups.get(category));

            // Drops each grouped parameter equal to any main value, so only parameters not already
            // in the out-of-compliance list are returned. With no groups, the result is an empty
            // list.
            policyParams.removeAll(mainValues);
        }

        return policyParams;
    }

}
