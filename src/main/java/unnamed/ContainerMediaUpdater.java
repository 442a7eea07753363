/*
 * Pushes the count of repository items tagged "TAG_NEW" to the app catalog badge; any other tag
 * does nothing.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

public class ContainerMediaUpdater {
    private static final String TAG = ContainerMediaUpdater.class.getSimpleName();

    public static void updateContainerForTag(String tag) {
        // Any exception, including the NullPointerException that a null tag raises, is logged and
        // swallowed.
        try {
            if (tag.equals("TAG_NEW")) {
                AppCatalogContainer.updateBadgeCount(ControlApplication.getInstance().
                        getAccountService().getItemRepository().countOf(tag));
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while updating container for new media");
        }
    }
}
