/*
 * Passes connectivity-change broadcasts to a subclass hook and offers a static check of the
 * current data connection. onReceive logs every action but calls onConnectivityChanged only for
 * ConnectivityManager.CONNECTIVITY_ACTION. getNetworkType needs only a Context and shares no state
 * with the receiver instance.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public abstract class ConnectivityChangeReceiver extends BroadcastReceiver {

    private static final String logTag = ConnectivityChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger3.debug(logTag, "Received broadcast message:"
                + (intent.getAction() == null ? "No Action" : intent.getAction()));

        // equals is called on the constant, so an intent with a null action is skipped without a
        // NullPointerException.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            onConnectivityChanged();
        }
    }
    /**
     * @param context the application context
     * @return the type of network data connection
     */
    public static ConnectivityType getNetworkType(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is checked first, so when both Wi-Fi and mobile report CONNECTED the result is
        // WIFI. A network counts only when it is both available and in the CONNECTED detailed
        // state, so a CONNECTING network counts as no connection.
        if (wifi != null
                && wifi.isAvailable()
                && wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            Logger3.debug(logTag, "Current network type: ", wifi.toString());
            return ConnectivityType.WIFI;
        } else if (mobile != null
                && mobile.isAvailable()
                && mobile.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            Logger3.debug(logTag, "Current network type: ", mobile.toString());

            // Roaming is looked up only once a mobile network is known to be connected.
            if (teleManager.isNetworkRoaming()) {
                return ConnectivityType.MOBILE_ROAMING;
            } else {
                return ConnectivityType.MOBILE;
            }
        }

        // Reached when neither network is connected, or when the system returned no info for
        // either type.
        return ConnectivityType.NONE;
    }

    /**
     * Called when network connectivity changes; for sub-class to implement.
     */
    protected abstract void onConnectivityChanged();

}
