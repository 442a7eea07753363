/*
 * Looks up packages through the platform package manager and records each result in a shared map
 * keyed by package name. A single lookup refreshes or drops one entry, while the full listing
 * rebuilds the whole map, so getPackageMap reflects whichever call ran last.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers package questions from the platform package manager and keeps the last answer for
 * each package in a map. A package lookup always asks the package manager again, so an
 * uninstalled package drops out of the map.
 */
public class AccountProviderImpl implements PackageRegistry {

    private final ControlApplication application;
    /**
     * Every read and write holds this map's own lock, but the package manager calls run outside
     * it, so only the map updates are serialized.
     */
    private final Map<String, PackageInfo> packages = new HashMap<String, PackageInfo>();

    public AccountProviderImpl(ControlApplication application) {
        this.application = application;
    }

    @Override
    public PackageInfo requirePackageInfo(String packageName) throws PackageManager.NameNotFoundException {
        try {
            // Flags 0 asks for the basic PackageInfo only. When the package is not found, its
            // stale entry is removed before the exception is rethrown.
            PackageInfo info = application.getPackageManager().getPackageInfo(packageName, 0);
            addPackage(info);
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            synchronized (packages) {
                packages.remove(packageName);
            }
            throw e;
        }
    }

    @Override
    public void addPackage(PackageInfo packageInfo) {
        synchronized (packages) {
            packages.put(packageInfo.packageName, packageInfo);
        }
    }

    @Override
    public PackageInfo getPackageInfo(String packageName) {
        try {
            // The not-found exception becomes null here, so isInstalled and getVersionName also
            // refresh or drop the map entry as a side effect.
            return requirePackageInfo(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public List<PackageInfo> getInstalledPackages() {
        List<PackageInfo> installed = application.getPackageManager().getInstalledPackages(0);
        synchronized (packages) {
            // Clearing first drops packages uninstalled since the last listing. The caller gets
            // its own copy of the list, not the platform's.
            packages.clear();
            for (PackageInfo info : installed) {
                packages.put(info.packageName, info);
            }
        }
        return new ArrayList<PackageInfo>(installed);
    }

    @Override
    public String getVersionName(String packageName) {
        PackageInfo info = getPackageInfo(packageName);
        return info == null ? null : info.versionName;
    }

    @Override
    public boolean isInstalled(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    @Override
    public Map<String, PackageInfo> getPackageMap() {
        synchronized (packages) {
            return new HashMap<String, PackageInfo>(packages);
        }
    }
}
