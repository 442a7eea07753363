/*
 * Replaces the fragment's progress dialog with a new indeterminate spinner that shows the given
 * message; the fragment's showProgress posts this task to its handler, and the usage handler
 * dismisses the dialog when a result arrives.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import unnamed.Logger3;

class MobileDataTabsFragment$4 implements Runnable{
    final MobileDataTabsFragment fragment;
    final String message;
    final boolean cancelable;
    final DialogInterface.OnCancelListener cancelListener;

    MobileDataTabsFragment$4(MobileDataTabsFragment fragment,String message,boolean cancelable,DialogInterface.OnCancelListener cancelListener)
    {
        this.fragment=fragment;
        this.message=message;
        this.cancelable=cancelable;
        this.cancelListener=cancelListener;
    }
    @Override
    public void run(){
        try{
            // The earlier dialog is dismissed first so repeated calls never stack spinners; the
            // field is cleared before the new one is built.
            if(fragment.progressDialog!=null)
            {
                fragment.progressDialog.dismiss();
            }
            fragment.progressDialog=null;
            fragment.progressMessage=message;
            fragment.progressDialog=new ProgressDialog(fragment.activity);
            fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            fragment.progressDialog.setIndeterminate(true);
            fragment.progressDialog.setMessage(fragment.progressMessage);
            fragment.progressDialog.setCancelable(cancelable);
            // The listener is attached only when cancelling is allowed; with no listener,
            // cancelling just closes the spinner.
            if(cancelable&&cancelListener!=null){
                fragment.progressDialog.setOnCancelListener(cancelListener);
            }
            fragment.progressDialog.show();
        }
        catch(Exception ex)
        {
            // Errors while building or showing the dialog are logged rather than thrown out of the
            // posted task.
            Logger3.error(MobileDataTabsFragment.getLogTag(),ex);
        }
    }
}
