// Stand-in for the network component host (NCHS) contract: the state a component reports.
package com.cisco.android.nchs.aidl;

public enum NCHSState {
    IDLE,
    TRANSITION,
    ACTIVE,
    ATTENTION
}
