/*
 * Turns a policy bundle into an email policy and drives the account through the mail client
 * returned by the module core's getConfigHandler. It keeps a per-account status integer in the
 * account preference store, keyed by the credentials' email address. parsePolicy builds the
 * object. enforce, setUserConfiguration and clear then configure, update or delete the account,
 * first copying the stored user name and password into the credentials. reapplyPolicies compares
 * the credentials in the new device policies with those in the primary state and, when they
 * differ, deletes the old account and wipes the stored login. isRelevant, getPolicyParams and the
 * two message getters read that status to decide what the settings screen shows.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.ui.GenericEmailConfigureEmailCredsActivity;

import java.util.ArrayList;
import java.util.List;

public class GenericEmailPolicy implements IntentFactory {
	
	private static final String TAG = DeviceUtils.getSimpleClassName(GenericEmailPolicy.class);
	
	/**
	 * The %s is filled with ExchangeConfig.getEmailAddress() by both message getters.
	 */
	private static String configTitleFormat = "Email configuration of %s";
	
	public String name;
	
	public GenericEmailCredentials credentials;
	
	/**
	 * Never returns null. credentials is assigned only after every item has been read, so an
	 * exception anywhere in the block leaves it null while name may already be set.
	 */
	static GenericEmailPolicy parsePolicy(PolicyBundle p) {
		
		GenericEmailPolicy policy = new GenericEmailPolicy();
		
		try {
			
			ConfigSettings settings = p.getParams();
			
			policy.name = p.getName();

            ConfigItem2 inComingProtocolItem = settings
                    .getItem("inComingProtocol");
            // A missing item becomes an empty string, which then fails the non-empty check below
            // and so prevents credentials from being built.
            String inComingProtocol = inComingProtocolItem != null ? inComingProtocolItem.value
                    : "";

            ConfigItem2 inComingServerAddressItem = settings
                    .getItem("inComingServerAddress");
            String inComingServerAddress = inComingServerAddressItem != null ? inComingServerAddressItem.value
                    : "";

            ConfigItem2 inComingServerPortItem = settings
                    .getItem("inComingServerPort");
            String inComingServerPort = inComingServerPortItem != null ? inComingServerPortItem.value
                    : "";

            ConfigItem2 outGoingServerAddressItem = settings
                    .getItem("outGoingServerAddress");
            String outGoingServerAddress = outGoingServerAddressItem != null ? outGoingServerAddressItem.value
                    : "";

            ConfigItem2 outGoingServerPortItem = settings
                    .getItem("outGoingServerPort");
            String outGoingServerPort = outGoingServerPortItem != null ? outGoingServerPortItem.value
                    : "";

            ConfigItem2 outGoingProtocolItem = settings
                    .getItem("outGoingProtocol");
            String outGoingProtocol = outGoingProtocolItem != null ? outGoingProtocolItem.value
                    : "";

            // Defaults to USE_ENROLLMENT_CREDS when the item is absent. parseCredentialsMode
            // applies the same default to text it does not recognise.
            GenericEmailCredentialsMode credentialsMode = GenericEmailCredentialsMode.USE_ENROLLMENT_CREDS;
            ConfigItem2 credentialsModeItem = settings
                    .getItem("genericEmailCredentials");
            if (credentialsModeItem != null) {
                credentialsMode = parseCredentialsMode(credentialsModeItem.value);
            }

            // Outgoing protocol is not among the required values. For example, a bundle with both
            // protocols' servers and ports set but no outGoingProtocol still builds credentials,
            // with outgoingProtocol set to "".
            if (DeviceUtils.isNotEmpty(inComingProtocol) && DeviceUtils.isNotEmpty(inComingServerAddress)
                    && DeviceUtils.isNotEmpty(inComingServerPort) && DeviceUtils.isNotEmpty(outGoingServerAddress)
                    && DeviceUtils.isNotEmpty(outGoingServerPort)) {
                PreferenceStore2 accountService = ControlApplication.getInstance().getPreferenceManager().getAccountService();
                GenericEmailCredentials creds = new GenericEmailCredentials(policy);

                // The address and user name come from the stored account preferences, not from the
                // bundle. The password is loaded later, by enforce or setUserConfiguration.
                creds.emailAddress = accountService.getString("EmailAddress");
                creds.username = accountService.getString("email_username");
                creds.incomingProtocol = inComingProtocol;
                creds.credentialsMode = credentialsMode;

                creds.incomingServerAddress = inComingServerAddress;
                creds.incomingServerPort = inComingServerPort;
                creds.outgoingServerAddress = outGoingServerAddress;
                creds.outgoingServerPort = outGoingServerPort;
                creds.outgoingProtocol = outGoingProtocol;

                ConfigItem2 accountNameItem = settings
                        .getItem("accountDisplayName");
                if (accountNameItem != null) {
                    creds.accountDisplayName = accountNameItem.value;
                }
                ConfigItem2 imapPrefixItem = settings
                        .getItem("imapPathPrefix");
                if (imapPrefixItem != null) {
                    creds.imapPathPrefix = imapPrefixItem.value;
                }

                // Every optional item leaves its field at the Java default (false or null) when
                // absent. The SSL, TLS, all-certificate, same-password and prevent-moving items
                // pass true to toBoolean, while the vibrate and default-profile items pass false.
                ConfigItem2 incomingSslItem = settings
                        .getItem("inComingServerUseSSL");
                if (incomingSslItem != null) {
                    creds.incomingServerUseSSL = incomingSslItem.toBoolean(true);
                }
                ConfigItem2 incomingTlsItem = settings
                        .getItem("inComingServerAcceptTLSCertificates");
                if (incomingTlsItem != null) {
                    creds.incomingServerAcceptTLSCertificates = incomingTlsItem.toBoolean(true);
                }
                ConfigItem2 incomingAllCertItem = settings
                    .getItem("inComingServerAcceptAllCertificates");
                if (incomingAllCertItem != null) {
                    creds.incomingServerAcceptAllCertificates = incomingAllCertItem.toBoolean(true);
                }
                ConfigItem2 outgoingSslItem = settings
                        .getItem("outGoingServerUseSSL");
                if (outgoingSslItem != null) {
                    creds.outgoingServerUseSSL = outgoingSslItem.toBoolean(true);
                }
                ConfigItem2 outgoingTlsItem = settings
                        .getItem("outGoingServerAcceptTLSCertificates");
                if (outgoingTlsItem != null) {
                    creds.outgoingServerAcceptTLSCertificates = outgoingTlsItem.toBoolean(true);
                }
                ConfigItem2 outgoingAllCertItem = settings
                    .getItem("outGoingServerAcceptAllCertificates");
                if (outgoingAllCertItem != null) {
                    creds.outgoingServerAcceptAllCertificates = outgoingAllCertItem.toBoolean(true);
                }

                ConfigItem2 sameCredentialItem = settings
                        .getItem("samePasswordForInComingOutGoing");
                if (sameCredentialItem != null) {
                    creds.samePasswordForIncomingOutgoing = sameCredentialItem.toBoolean(true);
                }

                ConfigItem2 senderNameItem = settings
                        .getItem("senderName");
                if (senderNameItem != null) {
                    creds.senderName = senderNameItem.value;
                }

                ConfigItem2 signatureItem = settings.getItem("signature");
                if (signatureItem != null) {
                    creds.signature = signatureItem.value;
                }

                ConfigItem2 preventMovingMailItem = settings
                        .getItem("preventMovingMailToOtherAccounts");
                if (preventMovingMailItem != null) {
                    creds.preventMovingMailToOtherAccounts = preventMovingMailItem.toBoolean(true);
                }

                ConfigItem2 alwaysVibrateItem = settings
                        .getItem("alwaysVibrateOnNewEmailNoti");
                if (alwaysVibrateItem != null) {
                    creds.alwaysVibrateOnNewEmailNoti = alwaysVibrateItem.toBoolean(false);
                }

                ConfigItem2 vibrateOnNewEmailNotiIfSilentItem = settings
					.getItem("vibrateOnNewEmailNotiIfSilent");
                // Read only after alwaysVibrateOnNewEmailNoti. When that flag is true, this one
                // stays false, so the two are never both true.
                if (vibrateOnNewEmailNotiIfSilentItem != null && !creds.alwaysVibrateOnNewEmailNoti) {
                    creds.vibrateOnNewEmailNotiIfSilent = vibrateOnNewEmailNotiIfSilentItem.toBoolean(false);
                }

                ConfigItem2 defaultProfileItem = settings
                        .getItem("defaultProfile");
                if (defaultProfileItem != null) {
                    creds.defaultProfile = defaultProfileItem.toBoolean(false);
                }

                policy.credentials = creds;

            }

        } catch (Exception e) {
            // The failure is only logged, and the partly filled policy is still returned below.
            Logger3.warn(TAG, e);
        }

		return policy;
		
	}

	/**
	 * Matching ignores case: "prompt_user" gives PROMPT_USER, while an empty value or any other
	 * text, such as "ask", gives USE_ENROLLMENT_CREDS.
	 */
	private static GenericEmailCredentialsMode parseCredentialsMode(String value) {
		GenericEmailCredentialsMode mode = GenericEmailCredentialsMode.USE_ENROLLMENT_CREDS;
		if (DeviceUtils.isNotEmpty(value)) {
			if (value.equalsIgnoreCase("PROMPT_USER")) {
				mode = GenericEmailCredentialsMode.PROMPT_USER;
			} else if (value.equalsIgnoreCase("USE_ENROLLMENT_CREDS")) {
				mode = GenericEmailCredentialsMode.USE_ENROLLMENT_CREDS;
			}
		}
		return mode;
	}

	/**
	 * Expects credentials to be non-null; a null one throws, and the catch below logs it. Nothing
	 * happens after a selective wipe or when the module core returns no client.
	 */
	public void enforce(boolean resetNeeded) {
		try {
			if (ControlApplication.getInstance().isSelectiveWiped()) {
				Logger3.info(TAG,
						"GenericEmail: Cannot configure generic email since selective wipe is enforced");
				return;
			}
			GenericEmailClient iGenericEmailClient = ControlApplication.getInstance()
					.getModuleCore().getConfigHandler();
			if (iGenericEmailClient != null) {
				PreferenceStore2 accountService = ControlApplication.getInstance().getPreferenceManager().getAccountService();
				// Set config in progress
				accountService.putInt(credentials.emailAddress,
						3);
				// Status 3 was just written before any client call, so it stays even if the call
				// below throws. clearInProgressSetting later turns 3 into 2.
				String username = accountService
						.getString("email_username");
				String password = accountService
						.getString("email_password");
				// Writes the stored login into the shared credentials object in place, so the
				// client and any later reader of this policy see the same values.
				credentials.username = username;
				credentials.password = password;
				// On reset the account is deleted and the credentials activity is opened, instead
				// of configuring the account. FLAG_ACTIVITY_NEW_TASK is needed because Android
				// requires it when an activity is started from the application context rather than
				// from an activity.
				if (resetNeeded) {
					Logger3.info(TAG,
							"GenericEmail: Reset requested, deleting the email account ");
					iGenericEmailClient.deleteAccount(credentials);
					Intent startIntent = new Intent(ControlApplication.getInstance(), GenericEmailConfigureEmailCredsActivity.class);
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ControlApplication.getInstance().startActivity(startIntent);
				} else {
					iGenericEmailClient.configureAccount(credentials);
				}
			} else {
				Logger3.info(TAG, "GenericEmail: No supported generic email clients");
			}

		} catch (Exception e) {
			Logger3.warn(TAG, e,
					"GenericEmail: Error in enforcing Generic Email Settings");
		}
	}

	/**
	 * Writes status 4 and deletes the account only when credentials exist. Without credentials,
	 * the method only fetches the client.
	 */
	public void clear() {
		try {
			GenericEmailClient iGenericEmailClient = ControlApplication.getInstance().getModuleCore().getConfigHandler();
			if (iGenericEmailClient != null) {
                PreferenceStore2 accountService = ControlApplication.getInstance().getPreferenceManager().getAccountService();
                if (credentials != null) {
                    accountService.putInt(credentials.emailAddress, 4);
                    iGenericEmailClient.deleteAccount(credentials);
                }
			} else {
				Logger3.debug(TAG, "No supported generic email clients");
			}
		} catch (Exception e) {
			Logger3.warn(TAG, e, "Error in clearing Generic Email");
		}
	}
	
	
	/**
	 * Reads both policy sets from ControlApplication rather than from this object. When the new
	 * device policies are null, nothing is compared and nothing is applied.
	 */
	public void reapplyPolicies() {
		try {
			
			GenericEmailCredentials oldCreds = null; 
		
			boolean configUpdateRequired = false;
			
			ControlApplication controlApp = ControlApplication.getInstance();
			DevicePolicies wpcPolicy = controlApp.getPolicyManager().getNewDevicePolicies();
			DevicePolicies mdmPolicy = controlApp.getDeviceRegistry().getPrimaryState();
			if(wpcPolicy != null) {
				GenericEmailPolicy workGenericEmailPolicy = wpcPolicy.getGenericEmailPolicy();
                GenericEmailCredentials newCreds = ((workGenericEmailPolicy != null) && (workGenericEmailPolicy.credentials != null)) ? workGenericEmailPolicy.credentials:null;
                
                GenericEmailPolicy mdmGenericEmailPolicy = mdmPolicy != null ? mdmPolicy.getGenericEmailPolicy() : null;
                oldCreds = ((mdmGenericEmailPolicy != null) && (mdmGenericEmailPolicy.credentials != null)) ? mdmGenericEmailPolicy.credentials:null;
                
                // An update is flagged in two cases: new credentials appear where the primary
                // state had none, or both exist and either the address or equals (protocol and
                // servers) differs. When the new credentials are absent, no update is flagged.
                if (newCreds != null && oldCreds == null) {
                	configUpdateRequired = true;
                }

                if (newCreds != null && oldCreds != null) {
                	if (!newCreds.emailAddress.equals(oldCreds.emailAddress)) {
                		configUpdateRequired = true;
                	}
                	else if (!newCreds.equals(oldCreds))  {
                        configUpdateRequired = true;
                    }
                }
                
                GenericEmailClient iGenericEmailClient = controlApp.getModuleCore().getConfigHandler();
    			if (iGenericEmailClient != null) {
    				if (configUpdateRequired) {
    					PreferenceStore2 accountService = controlApp
    							.getPreferenceManager().getAccountService();
    					// The status key is the old address when old credentials exist, otherwise
    					// the new address.
    					GenericEmailCredentials credsToRemove = oldCreds != null ? oldCreds : newCreds;
    					// configUpdateRequired is set only when newCreds is non-null, so
    					// credsToRemove is never null here.
    					int oldCredsStatus = accountService.getInt(credsToRemove.emailAddress);

    					// Status 3 or 1: write 4 and delete the account in the client.
    					// -1111111111: leave the key as it is. Any other value: drop the key
    					// without calling the client.
    					switch (oldCredsStatus) {
    					case 3:
    					case 1:
                            Logger3.info(TAG, "Removing old email configuration " + credsToRemove.emailAddress);
                            accountService.putInt(credsToRemove.emailAddress, 4);
                            iGenericEmailClient.deleteAccount(credsToRemove);
                            break;
    					case -1111111111:
    						break;
    					default:
    						accountService.removeKey(credsToRemove.emailAddress);
    						break;
    					}

    					// The stored user name, domain and password are removed in every update
    					// case. This method never configures the new account itself.
    					accountService
    							.removeKey("email_username");
    					accountService
    							.removeKey("email_domain");
    					accountService
    							.removeKey("email_password");					
    					
    				} else {
    					// Without an update, the client reapplies policies for oldCreds, which is
    					// null when the primary state has no email credentials.
    					Logger3.debug(TAG,"Deleting generic email profile not required - Only reapplying policies");    				
        				iGenericEmailClient.applyPolicies(oldCreds);
    				}
    			}
			}
		
		} catch (Exception e) {
			Logger3.error(TAG, e);
		}
	}

	/**
	 * Returns true only when all of these hold: no selective wipe; a primary policy set; an event
	 * bus or the Exchange promptUserInstall flag; an email policy with credentials; a status other
	 * than IN_PROGRESS and SUCCESS; and an email client on the device. Every other path logs its
	 * reason, except a missing event bus without promptUserInstall, and ends at false.
	 */
	public static boolean isRelevant() {
		
		ControlApplication controlApp = ControlApplication.getInstance();
        if (controlApp.isSelectiveWiped()) {
            Logger3.info(TAG, "Generic Email configuration not relevant since selective wipe is enforced");
        } else {
            DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();

            if (policySet == null) {
                Logger3.info(TAG, "Generic Email configuration not relevant since no policies available");
            } else {
                ExchangeConfig exchangeConfig = policySet.getExchangeActiveSyncPolicy();
                // A missing Exchange policy counts as promptUserInstall false, so only the event
                // bus can then let the check continue.
                boolean promptUserInstall = exchangeConfig != null ? exchangeConfig.promptUserInstall : false;

                if (ControlApplication.getInstance().getEventBus() != null 
                		|| promptUserInstall) {
                    GenericEmailPolicy policy = policySet.getGenericEmailPolicy();
                    ClientRegistry moduleCore = controlApp
                            .getModuleCore();

                    if (policy != null && policy.credentials != null) {
                    	ConfigStatus2 currentStatus = ControlApplication.getInstance().getPolicyManager().getGenericEmailConfigStatus();
                    	// A null status passes this test, because it equals neither constant.
                    	if (currentStatus != ConfigStatus2.IN_PROGRESS 
								&& currentStatus != ConfigStatus2.SUCCESS) {
                    		if (!moduleCore.hasEmailClient()) {
                    			Logger3.info(TAG, "Generic Email configuration not relevant since there is no email client available on the device");
                    		} else {
                    			return true;
                    		}
                    	} else {
                    		Logger3.info(TAG, "Generic Email configuration not relevant since email config status is " + currentStatus.toString());
                    	}
                    	
                    } else {
                        Logger3.info(TAG, "Generic Email configuration not relevant No email policy available");
                    }
                }
            }
        }

		return false;
	}

	
	/**
	 * True exactly when parsePolicy found all five required server values and finished without an
	 * exception.
	 */
	public boolean hasCredentials() {
		return credentials != null;
	}

	/**
	 * Returns an empty list when there are no credentials. At most one entry is added, when the
	 * status stored under the credentials' address is 1. The text shows
	 * ExchangeConfig.getEmailAddress(), not that key.
	 */
	public List<String> getFailureMessages() {
		List<String> failures = new ArrayList<String>();
		if (credentials != null) {
			ControlApplication controlApp = ControlApplication.getInstance();
			String msgFormat = configTitleFormat;
			PreferenceStore2 accountService = controlApp.getPreferenceManager().getAccountService();
			int configStatus = accountService.getInt(credentials.emailAddress);
			if (configStatus == 1) {
				failures.add(String.format(msgFormat, ExchangeConfig.getEmailAddress()));
			}
		}
		return failures;
	}

	/**
	 * Works like getFailureMessages but checks for status 2, the value clearInProgressSetting
	 * writes in place of 3.
	 */
	public List<String> getInProgressMessages() {
		List<String> inProgress = new ArrayList<String>();
		if (credentials != null) {
			ControlApplication controlApp = ControlApplication.getInstance();
			String msgFormat = configTitleFormat;
			PreferenceStore2 accountService = controlApp.getPreferenceManager().getAccountService();
			int configStatus = accountService.getInt(credentials.emailAddress);
			if (configStatus == 2) {
				inProgress.add(String.format(msgFormat, ExchangeConfig.getEmailAddress()));
			}
		}
		return inProgress;
	}
	
	/**
	 * Turns status 3 into 2 for the primary state's credentials; any other value is left
	 * unchanged. Only NullPointerException is caught, so other exceptions reach the caller.
	 */
	public static void clearInProgressSetting() {
		ControlApplication controlApp = ControlApplication.getInstance();
		try {
            DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();
            if (policySet != null) {
                PreferenceStore2 accountService = controlApp
                        .getPreferenceManager().getAccountService();
                GenericEmailPolicy currentEmailPolicy = policySet.getGenericEmailPolicy();
                if (currentEmailPolicy != null
                        && currentEmailPolicy.credentials != null) {
                    String email = currentEmailPolicy.credentials.emailAddress;
                    int configStatus = accountService.getInt(email);
                    if (configStatus == 3) {
                        accountService.putInt(email, 2);
                    }
                }
            }
        } catch (NullPointerException ne) {
            Logger3.debug(TAG, ne,
                    "Null pointer while clearing in progress setting may be nothing to clear ");
        }
	}

	/**
	 * Returns null, not an empty list, when the primary state has no email policy with
	 * credentials. Otherwise the list holds at most one item and may be empty.
	 */
	public ArrayList<UIPolicyParam> getPolicyParams(boolean showStatus) {
		ArrayList<UIPolicyParam> emailPolicyParam = new ArrayList<UIPolicyParam>();
		ControlApplication ca = ControlApplication.getInstance();

		boolean relevant = GenericEmailPolicy.isRelevant();
		ConfigStatus2 genericEmailConfigStatus = ControlApplication.getInstance().getPolicyManager().getGenericEmailConfigStatus();
		DevicePolicies policySet = ca.getDeviceRegistry().getPrimaryState();
		GenericEmailPolicy emailPolicy = policySet == null ? null : policySet
				.getGenericEmailPolicy();

		boolean isGenericEmailPolicyAvailable = emailPolicy != null
				&& emailPolicy.credentials != null;

		if (isGenericEmailPolicyAvailable) {

			// Builds an actionable service item when isRelevant holds and the status is not
			// DOWNLOADING; a FAILURE status adds the failed summary. isRelevant is false for
			// IN_PROGRESS and SUCCESS, so those statuses fall to the status branch below.
			if (relevant && genericEmailConfigStatus != ConfigStatus2.DOWNLOADING) {
				UIPolicyParam haslHightPolicyParam = new UIPolicyParam();

				haslHightPolicyParam.buttonType = ViolationType.EMAIL;
				haslHightPolicyParam.displayText = ca.getResources().getString(
						StringResources4.configure_generic_email);
				if(genericEmailConfigStatus == ConfigStatus2.FAILURE){
					haslHightPolicyParam.displaySummary = ca.getResources().getString(
							StringResources4.email_config_failed_msg);
				}
				haslHightPolicyParam.launchType = ComponentType.SERVICE;
				haslHightPolicyParam.name = "Generic Email Policy";
				Intent intent = new Intent(ca, ActionIntentHandler.class);
				intent.setAction("ENFORCE_SETTINGS_INTENT");
				intent.putExtra("SettingId",
						9);
				intent.putExtra("ForceApply", true);
				haslHightPolicyParam.intentKey = ComplianceAction.ENFORCE_SETTINGS_GENERIC_EMAIL;
				emailPolicyParam.add(haslHightPolicyParam);

			} else if (showStatus) {
				if (genericEmailConfigStatus == ConfigStatus2.SUCCESS) {

					UIPolicyParam haslHightPolicyParam = new UIPolicyParam();
					haslHightPolicyParam.buttonType = ViolationType.EMAIL;
					haslHightPolicyParam.displayText = ca
							.getResources()
							.getString(
									StringResources4.generic_email_configured);
					haslHightPolicyParam.displaySummary = ExchangeConfig
									.getEmailAddress();
					haslHightPolicyParam.name = "Exchange Active Sync";
					emailPolicyParam.add(haslHightPolicyParam);
				} else if (genericEmailConfigStatus == ConfigStatus2.IN_PROGRESS) {
					UIPolicyParam haslHightPolicyParam = new UIPolicyParam();
					haslHightPolicyParam.buttonType = ViolationType.EMAIL;
					haslHightPolicyParam.displayText = ca
							.getResources()
							.getString(
									StringResources4.configure_generic_email);
					haslHightPolicyParam.displaySummary = ca.getResources()
							.getString(StringResources4.email_config_in_progress);
					haslHightPolicyParam.name = "Exchange Active Sync";
					haslHightPolicyParam.inProgress = true;
					emailPolicyParam.add(haslHightPolicyParam);
				}

			}
		} else {
			// Callers must handle null here, since this branch returns null while the other
			// branches return a list.
			emailPolicyParam = null;
		}

		return emailPolicyParam;
	}
	
	/**
	 * Applies the stored user name and password to the configured email account.
	 */
	public void setUserConfiguration() {
		try {
			if (ControlApplication.getInstance().isSelectiveWiped()) {
				Logger3.info(TAG,
						"Cannot set Email User Configuration since selective wipe is enforced");
				return;
			}
			GenericEmailClient iGenericEmailClient = ControlApplication.getInstance().getModuleCore().getConfigHandler();
			PreferenceStore2 accountService = ControlApplication.getInstance().getPreferenceManager().getAccountService();
			if (iGenericEmailClient != null) {
				// Works on this policy's own credentials, not on the primary state's, and a null
				// credentials object throws into the catch below.
				GenericEmailCredentials newCreds = this.credentials;

				// An empty address stops here, before the stored login is copied or the client is
				// called.
				if (DeviceUtils.isNullOrEmpty(newCreds.emailAddress)) {
					Logger3.error(TAG, "Cannot configure email since email address is empty");
					return;
				}
				
				String username = accountService.getString("email_username");
				String password = accountService.getString("email_password");
				newCreds.username = username;
				newCreds.password = password;
				
				// Unlike enforce, no status value is written, so the status stored for this
				// address is left as it was.
				iGenericEmailClient.updateAccount(newCreds);
			} else {
				Logger3.info(TAG, "No supported email clients on the device for email set user configuration");
			}
		} catch (Exception e) {
			Logger3.error(TAG, e);
		}
	}

	@Override
	public Intent createIntent(UIPolicyParam param) {
		Intent intent = new Intent(ControlApplication.getInstance(), ActionIntentHandler.class);
		intent.setAction("ENFORCE_SETTINGS_INTENT");
		intent.putExtra("SettingId", 9);
		intent.putExtra("ForceApply", true);
		return intent;
	}

}
