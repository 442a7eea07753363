/*
 * Routes the devices fragment's messages: what 1 starts a load with a spinner and a background
 * reload, what 2 refreshes the tab and closes the spinner, and other codes are ignored.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.os.Message;

import com.zalrenex.maas360.android.control.ui.UIHandler;

public class MyDevicesTabsFragment$MyDevicesTabFragmentHandler extends UIHandler
{
    final MyDevicesTabsFragment fragment;

    public MyDevicesTabsFragment$MyDevicesTabFragmentHandler(MyDevicesTabsFragment fragment)
    {
        // The class name becomes the handler's name, which the fragment's onPause compares before
        // unregistering the handler.
        super(MyDevicesTabsFragment$MyDevicesTabFragmentHandler.class.getName());
        this.fragment=fragment;
    }

    @Override public void processMessage(Message paramMessage)
    {
        switch(paramMessage.what)
        {
            default:
                break;
            case 1:
                fragment.loadDevices();
                break;
            case 2:
                fragment.refreshTabs();

                break;
        }

    }
}
