/*
 * Loads the status items together with the compliance-enabled flag as one ComplianceData. It
 * reloads when content under SettingsTitleProvider.CONTENT_URI or its descendants changes.
 */
package unnamed;

import android.content.Context;
import android.content.Loader;

import com.zalrenex.maas360.android.control.Dao.provider.SettingsTitleProvider;

public class TitleLoader extends DataLoader<ComplianceData>
{
    public TitleLoader(Context context, ComplianceDataSource source)
    {
        super(context, source);
        // The observer is active from construction until unregisterListener removes it along with
        // the listener.
        getContext().getContentResolver().registerContentObserver(SettingsTitleProvider.CONTENT_URI, true, observer);
    }

    /* Runs on a worker thread */
    @Override
    public ComplianceData loadInBackground()
    {
        return loadTitles();
    }


    public ComplianceData loadTitles()
    {
        // Both source calls run on the worker thread, through loadInBackground.
        return new ComplianceData(source.getStatusItems(), source.isComplianceEnabled());
    }

    @Override
    public void unregisterListener(Loader.OnLoadCompleteListener<ComplianceData> listener)
    {
        super.unregisterListener(listener);
        getContext().getContentResolver().unregisterContentObserver(observer);

    }
}
