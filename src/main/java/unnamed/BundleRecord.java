/*
 * Models one app bundle row: server id, name, description, icon URLs and featured-display
 * settings. It is built from a server BundleData plus a separately supplied app icon list, or
 * loaded from a cursor, and written back with toContentValues. equals compares every field except
 * featuredOrder. hashCode parses the server id as an integer, so records that are equal always
 * share a hash.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.BundleData;

import net.sqlcipher.Cursor;

public class BundleRecord {
    private String bundleServerId;
    private String bundleName;
    private String bundleDesc;
    private String iconUrl;
    private boolean featured;
    /**
     * featured and featuredOrder are not set from BundleData, so they stay false and 0 unless they
     * are loaded from a cursor.
     */
    private int featuredOrder;
    private String featuredImageUrl;
    private String appIconUrlList;
    private String featuredName;
    private boolean showFeaturedName;

    public BundleRecord() {
    }

    public BundleRecord(BundleData bundleData, String appIconUrlList) {
        // The numeric server id is kept as a string, and hashCode parses it back.
        this.bundleServerId = String.valueOf(bundleData.getId());
        this.bundleName = bundleData.getName();
        this.bundleDesc = bundleData.getDescription();
        this.iconUrl = bundleData.getIconURL();
        this.featuredImageUrl = bundleData.getFeaturedImageUrl();
        this.appIconUrlList = appIconUrlList;
        featuredName = bundleData.getFeaturedName();
        showFeaturedName = AppCatalogUtils.isNonZero(bundleData.getShowFeatureNameOnImage());
    }

    public String getBundleServerId() {
        return bundleServerId;
    }

    public void setAppIconUrlList(String appIconUrlList) {
        this.appIconUrlList = appIconUrlList;
    }

    public String getId() {
        return bundleServerId;
    }

    public String getName() {
        return bundleName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Reads the same ten columns that toContentValues writes; the integer flags count as true only
     * when they are 1.
     */
    public void loadFromCursor(Cursor cursor) {
        this.bundleServerId = cursor.getString(cursor.getColumnIndex("bundleServerId"));
        this.bundleName = cursor.getString(cursor.getColumnIndex("bundleName"));
        this.bundleDesc = cursor.getString(cursor.getColumnIndex("bundleDesc"));
        this.iconUrl = cursor.getString(cursor.getColumnIndex("iconDownloadUrl"));
        this.featured = cursor.getInt(cursor.getColumnIndex("isFeaturedBundle")) == 1;
        this.featuredOrder = cursor.getInt(cursor.getColumnIndex("bundleFeaturedOrder"));
        this.featuredImageUrl = cursor.getString(cursor.getColumnIndex("featuredImageUrl"));
        this.appIconUrlList = cursor.getString(cursor.getColumnIndex("appIconUrlList"));
        this.featuredName = cursor.getString(cursor.getColumnIndex("featuredName"));
        this.showFeaturedName = cursor.getInt(cursor.getColumnIndex("showFeaturedName")) == 1;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("bundleServerId", this.bundleServerId);
        contentValues.put("bundleName", this.bundleName);
        contentValues.put("bundleDesc", this.bundleDesc);
        contentValues.put("iconDownloadUrl", this.iconUrl);
        contentValues.put("bundleFeaturedOrder", this.featuredOrder);
        contentValues.put("isFeaturedBundle", this.featured);
        contentValues.put("featuredImageUrl", this.featuredImageUrl);
        contentValues.put("appIconUrlList", this.appIconUrlList);
        contentValues.put("featuredName", this.featuredName);
        contentValues.put("showFeaturedName", this.showFeaturedName);
        return contentValues;
    }

    /**
     * Parses the id on every call, so bundleServerId must be numeric: "17" gives 17, while a null
     * or non-numeric id throws NumberFormatException.
     */
    @Override
    public int hashCode() {
        return Integer.valueOf(bundleServerId);
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o instanceof BundleRecord) {
            BundleRecord that = (BundleRecord) o;
            // The id, name and appIconUrlList are compared with equals, so they must be non-null
            // on this object. The other strings go through TextUtils.equals, which treats two
            // nulls as equal.
            if (this.bundleServerId.equals(that.bundleServerId) &&
                    this.bundleName.equals(that.bundleName) &&
                    TextUtils.equals(this.bundleDesc, that.bundleDesc) &&
                    TextUtils.equals(this.iconUrl, that.iconUrl) &&
                    this.featured == (that.featured) &&
                    TextUtils.equals(this.featuredImageUrl, that.featuredImageUrl) &&
                    TextUtils.equals(this.featuredName, that.featuredName) &&
                    this.showFeaturedName == (that.showFeaturedName) &&
                    this.appIconUrlList.equals(that.appIconUrlList)) {
                isEqual = true;
            }
        }
        return isEqual;
    }
}
