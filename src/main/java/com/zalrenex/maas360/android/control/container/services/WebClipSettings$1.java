/*
 * Receives the result of a web clip icon download and then adds the home-screen shortcut through
 * WebClipShortcutHelper. It uses the downloaded icon when it is small enough, and the bundled web
 * clip drawable otherwise. Codes 1 and 2 are handled as success and failure, as the logs say; any
 * other code adds no shortcut.
 */
package com.zalrenex.maas360.android.control.container.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.io.File;

import unnamed.AppInfo;
import unnamed.ContainerContext;
import unnamed.DrawableResources;
import unnamed.Logger3;
import unnamed.WebClipShortcutHelper;

public final class WebClipSettings$1 extends ResultReceiver {
  /**
   * State captured for the callback: the downloaded icon file, the AppInfo passed on to the
   * helper, and the shortcut intent that receives the icon extra.
   */
  final File iconFile;
  final AppInfo callback;
  final Intent shortcutIntent;

  public WebClipSettings$1(Handler handler, File iconFile, AppInfo callback, Intent shortcutIntent) {
    super(handler);
    this.iconFile =iconFile;
    this.callback =callback;
    this.shortcutIntent = shortcutIntent;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData) {
      if (resultCode == 1) {
          Logger3.debug(WebClipShortcutHelper.getTag(), "download successful");
          // Icons of 700 * 1024 = 716,800 bytes or more are refused. The file is deleted and the
          // shortcut falls back to the bundled web clip icon resource.
          if (iconFile.length() < 700 * 1024) {
              Logger3.debug(WebClipShortcutHelper.getTag(), "Image download complete : ",
                      iconFile.toString());
              WebClipShortcutHelper.addShortcutWithIcon(callback, iconFile, shortcutIntent);
          } else {
              Logger3.error(WebClipShortcutHelper.getTag(), "App Icon image is too large");
              iconFile.delete();
              shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                      .fromContext(ContainerContext.getInstance().getContext(),
                              DrawableResources.app_type_ios_web_clip));
              WebClipShortcutHelper.addShortcut(callback, shortcutIntent);
          }
      } else if (resultCode == 2) {
          Logger3.error(WebClipShortcutHelper.getTag(), "Error in downloading : ", iconFile.toString());
          shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                  Intent.ShortcutIconResource.fromContext(ContainerContext.getInstance().getContext(),
                          DrawableResources.app_type_ios_web_clip));
          WebClipShortcutHelper.addShortcut(callback, shortcutIntent);
      }
      super.onReceiveResult(resultCode, resultData);
  }
}
