/*
 * Lists the origins a catalog item can come from. Constant order is part of the stored data,
 * because toCode and CatalogItem's appType column both use the ordinal, and CatalogItem rebuilds
 * the source by indexing values().
 */
package unnamed;

public enum AppSource {
    CORPORATE,
    PLAY,
    WEBAPP,
    BUNDLE;

    /**
     * Looks up a display title in ContainerContext's string resources. CORPORATE is the exception
     * and gets its title from RatingFormatter. The four cases cover every constant, so the default
     * branch is not reached.
     */
    String getTitle() {
        String title;
        switch (this) {
            case CORPORATE:
                title = RatingFormatter.getPrivateAppsTitle();
                break;
            case PLAY:
                title = ContainerContext.getInstance().getContext().getString(StringIds.title_play);
                break;
            case WEBAPP:
                title = ContainerContext.getInstance().getContext().getString(StringIds.title_web_apps);
                break;
            case BUNDLE:
                title = ContainerContext.getInstance().getContext().getString(StringIds.title_bundles);
                break;
            default:
                title = ContainerContext.getInstance().getContext().getString(StringIds.unknown);
                break;
        }
        return title;
    }

    /**
     * The ordinal as text, so WEBAPP gives "2".
     */
    public String toCode() {
        return String.valueOf(this.ordinal());
    }
}
