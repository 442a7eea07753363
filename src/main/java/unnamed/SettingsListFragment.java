/*
 * Shows a list of compliance settings loaded through loader id 2 and keeps it current.
 * onActivityCreated starts the loader, onCreateLoader builds a TitleLoader over a data source
 * backed by the application's policy store, and onLoadFinished passes the result to
 * onSettingsLoaded. That method posts a runnable on the fragment's handler which fills or updates
 * the adapter, resolves any direct-navigation bundle to a row, and reports the active row to the
 * host activity. reloadData restarts the loader and is called after the background title
 * initialization in onResume, by StatusObserver on content changes, and by RefreshReceiver on
 * broadcast.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.provider.SettingsOutOfComplianceProvider;
import com.zalrenex.maas360.android.control.Dao.provider.SettingsTitleProvider;

/**
 * A fragment representing a list of Settings. List items can be given an
 * 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link OnSettingSelectedListener}
 * interface.
 */
@SuppressWarnings("unchecked")
public class SettingsListFragment extends Fragment 
		implements LoaderManager.LoaderCallbacks,
		AdapterView.OnItemClickListener {
    /**
     * Also used by StatusObserver as its log tag.
     */
    static final String TAG = SettingsListFragment.class.getSimpleName();

    private Activity            activity                     = null;
    /**
     * Created in onCreate, registered for the refresh action in onStart and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver   refreshReceiver    = null;
    /**
     * A new observer is made on each onResume and registered on two content URIs; onPause
     * unregisters it from both.
     */
    private StatusObserver      statusObserver                = null;
    /**
     * Runs the posted list updates and delivers observer callbacks; onStop sets it to null and
     * onStart creates it again.
     */
    private android.os.Handler  handler                       = new Handler();
    /**
     * Holds the most recent update built by onSettingsLoaded, even when it could not be posted.
     */
    private Runnable            pendingUpdate                 = null;
    ListView            listView                     = null;
    SettingsListAdapter adapter                      = null;
	/**
	 * Read only in onCreateView to choose the list's choice mode, so setMultiSelect must be called
	 * before the view is created to have any effect.
	 */
	private boolean     multiSelect                  = false;
	// Bundle used to navigate directly to a setting.
	Bundle navigateDirectBundle = null;
	/**
	 * Set from the constructor and saved with the instance state; unlike navigateDirectBundle it
	 * is not cleared once the navigation has been done.
	 */
	private boolean               directlyNavigated = false;
	
	/**
	 * The fragment's current callback object
	 */
	OnSettingSelectedListener listener = null;

	/**
	 * For list navigation.
	 */
	int activatedPosition = ListView.INVALID_POSITION;
	
    /**
	 * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon
	 * screen orientation changes).
	 */
	public SettingsListFragment() { }

	/**
	 * Constructor that take bundle for direct navigation
	 */
	public SettingsListFragment(Bundle bundle) {
		// A non-null bundle marks the fragment as directly navigated; its keys are consumed by the
		// first update in onSettingsLoaded.
		navigateDirectBundle = bundle;
		directlyNavigated = navigateDirectBundle != null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The receiver keeps a reference to this fragment so that it can call reloadData.
		refreshReceiver = new RefreshReceiver(this);
	}

	/**
	 * Update the Titles Map.  When complete, the fragment will be reloaded.
	 */
	private void startTitleLoad() {
        (new AsyncTask<Void, Void, Void>() {

	        @Override
	        protected Void doInBackground(Void... voids) {
		        // Runs on a background thread; reloadData is then called on the main thread in
		        // onPostExecute.
		        SettingsTitleProvider.initializeSettingsTitles();
		        return null;
	        }

	        @Override
	        protected void onPostExecute(Void aVoid) {
		        // The task can finish after the fragment has been detached; reloadData needs the
		        // activity's loader manager, so it runs only while the fragment is added.
		        if (isAdded())
		            reloadData();
	        }
        }).execute((Void) null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container,
	        Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent; the caller attaches the returned view.
		View view = inflater.inflate(LayoutIds.fragment_settings_comprehensive_list, null);
		listView = (ListView) view.findViewById(ViewIds3.fragment_settings_comprehensive_list_view);
		// Configure list FW
		listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
		listView.setOnItemClickListener(this);
		// A recreated fragment is built with the empty constructor, so the navigation state saved
		// in onSaveInstanceState replaces the null defaults here.
		if (savedInstanceState != null) {
			directlyNavigated = savedInstanceState
			        .getBoolean("STATE_DIRECTLY_NAVIGATED");
			navigateDirectBundle = savedInstanceState
			        .getBundle("NAVIGATE_DIRECT_BUNDLE");
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restoring the row before the loader starts lets the first update select it again and
		// notify the listener.
		if (savedInstanceState != null
		        && savedInstanceState.containsKey("activated_position")) {
			setActivatedPosition(savedInstanceState.getInt("activated_position"));
		}
		// initLoader reuses an existing loader with id 2 and delivers its last result; reloadData
		// uses restartLoader with the same id to force a new load.
		activity.getLoaderManager().initLoader(2, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

        // Titles are initialized again on every resume, and each time the loader is restarted once
        // they are ready.
        startTitleLoad();

		// The observer is given the handler so that onChange runs on the handler's thread; true
		// registers for descendant URIs as well.
		statusObserver = new StatusObserver(this, handler);
		activity.getContentResolver().registerContentObserver(SettingsTitleProvider.CONTENT_URI,
		        true, statusObserver);
		activity.getContentResolver().registerContentObserver(
		        SettingsOutOfComplianceProvider.contentUri, true, statusObserver);
		Logger3.debug(TAG, "Registered the statusObserver");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		activity.getContentResolver().unregisterContentObserver(statusObserver);
		Logger3.debug(TAG, "Unregistered the statusObserver");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Needed because onStop sets the handler to null.
		if (handler == null)
			handler = new Handler();

		activity.registerReceiver(refreshReceiver,
		        new IntentFilter("OOC.REFRESH_SETTINGS_ON_OOC_TO_IN_COMPLIANCE"));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Removes any update that has not run yet; with the handler null, onSettingsLoaded builds
		// the update but does not post it until the fragment is started again.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities containing this fragment must implement its callbacks.
		if (activity instanceof OnSettingSelectedListener) {
			listener = (OnSettingSelectedListener) activity;
		} else {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
	}
	
    /**
     * restartLoader discards the current loader and calls onCreateLoader again, which builds a
     * fresh data source.
     */
    final void reloadData() {
        SettingsOutOfComplianceProvider.logInitialized();
        activity.getLoaderManager().restartLoader(2, null, this);
    }

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Sets the activated item position.
	 */
	private void setActivatedPosition(int position) {
		// INVALID_POSITION unchecks the row that was active before; any other value checks the new
		// row. Example: with activatedPosition 3, passing INVALID_POSITION unchecks row 3 and
		// stores -1.
		if (position == ListView.INVALID_POSITION) {
			listView.setItemChecked(activatedPosition, false);
		} else {
			listView.setItemChecked(position, true);
		}
		activatedPosition = position;
	}
	
    @Override
    public Loader<ComplianceData> onCreateLoader(int id, Bundle args) {
	    // The progress hook is skipped when a direct-navigation bundle is still waiting to be
	    // handled.
	    if (navigateDirectBundle == null || navigateDirectBundle.isEmpty())
	        showProgress(getString(StringResources.updating_data), true);
        return new TitleLoader(getActivity(), createDataSource());
    }
    
    @Override
    public void onLoadFinished(Loader insLoader, Object data) {
        // The raw callback casts the result and hands it to the typed handler.
        onSettingsLoaded(insLoader, (ComplianceData) data);
    }

    public void onSettingsLoaded(final Loader<ComplianceData> loader, final ComplianceData data) {
        // Views are touched only inside this runnable, which runs on the handler's thread.
        this.pendingUpdate = new Runnable() {
	        @Override
	        public void run() {
		        // Instantiate the adapter the first time this is called.
		        if (listView.getAdapter() == null) {
			        // The first result creates the adapter; later results keep the same adapter
			        // and only swap its model.
			        adapter = new SettingsListAdapter(getActivity(), data);
			        listView.setAdapter(adapter);
		        } else {
			        adapter = (SettingsListAdapter) listView.getAdapter();
			        adapter.setModel(data);
		        }

		        // Direct navigation is resolved on the first update only. The sub-category, when
		        // present, wins over the container key: with container_key "A" and
		        // settings_sub_category "B", the row searched for is ComplianceItem("B").
		        if (navigateDirectBundle != null && !navigateDirectBundle.isEmpty()) {
			        String containerKey = navigateDirectBundle.getString("container_key");
			        String shownCategory = containerKey;
			        if (navigateDirectBundle.containsKey("settings_sub_category")) {
				        // This is set, so we need to know which entry to show.
				        shownCategory = navigateDirectBundle
				                .getString("settings_sub_category");
			        }
			        // Cleared so that later reloads do not navigate again, and so that the next
			        // onCreateLoader shows progress.
			        navigateDirectBundle = null; // Clear the direct navigation
			        // If the lookup yields INVALID_POSITION, the selection block below is skipped.
			        activatedPosition = adapter.indexOfEntry(new ComplianceItem(shownCategory));
		        }

		        // On every update with an active row, the row is checked again and reported to the
		        // host; nothing happens when the adapter has no entry at that position.
		        if (listener != null && activatedPosition != ListView.INVALID_POSITION) {
			        ComplianceItem lastEntry = adapter.getEntry(activatedPosition);
			        if (lastEntry != null) {
				        setActivatedPosition(activatedPosition);
				        listener.onSettingSelected(activatedPosition, lastEntry);
			        }
		        }
	        }
        };
        // Between onStop and onStart the handler is null, so the update is dropped.
        if (handler != null) {
	        handler.post(this.pendingUpdate);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Loader destroyed. Effectively clean the data.
        if (adapter != null)
	        adapter.setModel((ComplianceData) null);
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when valid, which matches the containsKey check in onActivityCreated.
		if (activatedPosition != ListView.INVALID_POSITION) {
			outState.putInt("activated_position", activatedPosition);
		}
		outState.putBoolean("STATE_DIRECTLY_NAVIGATED", directlyNavigated);
		// May store null after navigation has been done; restoring then yields null and no
		// navigation happens.
		outState.putBundle("NAVIGATE_DIRECT_BUNDLE", navigateDirectBundle);
	}

    /**
     * Creates the data source backed by the application's policy store.
     */
    private ComplianceDataSource createDataSource() {
        // The application context must be a ControlApplication, or the cast throws.
        return new SettingsComplianceSource(
                ((ControlApplication) getActivity().getApplicationContext())
                        .getPolicyStore()
        );
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Notify the parent activity of selected item
		if (adapter != null) {
			ComplianceItem entry = adapter.getEntry(position);
			if (entry != null) {
				// Fragment-container entries are left unchecked and clear the stored row; any
				// other entry becomes the active row. The listener is told in both cases.
				if (!NavigationHandler.isFragmentContainer(entry)) {
                    setActivatedPosition(position);
                } else {
					// Unchecks the clicked row directly, because clearActivatedPosition changes
					// only the stored index.
					listView.setItemChecked(position, false);
                    clearActivatedPosition();
				}
				listener.onSettingSelected(position, entry);
            }
		}
	}
	
	/**
	 * Resets only the stored index and leaves the list's checked state as it is.
	 */
	public void clearActivatedPosition() {
		activatedPosition = ListView.INVALID_POSITION;
	}
	
	/**
	 * Hook for showing progress; does nothing here.
	 */
	protected void showProgress(String message, boolean show) {
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Unregisters the receiver that onStart registered.
	    activity.unregisterReceiver(refreshReceiver);
	}
	
	public boolean isDirectlyNavigated() {
		return directlyNavigated;
	}
}
