/*
 * Loads the out-of-compliance parameter list through the data source on a worker thread. Caching,
 * delivery and release come from DataLoader.
 */
package unnamed;

import android.content.Context;
import android.content.Loader;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.OOCUIParamList;
import com.zalrenex.maas360.android.control.Dao.provider.SettingsOutOfComplianceProvider;

/**
 * Loads the out-of-compliance params and reloads when content under
 * SettingsOutOfComplianceProvider.contentUri changes.
 */
public class ComplianceLoader extends DataLoader<OOCUIParamList>
{
    public ComplianceLoader(Context context, ComplianceDataSource source)
    {
        super(context, source);
        // A change at this URI or any descendant, since the flag is true, fires the shared
        // ForceLoadContentObserver. That marks the content as changed and starts a reload.
        getContext().getContentResolver().registerContentObserver(SettingsOutOfComplianceProvider.contentUri, true, observer);
    }

    /* Runs on a worker thread */
    @Override
    public OOCUIParamList loadInBackground()
    {
        return loadCompliance();
    }


    public OOCUIParamList loadCompliance()
    {
        return source.getOutOfComplianceParams();
    }

    @Override
    public void unregisterListener(Loader.OnLoadCompleteListener<OOCUIParamList> listener)
    {
        super.unregisterListener(listener);
        // Removes the observer together with the listener, so content changes no longer force
        // loads once nobody listens.
        getContext().getContentResolver().unregisterContentObserver(observer);

    }
}
