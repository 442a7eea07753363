/*
 * Download callback for one pinning certificate file, identified only by the name passed in, which
 * is used for logging. Most callbacks do nothing, and a failure is only logged. On completion it
 * unregisters itself, refreshes CertPinningHelper and broadcasts a first-party context change to
 * all apps. It then reconnects the gateway's direct and relay connections when the policy state is
 * enabled, and announces a third-party pinning change when the cert pinning policy is enabled.
 * These completion steps are the same as those in PinningCertDownloadTask.onDownloadFinished.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;

public class PinningCertDownloadListener implements DownloadListener2 {

    private static final String tag = PinningCertDownloadListener.class.getSimpleName();
    /**
     * Captured once at class initialisation, so ControlApplication.getInstance must already return
     * the application by then.
     */
    private static final ControlApplication app = ControlApplication.getInstance();
    private final String certName;

    public PinningCertDownloadListener(final String certName) {
        this.certName = certName;
    }

    @Override
    public void onWaiting(long downloadId) {

    }

    @Override
    public void onCancelled(long downloadId) {

    }

    @Override
    public void onRemoved(long downloadId) {

    }

    @Override
    public void onSized(long downloadId, long size, long currentProgress) {

    }

    @Override
    public void onProgress(long downloadId, long currentProgress) {
    }

    @Override
    public void onPaused(long downloadId) {
    }

    @Override
    public void onResumed(long downloadId) {

    }

    @Override
    public void onError(long downloadId, Exception e) {
    }

    @Override
    public void onFailed(long downloadId) {
        Logger3.info(tag, "Download of maas pinning certificate file failed for ", certName);
    }

    @Override
    public void onComplete(long downloadId) {
        Logger3.info(tag, "CP : Completed download of maas pinning certificate file for ", certName );
        // Unregistering comes before the try block, so the listener is dropped even if a later
        // step throws.
        DownloadManagerService.getInstance().removeListener(downloadId);

        // An exception from the refresh, broadcast or reconnect steps stops the remaining steps
        // but is only logged, never thrown back to the caller.
        try {
            CertPinningHelper.getInstance().refresh();

            Intent broadcastIntent = BroadcastIntents.buildAppIntent(Event.FIRST_PARTY_APP_CONTEXT_CHANGE);
            AppCommandSender.broadcastToAllApps(app, broadcastIntent);

            if (app.getProfileProvider().getPolicyState().isEnabled()) {
                GatewayConnectionManager.getInstance().reconnectDirect(new Intent());
                GatewayConnectionManager.getInstance().reconnectRelay(new Intent());
            }

            // This is checked independently of the policy state above, so either notification,
            // both or neither may be sent.
            if (app.getProfileProvider().getCertPinningPolicy().isEnabled()) {
                app.sendBroadcast(BroadcastIntents.createEventIntent(Event.THIRD_PARTY_CERT_PINNING_INFO_CHANGE));
            }

        } catch (Exception e) {
            Logger3.error(tag, e, "Exception in notifying download complete");
        }
    }

    @Override
    public void onPostProcessing(long downloadId) {

    }

    @Override
    public void onStatusChanged(long downloadId, int status, String errorMessage) {
    }
}
