package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Base loader that caches its last result. Subclasses register the shared observer for their own
 * URI.
 */
public abstract class DataLoader<T> extends AsyncTaskLoader<T>
{
    /**
     * Redelivered on every start and released when a newer result replaces it.
     */
    protected T result; // here is the data
    protected ComplianceDataSource source = null;
    protected ForceLoadContentObserver observer = null;

    public DataLoader(Context context, ComplianceDataSource source)
    {
        super(context);
        this.source = source;
        // Created before any subclass constructor body runs, so subclasses can register it right
        // away.
        this.observer = new ForceLoadContentObserver();
    }

    @Override
    public void deliverResult(T result)
    {
        /**
         * A loader that's reset should not deliver any further results so we do a check here to verify that the
         * loader isn't reset before doing anything with the result.
         */
        if (isReset())
        {
            releaseResult(result);
        }
        else
        {
            T oldResult = this.result;
            this.result = result;

            if (isStarted())
            {
                /*
                 * Loader is in its started state we can deliver the results of the load.
                 */
                super.deliverResult(result);
            }

            /*
             * Loader must release any references they may have to old data. The oldResult is no longer needed
             * and can be released.
             */
            if (oldResult != null && oldResult != result)
            {
                releaseResult(oldResult);
            }
        }
    }

    @Override
    protected void onStopLoading()
    {
        // Stopping cancels an in-flight load but keeps the cached result for the next start.
        cancelLoad();
    }

    @Override
    protected void onStartLoading()
    {
        if (result != null)
        {
            /*
             * The result is already cached: deliver it right away. This causes the old data to be displayed
             * until the new data is loaded and ready to replace the old data.
             */
            deliverResult(result);
        }

        /*
         * If takeContentChanged() is true, then onChange(boolean) has been called since the
         * last time onStartLoading was called, so the new data is loaded. If takeContentChanged() returns false
         * and the data has already been received and cached, there's no reason to reload the data.
         */
        if (takeContentChanged() || result == null)
        {
            // Also runs on the first start, when nothing is cached yet.
            forceLoad();
        }
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(T result)
    {
        super.onCanceled(result);
        // A canceled result is never delivered, so it is released here instead.
        releaseResult(result);
    }

    /**
     * To release any data as necessary.
     */
    protected void releaseResult(T result)
    {
        /*  Here can release data passed as
         *  result as necessary.
         *  Optional method.
         */
    }


}
