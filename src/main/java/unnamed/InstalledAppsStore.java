/*
 * Declares a store of installed packages' PackageInfo, looked up by package name, listed or
 * mapped, plus version and installed checks. requirePackageInfo throws NameNotFoundException,
 * while getPackageInfo declares no such exception.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Map;

public interface InstalledAppsStore {
    public PackageInfo requirePackageInfo(String packageName)
            throws PackageManager.NameNotFoundException;
    public void addPackage(PackageInfo packageInfo);

    public PackageInfo getPackageInfo(String packageName);
    public List<PackageInfo> getInstalledPackages();
    public String getVersionName(String packageName);
    public boolean isInstalled(String packageName);
    public Map<String,PackageInfo> getPackageMap();
}
