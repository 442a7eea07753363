/*
 * Represents one catalog entry, either an app or a bundle as chosen by ItemType. It can be filled
 * with defaults, from a server AppListElement, or from a database cursor, and written back as
 * ContentValues in three column groups. loadFromCursor, putCommonValues and isDifferentFrom share
 * one set of app columns, and source and status are stored by enum ordinal. isDifferentFrom
 * compares this item against an AppRecord field by field to tell whether a stored row needs
 * rewriting.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppListElement;

import net.sqlcipher.Cursor;

public class CatalogItem {
    /**
     * Fixed at construction. It selects which column set loadFromCursor reads and drives isApp and
     * isBundle.
     */
    private ItemType type;

    // App fields
    private long localId;
    private String serverId;
    private String name;
    private String url;
    private String iconUrl;
    /**
     * Persisted as its ordinal in the appType column.
     */
    private AppSource source;
    private String packageName;
    private String versionName;
    private long versionCode;
    private String categories;
    private String price;
    private float rating;
    private long ratingCount;
    private long installCount;
    private boolean featured;
    /**
     * Stays -1 after either constructor or updateFrom; only loadFromCursor gives it another value.
     */
    private int featureOrder;

    // Install fields
    private long downloadMgrId;
    /**
     * Persisted as its ordinal in the appStatus column.
     */
    protected InstallState status;

    // Fields for Featured images
    private String featuredImageUrl;
    private boolean featuredNameShown;
    private String featuredName;

    /**
     * Only the bundle branch of loadFromCursor fills this, and no put method writes it.
     */
    private String bundleIconUrls;
    private boolean installInKnox;

    /**
     * Every String field starts as an empty string rather than null, which the equals calls in
     * isDifferentFrom need on this side. localId, versionCode, featureOrder and downloadMgrId
     * start at -1.
     */
    public CatalogItem(ItemType type) {
        this.type = type;
        localId = -1;
        serverId = "";
        name = "";
        url= "";
        iconUrl = "";
        packageName = "";
        versionName = "";
        versionCode = -1;
        categories = "";
        price = "";
        rating = 0;
        ratingCount = 0;
        installCount = 0;
        featured = false;
        featureOrder = -1;

        downloadMgrId = -1;
        source = AppSource.CORPORATE;

        bundleIconUrls = "";
        featuredImageUrl = "";

        featuredName = "";

        status = InstallState.FREE_NOT_INSTALLED;
    }

    /**
     * updateFrom does not touch localId, so an item built this way has localId 0, not the -1 the
     * other constructor sets. bundleIconUrls also stays null.
     */
    protected CatalogItem(ItemType type, AppListElement record){
        this.type = type;
        updateFrom(record);
    }

    /**
     * The name, version name and category are trimmed, so the record must supply them as non-null.
     * isNonZero turns the server's numeric flags into booleans.
     */
    private void updateFrom(AppListElement record) {
        this.serverId = String.valueOf(record.getId());
        this.name = record.getName().trim();
        this.url = record.getUrl();
        this.iconUrl = record.getImageUrl();
        this.packageName = record.getMarketAppId();
        this.versionName = record.getVersionName().trim();
        this.versionCode = record.getVersionCode();
        this.categories = record.getCategory().trim();
        this.price = record.getPrice();
        this.rating = record.getRating();
        this.ratingCount = record.getNoOfRating();
        this.installCount = record.getInstallCount();
        this.featuredNameShown = AppCatalogUtils.isNonZero(record.getShowFeatureNameOnImage());
        this.featuredName = record.getFeaturedName();
        this.featuredImageUrl = record.getFeaturedImageUrl();
        this.installInKnox = AppCatalogUtils.isNonZero(record.getInstallInKnox());

        // Maps the server type string to a source. Any other string leaves source as it was, which
        // is null when called from the record constructor, and BUNDLE is never chosen here.
        if ("ANDROID_ENTERPRISE_APP".equals(record.getType())) {
            this.source = AppSource.CORPORATE;
        } else if ("ANDROID_APPSTORE_APP".equals(record.getType())) {
            this.source = AppSource.PLAY;
        } else if ("IOS_WEB_CLIP".equals(record.getType())) {
            this.source = AppSource.WEBAPP;
        }

        // Server data carries no feature order, download id or install state, so these are reset
        // to their unset values.
        this.featureOrder = -1;
        this.downloadMgrId = -1;

        this.status = InstallState.FREE_NOT_INSTALLED;
    }

    public ItemType getType() {
        return type;
    }

    public long getLocalId() {
        return localId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getFeatureOrder() {
        return featureOrder;
    }

    public String getFeaturedImageUrl() {
        return featuredImageUrl;
    }

    public float getRating() {
        return rating;
    }

    public String getBundleIconUrls() {
        return bundleIconUrls;
    }

    public AppSource getSource() {
        return source;
    }

    /**
     * Delegates to AppSource.getTitle, so the text depends on current resources.
     */
    public String getSourceTitle() {
        return source.getTitle();
    }

    public String getPackageName2() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getCategories() {
        return categories;
    }

    public String getPrice() {
        return price;
    }

    public long getInstallCount() {
        return installCount;
    }

    public long getRatingCount() {
        return ratingCount;
    }

    public long getDownloadMgrId() {
        return downloadMgrId;
    }

    public void setDownloadMgrId(long downloadMgrId) {
        this.downloadMgrId = downloadMgrId;
    }

    public InstallState getStatus() {
        return status;
    }

    public void setStatus(InstallState status) {
        this.status = status;
    }

    public String getFeaturedName() {
        return featuredName;
    }

    public boolean isFeaturedNameShown() {
        return featuredNameShown;
    }

    public boolean isInstallInKnox() {
        return installInKnox;
    }

    /**
     * An APP row fills every app field, including the local id and install status. A BUNDLE row
     * reads its own column names, so fields it does not read keep their earlier values.
     */
    public void loadFromCursor(Cursor c) {
        if (type == ItemType.APP) {
            localId = c.getInt(c.getColumnIndex("_id"));
            serverId = c.getString(c.getColumnIndex("appServerId"));
            name = c.getString(c.getColumnIndex("appName"));
            url = c.getString(c.getColumnIndex("appUrl"));
            iconUrl = c.getString(c.getColumnIndex("iconDownloadUrl"));
            // The stored ordinal indexes values() directly. For example, 1 gives PLAY, and a
            // number outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            source = AppSource.values()[c.getInt(c.getColumnIndex("appType"))];
            packageName = c.getString(c.getColumnIndex("appPackageName"));
            versionName = c.getString(c.getColumnIndex("versionName"));
            versionCode = c.getInt(c.getColumnIndex("versionCode"));
            categories = c.getString(c.getColumnIndex("categoryList"));
            price = c.getString(c.getColumnIndex("price"));
            rating = c.getFloat(c.getColumnIndex("corpRating"));
            ratingCount = c.getLong(c.getColumnIndex("numberOfCorpRatings"));
            installCount = c.getLong(c.getColumnIndex("downloadCount"));
            featuredImageUrl = c.getString(c.getColumnIndex("featuredImageUrl"));
            // Booleans are stored as integers, and only exactly 1 reads as true.
            featuredNameShown = c.getInt(c.getColumnIndex("showFeaturedName")) == 1;
            featuredName = c.getString(c.getColumnIndex("featuredName"));
            installInKnox = c.getInt(c.getColumnIndex("installInKnox")) == 1;
            featured = c.getInt(c.getColumnIndex("isFeatured")) == 1;
            featureOrder = c.getInt(c.getColumnIndex("featureOrder"));
            downloadMgrId = c.getLong(c.getColumnIndex("downloadMgrId"));
            status = InstallState.values()[c.getInt(c.getColumnIndex("appStatus"))];
        } else if (type == ItemType.BUNDLE) {
            serverId = c.getString(c.getColumnIndex("bundleServerId"));
            name = c.getString(c.getColumnIndex("bundleName"));
            iconUrl = c.getString(c.getColumnIndex("iconDownloadUrl"));
            featured = c.getInt(c.getColumnIndex("isFeaturedBundle")) == 1;
            featureOrder = c.getInt(c.getColumnIndex("bundleFeaturedOrder"));
            featuredImageUrl = c.getString(c.getColumnIndex("featuredImageUrl"));
            bundleIconUrls = c.getString(c.getColumnIndex("appIconUrlList"));
            featuredNameShown = c.getInt(c.getColumnIndex("showFeaturedName")) == 1;
            featuredName = c.getString(c.getColumnIndex("featuredName"));
            source = AppSource.BUNDLE;
        }
    }

    /**
     * Writes the three groups in order. localId, type and bundleIconUrls are never written, and
     * appStatus is written twice with the same value.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        putCommonValues(values);
        putFeatureValues(values);
        putStatusValues(values);
        return values;
    }

    /**
     * Booleans are put as Boolean values, which loadFromCursor reads back with an == 1 test. Each
     * put method returns the same map it was given.
     */
    protected ContentValues putCommonValues(ContentValues values) {
        values.put("appServerId", serverId);
        values.put("appName", name);
        values.put("appUrl", url);
        values.put("iconDownloadUrl", iconUrl);
        values.put("appType", source.ordinal());
        values.put("appPackageName", packageName);
        values.put("versionName", versionName);
        values.put("versionCode", versionCode);
        values.put("categoryList", categories);
        values.put("price", price);
        values.put("corpRating", rating);
        values.put("numberOfCorpRatings", ratingCount);
        values.put("downloadCount", installCount);
        values.put("showFeaturedName", featuredNameShown);
        values.put("featuredName", featuredName);
        values.put("appStatus", status.ordinal());
        values.put("featuredImageUrl", featuredImageUrl);
        values.put("installInKnox", installInKnox);

        return values;
    }

    protected ContentValues putFeatureValues(ContentValues values) {
        values.put("featureOrder", featureOrder);
        values.put("isFeatured", featured);

        return values;
    }

    /**
     * Holds only the download id and status, the columns that change as a download proceeds.
     */
    protected ContentValues putStatusValues(ContentValues values) {
        values.put("downloadMgrId", downloadMgrId);
        values.put("appStatus", status.ordinal());

        return values;
    }

    /**
     * Compares exactly the 18 fields putCommonValues writes, stopping at the first mismatch. It
     * ignores featured, featureOrder, downloadMgrId, localId and bundleIconUrls. Ratings use exact
     * float comparison, so 4.5 versus 4.50001 counts as different, and a null String field on this
     * side throws.
     */
    public boolean isDifferentFrom(AppRecord appRecord) {
        return (!serverId.equals(appRecord.getServerId()) ||
                !name.equals(appRecord.getName()) ||
                !url.equals(appRecord.getUrl()) ||
                !iconUrl.equals(appRecord.getIconUrl()) ||
                source != appRecord.getSource() ||
                !packageName.equals(appRecord.getPackageName2()) ||
                !versionName.equals(appRecord.getVersionName()) ||
                versionCode != appRecord.getVersionCode() ||
                !categories.equals(appRecord.getCategories()) ||
                !price.equals(appRecord.getPrice()) ||
                rating != appRecord.getRating() ||
                ratingCount != appRecord.getRatingCount() ||
                installCount != appRecord.getInstallCount() ||
                featuredNameShown !=appRecord.isFeaturedNameShown() ||
                !featuredName.equals(appRecord.getFeaturedName()) ||
                status != appRecord.getStatus() ||
                !featuredImageUrl.equals(appRecord.getFeaturedImageUrl()) ||
                installInKnox != appRecord.isInstallInKnox());
    }

    public boolean isCorporate() {
        return (source == AppSource.CORPORATE);
    }

    public boolean isPlay() {
        return (source == AppSource.PLAY);
    }

    public boolean isWebApp() {
        return (source == AppSource.WEBAPP);
    }

    /**
     * True only for Play apps with a price that is neither empty nor "Free" in any case. For
     * example, "FREE" gives false and "0.99" gives true, while a corporate app with price "5"
     * gives false.
     */
    public boolean isPaid() {
        return (source == AppSource.PLAY) && !TextUtils.isEmpty(price) && !"Free".equalsIgnoreCase(price);
    }

     public boolean isApp() {
        return (type == ItemType.APP);
    }

    public boolean isBundle() {
        return (type == ItemType.BUNDLE);
    }

    /**
     * getId and getAppId both return the server id.
     */
    public String getId() {
        return serverId;
    }

    public String getAppId() {
        return serverId;
    }

    /**
     * Same value as getFeatureOrder.
     */
    public int getFeaturedOrder() {
        return featureOrder;
    }

    public ItemType getItemType() {
        return type;
    }
}
