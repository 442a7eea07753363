/*
 * Starts a new usage fetch through the fragment's controller; the refresh menu item posts it to
 * the handler.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

class MobileDataTabsFragment$3 implements Runnable{
    final MobileDataTabsFragment fragment;

    MobileDataTabsFragment$3(MobileDataTabsFragment fragment)
    {
        this.fragment=fragment;
    }
    @Override
    public void run(){
        fragment.usageController.fetchUsage();
    }
}
