/*
 * Loads the policy parameter list from the data source on a worker thread. It registers no content
 * observer, so a new load happens only when no result is cached or a load is forced.
 */
package unnamed;

import android.content.Context;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.util.List;

public class PolicyLoader extends DataLoader<List<UIPolicyParam>>
{
    public PolicyLoader(Context context, ComplianceDataSource source)
    {
        super(context, source);
    }

    /* Runs on a worker thread */
    @Override
    public List<UIPolicyParam> loadInBackground()
    {
        return loadPolicies();
    }


    public List<UIPolicyParam> loadPolicies()
    {
        return source.getPolicyParams();
    }
}
