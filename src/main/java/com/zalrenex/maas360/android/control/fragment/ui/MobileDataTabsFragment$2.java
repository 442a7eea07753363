/*
 * When run, sends the fragment's handler a what-2 message, which shows the retrieval error alert.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

class MobileDataTabsFragment$2 implements Runnable{
    final MobileDataTabsFragment fragment;

    MobileDataTabsFragment$2(MobileDataTabsFragment fragment)
    {
        this.fragment=fragment;
    }
    @Override
    public void run(){
        fragment.sendErrorMessage();
    }
}
