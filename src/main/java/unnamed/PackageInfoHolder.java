/*
 * Pairs an Android PackageInfo with an int index supplied by the caller; both are fixed at
 * construction and exposed through getters.
 */
package unnamed;

import android.content.pm.PackageInfo;

/**
 * Wraps a PackageInfo together with an index.
 */
public class PackageInfoHolder {
    /**
     * The packageinfo
     */
    PackageInfo packageInfo;

    int index;

    public PackageInfoHolder(PackageInfo packageInfo, int index) {
        super();
        this.packageInfo = packageInfo;
        this.index = index;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public int getIndex() {
        return index;
    }


}
