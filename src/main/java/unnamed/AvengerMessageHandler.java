/*
 * Runs the queued workflow steps on the administrator's background looper. Before each step it
 * makes sure the manager is bound to the work app's client, blocking the thread until
 * AvengerAdministrator.onAvengerServiceConnected wakes it. It then maps msg.what back to a
 * WorkflowStep and calls the matching manager method.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

class AvengerMessageHandler extends Handler {

    /**
     * Package-private handle used to reach the shared manager and the log tag.
     */
    final AvengerAdministrator administrator;

    AvengerMessageHandler(AvengerAdministrator administrator, Looper looper) {
        super(looper);
        this.administrator = administrator;
    }

    @Override
    public void handleMessage(Message msg) {
        int workflowStep = msg.what;
        Logger3.info(AvengerAdministrator.TAG, "Hanlder received message : " + workflowStep);
        // Binding is requested only when the client is not connected; once it is, later steps go
        // straight to the switch.
        if (!administrator.manager.isMdmConnected()) {
            Logger3.info(AvengerAdministrator.TAG, "Agent is not connected with Avenger app, requested to bind with Avenger app");
            administrator.manager.bindMdmClient();

            synchronized (this) {
                try {
                    // A loop rather than a single wait, so that a spurious wakeup, or a notify
                    // before the connection is up, leads back to waiting; while this thread waits,
                    // no other queued step runs.
                    while (!administrator.manager.isMdmConnected()) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    Logger3.error(AvengerAdministrator.TAG, e, "Message Handler is interrupted");
                }
            }
            Logger3.info(AvengerAdministrator.TAG, "Message handler thread resumed");
        }

        // msg.what holds the ordinal set by the administrator's enqueue, so the WorkflowStep order
        // must match on both sides.
        WorkflowStep action = WorkflowStep.values()[workflowStep];
        switch (action) {
            case START_CONFIGURATION:
                administrator.manager.provisionAvenger();
                break;
            case WORK_ACCOUNT_CONFIGURED:
                administrator.manager.completeProvisioning();
                break;
            case LOCK_AVENGER:
                administrator.manager.lockAvenger();
                break;
            case WIPE_AVENGER:
                administrator.manager.wipeAvenger();
                break;
            case APPLY_POLICIES:
                administrator.manager.applyPolicies();
                break;
            case CONFIGURE_ACTIVESYNC:
                // Reads the cert from the bundle key written by the administrator's cert-carrying
                // enqueue.
                UserCert certData = msg.getData().getParcelable("CERT_DATA");
                administrator.manager.updateActiveSyncCertificate(true, certData);
                break;
            case EVALUATE_ACTIVESYNC:
                // config or eval differentiated by bool
                UserCert certDataEval = msg.getData().getParcelable("CERT_DATA");
                administrator.manager.updateActiveSyncCertificate(false, certDataEval);
                break;
            case WIPE_OLD_ACTIVESYNC:
                administrator.manager.refreshEmailConfiguration();
                break;
            case CLEAR_ACTIVESYNC:
                administrator.manager.wipeEmailConfiguration();
                break;
            default:
                // do nothing
                break;

        }
    }

}
