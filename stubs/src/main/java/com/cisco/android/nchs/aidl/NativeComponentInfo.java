// Stand-in for the network component host (NCHS) contract: one app's component and its state.
package com.cisco.android.nchs.aidl;

public class NativeComponentInfo {
    private final String packageName;
    private final NCHSState state;

    public NativeComponentInfo(String packageName, NCHSState state) {
        this.packageName = packageName;
        this.state = state;
    }

    public String getPackageName() {
        return packageName;
    }

    public NCHSState getState() {
        return state;
    }
}
