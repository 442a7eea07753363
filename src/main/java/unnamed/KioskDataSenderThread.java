/*
 * Runs on its own thread to hand kiosk home data, built from the given policy, to a service in the
 * kiosk application. It does nothing when kiosk mode is not active on the device or when no intent
 * is produced.
 */
package unnamed;

import android.content.Intent;

class KioskDataSenderThread extends Thread
{
    final KioskHomeManager outer;
    private KioskPolicy kioskPolicy;

    public KioskDataSenderThread(KioskHomeManager outer, KioskPolicy kioskPolicy)
    {
        this.outer = outer;
        this.kioskPolicy = kioskPolicy;
    }

    @Override
    public void run()
    {
        Intent kioskDataIntent = null;

        if (outer.isKioskEnabled())
        {
            kioskDataIntent = outer.createKioskHomeIntent(kioskPolicy);
        }

        if (kioskDataIntent != null)
        {
            Logger3.info(KioskHomeManager.logTag, "Starting a service in Kiosk applciation to send the data");
            IntentLauncher.startServiceSafely(outer.application, kioskDataIntent);
        }
    }
}
