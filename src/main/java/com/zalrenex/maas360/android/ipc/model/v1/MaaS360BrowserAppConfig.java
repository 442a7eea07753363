/*
 * Holds the browser app's enrollment flag and its app install rules, and turns them into bytes and
 * back. writeToString hands six values to ModelStreams.write, and readFromString reads them back
 * from ModelStreams.read in the same order and casts each one. A change to one side needs the same
 * change on the other.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration of the browser app: enrollment state and the app install restrictions.
 */
public class MaaS360BrowserAppConfig implements IMaaS360Parcelable {

    private boolean enrolled;
    private boolean userInstalledAppsAllowed;
    private String appInstallRestrictionsMode;
    private Map<String, String> appInstallRestrictions;
    private List<String> libraryAppsWhitelist;
    private List<String> blacklistedApps;

    public MaaS360BrowserAppConfig() {
    }

    public MaaS360BrowserAppConfig(boolean enrolled,
            boolean userInstalledAppsAllowed,
            String appInstallRestrictionsMode,
            Map<String, String> appInstallRestrictions,
            List<String> libraryAppsWhitelist,
            List<String> blacklistedApps) {
        this.enrolled = enrolled;
        this.userInstalledAppsAllowed = userInstalledAppsAllowed;
        this.appInstallRestrictionsMode = appInstallRestrictionsMode;
        // The map and both lists are copied so that later changes by the caller do not change this
        // model; a null argument stays null.
        this.appInstallRestrictions = appInstallRestrictions == null ? null : new HashMap<String, String>(appInstallRestrictions);
        this.libraryAppsWhitelist = libraryAppsWhitelist == null ? null : new ArrayList<String>(libraryAppsWhitelist);
        this.blacklistedApps = blacklistedApps == null ? null : new ArrayList<String>(blacklistedApps);
    }

    @Override
    public byte[] writeToString() {
        // The two booleans are boxed here and come back as Boolean objects, so the read order and
        // the casts must match this order.
        return ModelStreams.write(enrolled,
                userInstalledAppsAllowed,
                appInstallRestrictionsMode,
                appInstallRestrictions,
                libraryAppsWhitelist,
                blacklistedApps);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        // Each boolean is unboxed, so a null in the stream throws NullPointerException, and a
        // value of another type throws ClassCastException.
        enrolled = (Boolean) objectStream.readObject();
        userInstalledAppsAllowed = (Boolean) objectStream.readObject();
        appInstallRestrictionsMode = (String) objectStream.readObject();
        appInstallRestrictions = (Map<String, String>) objectStream.readObject();
        libraryAppsWhitelist = (List<String>) objectStream.readObject();
        blacklistedApps = (List<String>) objectStream.readObject();
    }
}
