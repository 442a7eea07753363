/*
 * Models one launcher entry read from a database row and works out how it is shown. A title or
 * icon comes from a chain of sources: branded values in two shared, size-bounded caches, then
 * fixed resource ids keyed by the entry key, then the item's stored fields. The static maps are
 * filled once at class load. For each known entry key they hold a title string id, a bundled icon
 * id, and the branding keys used to look up cached names and remote icons. The caches are static,
 * so every item and every caller shares them, and branding only appears after callers fill them
 * through putCachedString and putBitmap.
 */
package unnamed;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class ContainerItem {

	private static final String TAG = ContainerItem.class.getSimpleName();
	private static Map<String, Integer> titleResIds = new HashMap<String, Integer>();
	private static Map<String, Integer> iconResIds = new HashMap<String, Integer>();
	private static Map<String, String> shortcutNameKeys = new HashMap<String, String>();
	private static Map<String, String> shortcutIconKeys = new HashMap<String, String>();


	/**
	 * The limit is counted in bitmap bytes, so it is 10,485,760 bytes of pixel data. For example,
	 * one 1080x1920 ARGB_8888 bitmap costs 8,294,400 bytes, so putting a second one evicts the
	 * least recently used entry.
	 */
	private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
		@Override
		protected int sizeOf(final String key, final Bitmap value) {
			return getByteSize(key, value);
		}

		protected int getByteSize(final String key, final Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * The limit is 10,240 bytes of values measured with the platform default charset, and keys are
	 * not counted. A 100-character ASCII value costs 100, so about a hundred of them fit before
	 * the oldest is evicted. The removal hook does nothing.
	 */
	private static LruCache<String, String> stringCache = new LruCache<String, String>(10 * 1024) {
		@Override
		protected int sizeOf(final String key, final String value) {
			return getByteSize(key, value);
		}
		@Override
		protected void entryRemoved(final boolean evicted, final String key, final String oldValue, final String newValue) {
			onEntryRemoved(evicted, key, oldValue, newValue);
		}
		protected int getByteSize(final String key, final String value) {
			return value.getBytes().length;
		}
		protected void onEntryRemoved(final boolean evicted, final String key, final String oldValue, final String newValue) {
			//Intended Blank
		}
	};

	static {
		// There are fifteen keys in the title, shortcut-name and shortcut-icon maps, but
		// container_location has no bundled icon, so icon lookups for it give -1.
		titleResIds.put("container_settings", StringResources.container_title_settings);
		titleResIds.put("container_calendar", StringResources.container_title_calendar);
		titleResIds.put("container_contacts", StringResources.container_title_contacts);
		titleResIds.put("container_tasks", StringResources.container_title_tasks);
		titleResIds.put("container_notes", StringResources.container_title_notes);
		titleResIds.put("container_apps", StringResources.container_title_application_catalog);
		titleResIds.put("container_docs", StringResources.container_title_docs);
		titleResIds.put("container_editor", StringResources.container_title_editor);
		titleResIds.put("container_chat", StringResources.container_title_chat);
		titleResIds.put("container_location", StringResources.container_title_location_status);
		titleResIds.put("container_device_usage_data", StringResources.container_title_data_usages);
		titleResIds.put("container_email", StringResources.container_title_email);
		titleResIds.put("container_messages", StringResources.container_title_messages);
		titleResIds.put("container_browser", StringResources.container_title_browser);
		titleResIds.put("container_support", StringResources.container_title_support);
		iconResIds.put("container_settings", DrawableIds.ic_container_fragment_settings);
		iconResIds.put("container_calendar", DrawableIds.ic_container_fragment_calendar);
		iconResIds.put("container_contacts", DrawableIds.ic_container_fragment_contacts);
		iconResIds.put("container_tasks", DrawableIds.ic_container_fragment_tasks);
		iconResIds.put("container_notes", DrawableIds.ic_container_fragment_notes);
		iconResIds.put("container_apps", DrawableIds.ic_container_fragment_app_catalog);
		iconResIds.put("container_docs", DrawableIds.ic_container_fragment_doc_store);
		iconResIds.put("container_editor", DrawableIds.ic_container_fragment_editor);
		iconResIds.put("container_chat", DrawableIds.ic_container_fragment_chat);
		iconResIds.put("container_device_usage_data", DrawableIds.ic_container_fragment_mobile_data_usage);
		iconResIds.put("container_email", DrawableIds.ic_container_fragment_email);
		iconResIds.put("container_messages", DrawableIds.ic_container_fragment_message);
		iconResIds.put("container_browser", DrawableIds.ic_container_fragment_browser);
		iconResIds.put("container_support", DrawableIds.ic_container_fragment_support);
		shortcutNameKeys.put("container_settings", BrandableElementStore.SETTINGS_SHORTCUT_NAME_KEY);
		shortcutNameKeys.put("container_calendar", "brandedAndroidCalendarShortcutName");
		shortcutNameKeys.put("container_contacts", "brandedAndroidContactsShortcutName");
		shortcutNameKeys.put("container_apps", "brandedAndroidAppShortcutName");
		shortcutNameKeys.put("container_docs", "brandedAndroidDocsShortcutName");
		shortcutNameKeys.put("container_editor", "androidEditorShortcutName");
		shortcutNameKeys.put("container_chat", "brandedAndroidChatShortcutName");
		shortcutNameKeys.put("container_location", BrandableElementStore.LOCATION_SHORTCUT_NAME_KEY);
		shortcutNameKeys.put("container_device_usage_data", BrandableElementStore.DEVICE_USAGE_SHORTCUT_NAME_KEY);
		shortcutNameKeys.put("container_email", "brandedAndroidEmailShortcutName");
		shortcutNameKeys.put("container_messages", BrandableElementStore.MESSAGES_SHORTCUT_NAME_KEY);
		shortcutNameKeys.put("container_browser", BrandableElementStore.BROWSER_SHORTCUT_NAME_KEY);
		shortcutNameKeys.put("container_notes", "brandedAndroidNotesShortcutName");
		shortcutNameKeys.put("container_tasks", "brandedAndroidTasksShortcutName");
		shortcutNameKeys.put("container_support", "androidAssistShortcutName");
		shortcutIconKeys.put("container_settings", BrandableElementStore.SETTINGS_SHORTCUT_ICON_KEY);
		shortcutIconKeys.put("container_calendar", "brandedAndroidCalendarShortcutIcon");
		shortcutIconKeys.put("container_contacts", "brandedAndroidContactsShortcutIcon");
		shortcutIconKeys.put("container_apps", "brandedAndroidAppShortcutIcon");
		shortcutIconKeys.put("container_docs", "brandedAndroidDocsShortcutIcon");
		shortcutIconKeys.put("container_editor", "androidEditorShortcutIcon");
		shortcutIconKeys.put("container_chat", "brandedAndroidChatShortcutIcon");
		shortcutIconKeys.put("container_location", BrandableElementStore.LOCATION_SHORTCUT_ICON_KEY);
		shortcutIconKeys.put("container_device_usage_data", BrandableElementStore.DEVICE_USAGE_SHORTCUT_ICON_KEY);
		shortcutIconKeys.put("container_email", "brandedAndroidEmailShortcutIcon");
		shortcutIconKeys.put("container_messages", BrandableElementStore.MESSAGES_SHORTCUT_ICON_KEY);
		shortcutIconKeys.put("container_browser", BrandableElementStore.BROWSER_SHORTCUT_ICON_KEY);
		shortcutIconKeys.put("container_notes", "brandedAndroidNotesShortcutIcon");
		shortcutIconKeys.put("container_tasks", "brandedAndroidTasksShortcutIcon");
		shortcutIconKeys.put("container_support", "androidAssistShortcutIcon");
	}
	/**
	 * The int states are flags; only defForLaunch and configuredState are tested here, and each
	 * counts as set only when equal to 1.
	 */
	private String key;
	private String name;
	private String type;
	private String dynamicIcon;
	private String badgeText;
	private int enabledState;
	private int removedState;
	private int configuredState;
	private int defForLaunch;
	private int addedToHome;
	private int displayOrder;

	/**
	 * Used only by fromCursor, which fills every field through the setters.
	 */
	private ContainerItem() {
	}

	/**
	 * The argument order is type before name and defForLaunch before addedToHome, which differs
	 * from the cursor column order in fromCursor.
	 */
	public ContainerItem(final String key, final String type , final String name, final String dynamicIcon,
			final String badgeText, final int enabledState, final int removedState, final int isConfiguredState, final int defForLaunch,
			final int addedToHome, final int displayOrder) {
		this.key = key;
		this.name = name;
		this.type = type;
		this.dynamicIcon = dynamicIcon;
		this.badgeText = badgeText;
		this.enabledState = enabledState;
		this.removedState = removedState;
		configuredState = isConfiguredState;
		this.defForLaunch = defForLaunch;
		this.addedToHome = addedToHome;
		this.displayOrder = displayOrder;
	}

	public String getKey() {
		return key;
	}


	public void setKey(final String key) {
		this.key = key;
	}


	public String getType() {
		return type;
	}


	public void setType(final String type) {
		this.type = type;
	}


	/**
	 * Tries the branded shortcut name, then the localized resource, then the stored name. For
	 * example, container_calendar with nothing cached under its branded name key gets the calendar
	 * title string. The result is null only when all three are missing.
	 */
	public String getDisplayTitle() {
		String title = getShortcutName();
		if (title == null) {
			title = getLocalizedName();
		}
		if (title == null) {
			title = name;
		}
		return title;
	}

	/**
	 * Needs ContainerContext to hold a context; keys not in the title map give null without
	 * touching resources.
	 */
	public String getLocalizedName() {
		String localized = null;
		if (titleResIds.get(key) != null) {
			localized = ContainerContext.getInstance().getContext().getResources().getString(titleResIds.get(key));
		}
		return localized;
	}

	/**
	 * Returns the branding key for the icon, not the icon itself.
	 */
	public String getShortcutIcon() {
		return shortcutIconKeys.get(key);
	}

	/**
	 * The local key shadows the field: the entry key is first mapped to its branding key, and that
	 * branding key is what is looked up in the string cache.
	 */
	public String getShortcutName() {
		String cachedValue = null;
		final String key = shortcutNameKeys.get(this.key);
		if (key != null) {
			cachedValue = stringCache.get(key);
		}
		return cachedValue;
	}

	/**
	 * Looks up the shared string cache by the raw cache key, not by an entry key.
	 */
	public static String lookupCachedString(final String key) {
		return stringCache.get(key);
	}

	public static String lookupShortcutIcon(final String key) {
		return shortcutIconKeys.get(key);
	}

	public void setName(final String name) {
		this.name = name;
	}


	/**
	 * Only items whose type is container_mdm get a bundled icon id; every other type, and any
	 * unmapped key, gets -1.
	 */
	public int getIconResId() {
		return (isMdm() ? lookupIconResId(key) : -1);
	}


	/**
	 * A branded icon value found under the entry's mapped icon key replaces the stored
	 * dynamicIcon. Keys with no mapping, or with no branded value, keep the stored one.
	 */
	public String getDynamicIcon() {
		String dynamicIcon = this.dynamicIcon;
		final BrandableElementStore wipeHander = ContainerContext.getInstance().getWipeHandler();
		final String dynamicIconAuroraKey = shortcutIconKeys.get(key);
		if (dynamicIconAuroraKey != null) {
			if (wipeHander.lookupElementValue(dynamicIconAuroraKey) != null) {
				dynamicIcon = wipeHander.lookupElementValue(shortcutIconKeys.get(key));
			}
		}
		return dynamicIcon;
	}


	public void setDynamicIcon(final String dynamicIcon) {
		this.dynamicIcon = dynamicIcon;
	}

	public String getBadgeText() {
		return badgeText;
	}


	public void setBadgeText(final String badgeText) {
		this.badgeText = badgeText;
	}


	public int getEnabledState() {
		return enabledState;
	}


	public void setEnabledState(final int isEnabledState) {
		enabledState = isEnabledState;

	}


	public int getRemovedState() {
		return removedState;
	}


	public void setRemovedState(final int removedState) {
		this.removedState = removedState;
	}


	public int getConfiguredState() {
		return configuredState;
	}


	public void setConfiguredState(final int configuredState) {
		this.configuredState = configuredState;
	}

	public int getAddedToHome() {
		return addedToHome;
	}


	public void setAddedToHome(final int addedToHome) {
		this.addedToHome = addedToHome;
	}

	public int getDefForLaunch() {
		return defForLaunch;
	}

	public void setDefForLaunch(final int defForLaunch) {
		this.defForLaunch = defForLaunch;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}


	public void setDisplayOrder(final int displayOrder) {
		this.displayOrder = displayOrder;
	}


	/**
	 * Reads only the current row and never moves the cursor. Column 0 is skipped, and columns 1 to
	 * 11 map to key, type, name, dynamic icon, badge text, enabled, removed, configured,
	 * addedToHome, defForLaunch and display order. A null cursor gives null.
	 */
	public static ContainerItem fromCursor(final Cursor cursor) {
		ContainerItem itemModel = null;
		if (cursor != null) {
			itemModel = new ContainerItem();
			itemModel.setKey(cursor.getString(1));
			itemModel.setType(cursor.getString(2));
			itemModel.setName(cursor.getString(3));
			itemModel.setDynamicIcon(cursor.getString(4));
			itemModel.setBadgeText(cursor.getString(5));
			itemModel.setEnabledState(cursor.getInt(6));
			itemModel.setRemovedState(cursor.getInt(7));
			itemModel.setConfiguredState(cursor.getInt(8));
			itemModel.setAddedToHome(cursor.getInt(9));
			itemModel.setDefForLaunch(cursor.getInt(10));
			itemModel.setDisplayOrder(cursor.getInt(11));
		}
		return (itemModel);
	}


	/**
	 * Unknown keys give -1, so callers can test for that value instead of null.
	 */
	public static final int lookupIconResId(final String key) {
		return (iconResIds.get(key) == null ? -1 : iconResIds.get(key));
	}


	/**
	 * The type must be non-null, since equals is called on it.
	 */
	public boolean isMdm() {
		return (getType().equals("container_mdm"));
	}


	public boolean isDefaultForLaunch() {
		return (defForLaunch == 1);
	}

	public boolean isConfigured() {
		return (configuredState == 1);
	}

	public static Bitmap lookupBitmap(final String key) {
		return bitmapCache.get(key);
	}

	/**
	 * Does nothing unless a background bitmap is cached. The image tiles in both directions unless
	 * the cached type string equals stretch in any case, so a missing type also tiles. Versions
	 * below API 16 use the older setter.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void applyLauncherBackground(final View view) {
		final Bitmap bm = lookupBitmap("brandedAndroidLauncherBackground");
		if (bm != null) {
			final BitmapDrawable drawable = new BitmapDrawable(ContainerContext.getInstance().getContext().getResources(), bm);
			if (!"stretch".equalsIgnoreCase(getLauncherBackgroundType("brandedAndroidLauncherBackgroundType"))) {
				drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackgroundDrawable(drawable);
			} else {
				view.setBackground(drawable);
			}
		}
	}

	/**
	 * A null bitmap removes the entry instead of storing it, since LruCache refuses null values.
	 */
	public static void putBitmap(final String key, final Bitmap bitmap) {
		if(bitmap != null){
			bitmapCache.put(key, bitmap);
		}else{
			bitmapCache.remove(key);
		}
	}

	/**
	 * Reads any key from the string cache; the name does not limit which keys can be read.
	 */
	public static String getLauncherBackgroundType(final String key) {
		return stringCache.get(key);
	}

	/**
	 * A null value removes the key, for the same reason as in putBitmap. Values over the cache
	 * limit push out older strings.
	 */
	public static void putCachedString(final String key, final String val) {
		if(val != null){
			stringCache.put(key, val);
		}else{
			stringCache.remove(key);
		}
	}

	/**
	 * Clearing empties the cache for every item at once, because the cache is shared.
	 */
	public static void clearStringCache() {
		stringCache.evictAll();
	}

	public static void clearBitmapCache() {
		bitmapCache.evictAll();
	}

	/**
	 * Clears the view's background so only the logo shows; with no cached logo the view is left as
	 * it was.
	 */
	public static void applyLauncherLogo(final ImageView imageView) {
		final Bitmap bm = lookupBitmap("brandedAndroidLauncherLogo");
		if(bm != null) {
			imageView.setBackgroundColor(Color.TRANSPARENT);
			imageView.setImageBitmap(bm);
		}
	}

	/**
	 * Null or empty keys are logged and give false. Apps, support and editor also give false, and
	 * any other key gives true, including keys that are not in the static maps.
	 */
	public static boolean isDefaultAllowed(final String key) {
		boolean isAllowed = false;
		if (TextUtils.isEmpty(key)) {
			Logger3.error(TAG, "Key is empty while checking default allowed.");
		} else {
			isAllowed = !(key.equals("container_apps")
					|| key.equals("container_support") || key.equals("container_editor"));
		}
		return isAllowed;
	}

	/**
	 * Shows the raw stored name and dynamicIcon, not the branded or localized values the getters
	 * resolve.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Key: " + key + ", ");
		sb.append("Type: " + type + ", ");
		sb.append("AddedToHome: " + addedToHome + ", ");
		sb.append("Name: " + name + ", ");
		sb.append("DynamicIcon: " + dynamicIcon + ", ");
		sb.append("BadgeText: " + badgeText + ", ");
		sb.append("IsEnabled: " + enabledState + ", ");
		sb.append("IsConfigured: " + configuredState + ", ");
		sb.append("IsRemoved: " + removedState + ", ");
		sb.append("IsDefForLaunch: " + defForLaunch + ", ");
		sb.append("DisplayOrder: " + displayOrder);
		return sb.toString();
	}
}
