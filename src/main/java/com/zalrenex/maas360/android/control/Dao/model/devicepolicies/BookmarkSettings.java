package com.zalrenex.maas360.android.control.Dao.model.devicepolicies;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ConfigDict;
import unnamed.ConfigSettings;
import unnamed.ContainerDao;
import unnamed.ContainerItem;
import unnamed.Logger3;
import unnamed.PolicyBundle;

/**
 * The "Bookmark Settings" policy: web bookmarks that show as web shortcuts in the container and,
 * when asked for, on the kiosk home page. Profiles are keyed by their trimmed title.
 */
public class BookmarkSettings implements Serializable {

    private static final String TAG = BookmarkSettings.class.getSimpleName();
    private static final String SHORTCUT_TYPE = "container_web_shorcut";

    /**
     * One bookmark of the policy.
     */
    public static class BookmarkProfile implements Serializable {
        public String title;
        public String url;
        public boolean showOnHomepage;
    }

    private Map<String, BookmarkProfile> bookmarkProfiles = new HashMap<String, BookmarkProfile>();

    /**
     * Each parameter dictionary is keyed by the same per-bookmark key; only keys present in
     * bookmarkTitle make profiles. A broken payload gives an empty policy.
     */
    public static BookmarkSettings loadBookmarkSettings(PolicyBundle policy) {
        BookmarkSettings settings = new BookmarkSettings();
        ConfigSettings params = policy.getParams();
        try {
            Map<String, String> titles = entries(params, "bookmarkTitle");
            Map<String, String> urls = entries(params, "bookmarkURL");
            Map<String, String> homepage = entries(params, "showOnHomepage");
            for (String key : titles.keySet()) {
                BookmarkProfile profile = new BookmarkProfile();
                profile.title = titles.get(key).trim();
                profile.url = urls.get(key);
                profile.showOnHomepage = "true".equalsIgnoreCase(homepage.get(key));
                settings.bookmarkProfiles.put(profile.title, profile);
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Unable to read bookmark settings");
        }
        return settings;
    }

    private static Map<String, String> entries(ConfigSettings params, String name) {
        ConfigDict dict = params.getDictionary(name);
        return dict != null ? dict.entries : new HashMap<String, String>();
    }

    public Map<String, BookmarkProfile> getBookmarkProfiles() {
        return bookmarkProfiles;
    }

    public boolean isBookmarkProfileAvailable() {
        return !bookmarkProfiles.isEmpty();
    }

    /**
     * Adds a web shortcut for each bookmark that has none yet. With reapply, existing shortcuts of
     * this policy are written again as well.
     */
    public void evaluateAndSetBookmarkProfiles(boolean reapply) {
        ControlApplication application = ControlApplication.getInstance();
        ContainerDao dao = ContainerDao.getInstance(application);
        File iconDir = new File(application.getFilesDir(), "Bookmarks");
        int order = 0;
        for (BookmarkProfile profile : bookmarkProfiles.values()) {
            if (profile.url == null) {
                continue;
            }
            boolean present = dao.get(profile.url, SHORTCUT_TYPE) != null;
            if (present && !reapply) {
                continue;
            }
            if (present) {
                dao.deleteByKeyAndType(profile.url, SHORTCUT_TYPE);
            }
            String icon = new File(iconDir, profile.title.replaceAll("[^A-Za-z0-9._-]", "_") + ".png")
                    .getAbsolutePath();
            dao.insert2(new ContainerItem(profile.url, SHORTCUT_TYPE, profile.title, icon, "", 1, 0, 1, 0,
                    profile.showOnHomepage ? 1 : 0, order++));
        }
    }

    /**
     * Removes the web shortcuts of this policy.
     */
    public void clearBookmarkSettings() {
        ContainerDao dao = ContainerDao.getInstance(ControlApplication.getInstance());
        for (BookmarkProfile profile : bookmarkProfiles.values()) {
            if (profile.url != null) {
                dao.deleteByKeyAndType(profile.url, SHORTCUT_TYPE);
            }
        }
    }

    /**
     * One line per bookmark whose web shortcut is missing from the container.
     */
    public List<String> getFailedConfigurations() {
        return describeBookmarks(false, " not configured");
    }

    /**
     * One line per bookmark whose web shortcut is in the container.
     */
    public List<String> getSuccessfulConfigurations() {
        return describeBookmarks(true, " configured");
    }

    private List<String> describeBookmarks(boolean present, String suffix) {
        ContainerDao dao = ContainerDao.getInstance(ControlApplication.getInstance());
        List<String> lines = new ArrayList<String>();
        for (BookmarkProfile profile : bookmarkProfiles.values()) {
            boolean found = profile.url != null && dao.get(profile.url, SHORTCUT_TYPE) != null;
            if (found == present) {
                lines.add("Bookmark " + profile.title + suffix);
            }
        }
        return lines;
    }
}
