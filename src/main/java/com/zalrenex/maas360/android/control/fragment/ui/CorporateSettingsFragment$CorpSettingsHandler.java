/*
 * Turns numbered messages into actions on its CorporateSettingsFragment. Codes 1 and 3 reload
 * data, and 2 reselects the saved tab and closes the progress dialog. Code 4 closes the dialog and
 * shows a long toast whose text is the string resource id carried in arg1.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.os.Message;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ui.UIHandler;

import unnamed.Logger3;

public class CorporateSettingsFragment$CorpSettingsHandler extends UIHandler
{
  final CorporateSettingsFragment fragment;

  public CorporateSettingsFragment$CorpSettingsHandler(CorporateSettingsFragment csFragment)
  {
    // The class name passed up is the name that the fragment's onPause matches, ignoring case,
    // before it clears the application's fragment handler.
    super(CorporateSettingsFragment$CorpSettingsHandler.class.getName());
    this.fragment = csFragment;
  }

  public void processMessage(Message msg) {
    Logger3.debug(CorporateSettingsFragment.getLogTag(), new String[] { "CorporateSettingsFragment Message received:" + msg.what });
    switch (msg.what) {
    case 1:
      this.fragment.refreshData();
      break;
    case 2:
      this.fragment.restoreTab();
      if (CorporateSettingsFragment.getProgressDialog(this.fragment) != null)
        CorporateSettingsFragment.getProgressDialog(this.fragment).dismiss();
      break;
    case 3:
      this.fragment.refreshData();
      break;
    case 4:
      if (CorporateSettingsFragment.getProgressDialog(this.fragment) != null)
        CorporateSettingsFragment.getProgressDialog(this.fragment).dismiss();
      Toast.makeText(this.fragment.app, this.fragment.app.getString(msg.arg1), Toast.LENGTH_LONG).show();
    }
  }
}
