/*
 * Runs the persona policy's device compatibility checks and acts on the outcome. checkCompliance
 * starts a Talratia risk re-evaluation service, then combines an optional root-status check with
 * an optional Android version check, and applies or revokes a selective wipe to match.
 * onComplianceResult applies the policy and messages the not-compliant screen's handler on
 * success; on failure it messages the activation-pending screen's handler, or else broadcasts a
 * shutdown intent. In both cases it then broadcasts policy change and security info change events.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.os.Message;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.TalratiaIntentHandler;
import com.zalrenex.maas360.android.control.ui.DeviceActivationPendingActivity.DeviceActivationPendingHandler;
import com.zalrenex.maas360.android.control.ui.DeviceNotCompliantActivity.DeviceNotCompliantHandler;
import com.zalrenex.maas360.android.control.ui.UIHandler;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import java.util.List;

public class PersonaPolicyComplianceCheck extends PendingRetryScheduler
        implements StatusConstants {

    private static final String TAG45 = DeviceUtils
            .getSimpleClassName(PersonaPolicyComplianceCheck.class);

    @Override
    public void onComplianceResult() {
        // Passing true makes the check run a fresh root scan instead of reading only the stored
        // status.
        boolean riskCompliant = checkCompliance(true);
        if (riskCompliant) {
            Logger3.debug(TAG45, "Persona Policy compliance check successful. Apply the Policy.");
            application.getControlService().applyPolicy();
            // When the device is selectively wiped, the policy is still applied but no screen
            // message is sent.
            if (!ControlApplication.getInstance().isSelectiveWiped()){
                UIHandler handler = application.getUiHandler();
                // Only the handler of the screen currently shown is messaged, matched by its class
                // name.
                if (handler != null
                        && handler.getName2().equals(
                        DeviceNotCompliantHandler.class.getName())) {
                    Message msg = new Message();
                    msg.what = 15;
                    handler.sendMessage(msg);
                }
            }
        } else {
            //notify the activation pending screen if it is shown, otherwise shut down
                Logger3.info(TAG45, "Persona Policy compliance check failed. Prompt user.");
                UIHandler handler = application.getUiHandler();
                if (handler != null
                        && handler.getName2().equals(
                        DeviceActivationPendingHandler.class.getName())) {
                        Message msg = new Message();
                        msg.what = 16;
                        handler.sendMessage(msg);
                } else {
                    BroadcastHelper.forApplication(application).send(
                            new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));
                }

        }
        // These events are sent on both outcomes, so listeners re-read policy and security state
        // either way.
        application.sendBroadcast(BroadcastIntents
                .createEventIntent(Event.POLICY_CHANGE));
        application.sendBroadcast(BroadcastIntents
                .createEventIntent(Event.DEVICE_SECURITY_INFO_CHANGE));

    }

    @Override
    public boolean checkCompliance(boolean root){
        PreferenceStore2 pref=application.getAccountService().getPreferences();
        boolean riskCompliant = true;
        boolean isDrCheckRequired = ContainerContext.getInstance().getStatusHandler().getCompatibilityRules().isDrCheckRequired();
        //start the Talratia check
        Intent intent = new Intent(application, TalratiaIntentHandler.class);
        intent.setAction(TalratiaRiskChecker.revaluateAction);
        application.startService(intent);

        if (isDrCheckRequired) {
            Logger3.info(TAG45, "DR check is required for this device");
            boolean checkComplianceType;
            // With root set, RootDetector refreshes the stored status before it is read and
            // compared exactly; otherwise the stored value is compared ignoring case.
            if (root) {
                //run the root check before reading its result
                RootDetector rd=new RootDetector();
                rd.checkRoot();
                String det = pref.getString(PreferenceStore2.STATUS_KEY);
                if(primaryStatusKey.equals(det)){
                    checkComplianceType=true;
                }else{
                    checkComplianceType=false;
                }

            } else {
                String det = pref.getString(PreferenceStore2.STATUS_KEY);
                checkComplianceType = primaryStatusKey.equalsIgnoreCase(det);

            }
            Logger3.info(TAG45, "Device Persona Compliance Result: " + checkComplianceType);
            // A stored status equal to primaryStatusKey makes the device non-compliant.
            riskCompliant &= !checkComplianceType;
        }
        boolean deviceType = !ContainerContext.getInstance().getStatusHandler().getCompatibilityRules().getUnsupportedDeviceTypes().isEmpty();
        // A non-empty unsupported device type list only records a preference flag; the compliance
        // result is unchanged.
        if (deviceType) {
            riskCompliant &=true;
            pref.updateString("compliance.Persona.Device.Type.Not.Supported","DEVICE_TYPE_NOT_SUPPORTED");
        }

        boolean isAndroidVersionCheckRequired = !ContainerContext.getInstance().getStatusHandler().getCompatibilityRules().getSupportedVersions().isEmpty();
        if(isAndroidVersionCheckRequired){
            List<AndroidVersion> androidVersionList=ContainerContext.getInstance().getStatusHandler().getCompatibilityRules().getSupportedVersions();
            // Letters are removed from the release string before matching, so "13a" is compared as
            // "13".
            String version = Build.VERSION.RELEASE.replaceAll("[a-zA-Z]","");
            boolean isVersionCheckPass = false;
            for (AndroidVersion androidVersion : androidVersionList) {
                // The check passes if any supported version matches, and every entry is still
                // tested.
                isVersionCheckPass = androidVersion.matches(version) || isVersionCheckPass;
            }
            Logger3.info(TAG45, "Is device android version compatible : "+isVersionCheckPass);
            riskCompliant &=isVersionCheckPass;

        }

        // Both the wipe and its revocation carry the PERSONA_OOC reason, so a later passing check
        // undoes a wipe made by a failing one.
        if(riskCompliant) {
            application.getControlService().revokeSelectiveWipe
                    (true, true, SelectiveWipeReasons.PERSONA_OOC);
        } else {
            application.getControlService().selectiveWipe
                    (true, true, SelectiveWipeReasons.PERSONA_OOC);
        }
        return riskCompliant;
    }

}
