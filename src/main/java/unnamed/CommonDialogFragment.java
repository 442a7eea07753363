/*
 * Shows one of five alert dialogs, picked by the integer DIALOG_ID argument, and turns button
 * presses into intents for services or activities. The ids are 1 for re-apply policy, 2 for
 * settings reset, 3 for a second re-apply confirmation, 4 for remove admin and 5 for information
 * with a MESSAGE text. onCreate reads the arguments into fields, and onCreateDialog switches on
 * the id to choose a private builder that wires its own click listeners. The instance is retained
 * across configuration changes so the shown dialog survives rotation. The re-apply dialog chains
 * into the settings reset dialog by showing a new instance of this fragment with id 2.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.ui.UninstallAppsActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * Dialog fragment that shows one of several dialogs, chosen by the DIALOG_ID argument.
 */
public class CommonDialogFragment extends DialogFragment{

    /**
     * Class name.
     */
    static final String TAG = CommonDialogFragment.class.getSimpleName();
    /**
     * Selects the builder in onCreateDialog; a DIALOG_ID argument that is absent reads as 0, which
     * falls to the default branch.
     */
    private int dialogId;
    /**
     * Text for the information dialog (id 5) only; the other dialogs ignore it, and it is null
     * when the MESSAGE argument is absent.
     */
    private String message;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set with setArguments before the fragment is added. With the instance
        // retained, onCreate runs once, so these fields carry the choice across rotation.
        dialogId=getArguments().getInt("DIALOG_ID");
        message = getArguments().getString("MESSAGE");

        // this retains the instance of the fragment during rotation
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Keep the retained dialog from being dismissed when the view is destroyed
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        switch (dialogId){
            case 1:
                dialog=buildReapplyDialog().create();
                break;
            case 2:
                dialog=buildSettingsResetDialog().create();
                break;
            case 3:
                dialog=buildReapplyOocDialog().create();
                break;
            case 4:
                dialog=buildRemoveAdminDialog().create();
                break;
            case 5:
                dialog=buildInfoDialog(message).create();
                break;

            // Ids outside 1 to 5, including the 0 read for a missing argument, get the base class
            // dialog.
            default:
                dialog=super.onCreateDialog(savedInstanceState);
                break;
        }
        return dialog;
    }

    /**
     * Builds the information dialog
     *
     * @return The information dialog builder.
     */
    private AlertDialog.Builder buildInfoDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(StringResources.information);
        builder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Decides between two targets. One is the REMOVE_MDM_CONTROL_INTENT action,
                // handled as a service by ControlAgentIntentHandler. The other is
                // UninstallAppsActivity, launched as an activity so the user is asked to uninstall
                // first-party apps. The launch mode starts as SERVICE and is switched only on the
                // uninstall-prompt path.
                dialog.dismiss();
                // code to remove the mdm control
                ControlApplication controlApplication = ControlApplication.getInstance();
                Intent targetIntent = null;
                LaunchMode targetIntentLaunchMode = LaunchMode.SERVICE;

                if(!EnrollmentHelper.isEnrollmentPending() && controlApplication.getPolicyStore().areFirstPartyAppsInstalled()) {
                    // Looks up the activity class registered for the UNINSTALL_PACKAGE_INTENT
                    // action; a null result means none is mapped, which routes to the uninstall
                    // prompt below.
                    Class firstPartyUninstallActivity=(Class) controlApplication.getClock().getActivityMap().get(controlApplication.getActionName("UNINSTALL_PACKAGE_INTENT"));
                    // The direct service path needs all three of a mapped uninstall activity, MDM
                    // mode and an active device admin; missing any one leads to
                    // UninstallAppsActivity.
                    if(firstPartyUninstallActivity!=null && EnrollmentHelper.isMdmMode() && DeviceUtils.isDeviceAdminActive()){
                        Logger3.info(TAG,"Not prompting un-install First Party Apps as we have permissions to uninstall");
                        targetIntent = new Intent(getActivity(), ControlAgentIntentHandler.class);
                        targetIntent.setAction("REMOVE_MDM_CONTROL_INTENT");
                        targetIntent.putExtra("REMOVE_MDM_CONTROL_INTENT_EXTRA", DeviceUtils.isDeviceAdminActive());
                    }else{
                        Logger3.info(TAG,"Will prompt to un-install First Party Apps");
                        targetIntent = new Intent(getActivity(), UninstallAppsActivity.class);
                        targetIntentLaunchMode = LaunchMode.ACTIVITY;
                    }
                }
                else {
                    // Reached when enrollment is pending or no first-party apps are installed;
                    // both cases skip the uninstall prompt and build the service intent.
                    if (EnrollmentHelper.isEnrollmentPending()) {
                        Logger3.info(TAG, "Not prompting un-install First Party Apps for DPC native devices");
                    } else {
                        Logger3.info(TAG, "Not prompting un-install First Party Apps as none of them are installed");
                    }
                    targetIntent = new Intent(getActivity(), ControlAgentIntentHandler.class);
                    targetIntent.setAction("REMOVE_MDM_CONTROL_INTENT");
                    targetIntent.putExtra("REMOVE_MDM_CONTROL_INTENT_EXTRA", DeviceUtils.isDeviceAdminActive());
                }

                // With a passcode set, nothing is launched here directly; the prepared target
                // intent and its launch mode, as a string, ride along as extras on the auth
                // intent.
                if (ContainerAuthManager.isPasscodeSet()) {
                    Logger3.info(TAG, "PIN set. Will prompt for PIN and remove MDM control");
                    Intent authIntent = ContainerAuthManager.createAuthIntent(getActivity());
                    authIntent.putExtra("targetIntent", targetIntent);
                    authIntent.putExtra("targetLaunchMode", targetIntentLaunchMode.toString());
                    authIntent.putExtra("LAUNCHED_FROM_SETTING", "LAUNCHED_FROM_SETTING");
                    authIntent.putExtra("isRemovingMDM", true);
                    getActivity().startActivity(authIntent);
                } else {
                    Logger3.info(TAG, "PIN not set. Will proceed with remove MDM control");
                    // Without a passcode the target starts at once, as an activity or as a service
                    // through IntentLauncher, matching the mode chosen above.
                    if (targetIntentLaunchMode == LaunchMode.ACTIVITY) {
                        getActivity().startActivity(targetIntent);
                    } else if (targetIntentLaunchMode == LaunchMode.SERVICE) {
                        IntentLauncher.startServiceSafely(ControlApplication.getInstance(), targetIntent);
                    }
                }

            }
        });
        builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * Builds the remove admin dialog builder.
     *
     * @return The remove admin dialog builder.
     */
    private AlertDialog.Builder buildRemoveAdminDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String infoMessage = "";
        // The wording depends on device admin state: when it is active, the remove-admin text is
        // formatted with the app name; otherwise the no-connectivity unlink text is shown. The
        // only button just dismisses.
        if (DeviceUtils.isDeviceAdminActive()) {
            infoMessage = String.format(
                    getString(StringResources.maas360_remove_admin),
                    getString(StringResources.app_name));
        } else {
            infoMessage = getString(StringResources.unlink_device_no_connectivity);
        }
        builder.setTitle(getString(StringResources.error));
        builder.setMessage(infoMessage);
        builder.setNegativeButton(getString(StringResources.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }

                });
        return builder;
    }

    /**
     * Builds the dialog for id 3: a fixed confirmation under the re-apply title with a single
     * button that only dismisses.
     */
    private AlertDialog.Builder buildReapplyOocDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String infoMessage = getString(StringResources.reapply_policy_ooc_confirmation);
        builder.setTitle(getString(StringResources.reapply_policy));
        builder.setMessage(infoMessage);
        builder.setNegativeButton(getString(StringResources.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * Builds the re-apply dialog.
     *
     * @return The re-apply dialog builder.
     */
    private AlertDialog.Builder buildReapplyDialog() {
        // Checks only whether Wi-Fi is switched on, not whether a network is reachable; with Wi-Fi
        // off, the no-Wi-Fi variant of the confirmation replaces the default text.
        boolean isConnected = ((WifiManager) ControlApplication
                .getInstance().getSystemService(Context.WIFI_SERVICE))
                .isWifiEnabled();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String infoMessage = String.format(
                getString(StringResources.reapply_policy_confirmation),
                getString(StringResources.app_name));
        if (!isConnected) {
            infoMessage = String
                    .format(getString(StringResources.reapply_policy_confirmation_no_wifi),
                            getString(StringResources.app_name));
        }
        builder.setTitle(StringResources.reapply_policy);
        builder.setMessage(infoMessage);
        builder.setPositiveButton(StringResources.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // Confirming leads further only when the policy store reports at least one
                        // resettable setting; with a null or empty map nothing else happens after
                        // dismissal.
                        Map<String, String> settings = ControlApplication.getInstance().getPolicyStore().getResettableSettings();
                        if (settings != null && settings.size() > 0) {
                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // Opens the settings reset dialog as a new instance of this fragment
                            // with DIALOG_ID 2. Within this class this is the only place id 2 is
                            // created, and the non-empty check above is the guard ahead of
                            // buildSettingsResetDialog reading the same map.
                            DialogFragment newFragment = new CommonDialogFragment();
                            Bundle args = new Bundle();
                            args.putInt("DIALOG_ID", 2);
                            newFragment.setArguments(args);
                            newFragment.show(transaction, "MyDialog");
                        }
                    }

                });
        builder.setNegativeButton(getString(StringResources.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        return builder;
    }

    /**
     * Builds the settings reset dialog.
     *
     * @return The settings reset dialog.
     */
    private AlertDialog.Builder buildSettingsResetDialog() {
        // Keys and checked flags share one index: kpisel[i] tracks whether keys.get(i) is
        // selected, so the key order fixed below must also be the order used when OK is pressed.
        // The map must be non-null, since its size is read directly.
        final Map<String, String> settings = ControlApplication.getInstance().getPolicyStore().getResettableSettings();
        // Every setting starts checked, so pressing OK without touching the list resets all of
        // them.
        final boolean[] kpisel = new boolean[settings.size()];
        for (int i = 0; i < kpisel.length; i++) {
            kpisel[i] = true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ArrayList<String> keys = new ArrayList<String>(settings.keySet());
        builder.setMultiChoiceItems(
                keys.toArray(new CharSequence[keys.size()]), kpisel,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which, boolean isChecked) {
                        // The dialog passes the row index as which, so only that row's flag
                        // changes; the same array supplies the list's initial checks.
                        if (isChecked) {
                            kpisel[which] = true;
                        } else {
                            kpisel[which] = false;
                        }
                    }
                });
        builder.setPositiveButton(getString(StringResources.ok),
                new DialogInterface.OnClickListener() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), ActionIntentHandler.class);
                        intent.setAction("RESET_DEVICE_SETTINGS");
                        ArrayList<String> selectedResetOnes = new ArrayList<String>();
                        // Collects the map values, not the labels shown, of the checked rows. For
                        // example, keys [A, B, C] with B unchecked give flags [true, false, true]
                        // and send the values stored under A and C.
                        for (int i = 0; i < settings.size(); i++) {
                            if (kpisel[i]) {
                                selectedResetOnes.add(settings.get(keys.get(i)));
                            }
                        }
                        intent.putStringArrayListExtra("SELECTED_DEVICE_SETTINGS", selectedResetOnes);
                        // The selected values travel as the SELECTED_DEVICE_SETTINGS string list
                        // on a RESET_DEVICE_SETTINGS intent started as a service; an empty list is
                        // still sent when every row was unchecked.
                        IntentLauncher.startServiceSafely(getActivity().getApplication(), intent);

                        dialog.dismiss();
                    }
                });

        return builder;
    }

}
