package unnamed;

public class PackageItem extends ComplianceItem {

    /**
     * Construct a new item with an empty title and the package name as summary.
     *
     * @param packageName The installed or managed package that this item contains
     * @note The index of this item will be set to -1
     */
    public PackageItem(String packageName) {
        // The title is empty and the index is -1. UninstallAppsAdapter resolves the display label
        // from the summary, which holds the package name.
        super(-1, "", packageName);
    }
}
