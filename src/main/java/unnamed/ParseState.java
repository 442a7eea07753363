/*
 * Collects, for one app-list parse, the apps to announce as installed or updated and the apps to
 * pass to the downloader for immediate install.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class ParseState {
    List<AppRecord> installNotifications;
    List<AppRecord> updateNotifications;
    List<AppInfo> instantInstallApps;    
    ParseState()
    {
        //Fresh Initialization
        installNotifications = new ArrayList<AppRecord>();
        updateNotifications = new ArrayList<AppRecord>();
        instantInstallApps = new ArrayList<AppInfo>();
    }
}
