/*
 * When run, builds usage figures from stored preferences and sends them to the fragment's handler.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

class MobileDataTabsFragment$1 implements Runnable{
    final MobileDataTabsFragment fragment;

    MobileDataTabsFragment$1(MobileDataTabsFragment fragment)
    {
        this.fragment=fragment;
    }
    @Override
    public void run(){
        fragment.sendUsageMessage();
    }
}
