/*
 * Sends secure email configuration commands to the PIM app and applies the results to the
 * email-related containers. Each command-sending method first checks that the PIM package, derived
 * from this app's own package name, is installed. It then builds a Bundle, wraps it in an
 * EmailConfigCommand named after a ControlAction and executes it. Configure and delete also
 * schedule a status check 180000 ms later. Replies come back through broadcastConfigIntent and the
 * onAccountDeleted, onPoliciesSet and onAccountStatusChecked overrides, which write badge and
 * configuration fields through updateContainerData. The preference
 * "config.secure_email.deleteflag" links deletes to status checks: it is set to 1 before a delete
 * runs and to 2 once the delete reply arrives.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.services.intenthandlers.PolicyIntentHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

/**
 * Wrapper for sending configuration commands to the secure email module.
 *
 */
public class SecureEmailCommandSender extends ExportRestrictionManager {

	static final String TAG = SecureEmailCommandSender.class.getSimpleName();

	/**
	 * Constructor for command sender.
	 */
	public SecureEmailCommandSender() {
		// Every command sent by this instance is tagged with the ZALRENEX command origin held by
		// the base class.
		super(CommandOrigin.ZALRENEX);
	}

	@Override
	public void configureSecureEmail(Bundle emailConfig) {
		ControlApplication app = ControlApplication.getInstance();

		// The PIM package name comes from this app's package name; if that package is missing,
		// nothing is sent and only a warning is logged.
		if (MaaS360AppUtils.isPackageInstalled(app, MaaS360AppUtils.getPimPackage(app.getPackageName()))) {
			String userEmailId = ControlApplication.instance.getProfileProvider().getUserInfo().getEmailAddress();
			Logger3.debug(TAG, "PIM: Configuring email for ", userEmailId);

			// The caller's bundle is passed through unchanged, with both boolean options off.
			EmailConfigCommand command = new EmailConfigCommand(
					ControlAction.CONFIGURE_SECURE_EMAIL.toString(), emailConfig, false, false);
			Logger3.info(TAG, "PIM: Sending command - Configure Secure email.");
			command.execute();

			/**
			 * Waiting for 3 minutes to get the configuration status from PIM.
			 */
			PolicyUiController dpm = ControlApplication.instance.getDeviceRegistry();
			// PolicyIntentHandler receives the scheduled action once the delay runs out.
			// Registering the scheduled launch under the same action name lets the device registry
			// keep track of the pending evaluation.
			dpm.registerIntent(
					"EVALUATE_SECURE_EMAIL_CONFIG_STATUS_INTENT",
					IntentLauncher.scheduleActionWithoutExtras(
							ControlApplication.instance,
							180000L,
							"EVALUATE_SECURE_EMAIL_CONFIG_STATUS_INTENT",
							PolicyIntentHandler.class));
		} else {
			Logger3.warn(TAG, "PIM: PIM app not installed, skipping configure command");
		}
	}

	@Override
	public void reconfigureSecureEmail() {
        ControlApplication app = ControlApplication.getInstance();
        
        if (MaaS360AppUtils.isPackageInstalled(app, MaaS360AppUtils.getPimPackage(app.getPackageName()))) {
            String userEmailId = ControlApplication.instance.getProfileProvider().getUserInfo().getEmailAddress();
            
            Logger3.warn(TAG, "Executing remove email account ", userEmailId);
            
            // The bundle is built without an argument, unlike deleteEmailAccount, which passes an
            // explicit email id.
            Bundle emailConfig = SecureEmailConfigBundles.buildEmailIdBundle();
            
            // This is the only command in this class built with the third argument set to true.
            EmailConfigCommand command = new EmailConfigCommand(
                    ControlAction.DELETE_SECURE_EMAIL.toString(), emailConfig, true, false);
            Logger3.info(TAG, "Sending command - Reconfigure Secure email.");            
            Logger3.info(TAG, "Delete status of secure email is : 1");            
            // The delete flag is set to 1 before the command runs. A status check that still
            // reports the account as configured then treats it as a pending delete and forces one.
            // onAccountDeleted moves the flag to 2.
            ControlApplication.instance.getAccountService().getPreferences().putInt(
                    "config.secure_email.deleteflag", 1);
            // The retry schedule is cancelled before the command runs, and no status check is
            // scheduled, so confirming this delete depends on a later status check or
            // onAccountDeleted.
            new EmailRetryScheduler().cancelRetrySchedule(application);
            command.execute();
        } else {
            Logger3.warn(TAG, "PIM app not installed, skipping re configure command");
        }
	}

	@Override
	public void deleteEmailAccount(String emailId, boolean force) {
        ControlApplication app = ControlApplication.getInstance();
        
        if (MaaS360AppUtils.isPackageInstalled(app, MaaS360AppUtils.getPimPackage(app.getPackageName()))) {
            // emailId is null when the call comes from deleteDefaultEmailAccount, so the log below
            // reads the id back from the bundle's "emailId" entry.
            Bundle emailConfig = SecureEmailConfigBundles.buildEmailBundle(emailId);
        
            Logger3.warn(TAG, "Executing remove email account " + emailConfig.getString("emailId"));
        
            // The caller's force value is carried in the command's fourth argument.
            // onAccountStatusChecked passes true when it re-sends a delete.
            EmailConfigCommand command = new EmailConfigCommand(
                    ControlAction.DELETE_SECURE_EMAIL.toString(), emailConfig, false, force);
            Logger3.info(TAG, "Sending command - Delete Secure email.");            
            Logger3.info(TAG, "Delete status of secure email is : 1");
            // The flag must be 1 before the command runs. Otherwise, a status check that still
            // finds the account could not tell that a delete is pending, and would not force one.
            ControlApplication.instance.getAccountService().getPreferences().putInt(
                    "config.secure_email.deleteflag", 1);
            command.execute();
            /**
             * Waiting for 3 minutes to get the configuration status from PIM.
             */
            PolicyUiController dpm = ControlApplication.instance.getDeviceRegistry();
            dpm.registerIntent("EVALUATE_SECURE_EMAIL_CONFIG_STATUS_INTENT", IntentLauncher
                    .scheduleActionWithoutExtras(ControlApplication.instance, 180000L,
                            "EVALUATE_SECURE_EMAIL_CONFIG_STATUS_INTENT",
                            PolicyIntentHandler.class));
            // Unlike reconfigureSecureEmail, the retry schedule is cancelled only after the
            // command has run and the status check has been scheduled.
            new EmailRetryScheduler().cancelRetrySchedule(application);
        } else {
            Logger3.warn(TAG, "PIM app not installed, skipping delete command");
        }
	}

	@Override
	public void deleteDefaultEmailAccount(boolean force) {
		// A null email id makes deleteEmailAccount build its bundle without a caller-supplied
		// address.
		deleteEmailAccount(null, force);
	}

	/**
	 * Deletes the configured secure email account: deleteDefaultEmailAccount, which sends the
	 * delete for the user's account.
	 */
	void deleteEmailAccountDefault(boolean force) {
		// The force-delete thread started by onAccountStatusChecked uses this wrapper with force
		// set to true.
		deleteDefaultEmailAccount(force);
	}

	@Override
	public void applyPolicies() {
        ControlApplication app = ControlApplication.getInstance();
        
        if (MaaS360AppUtils.isPackageInstalled(app, MaaS360AppUtils.getPimPackage(app.getPackageName()))) {
            String userEmailId = ControlApplication.instance.getProfileProvider().getUserInfo().getEmailAddress();
            Logger3.info(TAG, "Updating configuration for ", userEmailId);
            
            // The policy bundle is built by the helper without input from the caller.
            Bundle policies = SecureEmailConfigBundles.buildSupportBundle();
            EmailConfigCommand command = new EmailConfigCommand(
                    ControlAction.SET_SECURE_EMAIL_POLICIES.toString(), policies, false, false);
            
            Logger3.info(TAG, "Sending command - Apply policies for Secure email.");
            command.execute();
        } else {
            Logger3.warn(TAG, "PIM app not installed, skipping setPolicyInfo command");
        }
	}

	@Override
	public void updateAccountInfo(UserCert userCert) {
	    ControlApplication app = ControlApplication.getInstance();
        
        if (MaaS360AppUtils.isPackageInstalled(app, MaaS360AppUtils.getPimPackage(app.getPackageName()))) {
            String userEmailId = ControlApplication.instance.getProfileProvider().getUserInfo().getEmailAddress();
            Logger3.info(TAG, "Updating configuration for ", userEmailId);
            
            // The user certificate is turned into the bundle that the update command sends.
            Bundle userData = SecureEmailConfigBundles.buildPasswordBundle(userCert);
            EmailConfigCommand command = new EmailConfigCommand(
                    ControlAction.UPDATE_SECURE_EMAIL.toString(), userData, false, false);
            Logger3.info(TAG, "Sending command - Update Secure email account info");
            command.execute();
        } else {
            Logger3.warn(TAG, "PIM app not installed, skipping updateAccountInfo command");
        }
	}

	@Override
	public void updateSmimeCerts(UserCert verificationCert, UserCert decryptionCert) {
	    ControlApplication app = ControlApplication.getInstance();
        
        if (MaaS360AppUtils.isPackageInstalled(app, MaaS360AppUtils.getPimPackage(app.getPackageName()))) {
            String userEmailId = ControlApplication.instance.getProfileProvider().getUserInfo().getEmailAddress();
            Logger3.info(TAG, "Updating SMIME certs for ", userEmailId);
            
            // Both certificates go into one bundle, so a single command updates verification and
            // decryption together.
            Bundle userData = SecureEmailConfigBundles.buildSmimeBundle(verificationCert, decryptionCert);
            EmailConfigCommand command = new EmailConfigCommand(
                    ControlAction.UPDATE_SMIME_CERTS.toString(), userData, false, false);
            Logger3.info(TAG, "Sending command - Update SMIME certs");
            command.execute();
        } else {
            Logger3.warn(TAG, "PIM app not installed, skipping updateSmimeCerts command");
        }
	}
	
	@Override
	public void evaluateAccountStatus(SecureEmailConfig userData) {
	    ControlApplication app = ControlApplication.getInstance();
        
        if (MaaS360AppUtils.isPackageInstalled(app, MaaS360AppUtils.getPimPackage(app.getPackageName()))) {
            String userEmailId = ControlApplication.instance.getProfileProvider().getUserInfo().getEmailAddress();
            Logger3.info(TAG, "Updating configuration for ", userEmailId);
            
            // The caller's SecureEmailConfig is converted into the bundle for the status check.
            // The reply arrives through onAccountStatusChecked.
            Bundle policies = SecureEmailConfigBundles.buildUserBundle(userData);
            EmailConfigCommand command = new EmailConfigCommand(
                    ControlAction.CHECK_SECURE_EMAIL_ACCOUNT_STATUS.toString(), policies, false, false);
            Logger3.info(TAG, "Sending command - Evaluate Secure email account status.");
            command.execute();
        } else {
            Logger3.warn(TAG, "PIM app not installed, skipping evaluateAccountStatus command");
        }
	}
	
	@Override
	public void evaluateDatabaseUpgradeStatus() {
        ControlApplication app = ControlApplication.getInstance();
        
        if (MaaS360AppUtils.isPackageInstalled(app, MaaS360AppUtils.getPimPackage(app.getPackageName()))) {
            // The database upgrade action carries no parameters, so an empty bundle is sent.
            Bundle b = new Bundle();            
            EmailConfigCommand command = new EmailConfigCommand(
                    ControlAction.ENSURE_EMAIL_DATABASE_UPGRADE.toString(), b, false, false);
            Logger3.info(TAG, "Sending command - Evaluate Secure email database status.");
            command.execute();
        } else {
            Logger3.warn(TAG, "PIM app not installed, skipping evaluateDatabaseUpgradeStatus command");
        }
	}
	
    
    @Override
    public void sendGenericCommand(String commandId, Bundle params, boolean force) {
        ControlApplication app = ControlApplication.getInstance();
        
        if (MaaS360AppUtils.isPackageInstalled(app, MaaS360AppUtils.getPimPackage(app.getPackageName()))) {
            Logger3.info(TAG, "Sending generic command ", commandId);
            
            // This is the only sender where the caller picks the action name, and params and force
            // are passed through as given.
            EmailConfigCommand command = new EmailConfigCommand(commandId, params, false, force);
            Logger3.info(TAG, "Sending generic command.");
            command.execute();
        } else {
            Logger3.warn(TAG, "PIM app not installed, skipping sendGenericCommand command");
        }
    }
	
	@Override
	public void updateDlpStatus(String action, boolean isSuccess, int errorCode) {
	    // The base class's own status handling runs before the container fields are updated.
	    super.updateDlpStatus(action, isSuccess, errorCode);
	    
	    final String badgeText;
	    final int isConfigured;
	    // Success maps to badge text "" with configured 1. Failure maps to badge text "-1" with
	    // configured 0.
	    if (isSuccess) {
	        isConfigured = 1;
	        badgeText = "";
	    } else {
	        isConfigured = 0;
	        badgeText = "-1";
	    }

	    if (isSuccess == false) {
            ControlApplication app = ControlApplication.getInstance();
            /**
             * Only show the Toast if no connection is available.
             */
            if (!app.getStateStore().isNetworkAvailable()) {
                // The toast and its timer are created inside a Runnable posted to the main
                // handler, because Toast and CountDownTimer both need a thread with a Looper.
                app.getMainHandler().post(new Runnable() {
                    
                    @Override
                    public void run() {
                        final Toast toast = Toast.makeText(ControlApplication.getInstance(), StringResources.connection_not_available,
                                Toast.LENGTH_SHORT);
                        /*
                         * Keep showing the toast for the specified number of milliseconds.
                         */
                        toast.show();
                        // The toast is shown again on every 1000 ms tick of the 15000 ms countdown
                        // and once more at the end. That is about 16 more calls, keeping the
                        // message up for roughly 15 seconds.
                        new CountDownTimer(15000 /* ms */, 1000 /* on each tick */) {
                            public void onTick(long millisUntilFinished) {
                                toast.show();
                            }
                            public void onFinish() {
                                toast.show();
                            }
                        }.start();
                        
                    }
                });
            }
           
	    } else {
            NotificationManager notificationManager =
                    (NotificationManager) ControlApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // On success the notification with tag "MDM" and id 8 is cancelled.
            NotificationHelper.cancel(notificationManager, "MDM", 8);
	    }
	    
	    //Update badge text and configuration status.
	    ContentValues values = new ContentValues();
	    values.put("_badgeText", badgeText);
	    values.put("_isConfigured", isConfigured);

	    // The same two fields are written to all five container types, whether the command
	    // succeeded or failed.
	    updateContainerData(values);
	    Logger3.info(TAG, "PIM: Updated Badge text and Configuration status for email to: "
	            + badgeText + " " + isConfigured);
	    
        if (isSuccess) {
            Logger3.info(TAG, "PIM: Secure email configuration succeeded.");
        } else {
            Logger3.error(TAG, "PIM: Secure email configuration failed!!!");
        }
        
	}
	
	@Override
	public void broadcastConfigIntent(String action, boolean success, Intent intent) {
	    // A missing "CommandErrorCode" extra is read as 0. Containers are updated before the base
	    // class broadcasts the result.
	    updateDlpStatus(action, success, intent.getIntExtra("CommandErrorCode", 0));
        super.broadcastConfigIntent(action, success, intent);
	}
	
	/**
	 * Override to update container data after a delete request.
	 */
	@Override
	protected void onAccountDeleted(String emailId, boolean status) {
	    // The base class handling runs first, and the container reset below happens only when the
	    // delete succeeded.
	    super.onAccountDeleted(emailId, status);
	    
	    if (status == true) {
            // Since delete is successful we will reset badge text and configuration status.
            ContentValues values = new ContentValues();
            values.put("_badgeText", "");
            values.put("_isConfigured", 0);
	        // Clearing _isDefForLaunch, in addition to badge and configuration, matches the reset
	        // done after a failed status check.
	        values.put("_isDefForLaunch", 0);
            updateContainerData(values);
            
            Logger3.info(TAG, "Updated Badge text and Configuration status for email to: "
                    + "" + " " + 0);
	    }
	    // The flag moves to 2 whether or not the delete succeeded. That ends the forced-delete
	    // path in onAccountStatusChecked.
	    Logger3.info(TAG, "setting the secure email delete flag as : 2");
    	ControlApplication.instance.getAccountService().getPreferences()
        .putInt("config.secure_email.deleteflag", 2);
	    Logger3.info(TAG, "Secure email delete complete.");
	}
	
    /**
     * Override to update container data after an update account request.
     */
	@Override
	protected void onPoliciesSet(String emailId, boolean status) {
	    // The base class handles the reply first. The container is marked configured only when
	    // status is true.
	    super.onPoliciesSet(emailId, status);
	    
	    if (status == true) {
	        // Since update is successful we will mark the containers as configured.
	        ContentValues values = new ContentValues();
	        // Only _isConfigured is written, so any badge text left from an earlier failure stays
	        // as it is.
	        values.put("_isConfigured", 1);
	        updateContainerData(values);
	    }
	    Logger3.info(TAG, "Secure email update complete.");
	}
	
	/**
     * Override to update configuration status data on email container after status check.
     */
    @Override
    protected void onAccountStatusChecked(Intent intent, String emailId, boolean status) {
        // The flag is read before the base class runs, so the decision below uses the value from
        // before this callback.
        int needsDeleteConfig = this.application.getAccountService().getPreferences().getInt("config.secure_email.deleteflag");
        Logger3.info(TAG, "Delete status of secure email is : " + needsDeleteConfig);
        super.onAccountStatusChecked(intent, emailId, status);
        
        
        Logger3.info(TAG, "Secure email status check returned: " + status);
        // When the check reports no account, badge, configuration and launch-default fields are
        // cleared, whatever the flag value.
        if (status == false) {
            ContentValues values = new ContentValues();
            values.put("_badgeText", "");
            values.put("_isConfigured", 0);
            values.put("_isDefForLaunch", 0);
            updateContainerData(values);
        } else if (needsDeleteConfig == 1) {
            Logger3.info(TAG, 
                    "Previous state of the configuration was found to be delete in progress, however a "
                    + "configuration status check reports positive account configuration, we need to force delete this configuration");
            // The forced delete runs on its own thread, so this callback returns without waiting
            // for the command to execute.
            Thread deleteThread = new Thread(new Runnable() {
                public void run() {
                    Logger3.info(TAG, "Starting force delete email configuration");
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    deleteEmailAccountDefault(true);
                }
            });
            deleteThread.start();
        }
        Logger3.info(TAG, "Secure email status check complete.");
    }
    
	/**
	 * Updates configuration data on all the Email App Containers using values
	 * stored in specified content value argument.
	 */
	private void updateContainerData(ContentValues values) {
        // Each updateByType call pairs one container type with "container_mdm" and applies the
        // same ContentValues. Only the columns present in values are written.
        ContainerDao dao = ContainerDao.getInstance(ControlApplication.getInstance());
        Logger3.info(TAG, "Updating container data as: " + values);
        dao.updateByType("container_email",
                "container_mdm", values);
        dao.updateByType("container_calendar",
                "container_mdm", values);
        dao.updateByType("container_contacts",
                "container_mdm", values);
        dao.updateByType("container_tasks",
                "container_mdm", values);
        dao.updateByType("container_notes",
                "container_mdm", values);

    }

	


}
