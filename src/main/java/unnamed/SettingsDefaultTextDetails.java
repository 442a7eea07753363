package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a default text view beside the details area whenever the selected item is a fragment
 * container.
 */
public class SettingsDefaultTextDetails extends NavigationHandler {

    private TextView defaultText = null;

    public SettingsDefaultTextDetails(Activity hostActivity, View itemDetails,
            SettingsListFragment listFragment){
        super(hostActivity, itemDetails, listFragment);
        // Find the default text view
        defaultText = (TextView) itemDetails.findViewById(ViewIds3.activity_settings_details_fragment_default_text);
    }

    @Override
    public void handleItemSelected(int itemIndex, ComplianceItem selectedItem) {
        // Show the default text view only if a fragment container is selected
        boolean fragmentContainer = isFragmentContainer(selectedItem);
        // Reselecting the current non-container item is ignored, so it is not handled twice.
        // Container items always reach super.
        if(!fragmentContainer) {
            ComplianceItem currentItem = getCurrentItem();
            // Only let super handle item selection if a different item is selected
            if(currentItem == null || !currentItem.equals(selectedItem)) {
                super.handleItemSelected(itemIndex, selectedItem);
            }
        }
        else {
            super.handleItemSelected(itemIndex, selectedItem);
        }
        // Visibility is updated on every call, even when the selection itself was ignored.
        defaultText.setVisibility(fragmentContainer ? View.VISIBLE : View.GONE);

    }

}
