/*
 * Bridges an Android service binding to an EmailConfigCommand. When the service connects, it
 * checks that the binder reports a non-empty interface descriptor and then hands the binder to the
 * owner to send its command. A null binder or an empty descriptor routes to the owner's
 * retryOrFail instead. Disconnection only clears the stored binder.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

public class EmailBindingConnection implements ServiceConnection {

    private static final String TAG = EmailBindingConnection.class.getSimpleName();
    /**
     * Holds the binder from the latest connection and is reset to null when the service
     * disconnects.
     */
    private IBinder binder = null;
    private EmailConfigCommand owner;

    public EmailBindingConnection(EmailConfigCommand owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        binder = service;
        if (binder != null) {
             /* Check that the bound service exposes an interface descriptor */
            try {
                String interfaceDescriptor = binder.getInterfaceDescriptor();
                if (TextUtils.isEmpty(interfaceDescriptor)) {
                    Logger3.error(TAG,"No interface descriptor");
                    onBindingFailed();
                    return;
                } else {
                    Logger3.debug(TAG, "Interface descriptor of binding service is:", interfaceDescriptor);
                }
            } catch (RemoteException e) {
                Logger3.error(TAG,e, "");
            }
            // Reached both after a valid descriptor and after a RemoteException while reading it,
            // since the catch only logs.
            owner.sendCommandViaBinder(service);
        } else {
            onBindingFailed();
        }
    }

    private void onBindingFailed() {
        Logger3.error(TAG, "Service connection binding to email failed");
        owner.retryOrFail();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        binder = null;
    }
}
