/*
 * Shows a progress screen whose single text line reflects setup state read from the
 * ControlApplication singleton. onCreateView inflates the layout and hands the view to
 * bindStatusText, which picks one of three strings before the view is returned.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;

public class DpcInProgressFragment extends Fragment {

    public DpcInProgressFragment() {}

    public static DpcInProgressFragment newInstance() {
        return new DpcInProgressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(LayoutRes.fragment_dpc_in_progress, container, false);
        bindStatusText(view);
        return view;
    }

    private void bindStatusText(View view) {
        ControlApplication app = ControlApplication.getInstance();
        TextView statusTextView = (TextView) view.findViewById(ViewIds3.txt_configure);
        // The checks run in order, so a work profile reported by the sync scheduler wins even if
        // the provisioning manager also reports a work app. When neither holds, the Google account
        // text is shown.
        if(app.getSyncScheduler().isWorkProfileSetup()) {
            statusTextView.setText(StringRes.dpc_configure_work_profile);
        } else if(app.getProvisioningManager().isWorkAppSetup()) {
            statusTextView.setText(StringRes.dpc_configure_work_app);
        } else {
            statusTextView.setText(StringRes.configure_google_account);
        }
    }

}
