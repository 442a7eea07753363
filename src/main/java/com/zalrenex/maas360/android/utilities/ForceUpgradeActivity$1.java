package com.zalrenex.maas360.android.utilities;

/**
 * Marker type of the constructor through which ForceUpgradeActivity creates its
 * UpgradeSelectionListener; it is never instantiated.
 */
public final class ForceUpgradeActivity$1 {

    private ForceUpgradeActivity$1() {
    }
}
