/*
 * Lists enabled, configured containers of type container_mdm, excluding the container_browser key,
 * in a single-choice grid loaded through a CursorLoader. Clicking an item records selectedPosition
 * and opens a contextual action mode. Its menu offers add-to-home and set or remove as default
 * launcher. Add-to-home and remove-as-default run on a background AsyncTask, while set-as-default
 * goes through a confirmation dialog. The selection survives state saving, is re-applied after
 * every cursor swap, and is cleared when the action mode ends.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

public class SettingsLauncherFragment extends Fragment implements LoaderManager.LoaderCallbacks, ActionMode.Callback,
        AdapterView.OnItemClickListener {

    private static final String TAG = SettingsLauncherFragment.class.getSimpleName();

    private GridView gridView = null;

    private Activity activity;
    LauncherAdapter adapter = null;

    /**
     * -1 means nothing is selected. This value is saved in onSaveInstanceState, restored in
     * onCreate and reset in onDestroyActionMode.
     */
    private int selectedPosition = -1;

    private ActionMode actionMode;
    
    private Handler handler = new Handler();
    
    /**
     * Only the latest background action is kept. Starting a new one cancels the previous task.
     */
    private AsyncTask<Void, Void, Void> selectionTask = null;
    
    /**
     * Set from DeviceUtils.isProfileOwner(). When true, onPrepareActionMode removes the
     * add-to-home menu item.
     */
    private boolean hideAddToHome = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = getActivity();
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selectedPosition", -1);
        }
        hideAddToHome = DeviceUtils.isProfileOwner();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_settings_launcher_selection, null);

        gridView = (GridView)v.findViewById(ViewIds3.fragment_settings_launcher_selection_gridview);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gridView.setOnItemClickListener(this);
        // The adapter starts without a cursor and gets its data in showCursor once the loader
        // finishes.
        adapter = new LauncherAdapter(activity, null);
        gridView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // restartLoader with id 5 throws away any earlier loader data, so the grid requeries every
        // time the fragment starts.
        activity.getLoaderManager().restartLoader(5, null, this);
    }

    @Override
    public void onDestroy() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger3.debug(TAG, "Destroying view attached to fragment:"
                + this);
        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Started loader for containers
        CursorLoader containerLoader;
        // The four placeholders bind in order: enabled = 1, configured = 1, type = container_mdm,
        // and a key that is not container_browser.
        String selection = "_isEnabled=? AND _isConfigured=? AND _type=? AND _key NOT IN ( ?)";
        String selectionArgs[] = { "1", String.valueOf(1), "container_mdm",
                "container_browser" };
        containerLoader = new CursorLoader(activity, LauncherContract.CONTENT_URI, AppsColumns.projection,
                selection, selectionArgs, null);
        return containerLoader;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is stored when there is no selection, so onCreate falls back to its -1 default.
        if (selectedPosition != -1) {
            outState.putInt("selectedPosition", selectedPosition);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        updateSelection();
    }

    /**
     * Re-checks the selected cell, then either starts the action mode or invalidates it so the
     * menu is rebuilt for the newly selected item. It is called after clicks and after each cursor
     * swap so that a restored selection shows again.
     */
    @SuppressLint("NewApi")
    final void updateSelection() {
        if (selectedPosition != -1) {
            gridView.setItemChecked(selectedPosition, true);
            if (actionMode == null) {
                actionMode = activity.startActionMode(this);
            } else {
                actionMode.invalidate();
            }
        }
    }

    public void showCursor(Loader<Cursor> loader, final Cursor cursor) {
        // The Handler was created with the fragment, so the swap and the reselection run later on
        // that thread's looper, not inside the loader callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.swapCursor(cursor);
                updateSelection();
            }
        });
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Dropping the cursor when the loader resets keeps the adapter from reading a closed
        // cursor.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Creation reuses the prepare logic, so the menu is built in one place.
        onPrepareActionMode(mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is cleared and inflated again on each invalidate, so items removed for a
        // previous selection come back before the current item's rules are applied.
        menu.clear();
        mode.getMenuInflater().inflate(MenuIds.fragment_settings_launcher_contextual_menu_launcher_item, menu);
        if (selectedPosition > -1) {
            // PROFILE OWNER should not have Add to Home in the menu.
            if(hideAddToHome) {
                menu.removeItem(ViewIds3.fragment_settings_launcher_add_to_home);
            }
            final ContainerItem container = (ContainerItem)adapter.getItem(selectedPosition);
            // Set-as-default is offered only for keys that ContainerItem.isDefaultAllowed accepts.
            // Its title switches between remove and add depending on the item's current default
            // state.
            if(container != null && ContainerItem.isDefaultAllowed(container.getKey())) {
                if(container.isDefaultForLaunch()){
                    menu.findItem(ViewIds3.fragment_settings_launcher_set_as_default).setTitle(getString(StringResources4.settings_fragment_remove_as_launcher));
                } else {
                    menu.findItem(ViewIds3.fragment_settings_launcher_set_as_default).setTitle(getString(StringResources4.settings_fragment_add_as_launcher));
                }
            } else {
                menu.removeItem(ViewIds3.fragment_settings_launcher_set_as_default);
            }
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Get the selected container
        final ContainerItem container = (ContainerItem)adapter.getItem(selectedPosition);
        // If no container is at the position, the click is consumed with no action and the action
        // mode stays open.
        if (container == null) {
            return true;
        }
        
        if (item.getItemId() == ViewIds3.fragment_settings_launcher_add_to_home) {
            addToHome(container);
        } else if (item.getItemId() == ViewIds3.fragment_settings_launcher_set_as_default) {
            if(container.isDefaultForLaunch()){
                removeAsDefault(container);
            } else {
                confirmSetDefault(container);
            }            
        } else {
            // Returning false for unknown items leaves them to other handlers and keeps the action
            // mode open.
            return false;
        }
        
        mode.finish(); // Action picked, so close the CAB

        return true;
    }

    private void addToHome(final ContainerItem container) {
        if (selectedPosition > -1) {
            // The toast appears at once, before the background work has run.
            Toast.makeText(activity, getString(StringResources4.added_to_home, container.getDisplayTitle()),
                    Toast.LENGTH_SHORT).show();
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    ChangeNotifier.addItemToHome(container.getKey());
                }
            });
        }
    }

    private void confirmSetDefault(final ContainerItem container)
    {
        if (selectedPosition > -1){
            // Setting the default is left to the dialog, so no background task is started here.
            DefaultLauncherDialogFragment setDefaultLauncher = new DefaultLauncherDialogFragment(
                            container.getDisplayTitle(),
                            container.getKey());
            setDefaultLauncher.show(getFragmentManager(),
                            "SET_DEFAULT_LAUNCHER_CONFIRMATION");
        }
    }

    private void runInBackground(final Runnable runnable) {
        // cancel(true) interrupts a running task. A task that has not started yet skips its
        // runnable because of the isCancelled check.
        if (selectionTask != null) {
            selectionTask.cancel(true);
        }
        selectionTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (!isCancelled()) {
                    runnable.run();
                }
                return null;
            }
        };
        // execute() uses AsyncTask's default executor.
        selectionTask.execute();
    }
    
    private void removeAsDefault(final ContainerItem container)
    {
        if(selectedPosition > -1){
            Toast.makeText(activity, getString(StringResources4.removed_as_def_launcher, container.getDisplayTitle()), Toast.LENGTH_SHORT).show();         
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    ChangeNotifier.clearDefaultItem(container.getKey());
                }
            });
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears both the stored position and the grid's check, so the next click starts a fresh
        // action mode.
        actionMode = null;
        if (selectedPosition != -1) {
            gridView.setItemChecked(selectedPosition, false);
        }
        selectedPosition = -1;
    }
}
