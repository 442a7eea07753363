package unnamed;

import android.content.Context;

public interface DatabaseManager {

        public AppInstallDao getAppInstallDao();

        public AppDao getAppDao();

        /**
         * Takes the Context that the stores are opened with. close releases what init opened.
         */
        public void init(Context context);

        public ReviewStore getReviewStore();

        public PermissionDao getPermissionDao();

        public ConsentStore getConsentStore();

        public SettingsDao getSettingsDao();

        public AppDetailDao getAppDetailDao();

        public CategoryDao getCategoryDao();

        public void close();

        public CursorDao getCursorDao();

        /**
         * The catalog settings, where the migration state is kept.
         */
        default SettingsDao getActiveSessions() {
                return getSettingsDao();
        }

        /**
         * The catalog's apps.
         */
        default AppDao getAppStore() {
                return getAppDao();
        }

        /**
         * Drops the catalog: the database file goes (see init) and is made anew on next use.
         */
        default void resetCatalog(Context context) {
                init(context);
        }

        /**
         * Empties every catalog table (see close), as when the old catalog takes over again.
         */
        default void refresh() {
                close();
        }

        /** The catalog settings (see getSettingsDao). */
        default SettingsDao getSettings() {
                return getSettingsDao();
        }

        /** The app details, with the times they were last fetched (see getAppDetailDao). */
        default AppDetailDao getAppDetailStore() {
                return getAppDetailDao();
        }
}
