package com.zalrenex.maas360.android.control.fragment.ui;

/**
 * Only a parameter type: it selects the ImageDownloadCallback constructor that OldAppTabsFragment
 * calls, always with null. Never created.
 */
public final class OldAppTabsFragment$1 {

    private OldAppTabsFragment$1() {
    }
}
