/*
 * Holds one app notification row, with its key, text, app id and name, install flag and display
 * order, built either directly or from a database cursor row.
 */
package unnamed;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class AppNotificationItem {

	/**
	 * Maps notification keys to drawable ids; update keys reuse their app's icon, so
	 * "KEY_DOCS_UPDATE" shares the doc store icon with "KEY_DOCS".
	 */
	private static Map<String, Integer> KEYS_MAP = new HashMap<String, Integer>();

	private String key;
	private String notificationText;
	private String appId;
	private String appName;
	private boolean installed;
	private int displayOrder;
	static {

		KEYS_MAP.put("KEY_DOCS", DrawableIds.ic_container_fragment_doc_store);
		KEYS_MAP.put("KEY_PIM", DrawableIds.ic_container_fragment_email);
		KEYS_MAP.put("KEY_SECURE_VIEWER", DrawableIds.secure_viewer_icon);
		KEYS_MAP.put("KEY_SECURE_EDITOR", DrawableIds.ic_container_fragment_editor);
		KEYS_MAP.put("KEY_SECURE_BROWSER", DrawableIds.ic_container_fragment_browser);
		KEYS_MAP.put("KEY_DOCS_UPDATE", DrawableIds.ic_container_fragment_doc_store);
		KEYS_MAP.put("KEY_SECURE_BROWSER_UPDATE", DrawableIds.ic_container_fragment_browser);
		KEYS_MAP.put("KEY_SECURE_CHAT", DrawableIds.ic_container_fragment_chat);

	}
	public AppNotificationItem(final String key, final String notificationText, final String appId, final String appName, final boolean installed,
			final int order) {
		super();
		this.key = key;
		this.notificationText = notificationText;
		this.appId = appId;
		this.appName = appName;
		this.installed = installed;
		displayOrder = order;
	}

	/**
	 * Empty instance for fromCursor to fill in.
	 */
	public AppNotificationItem(){}

	public String getKey() {
		return key;
	}

	public String getNotificationText() {
		return notificationText;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public boolean isInstalled() {
		return installed;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}
	public static AppNotificationItem fromCursor(final Cursor cursor) {
		AppNotificationItem cursorItem = null;

		// A null cursor yields null rather than an empty item.
		if(cursor != null) {
			cursorItem = new AppNotificationItem();
			// Columns are found by name, unlike ContainerItem.fromCursor, so the query's column
			// order does not matter.
			cursorItem.key = cursor.getString(cursor.getColumnIndex("key"));
			cursorItem.appId = cursor.getString(cursor.getColumnIndex("appID"));
			cursorItem.appName = cursor.getString(cursor.getColumnIndex("appName"));
			cursorItem.notificationText = cursor.getString(cursor.getColumnIndex("notificationText"));
			// Only a stored 1 counts as installed; 0, 2 or -1 all read as false.
			cursorItem.installed = cursor.getInt(cursor.getColumnIndex("isInstalled")) == 1;
			cursorItem.displayOrder = cursor.getInt(cursor.getColumnIndex("displayOrder"));
		}
		return cursorItem;
	}
}
