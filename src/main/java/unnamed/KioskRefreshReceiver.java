/*
 * Receives refresh broadcasts and forwards them to the kiosk manager: a home screen refresh
 * resends kiosk data, and a wallpaper refresh resends the wallpaper.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KioskRefreshReceiver extends BroadcastReceiver
{
    final KioskHomeManager outer;

    public KioskRefreshReceiver(KioskHomeManager outer)
    {
        this.outer = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Comparing from the literal side means a null action matches neither branch; any other
        // action is ignored.
        if ("KIOSK_HOME_SCREEN_REFRESH_ACTION".equals(action))
        {
            Logger3.debug(KioskHomeManager.logTag, "Received intent to refresh the Kiosk Home UI");
            outer.startSendingKioskData();
        }
        else if ("KIOSK_WALLPAPER_REFRESH_ACTION".equals(action))
        {
            Logger3.debug(KioskHomeManager.logTag, "Received intent to refresh the Kiosk Wallpaper");
            outer.sendWallpaperToKiosk();
        }
    }
}
