/*
 * Holds one app attribute as four strings, built from explicit values, from a catalog web service
 * response, or by filling an empty instance from a database cursor. getKey, getValue and getType
 * return the same fields as the attribute getters, so either set of names gives the same data.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppCustomAttributesResponse;

import net.sqlcipher.Cursor;

/**
 * One name/value attribute of an app, stored per app in the customAttribute table. The type is
 * "LONG_TEXT", "SHORT_TEXT" or "URL".
 */
public class AppAttribute {
    private String appId;
    private String attributeName;
    private String attributeValue;
    private String attributeType;

    /**
     * All four fields stay null until loadFromCursor fills them.
     */
    public AppAttribute() {
    }

    public AppAttribute(String appId, String attributeName, String attributeValue, String attributeType) {
        this.appId = appId;
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
        this.attributeType = attributeType;
    }

    public AppAttribute(String appId, AppCustomAttributesResponse response) {
        this(appId, response.getName(), response.getValue(), response.getType());
    }

    public void loadFromCursor(Cursor cursor) {
        // The app id comes from the column ca_appId, while the other three columns have the same
        // names as their fields, so the query must select that column.
        appId = cursor.getString(cursor.getColumnIndex("ca_appId"));
        attributeName = cursor.getString(cursor.getColumnIndex("attributeName"));
        attributeValue = cursor.getString(cursor.getColumnIndex("attributeValue"));
        attributeType = cursor.getString(cursor.getColumnIndex("attributeType"));
    }

    public String getAppId() {
        return appId;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public String getAttributeType() {
        return attributeType;
    }

    public String getKey() {
        return attributeName;
    }

    public String getValue() {
        return attributeValue;
    }

    public String getType() {
        return attributeType;
    }
}
