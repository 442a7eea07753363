package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.OOCUIParamList;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The out-of-compliance tab: why the device is out of compliance, the policies it breaks, and a
 * countdown to the moment the policy's out-of-compliance actions run. It reloads on the
 * "UPDATE_COMPLIANCE_UI" broadcast.
 */
public class OutOfComplianceFragment extends Fragment implements LoaderManager.LoaderCallbacks<OOCUIParamList> {

    static final String TAG = OutOfComplianceFragment.class.getSimpleName();
    private static final int LOADER_ID = 4;

    final Handler handler = new Handler();
    long remainingSeconds;

    private Activity activity;
    private TextView messageText;
    private LinearLayout countdownContainer;
    private PolicyParamAdapter adapter;
    private ComplianceUiReceiver receiver;
    private CountdownTask countdownTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.ooc_header, container, false);
        messageText = (TextView) view.findViewById(ViewIds3.non_compliance_text_message);
        countdownContainer = (LinearLayout) view.findViewById(ViewIds3.oocHeader);
        ListView list = (ListView) view.findViewById(ViewIds3.non_compliance_list);
        adapter = new PolicyParamAdapter(activity, null);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        receiver = new ComplianceUiReceiver(this);
        IntentFilter filter = new IntentFilter("UPDATE_COMPLIANCE_UI");
        // The broadcast comes from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
        reload();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCountdown();
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void reload() {
        activity.getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<OOCUIParamList> onCreateLoader(int id, Bundle args) {
        DeviceInventory policyStore = ((ControlApplication) activity.getApplicationContext()).getPolicyStore();
        return new ComplianceLoader(activity, new SettingsComplianceSource(policyStore));
    }

    @Override
    public void onLoadFinished(Loader<OOCUIParamList> loader, OOCUIParamList paramList) {
        List<UIPolicyParam> params = new ArrayList<UIPolicyParam>();
        if (paramList != null && paramList.mainParams != null) {
            for (ArrayList<UIPolicyParam> group : paramList.mainParams.values()) {
                params.addAll(group);
            }
        }
        adapter.setParams(params);
        if (paramList == null || params.isEmpty()) {
            messageText.setText(PolicyCompliance.getOutOfComplianceTitle(false));
            stopCountdown();
            countdownContainer.setVisibility(View.GONE);
        } else {
            messageText.setText(paramList.title);
            startCountdown(paramList.timestamp);
        }
    }

    @Override
    public void onLoaderReset(Loader<OOCUIParamList> loader) {
        if (adapter != null) {
            adapter.setParams(null);
        }
    }

    /**
     * Counts down from the time the device fell out of compliance plus the policy's grace period.
     * Without a grace period, or once it has passed, no countdown shows.
     */
    private void startCountdown(long outOfComplianceSince) {
        stopCountdown();
        long graceMillis = 0;
        DevicePolicies policies = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
        DeviceStatus adminPolicy = policies == null ? null : policies.getDeviceAdminPolicy();
        if (adminPolicy != null) {
            graceMillis = adminPolicy.outOfComplianceNotificationMinutes * 60 * 1000L;
        }
        long remaining = (outOfComplianceSince + graceMillis - System.currentTimeMillis()) / 1000;
        if (outOfComplianceSince <= 0 || graceMillis <= 0 || remaining <= 0) {
            countdownContainer.setVisibility(View.GONE);
            return;
        }
        countdownContainer.setVisibility(View.VISIBLE);
        remainingSeconds = remaining;
        countdownTask = new CountdownTask(this, remainingSeconds, countdownContainer);
        handler.post(countdownTask);
    }

    private void stopCountdown() {
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
            countdownTask = null;
        }
    }

    /** Shows the time left as hours, minutes and seconds; at zero the list is loaded again. */
    void updateCountdownDisplay(long seconds, LinearLayout container) {
        TextView countdownText;
        if (container.getChildCount() > 0 && container.getChildAt(0) instanceof TextView) {
            countdownText = (TextView) container.getChildAt(0);
        } else {
            countdownText = new TextView(container.getContext());
            container.addView(countdownText);
        }
        long left = Math.max(seconds, 0);
        countdownText.setText(String.format(Locale.US, "%02d:%02d:%02d", left / 3600, (left / 60) % 60, left % 60));
        if (seconds <= 0) {
            countdownTask = null;
            reload();
        }
    }
}
