/*
 * OK button listener for the usage retrieval error alert; a click only dismisses the alert, which
 * is built non-cancelable and has no other button.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.content.DialogInterface;

class MobileDataTabsFragment$DeviceUsageHandler$1 implements DialogInterface.OnClickListener{
    final MobileDataTabsFragment$DeviceUsageHandler handler;

    MobileDataTabsFragment$DeviceUsageHandler$1(MobileDataTabsFragment$DeviceUsageHandler handler)
    {
        this.handler=handler;
    }
    @Override
    public void onClick(DialogInterface dialogInterface,int i){
        dialogInterface.dismiss();
    }
}
