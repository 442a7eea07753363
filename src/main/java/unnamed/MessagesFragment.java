/*
 * Shows messages in a single-tab list backed by MessagesAdapter. Each resume or refresh-menu tap
 * shows a spinner, updates notifications and reloads on a background thread. The adapter posts the
 * loaded list to this fragment's handler, then the thread sends message 1, and onMessagesLoaded
 * redraws and closes the spinner. The adapter reads the activity and handler fields, so
 * onCreateView must run before any refresh.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;

public class MessagesFragment extends Fragment implements OnTabChangeListener {

    static final String TAG = MessagesFragment.class.getSimpleName();
    /**
     * Set in onCreateView. The adapter uses it to inflate rows and to finish when no messages
     * remain.
     */
    Activity activity;
    private View rootView;
    private TabHost tabHost;
    /**
     * Never assigned in this class, so it stays 0 and onMessagesLoaded reselects the first and
     * only tab.
     */
    private int currentTab;
    private ListView messageList;
    BaseAdapter adapter;
    ProgressDialog progressDialog;
    String progressMessage;
    Handler handler;

    /**
     * Populates the UI information from the data model
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        rootView = inflater.inflate(R.layout.messages_tabs_fragment, null);

        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        messageList = (ListView) rootView.findViewById(R.id.msgListView);
        adapter = new MessagesAdapter(MessagesFragment.this);

        messageList.setAdapter(adapter);
        setHasOptionsMenu(true);
        setupTabs();

        // A no-argument Handler binds to the looper of the thread running onCreateView, the main
        // thread. The value 1 is the load-complete signal.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    onMessagesLoaded();
                    break;

                default:
                    break;
                }
            }

        };

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            refreshMessages();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessages();
    }

    /**
     * Attempt to refresh messages
     */
    private void refreshMessages() {
        // The spinner is posted to the handler, so it appears after this method returns and before
        // the load result is handled.
        showProgress(getString(R.string.updating_data), true);
        ControlApplication controlApp = ControlApplication.getInstance();
        NotificationManager notificationManager = (NotificationManager) controlApp
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.updateNotifications(notificationManager, "MDM", 3);

        // reloadMessages reads the store on this thread. It may finish the activity when the
        // result is null or empty.
        new Thread(new Runnable() {

            @Override
            public void run() {
                long start = System.currentTimeMillis();
                ((MessagesAdapter) adapter).reloadMessages();
                // Integer division logs whole seconds, so 1500 ms logs 1 and anything under 1000
                // ms logs 0.
                Logger3.debug(TAG, "Messages : time to load " + (System.currentTimeMillis() - start) / 1000);
                // The list-assigning runnable was posted to this same handler first, so it runs
                // before message 1 reaches onMessagesLoaded.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Callback method after messages are loaded
     */
    final void onMessagesLoaded() {

        tabHost.setCurrentTab(currentTab);
        adapter.notifyDataSetChanged();

        // The spinner closes only here or in onDestroy, once the load signal has been handled.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Set up the tabs
     */
    private void setupTabs() {
        String pendingLabel = getResources().getString(R.string.messages);
        // setup() must run before addTab when the TabHost does not come from a TabActivity.
        tabHost.setup();
        tabHost.addTab(createTab(pendingLabel, pendingLabel, R.id.messages_tab_1));
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * Creates a tab with the specified tag, label and content
     */
    private TabSpec createTab(String tabTag, String label, int content) {
        TabSpec tabSpec = tabHost.newTabSpec(tabTag);

        LinearLayout tabIndicatorView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.tab_indicator_layout,
                null);

        // Relies on the first child of the indicator layout being a TextView.
        TextView tabTitle = (TextView) tabIndicatorView.getChildAt(0);

        tabTitle.setText(label);

        tabSpec.setIndicator(tabIndicatorView);
        // The content id must name a view inside the TabHost.
        tabSpec.setContent(content);

        return tabSpec;
    }

    @Override
    public void onTabChanged(String tabId) {
        Logger3.debug(TAG, "onTabChanged(): tabId=", tabId);
    }

    /**
     * Shows an indefinite progress
     *
     * @param message, message to display.
     * @param cancelable, Should progressDaialog react to back button
     */
    private void showProgress(final String message, final boolean cancelable) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Any spinner already showing is dismissed first, so repeated refreshes leave
                    // only one on screen.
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
                    // Failures such as showing a dialog on a closed window are logged instead of
                    // propagated.
                    Logger3.error(TAG, e);
                }
            }
        });
    }

    /**
     * The adapter calls this from getView for each entry whose isDone is true, passing the entry's
     * type as a string.
     */
    public void markMessageRead(String type) {
        ControlApplication.getInstance().getAccountService().getMessageStore()
                .updateState(type, TaskRecord.STATE_PENDING.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Passing null drops every pending runnable and message, so a late spinner or load
            // signal cannot touch views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
