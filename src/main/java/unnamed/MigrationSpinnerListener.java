package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalrenex.maas360.android.control.samsung.SamsungMigrationPromptActivity;

/**
 * Closes the migration prompt once the user picks an entry from the spinner. The entry at position
 * 0 is never acted on.
 */
public class MigrationSpinnerListener implements AdapterView.OnItemSelectedListener {

    final SamsungMigrationPromptActivity activity;

    private MigrationSpinnerListener(
            SamsungMigrationPromptActivity samsungMigrationPromptActivity) {
        activity = samsungMigrationPromptActivity;
    }

    /**
     * The form the activity calls; the second argument is not used.
     */
    public MigrationSpinnerListener(SamsungMigrationPromptActivity samsungMigrationPromptActivity, Object unused) {
        this(samsungMigrationPromptActivity);
    }

    /**
     * Callback method to be invoked when an item in this view has been
     * selected. This callback is invoked only when the newly selected
     * position is different from the previously selected position or if
     * there was no selected item.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param parent   The AdapterView where the selection happened
     * @param view     The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that is selected
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Ignore First Auto Selection
        if (position != 0) {
            // The spinner reports position 0 when it is first laid out, so only later positions
            // schedule the reminder, clear the forced-prompt flag and close the screen. The
            // selected position is passed on unchanged.
            SamsungMigrationPromptActivity.scheduleUpgradeLater(activity,position);
            SamsungMigrationPromptActivity.clearForcePromptFlag(activity);
            activity.finish();
        }
    }

    /**
     * Callback method to be invoked when the selection disappears from this
     * view. The selection can disappear for instance when touch is activated
     * or when the adapter becomes empty.
     *
     * @param parent The AdapterView that now contains no selected item.
     */
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
