/*
 * Replaces the devices fragment's progress dialog with an indeterminate spinner that shows the
 * given message; showProgress posts this task to the handler, and refreshTabs later dismisses the
 * dialog.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.ProgressDialog;

import unnamed.Logger3;

class MyDevicesTabsFragment$2 implements Runnable
{
    final MyDevicesTabsFragment fragment;
    final String message;
    final boolean cancelable;

    MyDevicesTabsFragment$2(MyDevicesTabsFragment fragment,String message,boolean cancelable)
    {
        this.fragment=fragment;
        this.message=message;
        this.cancelable=cancelable;
    }

    @Override
    public void run()
    {
        try
        {
            // Any earlier dialog is dismissed first so repeated loads never stack spinners.
            if(fragment.progressDialog!=null)
            {
                fragment.progressDialog.dismiss();
            }
            fragment.progressDialog=null;
            fragment.progressMessage=message;
            // Uses the activity captured in onCreateView, reached through the static accessor
            // because the field is private.
            fragment.progressDialog=new ProgressDialog(MyDevicesTabsFragment.getHostActivity(fragment));
            fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            fragment.progressDialog.setIndeterminate(true);
            fragment.progressDialog.setMessage(fragment.progressMessage);
            // No cancel listener is set, so cancelling only closes the dialog while the reload
            // thread keeps running.
            fragment.progressDialog.setCancelable(cancelable);
            fragment.progressDialog.show();
        }
        catch(Exception ex)
        {
            Logger3.error(MyDevicesTabsFragment.TAG,ex);
        }
    }
}
