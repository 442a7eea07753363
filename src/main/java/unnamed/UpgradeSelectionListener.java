package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalrenex.maas360.android.utilities.ForceUpgradeActivity;
import com.zalrenex.maas360.android.utilities.ForceUpgradeActivity$1;

/**
 * Saves the upgrade deferral the user picks in ForceUpgradeActivity's selection list, together
 * with the time of the choice.
 */
public class UpgradeSelectionListener implements AdapterView.OnItemSelectedListener {
    final ForceUpgradeActivity activity;

    private UpgradeSelectionListener(ForceUpgradeActivity activity) {
        this.activity = activity;
    }

    /**
     * Position i indexes the day intervals in pure soft-block mode and the hour intervals
     * otherwise, so both arrays must line up with the list's entries.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(ForceUpgradeActivity.isPureSoftBlockMode(activity)) {
            ForceUpgradeActivity.saveUpgradeState(activity, ForceUpgradeActivity.getDayIntervals()[i], System.currentTimeMillis());
        } else {
            ForceUpgradeActivity.saveUpgradeState(activity, ForceUpgradeActivity.getHourIntervals()[i], System.currentTimeMillis());
        }
        // Position 0 saves its interval but keeps the activity open; any other choice saves and
        // then finishes it.
        if(i != 0) {
            activity.finish();
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
        // When nothing is selected, both the interval and the time are saved as -1.
        ForceUpgradeActivity.saveUpgradeState(activity, -1L, -1L);
    }

    /**
     * The ForceUpgradeActivity$1 argument is ignored; this constructor only calls the private one.
     */
    public UpgradeSelectionListener(ForceUpgradeActivity forceupgradeactivity, ForceUpgradeActivity$1 marker) {
        this(forceupgradeactivity);
    }
}
