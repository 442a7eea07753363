/*
 * Background task that reloads the devices adapter, logs the time taken, then sends message 2 so
 * the handler refreshes the tabs and closes the spinner.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import unnamed.Logger3;

class MyDevicesTabsFragment$1 implements Runnable
{
    final MyDevicesTabsFragment fragment;

    MyDevicesTabsFragment$1(MyDevicesTabsFragment fragment)
    {
        this.fragment=fragment;
    }

    @Override
    public void run()
    {
        long n=System.currentTimeMillis();
        fragment.devicesAdapter.reload();
        // Integer division logs whole seconds, e.g. 1999 ms logs 1.
        Logger3.debug(MyDevicesTabsFragment.TAG,new String[] {"CATALOG : time to load "+(System.currentTimeMillis()-n)/1000L});
        // 2: data reloaded, refresh the tabs
        fragment.handler.sendEmptyMessage(2);
    }
}
