package unnamed;

/**
 * The app catalog switches of the account: whether the catalog and its new version are on, what
 * the gateway may keep for offline use, and which update notices for Docs and the secure browser
 * are due.
 */
public interface AppCatalogSettings {
    boolean isEnabled();

    boolean isNewCatalogEnabled();

    boolean isCachingAllowed();

    boolean isOfflineAccessAllowed();

    boolean isDocsUpdateEnabled();

    boolean isDocsUpdateAllowed();

    boolean isDocsUpdateRequired();

    boolean isDocsUpdateForced();

    boolean isBrowserUpdateEnabled();
}
