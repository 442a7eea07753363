/*
 * Refreshes every container item through ChangeNotifier in a fixed order, then enables all items
 * when the profile's feature settings are enabled.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Evaluates the container items.
 */
public class ContainerItemsEvaluator extends PendingRetryScheduler implements LifecycleListener {

    private static final String TAG = ContainerItemsEvaluator.class.getSimpleName();

    /**
     * Delegates to evaluateContainerItems, so both entry points run the same full pass.
     */
    @Override
    public void evaluate() {
        evaluateContainerItems();
    }

    @Override
    public void evaluateContainerItems() {
        Logger3.debug(TAG, "Evaluate all container items.");
        ChangeNotifier.updateSecureBrowserItem();
        ChangeNotifier.updatePimItems();
        ChangeNotifier.updateDocsItem();
        ChangeNotifier.updateEditorItem();
        ChangeNotifier.evaluateAppCatalog();
        ChangeNotifier.updateDataUsageItem();
        ChangeNotifier.updateNotificationIcon();
        ChangeNotifier.updateChatItem();
        //If feature settings enabled enable all items
        if(ControlApplication.getInstance().getProfileProvider().getFeatureSettings().isEnabled()) {
            ChangeNotifier.enableAllItems();
        }
    }

}
