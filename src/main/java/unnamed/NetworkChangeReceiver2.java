/*
 * Looks up the download manager on each change and calls its onConnectivityChanged; before
 * initialize has created the manager, getInstance returns null and the change is only logged.
 */
package unnamed;

/**
 * Forwards connectivity changes to the download manager.
 */
public class NetworkChangeReceiver2 extends ConnectivityChangeReceiver {

    private static final String TAG                 = NetworkChangeReceiver2.class.getSimpleName();

    @Override
    protected void onConnectivityChanged() {
        DownloadManagerService manager = DownloadManagerService.getInstance();
        if(manager == null) {
            Logger3.debug(TAG, new String[] {"Download manager not yet inited. Doing nothing!"} );
        } else {
            manager.onConnectivityChanged();
        }
    }
}
