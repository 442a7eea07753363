/*
 * Builds the container launcher home screen. It inflates the layout, sets the logo and version
 * label, and shows the sign-in, NFC admin and Samsung migration buttons according to device state
 * and stored flags. A broadcast receiver, registered in onCreateView and unregistered in
 * onDestroyView, keeps the sign-in and migration buttons current. After the first global layout,
 * loader 1 queries ContainerProvider for two cursors, "favorite" and "Apps". Its result is copied
 * into the cursors map, and then the pager and page dots are rebuilt using the root view's
 * measured height. The static accessors hand private state to the pager adapter and the page
 * change listener, which receive this fragment.
 */
package com.zalrenex.maas360.android.control.container.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.AppControlType;
import unnamed.SamsungMigration;
import unnamed.ConnectivityChangeReceiver;
import unnamed.ContainerItem;
import unnamed.ConnectivityType;
import unnamed.ContainerCursorLoader;
import unnamed.ContainerPageChangeListener;
import unnamed.ContainerPagerAdapter;
import unnamed.ContainerProvider;
import unnamed.ContainerContext;
import unnamed.CursorQuery;
import unnamed.DeviceUtils;
import unnamed.DrawableResources;
import unnamed.IntegerResources;
import unnamed.IntentLauncher;
import unnamed.LayoutResources3;
import unnamed.Logger3;
import unnamed.MobileConfirmationDialog;
import unnamed.StringResources;
import unnamed.ViewIds2;
import unnamed.WebAppColumns;

public class ContainerFragment extends Fragment implements LoaderManager.LoaderCallbacks, ViewTreeObserver.OnGlobalLayoutListener 
{
    private static final String TAG = ContainerFragment.class.getSimpleName();
    private final static String CHOICE_CURSOR_NAME = "favorite";
    private final static String APP_CURSOR_NAME = "Apps";

    /**
     * Keeps the loader's key order and is refilled in full by updateCursors. getCursor maps index
     * 0 to "favorite" and any other index to "Apps".
     */
    private LinkedHashMap<String, Cursor> cursors = new LinkedHashMap<String, Cursor>();
    private ViewGroup pageDots;
    private View rootView;
    private LayoutInflater layoutInflater;
    private ViewPager pager;
    public String title = "";
    private BroadcastReceiver receiver;

    private Button signInButton ;
    private Button samsungMigrationButton ;
    private Button nfcAdminButton ;
    
    private ImageView headerImage;
    /**
     * Set by enableFinishOnSelect and carried across recreation through onSaveInstanceState and
     * onCreate.
     */
    private boolean finishOnSelect = false;
    
    /**
     * Gives other classes access to the private cursor lookup.
     */
    public static Cursor getCursorAt(final ContainerFragment parent, final int which) {
        return parent.getCursor(which);
    }

    /**
     * Gives other classes access to the private dot highlighting.
     */
    public static void selectDot(final ContainerFragment parent, final int which) {
        parent.highlightDot(which);
    }

    /**
     * Gives other classes access to the private layout inflater.
     */
    public static LayoutInflater getInflater(final ContainerFragment parent) {
        return parent.layoutInflater;
    }

    public static boolean isFinishOnSelect(final ContainerFragment parent) {
        return parent.finishOnSelect;
    }
    
    /**
     * Null until setupPageDots has run after the first load.
     */
    public static ViewGroup getPageDots(final ContainerFragment parent) {
        return parent.pageDots;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loaderArg, Object saveObject) {
        // The loader built in onCreateLoader delivers a name-to-cursor map, so the cast holds for
        // loader 1.
        LinkedHashMap<String, Cursor>  h = (LinkedHashMap<String, Cursor>) saveObject;
        updateCursors(loaderArg, h);
    }
    
    public void enableFinishOnSelect() {
        finishOnSelect = true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            finishOnSelect = savedInstanceState.getBoolean("finishOnSelect", false);
        }
    }
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflating with a null parent ignores the root element's layout params from XML, which is
        // why the lint warning is suppressed.
        rootView = inflater.inflate(LayoutResources3.container_layout, null);
        ContainerItem.applyLauncherBackground(rootView);
        headerImage = (ImageView) rootView.findViewById(ViewIds2.container_layout_header_image);
        pager = (ViewPager) rootView.findViewById(ViewIds2.container_pager);
        signInButton = (Button) rootView.findViewById(ViewIds2.sign_in_btn);
        nfcAdminButton = (Button) rootView.findViewById(ViewIds2.nfc_admin_btn);
        samsungMigrationButton = (Button) rootView.findViewById(ViewIds2.samsung_migration);
        
        // Registered per view creation and paired with unregisterReceiver in onDestroyView.
        registerStateReceiver();
        // Sets the initial visibility before any broadcast arrives.
        updateSignInButton();
        
        boolean isNfcSupported = isNfcSupported();
        nfcAdminButton.setVisibility(isNfcSupported ? View.VISIBLE : View.GONE);
        if (isNfcSupported) {
            // A click asks the delegator to start the "container_nfc_admin" item of type
            // "container_mdm".
            nfcAdminButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent delegatorIntent = new Intent();
                    delegatorIntent.setAction("com.zalrenex.maas360.android.control.START_DELEGATOR");
                    delegatorIntent.putExtra("container_type","container_mdm");
                    delegatorIntent.putExtra("container_key", "container_nfc_admin");
                    startActivity(delegatorIntent);
                }
            });
        }
        
        updateMigrationButton();
        
        showVersionCode();
        ContainerItem.applyLauncherLogo(headerImage);
        // Loading waits for the first layout pass so that rootView.getHeight() is non-zero when
        // the pager adapter is built.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return rootView;
    }
    
    private void showVersionCode() {
        try {
            Context context = ContainerContext.getInstance().getContext();
            String packageName = context.getPackageName();
            // If the package lookup throws NameNotFoundException, the catch below logs it and the
            // version label is left unset.
            PackageInfo packageInfo = ContainerContext.getInstance().getSettingsHandler().requirePackageInfo(packageName);
            TextView versionCode = (TextView) rootView.findViewById(ViewIds2.version_code_view);
            versionCode.setText(getString(StringResources.version_code, packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Logger3.warn(TAG, e, "Self package name not found");
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final LoaderManager loaderManager = getActivity().getLoaderManager();
        Loader<LinkedHashMap<String, Cursor>> loader = loaderManager.getLoader(1);
        // Re-attaches only when loader 1 already exists, for example after recreation, so its last
        // result is delivered again. The first start happens in onGlobalLayout.
        if (loader != null) {
            loaderManager.initLoader(1, null, this);
        }
    }
    
    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalrenex.maas360.SHARED_USER_STATE_CHANGE");
        filter.addAction("com.zalrenex.samsungmigration.AVAILABLE");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.zalrenex.maas360.SHARED_USER_STATE_CHANGE".equals(action)) {
                    updateSignInButton();
                } else if ("com.zalrenex.samsungmigration.AVAILABLE".equals(action)) {
                    updateMigrationButton();
                }
            }
        };
        getActivity().registerReceiver(receiver, filter);
    }
    
    /*
     * NFC based enrollment is supported only in API 16 and above devices and only if the NFC admin flag 
     * is enabled.
     */
    private boolean isNfcSupported() {
        // Devices below API 16 return false before the package manager is consulted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger3.info(TAG,"NFC based enrollment not supported for API 15 and less");
            return false;
        }
        
        PackageManager packageManager = ContainerContext.getInstance().getContext().getPackageManager();
        /*
         * Simply checking the system feature here.
         */
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            Logger3.info(TAG, "Device does not support NFC");
            return false;
        }
        
        // Only the presence of the key in the auth handler matters, not its value.
        boolean isNfcAdminFlagEnabled = ContainerContext.getInstance().getAuthHandler().contains("com.zalrenex.maas360.NfcAdminAvailable");
        return isNfcAdminFlagEnabled;
    }
    
    final void updateSignInButton() {
        // Sign-in is offered only on a shared device with no user. The click listener is set again
        // each time the button is shown.
        boolean showSignIn = DeviceUtils.isSharedDeviceWithoutUser();
        signInButton.setVisibility(showSignIn ? View.VISIBLE : View.GONE);
        if (showSignIn) {
            signInButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent delegatorIntent = new Intent();
                    delegatorIntent.setAction("com.zalrenex.maas360.android.control.START_DELEGATOR");
                    delegatorIntent.putExtra("container_type","container_mdm");
                    delegatorIntent.putExtra("container_key", "container_signin");
                    startActivity(delegatorIntent);
                }
            });
        }
    }
    
    final void updateMigrationButton() {
        boolean isGalaxyDevice = AppControlType.isSamsungPackage(
                ContainerContext.getInstance().getContext().getPackageName());
        // -1111111111 means no migration status is stored
        int migrationStatusCode = -1111111111;
        boolean showPageForSamsungMigration = false;
        if (isGalaxyDevice) {
            // The stored status is read only when the app's package name is a Samsung package;
            // otherwise the sentinel stays and the button is hidden.
            migrationStatusCode = ContainerContext.getInstance().
                    getAuthHandler().getInt("SAFE_MIGRATION_STATUS");
            // Shown when a status is stored and below 6. For example, 3 and -1000 show the button,
            // while 6 or the sentinel hide it.
            if (migrationStatusCode != -1111111111
                    && migrationStatusCode < 6) {
                showPageForSamsungMigration = true;
            }
        }
        samsungMigrationButton.setVisibility(showPageForSamsungMigration ? View.VISIBLE : View.GONE);
        if (showPageForSamsungMigration) {
            setMigrationButtonText(migrationStatusCode);
            samsungMigrationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startSamsungMigration();                    
                }
            });
        }
    }

    private void setMigrationButtonText(int migrationStatusCode) {
        // Statuses 1, 2 and -1000 get the download-and-upgrade label. Every other shown status,
        // such as 3, 4, 5 or 0, gets upgrade-now.
        if (migrationStatusCode == 1 || 
                migrationStatusCode == 2 || 
                migrationStatusCode == -1000) {
            samsungMigrationButton.setText(StringResources.sm_download_and_upgrade);
        } else {
            samsungMigrationButton.setText(StringResources.sm_upgrade_now);
        }
    }

    final void startSamsungMigration() {
        Context context = ContainerContext.getInstance().getContext();
        // Re-reads the status at click time rather than using the value from when the button was
        // set up.
        int migrationStatusCode = ContainerContext.getInstance().
                getAuthHandler().getInt("SAFE_MIGRATION_STATUS");
        Logger3.info(TAG, "Samsung Migration initiated from Container. MS "
                + migrationStatusCode);
        // Statuses 3 to 5 open the migration UI, 1 and 2 go through the network check, and -1000
        // restarts the download. Any other value, such as 0, is only logged.
        if (migrationStatusCode == 3
                || migrationStatusCode == 4
                || migrationStatusCode == 5) {
            Logger3.info(TAG, "Starting Samsung Migration UI");
            Intent startIntent = new Intent();
            startIntent.setAction("com.zalrenex.samsungmigration.SHOW_MIGRATION_UI");
            startActivity(startIntent);
        } else if (migrationStatusCode == 2
                || migrationStatusCode == 1) {
            checkNetworkAndMigrate(context, migrationStatusCode);
        } else if (migrationStatusCode == -1000) {
            //After a CRC failure start the download again
            Logger3.info(TAG, "Initiating Samsung Migration after CRC failure");
            SamsungMigration.startMigrationNow();
            Toast.makeText(context, StringResources.downloading_apps,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void checkNetworkAndMigrate(Context context, int migrationStatusCode) {
        // Checks run in order. With no network, a toast is shown. If the confirmation flag is
        // already stored, migration starts on any network type. Mobile or roaming shows the
        // confirmation dialog. Any other type starts migration directly.
        final ConnectivityType connectivityType = ConnectivityChangeReceiver.getNetworkType(context);
        if (connectivityType == ConnectivityType.NONE) {
            Logger3.info(TAG, "SM: No Network Connectivity");
            Toast.makeText(context, StringResources.no_network_connectivity,
                    Toast.LENGTH_SHORT).show();
        } else if (ContainerContext.getInstance().getAuthHandler().contains(
                "SM_MOBILE_CONFIRMATION_SHOWN")) {
            startMigrationService(context, migrationStatusCode);
        } else if (connectivityType == ConnectivityType.MOBILE
                || connectivityType == ConnectivityType.MOBILE_ROAMING) {
            // Show the confirmation dialog.
            Logger3.info(TAG, "SM: Showing Mobile Confirmation Download");
            showMobileConfirmationDialog();
        } else {
            startMigrationService(context, migrationStatusCode);
        }
    }

    private void showMobileConfirmationDialog() {
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MobileConfirmationDialog mobileConfirmationDialog = new MobileConfirmationDialog();
        mobileConfirmationDialog.show(ft, "MyDialog");
    }

    /**
     * The user-initiated flag is written before the status check, so it is set even for a status
     * other than 1 or 2, where no service starts.
     */
    public static void startMigrationService(Context context, int migrationStatusCode) {
        ContainerContext.getInstance().getAuthHandler().
            putBoolean("SM_USER_INITIATED_ACTION", true);
        // Status 2 sends DOWNLOAD_APPS and status 1 sends INITIATE_MIGRATION. Both go to the same
        // explicitly named service with "FromAction" set to true.
        if (migrationStatusCode == 2) {
            Logger3.info(TAG, "Refreshing Samsung Migration Downloads");
            Intent refreshIntent = new Intent(
                    "com.zalrenex.samsungmigration.DOWNLOAD_APPS");
            refreshIntent
                    .setClassName(context, "com.zalrenex.maas360.android.control.samsung.SamsungMigrationIntentService");
            refreshIntent.putExtra("FromAction", true);
            IntentLauncher.startServiceSafely(context, refreshIntent);
            Toast.makeText(context, StringResources.downloading_apps,
                    Toast.LENGTH_SHORT).show();
        } else if (migrationStatusCode == 1) {
            Logger3.info(TAG, "Initiating Samsung Migration");
            Intent refreshIntent = new Intent(
                    "com.zalrenex.samsungmigration.INITIATE_MIGRATION");
            refreshIntent
                    .setClassName(context, "com.zalrenex.maas360.android.control.samsung.SamsungMigrationIntentService");
            refreshIntent.putExtra("FromAction", true);
            IntentLauncher.startServiceSafely(context, refreshIntent);
            Toast.makeText(context, StringResources.downloading_apps,
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onDestroyView() {
        // Clears the header bitmap and the root background so the destroyed view no longer holds
        // their drawables.
        headerImage.setImageBitmap(null);
        final Activity activity = getActivity();
        activity.unregisterReceiver(receiver);
        // setBackground exists only from API 16, hence the version check and the TargetApi
        // annotation; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setBackgroundDrawable(null);
        } else {
            rootView.setBackground(null);
        }
        super.onDestroyView();
    }

    public void setTitle(String title) {
        this.title = title;        
    }

    @Override
    public Loader<LinkedHashMap<String, Cursor>> onCreateLoader(int id, Bundle b) {
        ArrayList<CursorQuery> queries = new ArrayList<CursorQuery>();
        Uri db = ContainerProvider.CONTENT_URI;
        // The "favorite" query selects enabled rows of type "container_mdm", with no sort order.
        queries.add(new CursorQuery(CHOICE_CURSOR_NAME, db , WebAppColumns.projection,
                "_isEnabled=? AND _type=?" , new String[]{"1","container_mdm"}, null));
        String whereCondition;
        String arguments[];
        // With policies enabled, "Apps" covers four types; otherwise it covers only
        // "container_web_shorcut". Both variants are sorted by _name.
        if(ContainerContext.getInstance().getStatusHandler().getPolicies().isEnabled()){
            whereCondition = "_isEnabled=? AND (_type == ? OR _type == ? OR _type == ? OR _type ==? )";
            arguments = new String[] { "1", "container_maas_distributed__workplace_app",
                    "container_maas_distributed_web_clip", "container_sdk_app",
                    "container_web_shorcut" };
        }else{
            whereCondition = "_isEnabled=? AND _type==?";
            arguments = new String[] { "1", "container_web_shorcut" };
        }
        queries.add(new CursorQuery(APP_CURSOR_NAME, db , WebAppColumns.projection,
                whereCondition , arguments, "_name"));
        
        return new ContainerCursorLoader(getActivity(), queries);
        
    }
    
    public void updateCursors(Loader<LinkedHashMap<String, Cursor>> loader, 
            LinkedHashMap<String, Cursor> newCursors) {
        // Entries are copied into the existing map instead of keeping the loader's map, and the
        // pager and dots are then rebuilt from them.
        cursors.clear();
        for (String key : newCursors.keySet()) {
            cursors.put(key, newCursors.get(key));
        }
        refreshViews();
    }
    
    @Override
    public void onLoaderReset(Loader arg0) {
    }   
    
    private void refreshViews() {
        setupPager();
        setupPageDots();
    }

    private void setupPager() {
        pager.setOnPageChangeListener(new ContainerPageChangeListener(this));
        // The integer resource container_column_count is passed as the adapter's rowCount
        // argument.
        int rowCount = getResources().getInteger(IntegerResources.container_column_count);
        // A new adapter is built on every refresh, using the root height measured after layout.
        pager.setAdapter(new ContainerPagerAdapter(this, rootView.getHeight(), rowCount));
    }
    
    @Override
    public void onGlobalLayout() {
        // Removes itself so that the loader is started only on the first layout.
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        final Activity activity = getActivity();
        final LoaderManager loaderManager = activity.getLoaderManager();
        // forceLoad makes the loader run its queries now instead of waiting for a content change.
        loaderManager.initLoader(1, null, this).forceLoad();
    }

    private Cursor getCursor(int which) {
        return which == 0 ? cursors.get(CHOICE_CURSOR_NAME) : cursors.get(APP_CURSOR_NAME) ;
    }
    
    private void setupPageDots() {
        pageDots = (ViewGroup)rootView.findViewById(ViewIds2.page_dots);
        pageDots.removeAllViews();
        // Dots are drawn only when there is more than one page; a single page leaves the container
        // empty.
        if (pager.getAdapter().getCount() > 1) {
            for (int ii=0; ii < pager.getAdapter().getCount(); ii++) {
                View dot = new View(getActivity());
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // 10 dp is converted to pixels. At density 2.0 this gives 20 px dots with 10 px
                // margins on each side.
                int dim = (int) (10 * dm.density);
                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dim, dim);
                params.leftMargin = dim / 2;
                params.rightMargin = dim / 2;
                dot.setLayoutParams(params);
                pageDots.addView(dot);
            }
            highlightDot(0);
        }
    }
    
    private void highlightDot(int which) {
        // Uses the same more-than-one-page rule as setupPageDots. The null check skips indexes
        // that have no dot view.
        int max = pager.getAdapter().getCount();
        if (max > 1) {
            for (int ii=0; ii < max; ii++) {
                View dot = pageDots.getChildAt(ii);
                if (dot != null) {
                    int resource = ii == which ? DrawableResources.dot_selected :
                        DrawableResources.dot_unselected;
                    dot.setBackgroundResource(resource);
                }
            }
            pageDots.invalidate();
           
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("finishOnSelect", finishOnSelect);
        super.onSaveInstanceState(outState);
    }
}
