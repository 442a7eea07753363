package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * A {@link BroadcastReceiver} that can detect any change in passcode policy when a new policy is available
 * and also detect an active shutdown intent by the control app
 * 
 * 
 */
public class PasscodePolicyReceiver extends BroadcastReceiver {
    /**
     * The {@link ContainerAuthActivity} on which passcode has to be shown
     */
    ContainerAuthActivity authActivity;
    
    /**
     * A {@link PasscodePolicyChecker} that will compare two policies
     */
    private PasscodePolicyChecker policyChecker;

    /**
     * Instantiates a new {@link PasscodePolicyReceiver} with the specified {@link ContainerAuthActivity} and a snapshot
     * of current policy
     * 
     * @param authActivity, the {@link ContainerAuthActivity} on which auth screen is being shown
     * @param snapshot, a snapshot of current policy at the time of creation of {@link PasscodePolicyReceiver}
     */
    public PasscodePolicyReceiver(ContainerAuthActivity authActivity, AuthStore snapshot) {
        // The snapshot's minimum length, minimum special characters and alphanumeric flag are
        // copied into the checker now, so later policies are compared with the one in force when
        // this receiver was built.
        this.authActivity = authActivity;
        policyChecker = new PasscodePolicyChecker(
                snapshot.getMinLength(),
                snapshot.getMinComplex(), 
                snapshot.isRequireAlphanumeric());
    } 

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action cannot match either branch and are ignored.
        if (action == null || action.length() == 0) {
            return;
        }
        
        if(action.equals("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT")) {
            Logger3.info(ContainerAuthActivity.TAG, "Received shutdown intent");
            // Both actions are posted with runOnUiThread, so finishing and the policy check always
            // run on the activity's UI thread, whatever thread delivers the broadcast.
            authActivity.runOnUiThread(new Runnable() {
                public void run() {
                    authActivity.finish();
                }
            });
            
        } else if(action.equals("com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE")) {
            Logger3.info(ContainerAuthActivity.TAG, "Received new policy available intent");
            authActivity.runOnUiThread(new Runnable() {
                public void run() {
                    checkPasscodePolicy();
                }
            });
        }
    }
    
    /**
     * The method checks whether the passcode has changed in policy
     */
    public void checkPasscodePolicy() {
        // With a valid session only one change matters: passcode disabled while the activity has
        // no target intent. The screen then closes with a toast; any other policy change is left
        // alone.
        if (ContainerAuthManager.isSessionValid()) {
            if (!ContainerContext.getInstance().getStatusHandler().getPasscodePolicy().isPasscodeEnabled() && 
                    authActivity.getTargetIntent() == null) {
                Toast.makeText(authActivity,
                        StringResources.activity_auth_passcode_policy_changed, Toast.LENGTH_SHORT).show();
                authActivity.finish();
            }
        }
        else {
            AuthStore policy = ContainerContext.getInstance().getStatusHandler().getPasscodePolicy();
            // Without a valid session a changed policy closes this screen and launches a fresh
            // auth screen, so the new rules apply. An equal policy leaves the current screen in
            // place.
            if(policyChecker.isSamePolicy(policy)) {
                Logger3.info(ContainerAuthActivity.TAG,
                        "Passcode policy has not changed, so activity restart not required");
            }
            else {
                Toast.makeText(authActivity, StringResources.
                        activity_auth_passcode_policy_changed, Toast.LENGTH_SHORT).show();
                authActivity.finish();
                ContainerAuthManager.launchAuthScreen();
                Logger3.info(ContainerAuthActivity.TAG, "Passcode policy has changed, so restarting activity");
            }
        }
    }
}
