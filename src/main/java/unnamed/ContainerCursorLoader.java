package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Runs several content queries and delivers the cursors in query order, keyed by each query's key.
 */
public class ContainerCursorLoader extends AsyncTaskLoader<LinkedHashMap<String, Cursor>> {
    /**
     * Mandatory query list
     */
    ArrayList<CursorQuery> queries = new ArrayList<CursorQuery>();

    /**
     * The last query results
     */
    LinkedHashMap<String, Cursor> cursors = null;

    /**
     * To react from updates in the cursor
     */
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    private ContainerCursorLoader(Context context) {
            super(context);
    }

    public ContainerCursorLoader(Context context, ArrayList<CursorQuery> queries) {
            this(context);
            this.queries = queries;
    }

    /**
     * Called on a worker thread to run the queries.
     *
     * @return The result of the load operation.
     */
    @Override
    public LinkedHashMap<String, Cursor> loadInBackground() {
            return loadCursors();
    }

    /**
     * Executes the list of queries and returns an ordered hash map with the
     * resulting cursors linked by the keys of the queries.
     */
    public LinkedHashMap<String, Cursor> loadCursors() {
            LinkedHashMap<String, Cursor> cursors = new LinkedHashMap<String, Cursor>(queries.size());
            Cursor cursor = null;
            for (CursorQuery query : queries) {
                    cursor = getContext().getContentResolver().query(query.uri, query.projection, query.selection, query.selectionArgs, query.sortOrder);
                    if (cursor != null) {
                            // Forces the query to execute here on the worker thread rather than on
                            // first access from the UI thread.
                            cursor.getCount();
                            // Any change to the queried data forces a reload through the loader's
                            // own observer.
                            registerObserver(cursor, observer);
                    }
                    // A null cursor is still stored under its key.
                    cursors.put(query.key, cursor);
            }
            return cursors;
    }

    /**
     * Registers the loader's own observer on the cursor; the observer
     * argument is not used.
     *
     * @param cursor the cursor to observe
     * @param observer listener on change events on the cursor
     */
    void registerObserver(Cursor cursor, ContentObserver observer) {
            cursor.registerContentObserver(this.observer);
    }

    /**
     * Delivers the cursor map to the client if this Loader has been started.
     */
    @Override
    public void deliverResult(LinkedHashMap<String, Cursor> cursors) {
        // Routed through setResult so the previous cursor set is closed after delivery.
        setResult(cursors);
    }

    @Override
    public void onCanceled(LinkedHashMap<String, Cursor> cursors) {
        // A canceled load is never delivered, so its cursors are closed here.
        closeCursors(cursors);
    }

    public void setResult(LinkedHashMap<String, Cursor> cursors) {
        if (isReset()) {
            /* if the loader has been reset, we ignore the load and close the result */
            for (Cursor cursor : cursors.values()) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return;
        }

        // The new set is stored and delivered before the old one is closed. A cursor present in
        // both sets stays open.
        LinkedHashMap<String, Cursor> oldCursors = this.cursors;
        this.cursors = cursors;

        if (isStarted()) {
            super.deliverResult(cursors);
        }

        /* close the old cursors */
        if (oldCursors != null) {
            for (String key : oldCursors.keySet()) {
                Cursor value = oldCursors.get(key);
                Cursor newValue = this.cursors.get(key);
                if (value != null && value != newValue && !value.isClosed()) {
                    value.close();
                }
            }
        }
    }

    /**
     * Starts an asynchronous load of the cursor data. If a previous load has been
     * completed its result is delivered again first.
     * <p>
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        // A cached result is delivered again right away.
        if (cursors != null) {
            setResult(cursors);
        }
        // Reloads only if the content changed while stopped or nothing has been loaded.
        if (takeContentChanged() || cursors == null) {
                forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Closes the cursors of a load whose result is no longer used.
     */
    public void closeCursors(LinkedHashMap<String, Cursor> cursors) {
        if (cursors != null) {
            /* close the result */
            for (Cursor cursor : cursors.values()) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Stops loading, then closes and drops the last delivered cursors.
     */
    @Override
    protected void onReset() {
            // Stops loading first, then closes the last delivered cursors and drops them.
            super.onReset();
            // Ensure the loader is stopped
            onStopLoading();
            // At this point we can release the resources associated with the cursors
            if (cursors != null) {
                for (Cursor cursor : cursors.values()) {
                    if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                    }
                }
                cursors.clear();
            }
            cursors = null;
    }

}
