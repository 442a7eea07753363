package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.OOCUIParamList;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.util.List;

/**
 * Data behind the compliance loaders. Its methods are called from loadInBackground, off the main
 * thread.
 */
public interface ComplianceDataSource
{
    /**
     * This method will be called on a worker thread
     */
    List<ComplianceItem> getStatusItems();


    boolean isComplianceEnabled();

    OOCUIParamList getOutOfComplianceParams();

    List<UIPolicyParam> getPolicyParams();
}
