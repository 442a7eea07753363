/*
 * Shows the catalog as four tabs (All, Enterprise Apps, Market Apps, Updates) over one grid filled
 * by AppTabsAdapter. On each resume, loadData shows a spinner and fills the adapter on a
 * background thread. It then sends message 2 to AppFragmentHandler, which reapplies the remembered
 * tab on the handler's thread. The index of the chosen tab is static, so a new fragment reopens
 * the last tab. The static accessors at the end render ratings, icons and action buttons, and run
 * handleAppAction, which opens the app, a store listing or a description fragment and then stores
 * a TAG_NEW tag.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.OldCorporateStoreIntentHandler;
import com.zalrenex.maas360.android.control.ui.UIHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppAlertDialogFragment;
import unnamed.AppCatalogUtils;
import unnamed.AppStoreItem;
import unnamed.AppTabsAdapter;
import unnamed.AppTag;
import unnamed.DeviceUtils;
import unnamed.DownloadManagerService;
import unnamed.DownloadManager;
import unnamed.DownloadState;
import unnamed.DrawableResources;
import unnamed.ImageDownloadCallback;
import unnamed.ImageDownloadRequest;
import unnamed.IntentLauncher;
import unnamed.ItemRepository;
import unnamed.KnoxContainerState;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.PolicyController;
import unnamed.StringResources;
import unnamed.ViewIds;
import unnamed.ViewIds3;

public class OldAppTabsFragment extends Fragment implements TabHost.OnTabChangeListener { 
	
	public static final String TAG = OldAppTabsFragment.class.getSimpleName();
	private View rootView;
	private TabHost tabHost;
	
	AppTabsAdapter adapter;
	
	public ControlApplication app;
	public Activity activity;
	/**
	 * Static index 0..3 of the last chosen tab, shared by every instance; onTabChanged writes it
	 * and showSelectedTab reads it after each reload.
	 */
	private static int selectedTab = 0;
	private DownloadManagerService downloadStatusService;
	ProgressDialog progressDialog;
	String progressMessage;
	private UIHandler handler;
	private ImageDownloadRequest mediaLoader;
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		app = ControlApplication.getInstance();
		downloadStatusService = DownloadManagerService.getInstance();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
		rootView = inflater.inflate(LayoutIds.app_tabs_fragment, null);
		tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
		GridView lv = (GridView) rootView.findViewById(ViewIds3.appGrid);
		adapter = new AppTabsAdapter(this);
		lv.setAdapter(adapter);
		setHasOptionsMenu(true);
        setupTabs();
        // Created after the tabs are set up but before onResume, which registers it, and before
        // loadData, whose showProgress posts to it; using either earlier would hit a null handler.
        handler = new AppFragmentHandler(this);
        return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    AppCatalogUtils.setupNotificationChannels(app);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Makes this handler the application's current fragment handler while resumed; onPause
        // clears it again.
        app.setFragmentHandler(handler);
        loadData();
    }
	
	/**
	 * The dialog is posted through the handler, so it is built on the handler's thread even when
	 * this runs from processMessage. getAllItems runs on a new thread, and message 2 brings
	 * control back to re-select the tab.
	 */
	final void loadData () {
		showProgress(getString(StringResources.updating_data), true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				adapter.getAllItems();
				long endTime = System.currentTimeMillis();
        		// Integer division logs whole seconds, so a 2500 ms load is logged as 2.
        		Logger3.debug(TAG, "CATALOG : time to load " + (endTime - startTime)/1000L);
        		// 2: show the selected tab with the loaded items
            	handler.sendEmptyMessage(2);
			}
		});
		thread.start();
	}
	
	/**
	 * Maps the 0-based tab index to the adapter's 1-based tab number (0→1 through 3→4). Only the
	 * Updates tab also rebuilds its empty-state view.
	 */
	final void showSelectedTab () {
		tabHost.setCurrentTab(selectedTab);
		tabHost.getTabWidget().focusCurrentTab(selectedTab);
		if (selectedTab == 0) {
			adapter.selectTab(1);
		} else if (selectedTab == 1) {
			adapter.selectTab(2);
		} else if (selectedTab == 2) {
			adapter.selectTab(3);
		} else if (selectedTab == 3) {
			adapter.selectTab(4);
			updateUpdatesTab("Updates");
		}
	}
	
	/**
	 * The frame is emptied first so repeated visits don't stack copies of the message. The
	 * "updates not available" layout is added only when adapter.clearItems() returns false.
	 */
	private void updateUpdatesTab(String key) {
		if (key.equals("Updates")) {
			FrameLayout frameLayout = (FrameLayout) rootView.findViewById(ViewIds3.app_tab_4);
			frameLayout.removeAllViews();
			
			if (!adapter.clearItems()) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				View corpMediaEmptyLayout = inflater.inflate(LayoutIds.updates_not_available_message_layout, null);
				frameLayout.addView(corpMediaEmptyLayout);
			}
		}
	}
	
	/**
	 * The tag strings must match those tested in onTabChanged and selectTabByName. Their order
	 * gives the indices 0..3 that selectedTab and showSelectedTab use.
	 */
	private void setupTabs() {
		// A TabHost found by id needs setup() before any addTab call.
		tabHost.setup();
		TabHost.TabSpec tabSpec = createTabSpec("All", getString(StringResources.filter_all), ViewIds3.app_tab_1);
		tabHost.addTab(tabSpec);
		tabSpec = createTabSpec("Enterprise Apps", getString(StringResources.private_apps), ViewIds3.app_tab_2);
		tabHost.addTab(tabSpec);
		tabSpec = createTabSpec("Market Apps", getString(StringResources.public_apps), ViewIds3.app_tab_3);
		tabHost.addTab(tabSpec);
		tabSpec = createTabSpec("Updates", getString(StringResources.filter_updates), ViewIds3.app_tab_4);
		tabHost.addTab(tabSpec);
		// The listener is attached only after all four tabs exist, so adding them does not run
		// onTabChanged.
		tabHost.setOnTabChangedListener(this);
	}
	
	private TabHost.TabSpec createTabSpec(String tag, String label, int contentId) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		LayoutInflater inflater = LayoutInflater.from(activity);
		ViewGroup tabView = (ViewGroup) inflater.inflate(LayoutIds.tab_indicator_layout, null);
		// The indicator layout's first child must be the label TextView; a different layout would
		// break this cast.
		TextView tv = (TextView) tabView.getChildAt(0);
		tv.setText(label);
		tabSpec.setIndicator(tabView);
		tabSpec.setContent(contentId);
		return tabSpec;
	}
	
	/**
	 * Any dialog still open is dismissed before a new one is shown, so at most one spinner from
	 * this method is open. Exceptions from building or showing it are logged, not rethrown.
	 */
	protected void showProgress(final String message, final boolean cancelable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    progressMessage = message;
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(progressMessage);
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                } catch (Exception e) { 
                	Logger3.error(TAG, e);
                }
            }
        });
    }
	
	/**
	 * An unknown app id logs and returns. An item that isAppOpenable rejects gets dialog 1 if it
	 * is an app-store app, otherwise dialog 2. Each branch that returns early skips the TAG_NEW
	 * update at the end.
	 */
	private void handleAppAction(String appId, String action, Bundle bundle) {
		ItemRepository db = app.getAccountService().getRepository();
    	AppStoreItem appItem = db.getItem2(appId);
    	
    	if (appItem == null) {
    		Logger3.warn(TAG, "Corp Media found null while processing action");
    		return ;
    	}
    	
        if(isAppOpenable(appItem) == false) {
            if (appItem.isAppStoreApp()) {
		        showErrorDialog(1);
            } else {
		        showErrorDialog(2);
            } 
        	return;
        }
		if (action.equals("ACTION_OPEN_APP")) {
		    // Items with isRequired false launch through their launch intent, if there is one.
		    // Otherwise the container path requires the app to be online, the container not locked
		    // (dialog 5) or inactive (dialog 6), a mode provider present, and the package allowed
		    // (dialog 7).
		    if(appItem.isRequired == false) {
		        Intent intent = appItem.getLaunchIntent();
    	        if(intent != null){
    	            startActivity(intent);
    	        }
		    } else {
    	        // Open knox app in container mode
    	        String appPackageName = appItem.packageName;
		        if(!app.isOnline()){
		            Logger3.info(TAG, "Knox container not available to open Knox app : ", appPackageName);
		            return;
		        }
		        KnoxContainerState containerState = app.getDeviceProfile();
    	        if(KnoxContainerState.CONTAINER_LOCKED.equals(containerState)){
    	            showErrorDialog(5);
    	            return;
    	        } 
                if(KnoxContainerState.CONTAINER_INACTIVE.equals(containerState)){
                    showErrorDialog(6);
                    return;
                }   	        
                PolicyController knoxManagerService = app.getModeProvider();
                if(knoxManagerService == null){
                    Logger3.info(TAG, "Unable to open Knox app " + appPackageName + "knoxManagerService is null");
                    return;
                }
                        
                if(knoxManagerService.isAppAllowed(appPackageName) == false) {
                    showErrorDialog(7);
                    return;
                }
            }
		} else if ("ACTION_OPEN_PLAYSTORE".equals(action)) {
			if (appItem.isWebClip()) {
				openAppDescription(appId, bundle);
			} else if (openMarketApp(appItem, db)) {
				return;
			}
		} else if (action.equals("ACTION_OPEN_APP_DES")) {
			openAppDescription(appId, bundle);
		} else if (action.equals("ACTION_HIGHER_VERSION_MESSAGE")) {
			Toast.makeText(app.getApplicationContext(), StringResources.higher_version_insatlled, Toast.LENGTH_SHORT).show();
		}
		// Reached by every action that did not return early, including unrecognised action
		// strings.
		db.putOrUpdate(appId, new AppTag("TAG_NEW"));
	}
	
	/**
	 * Builds the arguments the same way as OldAppCatalogActivity.showAppDescription; with
	 * AUTO_INSTALL the caller's bundle is modified and reused.
	 */
	private void openAppDescription(String appId, Bundle bundle) {
    	FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        OldAppDescFragment descFragment = null;
        if (bundle != null && bundle.getBoolean("AUTO_INSTALL", false)) {
        	descFragment = new OldAppDescFragment();
        	bundle.putBoolean("extra_prompt_for_installation", false);
        	descFragment.setArguments(bundle);
        } else {
        	Bundle newBundle = new Bundle();
        	descFragment = new OldAppDescFragment();
        	newBundle.putString("intent_app_id", appId);
        	newBundle.putBoolean("AUTO_INSTALL", false);
        	newBundle.putBoolean("extra_prompt_for_installation", false);
        	descFragment.setArguments(newBundle);
        }
        
        fragmentTransaction.replace(ViewIds3.maas_holder_frame, descFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }
	
	/**
	 * Returns true after showing dialog 3 (state store disabled) or dialog 4 (market app
	 * disabled). Otherwise it tries the market intent and returns false. Before launching, any
	 * item whose status is not 8 is saved with status 1 and the current time. updateActionButton
	 * shows status 1 as installing.
	 */
	private boolean openMarketApp (AppStoreItem appItem, ItemRepository db) {
		boolean marketAppOpened = true;
		if (!app.getStateStore().isEnabled()) {
		    showErrorDialog(3);
		} else if (!DeviceUtils.isMarketAppEnabled()) {
		    Logger3.info(TAG, "Market App is disabled");
		    showErrorDialog(4);
		} else {
			if (appItem.status != 8) {
				appItem.status = 1;
				appItem.lastModified = System.currentTimeMillis();
				db.updateItem(appItem);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("appID", appItem.storeId);
				// 600000 ms is ten minutes. The action string ends with the store id, so store id
				// abc gives "RESET MARKET APP DATABASE STATUSabc" and params {appID: abc}.
				IntentLauncher.scheduleDelayedAction(ControlApplication.getInstance(), 600000L,
 							"RESET MARKET APP DATABASE STATUS" + appItem.storeId, OldCorporateStoreIntentHandler.class, params);
			}
			
    		try {
    			startActivity(appItem.getMarketIntent());
    		} catch (ActivityNotFoundException e) {
    		    Logger3.warn(TAG, e, "Google play app not found. ");
                DeviceUtils.showLongToast(ControlApplication.instance.getString(StringResources.google_play_not_installed));
    		}
    		marketAppOpened = false;
		}
		return marketAppOpened;
	} 
	
	/**
	 * Passes the code under ID to AppAlertDialogFragment; this class uses codes 1 to 7.
	 */
	private void showErrorDialog (int id) {
	    FragmentTransaction transaction = getFragmentManager().beginTransaction();
        DialogFragment alert = new AppAlertDialogFragment(OldAppTabsFragment.this);
        Bundle args = new Bundle();
        args.putInt("ID", id);
        alert.setArguments(args);
        alert.show(transaction, "MyDialog");
	}
	
	/**
	 * Sends DELETE_MEDIA_TAG with the app id and tag name TAG_NEW to
	 * OldCorporateStoreIntentHandler through IntentLauncher.startServiceSafely.
	 */
	private void deleteMediaTag(String appId) {
	    Intent intent = new Intent("DELETE_MEDIA_TAG");
        intent.setClass(app, OldCorporateStoreIntentHandler.class);
        intent.putExtra("APP_ID", appId);
        intent.putExtra("MEDIA_TAG_NAME", "TAG_NEW");
        IntentLauncher.startServiceSafely(app, intent);
	}
	
	@Override
	public void onTabChanged(String tagName) {
		if ("All".equals(tagName)) {
			selectedTab = 0;
			selectTabByName(tagName);
		} else if ("Enterprise Apps".equals(tagName)) {
			selectedTab = 1;
			selectTabByName(tagName);
		} else if ("Market Apps".equals(tagName)) {
			selectedTab = 2;
			selectTabByName(tagName);
		} else if ("Updates".equals(tagName)) {
			selectedTab = 3;
			selectTabByName(tagName);
		}
	}
	
	private void selectTabByName (String tagName) {
		if ("All".equals(tagName)) {
			adapter.selectTab(1);
		} else if ("Enterprise Apps".equals(tagName)) {
			adapter.selectTab(2);
		} else if ("Market Apps".equals(tagName)) {
			adapter.selectTab(3);
		} else if ("Updates".equals(tagName)) {
			adapter.selectTab(4);
			updateUpdatesTab("Updates");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UIHandler handler = app.getFragmentHandler();
		if (handler != null) {
			// Clears the application's handler only when its name matches AppFragmentHandler, so a
			// handler registered by another screen stays in place.
			if(handler.getName2().equalsIgnoreCase(AppFragmentHandler.class.getName())) {
				app.setFragmentHandler(null);
			}
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (handler != null) {
            // Drops messages and posted runnables already queued, such as a pending message 2 or
            // dialog post, so they don't run against a destroyed fragment.
            handler.removeCallbacksAndMessages(null);
        }
	    if (progressDialog != null) {
	        progressDialog.dismiss();
	    }
	}
	
	/**
	 * Message 1 reloads the data and message 2 re-selects the saved tab; other codes are ignored.
	 * It keeps a strong reference to its fragment.
	 */
	public static class AppFragmentHandler extends UIHandler {
	    
	    final OldAppTabsFragment fragment;
	    
        public AppFragmentHandler(OldAppTabsFragment fragment) {
            super(AppFragmentHandler.class.getName());
            this.fragment = fragment;
        }

        @Override
        public void processMessage(Message message) {
            switch (message.what) {
                case 1:  
                    fragment.loadData();
                    break;
                case 2:  
                    fragment.showSelectedTab();
                    break;
                default:
                    break;
            }
        }
        
    }
    
    /**
     * Enterprise apps are openable only when relevant for the device. App-store apps are openable
     * only when DeviceUtils reports the Play Store unavailable. Any other item is openable.
     */
    private boolean isAppOpenable(AppStoreItem item) {
        if(item.isEnterpriseApp()) {
            if(item.isRelevantForDevice() == true) {
                return true;
            } else {
                return false;
            }
            
        } else if(item.isAppStoreApp()) {
            if(DeviceUtils.isPlayStoreAvailable()) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

	/**
	 * Rounds the rating string to whole stars and paints that many, capped at stars.length: "3.6"
	 * paints 4 of 5. An empty or unparsable rating hides the rating layout.
	 */
	private void updateRatingStars(ImageView[] stars, LinearLayout layout, AppStoreItem item) {
		LinearLayout ratingLayout = (LinearLayout) layout.findViewById(ViewIds3.rating_layout);
		ratingLayout.setVisibility(View.VISIBLE);
		
		boolean processed = true;
		if (DeviceUtils.isNotEmpty(item.rating)) {
			try {
				int rating;
				try {
					rating = Math.round(Float.parseFloat(item.rating));
				} catch (Exception e) {
					// an unparsable rating hides the rating bar
					processed = false;
					// Rethrown so the outer catch logs the item title; processed is already false,
					// so the layout is still hidden.
					throw e;
				}
				for (int j = 0; j < rating && j < stars.length; j++) {
					stars[j].setBackgroundResource(DrawableResources.img_ratings_star_blue);
				}
			} catch (Exception e) {
				Logger3.error(TAG, "Error in parsing appRating for corp media:", item.title);
			}
		} else {
			processed = false;
		}
		
		if (processed == false) {
			ratingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only enterprise, app-store and web clip items get an icon here. A cached file on disk is
	 * decoded directly. Otherwise a type-specific placeholder is shown, and a non-empty
	 * thumbnailUrl queues a download to that file.
	 */
	private void loadIcon(ImageView iconView, AppStoreItem item) {
	
		if(item.isEnterpriseApp() || item.isAppStoreApp() || item.isWebClip()) {
			File imageFile = item.getStorageFile(app);
			if (imageFile.exists()) {
				iconView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
			} else {
				if(item.isEnterpriseApp()) {
					iconView.setImageResource(DrawableResources.ent_app);
				} else if (item.isWebClip()){
					iconView.setImageResource(DrawableResources.app_type_ios_web_clip);
				} else {
					iconView.setImageResource(DrawableResources.market);
				}
			
				if((DeviceUtils.isNotEmpty(item.thumbnailUrl))) {
					// The request this fragment queued last is removed from the pending list
					// before the new one replaces it in mediaLoader.
					if (mediaLoader != null) {
					    DownloadManager.getInstance().removePending(mediaLoader);
	                }
				    ImageDownloadCallback callback = new ImageDownloadCallback(this, imageFile, iconView, item, null);
			        mediaLoader = app.getHealthMonitor().createDownloadTask(item.thumbnailUrl, callback, 
			                imageFile.toString(), item.mediaId);
			        DownloadManager.getInstance().enqueue(mediaLoader);
				}
			}
		}
	}
	
	/**
	 * Sets the label and stores under ViewIds3.eAppBut one of the action names that
	 * handleAppAction checks. Install status 1 gives Open for any item type. Other statuses are
	 * decided by app-store, web clip or other item type.
	 */
	private void updateActionButton(LinearLayout layout, TextView textView, AppStoreItem item) {
		int value = item.getInstallStatus();
		textView.setEnabled(true);
		if (value == 1) {
			textView.setText(StringResources.open);
			layout.setTag(ViewIds3.eAppBut, "ACTION_OPEN_APP");
		} else {
			if (item.isAppStoreApp()) {
				layout.setTag(ViewIds3.eAppBut, "ACTION_OPEN_PLAYSTORE");
				if (item.status == 1) {
					textView.setText(StringResources.installing);
				} else {
					// A non-empty iconUrlLarge becomes the label: "free" in any case maps to the
					// localized free string, and any other value is shown as is.
					if (DeviceUtils.isNotEmpty(item.iconUrlLarge) && "Free".equalsIgnoreCase(item.iconUrlLarge)) {
						textView.setText(StringResources.free);
					} else if(DeviceUtils.isNotEmpty(item.iconUrlLarge)){
						textView.setText(item.iconUrlLarge);
					} else {
						textView.setText(StringResources.install);
					}
				}
			} else if (item.isWebClip()) {
				layout.setTag(ViewIds3.eAppBut, "ACTION_OPEN_PLAYSTORE");
				textView.setText(StringResources.install);
			} else {
				layout.setTag(ViewIds3.eAppBut, "ACTION_OPEN_APP_DES");
				textView.setText(StringResources.install);
				// Status 2 shows Update. Status 3 disables the button and stores the
				// higher-version action, which handleAppAction answers with a toast.
				if (value == 2) {
					textView.setText(StringResources.update);
				} else if(value == 3) {
					textView.setText(StringResources.install);
					textView.setEnabled(false);
					layout.setTag(ViewIds3.eAppBut, "ACTION_HIGHER_VERSION_MESSAGE");
				}
				
				long id = item.getDownloadId();
				// A download id of -1 skips the lookup. A user-paused download overrides any label
				// chosen above with Paused.
				if (id != -1 && downloadStatusService != null) {
				    DownloadState downloadStatus = downloadStatusService.getStatus(id);
				    if(downloadStatus == DownloadState.USER_PAUSED ) {
				        textView.setText(StringResources.paused);
				    }
				}
			} 
		}
	}

	/*
	 * Access for AppTabsAdapter and ImageDownloadCallback, which work on this fragment's private
	 * state from another package.
	 */
	public static ProgressDialog getProgressDialog(OldAppTabsFragment fragment) {
		return fragment.progressDialog;
	}

	public static android.os.Handler getHandler(OldAppTabsFragment fragment) {
		return fragment.handler;
	}

	public static void updateRating(OldAppTabsFragment fragment, ImageView[] stars, LinearLayout layout, AppStoreItem item) {
		fragment.updateRatingStars(stars, layout, item);
	}

	public static void updateActionButton(OldAppTabsFragment fragment, LinearLayout layout, TextView textView, AppStoreItem item) {
		fragment.updateActionButton(layout, textView, item);
	}

	public static void updateIcon(OldAppTabsFragment fragment, ImageView iconView, AppStoreItem item) {
		fragment.loadIcon(iconView, item);
	}

	public static void deleteMediaTag(OldAppTabsFragment fragment, String appId) {
		fragment.deleteMediaTag(appId);
	}

	public static void handleAppAction(OldAppTabsFragment fragment, String appId, String action, Bundle bundle) {
		fragment.handleAppAction(appId, action, bundle);
	}
}
