package com.zalrenex.maas360.android.control.ui;

/**
 * Marker type of the constructor through which WorkplaceAppsListDialogActivity creates its
 * WorkplaceAppsLoadTask; it is never instantiated.
 */
public final class WorkplaceAppsListDialogActivity$1 {

    private WorkplaceAppsListDialogActivity$1() {
    }
}
