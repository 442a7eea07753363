/*
 * Handles bind callbacks for the policy manager. On connect it checks the bound package's
 * signature through the manager; if it passes, it stores the service interface, marks the manager
 * connected, broadcasts a connected action and reports the library version, otherwise it
 * broadcasts a connect-error action. On disconnect it clears that state and broadcasts a
 * disconnected action, all under the manager's shared connection lock.
 */
package android.afw.app.admin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection class for bind/unbind with the mdm app.
 */
class MdmServiceConnection implements ServiceConnection {
  final AfwAppPolicyManager policyManager;

  MdmServiceConnection(AfwAppPolicyManager manager) {
    this.policyManager = manager;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    synchronized (AfwAppPolicyManager.MDM_CONNECTION_LOCK) {
      if (policyManager.isSignatureValid(name.getPackageName())) {
        policyManager.mIsMdmConnected = true;
        // This must be set before setMdmLibVersion below, which skips the call while mService is
        // null; taking the same lock again there works because Java monitors are reentrant.
        policyManager.mService =
            IAfwAppPolicyManagerService.Stub.asInterface(service);
        // Fire the mdm connect successful event.
        Intent intent = new Intent(
            "afwapp.intent.action.ACTION_MDM_CONNECTED");
        policyManager.mContext.sendBroadcast(intent);
        try {
          // Report MDM_LIB_VERSION to the service.
          policyManager.setMdmLibVersion(
              AfwAppPolicyManager.MDM_LIB_VERSION);
        } catch (AfwAppPolicyManagerException e) {
          e.printStackTrace();
        }
      } else {
        // Fire the mdm signature error event.
        Intent intent = new Intent(
            "afwapp.intent.action.ACTION_MDM_CONNECT_ERROR");
        intent.putExtra("afwapp.intent.extra.CONNECT_ERROR", -1);
        policyManager.mContext.sendBroadcast(intent);
      }
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    synchronized (AfwAppPolicyManager.MDM_CONNECTION_LOCK) {
      // With mService cleared, the manager's policy calls return their default values until a new
      // connection arrives.
      policyManager.mIsMdmConnected = false;
      policyManager.mService = null;
      // Fire the mdm disconnect event.
      Intent intent = new Intent(
          "afwapp.intent.action.ACTION_MDM_DISCONNECTED");
      policyManager.mContext.sendBroadcast(intent);
    }
  }
}
