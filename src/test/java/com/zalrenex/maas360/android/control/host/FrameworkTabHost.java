package com.zalrenex.maas360.android.control.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix: Robolectric's TabHost shadow keeps the tabs to itself and looks the tab widget up in
 * the activity's window, where the TabHost of a fragment that is still being created is not yet
 * attached. Here the framework's own TabHost and TabSpec run, as on a device.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
