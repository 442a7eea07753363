/*
 * Turns an email account policy bundle into a MailAccountProfile and host holder, then drives the
 * device's email client from that profile: deleting or resetting the account, pushing policies and
 * checking certificate templates. Whenever the client answers POSTPONSE_CONFIGURE, a delayed
 * intent carrying a ControlAction command is scheduled for EmailClientsIntentHandler so the step
 * is retried later. The static helpers read the primary policy state from the device registry and
 * the shared preference store to decide whether configuration is relevant and which status rows
 * and messages to show. State shared across calls lives in that store: an integer switch keyed by
 * the profile's serverAddress, and credential strings under email_username, email_domain and
 * email_password. The instance methods act on emailConfig as parseExchangeConfig filled it.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailClientsIntentHandler;
import com.garravel.android.aidl.ServiceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration settings for Exchange Active Sync.
 */
public class ExchangeConfig implements IntentFactory {
    private static final String TAG = DeviceUtils.getSimpleClassName(ExchangeConfig.class);
    /**
     * Format with one %s placeholder, filled with getEmailAddress() by both getFailureMessages and
     * getInProgressMessages.
     */
    private static String configTitleFormat = "Exchange configuration of %s";

    /**
     * Left null by parseExchangeConfig when the host name item is empty. hasConfig,
     * isEmailConfigRelevant and getPolicyParams read null here as "no email policy".
     */
    public MailAccountProfile emailConfig;
    /**
     * Set together with emailConfig and only in the same branch, so both are null or both are set
     * after parsing.
     */
    public HostPortSpec accountHolder;
    public String profileId;
    /**
     * True only when the promptUserInstallEmailClient item is exactly "true" and a host name is
     * present. It stays false otherwise.
     */
    public boolean promptUserInstall;
    
    /**
     * Schedules a CONFIGURE_EMAIL command for EmailClientsIntentHandler with delay 10000L under
     * the shared postpone action name. Unlike the other scheduling calls here, its return value is
     * not checked.
     */
    public static void postConfigureEmailIntent() {
    	ControlApplication cApp = ControlApplication.getInstance();
        //post event to configure email
        final Map<String,String> params = new HashMap<String, String>();
        params.put("Command", ControlAction.CONFIGURE_EMAIL.toString());
        IntentLauncher.scheduleDelayedAction(cApp,
                10000L,
                "POSTPONE_NATIVE_EMAIL_OPERATION_INTENT",
                EmailClientsIntentHandler.class,
                params
        );
    }
    
    /**
     * Any exception inside the try ends parsing and is only logged. The caller then gets whatever
     * fields were set before it, with profileId assigned first so the policy name survives a later
     * failure.
     */
    static ExchangeConfig parseExchangeConfig(final PolicyBundle policy) {
        ExchangeConfig output = new ExchangeConfig();
        try {
            final ConfigSettings config = policy.getParams();
            output.profileId = policy.getName();

            // This store supplies the stored EmailAddress, which serves both as the display name
            // fallback and as the profile's initial serverAddress.
            final PreferenceStore2 prefsStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();

            // Whether this is non-empty decides, further down, whether any profile is built at
            // all.
            String tmpString = config.getItem("hostNameExchangeServer").value;
            String promptUserStr = config.getItem(
                    "promptUserInstallEmailClient").value;

            // parse the useSSL field.  This is a Boolean field, so we just check
            // to see if the string is "true"
			String useSSLStr = config.getItem(
					"useSSL").value;
            
			// The items fetched here may be null. The code below tests most of them before reading
			// value, and falls back to an empty or derived default when one is absent.
			ConfigItem2 touchdownLicenseKeyItem = config
					.getItem("TouchdownLicenseKey");
			ConfigItem2 exchangeCredentialsItem = config
					.getItem("exchangeCredentials");
			ConfigItem2 displayNameItem = config
					.getItem("displayName");
			ConfigItem2 idCertItem = config
					.getItem("idCert");
			ConfigItem2 adminDomainItem = config
					.getItem("adminDomainName");
			ConfigItem2 adminUserNameItem = config
					.getItem("adminAccountUsername");
			ConfigItem2 adminEmailItem = config
					.getItem("adminEmailAddress");

            final ConfigItem2 encryptionCert = config
            		.getItem("smimeEncryptionCert");
            final ConfigItem2 signingCert = config
            		.getItem("smimeSigningCert");
            
            final ConfigItem2 defaultControlItem = config
                    .getItem("setAsDefault");
            // An absent setAsDefault item gives false. When the item is present, toBoolean(false)
            // supplies the fallback used for an unparsable value.
            boolean defaultControl = defaultControlItem != null ? defaultControlItem.toBoolean(false) : false;

            final ConfigItem2 haltControlItem = config
                    .getItem("acceptAllCerts");
            // Unlike setAsDefault, an absent acceptAllCerts item gives true, and true is also
            // toBoolean's fallback.
            boolean haltControl = haltControlItem != null ? haltControlItem.toBoolean(true) : true;

            // The key map and value map below are joined later by their shared keys. Each starts
            // empty, so an absent dictionary yields no extra attributes.
            Map<String, String> touchdownKeys = new HashMap<String, String>();
			ConfigDict touchdownPolicyKeys = config
					.getDictionary("touchdownPolicyKey");
            if (touchdownPolicyKeys != null) {
                touchdownKeys = touchdownPolicyKeys.entries;
            }
            Map<String, String> touchdownValues = new HashMap<String, String>();
			ConfigDict touchdownPolicyValues = config
					.getDictionary("touchdownPolicyValue");
            if (touchdownPolicyValues != null) {
                touchdownValues = touchdownPolicyValues.entries;
            }
            
            final ConfigItem2 typeItem = config.getItem("deviceType");
            // A fixed default is used unless deviceType is present and non-empty. The result
            // becomes the profile's token.
            String type = "Touchdown";
            if (typeItem != null) {
            	if (DeviceUtils.isNotEmpty(typeItem.value)){
            		type = typeItem.value;
            	}
            }
            Logger3.debug(TAG, "Setting device Type String to " , type);
            
            // The match is case-insensitive, so "prompt_user" selects PROMPT_USER. An absent,
            // empty or unrecognised value keeps USE_ENROLLMENT_CREDS.
            CredentialsMode eMode = CredentialsMode.USE_ENROLLMENT_CREDS;
            if (exchangeCredentialsItem != null) {
            	String pValue = exchangeCredentialsItem.value;
            	if (DeviceUtils.isNotEmpty(pValue)) {
            		if (pValue.equalsIgnoreCase("PROMPT_USER")){
            			eMode = CredentialsMode.PROMPT_USER;
            		}else if(pValue.equalsIgnoreCase("USE_ENROLLMENT_CREDS")){
            			eMode = CredentialsMode.USE_ENROLLMENT_CREDS;
            		} else if ("ADMIN_SPECIFIED"
                            .equalsIgnoreCase(pValue)) {
                        eMode = CredentialsMode.ADMIN_SPECIFIED;
                    } 
            		
            	}
            }
            
            // Stays empty when the item is absent, and an empty key adds no LicenseKey attribute
            // below.
            String touchdownLicenseKey = "";
            
            if (touchdownLicenseKeyItem != null) {
            	touchdownLicenseKey = touchdownLicenseKeyItem.value;
            }

            String emailAddress = prefsStore.getString("EmailAddress");

            // The stored EmailAddress is used only when the displayName item is absent. A present
            // but empty item yields an empty display name, not the fallback.
            String displayName = emailAddress;
            if (displayNameItem != null) {
            	displayName =  displayNameItem.value;
            }
            
            // idCert and the two S/MIME values default to empty strings when their items are
            // absent. They end up in server, mode and category, the three certificate template ids
            // that the template checks in this class read.
            String idCert = "";
            if (idCertItem != null) {
                idCert =  idCertItem.value;
            }
            
            String smimeEncryptionCert = "";
            if (encryptionCert != null) {
            	smimeEncryptionCert =  encryptionCert.value;
            }
            
            String smimeSigningCert = "";
            if (signingCert != null) {
            	smimeSigningCert =  signingCert.value;
            }
            
            // Without a host name no profile is built, so emailConfig and accountHolder stay null
            // and the returned object carries only profileId.
            if (DeviceUtils.isNotEmpty(tmpString)) {
                // we have a host name, so we have an email account
                MailAccountProfile emailProfile = new MailAccountProfile(output);
                // put the host name in the accountHolder
                HostPortSpec accountHolder = new HostPortSpec(output, tmpString);

                // set the profileKey
                emailProfile.profileKey = tmpString;

                // set priority to 1
                emailProfile.priority = 1;

                // Priority and retryCount are both fixed at 1 for every parsed profile.
                emailProfile.retryCount = 1;
                // set token to the device type
                emailProfile.token = type;

                // revision is 1 when SSL is used, 0 otherwise
                if (DeviceUtils.isNotEmpty(useSSLStr) &&
                                           useSSLStr.equals("true")) {
                    emailProfile.revision = 1;
                } else {
                    emailProfile.revision = 0;
                }
                
                // The comparison is case-sensitive: "True" or "TRUE" leaves promptUserInstall
                // false.
                if (DeviceUtils.isNotEmpty(promptUserStr) &&
                        promptUserStr.equals("true")) {
                	output.promptUserInstall = true;
                } else {
                	output.promptUserInstall = false;
                }

                // use the email address stored for the device
                emailProfile.displayName = emailProfile.serverAddress = prefsStore.getString("EmailAddress");
                // Both displayName and serverAddress were just set to the stored EmailAddress. The
                // credential branch below may overwrite serverAddress.
                emailProfile.policy = eMode;
                
                if (CredentialsMode.USE_ENROLLMENT_CREDS == emailProfile.policy) {
                	// Enrollment mode copies the device username and domain into the preference
                	// store here. configureEmail, applyPolicyChanges and queryEmailAccount read
                	// them back from there.
                	saveEmailCredentials();
                } else if (CredentialsMode.ADMIN_SPECIFIED ==  emailProfile.policy) {
                	// In ADMIN_SPECIFIED mode the three resolved admin values are each copied onto
                	// a second field only when non-empty. For example, if the email address
                	// resolves to "", serverAddress keeps the stored EmailAddress set above.
                	emailProfile.domain = DlpPolicy.resolveDomainName(adminDomainItem.value, adminUserNameItem.value);
                	emailProfile.password = DlpPolicy.resolveUserName(adminUserNameItem.value);
                	emailProfile.signature = DlpPolicy.resolveEmailAddress(adminEmailItem.value);
                	
                	if (!TextUtils.isEmpty(emailProfile.domain)){
                		emailProfile.emailAddress = emailProfile.domain;
                	}
                	if (!TextUtils.isEmpty(emailProfile.signature)){
                		emailProfile.serverAddress = emailProfile.signature;
                	}
                	if (!TextUtils.isEmpty(emailProfile.password)){
                		emailProfile.description = emailProfile.password;
                	}
                }
                
                // The certificate template id goes into server. This is the field that
                // applyPolicyChanges compares to set updateCert and that hasCertForTemplate
                // checks.
                emailProfile.server = idCert;
                emailProfile.type = displayName;
                
                emailProfile.enabled = defaultControl;
                emailProfile.active = haltControl;
                
				// The S/MIME encryption and signing template ids go into mode and category.
				// applyPolicyChanges compares these to set updateSmime, and hasSmimeConfigured
				// reads them.
				emailProfile.mode = smimeEncryptionCert;
				emailProfile.category = smimeSigningCert;
                
                
                if (DeviceUtils.isNotEmpty(touchdownLicenseKey)) {
                	// The attribute map is created only when a licence key exists. The loop below
                	// creates it lazily otherwise, so attributes stays null when there is neither.
                	emailProfile.attributes = new HashMap<String, String>();
    				emailProfile.attributes.put(
    						"LicenseKey",
                            touchdownLicenseKey);
                }
                
                if (touchdownKeys != null && touchdownKeys.size() > 0) {
                	if (null == emailProfile.attributes) {
                		emailProfile.attributes = new HashMap<String, String>();
                	}
                	
					// Each entry maps the key map's value to the value map's entry for the same
					// key. For example, keys {"1":"A"} and values {"1":"x"} give attribute A=x. A
					// key absent from the value map gives a null value.
					for (String key : touchdownKeys.keySet()) {
						emailProfile.attributes
								.put(touchdownKeys.get(key), touchdownValues
										.get(key));

                	}
                }
                // Both fields are assigned only after every profile field is set, so an exception
                // earlier in this branch leaves them null.
                output.emailConfig = emailProfile;
                output.accountHolder = accountHolder;
            }
        } catch (final Exception ex) {
            // add some logging for when config is bad
            Logger3.warn(TAG, ex);
        }

        return output;
    }

    /**
     * Moves the per-account switch stored under serverAddress from 1 (in progress) to 2, the value
     * getFailureMessages reports, and leaves any other value alone. A null pointer is logged at
     * debug level as nothing to clear.
     */
    public static void clearInProgressSetting() {
		ControlApplication app = ControlApplication.getInstance();
		try {
			// With no primary policy state there is no account switch to adjust.
			DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
			if (null == policySet) {
				return;
			}
			PreferenceStore2 preferences = app.getAccountService().getPreferenceStore();
			ExchangeConfig emailConfig = policySet
                    .getExchangeActiveSyncPolicy();
			if (null == emailConfig || null == emailConfig.emailConfig) {
				return; // there is nothing to clear
			}

			String emailAddress = emailConfig.emailConfig.serverAddress;
			// The switch key is the current primary policy's serverAddress, not the address stored
			// in preferences.
			if (preferences.getInt(emailAddress) == 1) {
				preferences.putInt(emailAddress,
						2);
			}
		} catch (NullPointerException ex) {
			Logger3.debug(TAG, ex,
					"Null pointer while clearing in progress setting "
							+ "may be nothing to clear ");
		}
	}
    
    /**
     * Despite the name, this resets the account. It refreshes the address and credentials on the
     * profile, asks the email client to remove it, and schedules a DELETE_EMAIL retry when the
     * client postpones. Selective wipe or a null emailConfig stop it early, and exceptions are
     * logged.
     */
    public void configureEmail() {
    	try {
    		ControlApplication app = ControlApplication.getInstance();
    		if (app.isSelectiveWiped()){
    	        Logger3.info(TAG, "Cannot configure email since selective wipe is enforced");
    			return;
    		}
            // When the device has no email client, nothing is changed and nothing is logged.
            VpnConfigHandler emailClients = ControlApplication.getInstance().getModuleCore().getEmailClient();
            PreferenceStore2 preferences = app.getAccountService().getPreferenceStore();

            String csn = preferences.getString("CSN");
            if (emailClients != null) {
            	MailAccountProfile profile = this.emailConfig;
                if (profile == null) {
                    Logger3.info(TAG, "Email config not available.");
                    return;
                }
            	
                // configuration_email_address takes precedence, and the enrollment EmailAddress is
                // the fallback when it is empty.
                String address = preferences.getString("configuration_email_address");
                if (TextUtils.isEmpty(address)){
                    address = preferences.getString("EmailAddress");
                }
                profile.serverAddress = address;
                profile.displayName = address;
                
                // Checked after assignment, so this fails only when both preference keys are
                // empty.
                if (DeviceUtils.isNullOrEmpty(profile.serverAddress)){
                    Logger3.error(TAG, "Cannot configure email since email address is empty");
                    return;
                }
                
				// The credentials saved by saveEmailCredentials, or by other writers of these
				// keys, are copied onto the profile so the client receives them with the remove
				// request.
				profile.description = preferences
						.getString("email_username");
				profile.emailAddress = preferences
						.getString("email_domain");
				profile.domain = preferences
						.getString("email_password");
				profile.label = csn;
				Logger3.debug(TAG, "Reset requested, deleting the email account ");
				// this.emailConfig is the same object as profile, so the client sees the fields
				// just set.
				ServiceResponse stopResponse = emailClients.remove(emailConfig);
                // POSTPONSE_CONFIGURE means the client cannot act now, so a DELETE_EMAIL command
                // is queued for EmailClientsIntentHandler to retry after the delay.
                if(stopResponse != null && stopResponse.getResponseCode() == ServiceResponse.POSTPONSE_CONFIGURE) {
                    Logger3.warn(TAG, "create postpone intent for wipe email");
                    final Map<String,String> params = new HashMap<String, String>();
                    params.put("Command", ControlAction.DELETE_EMAIL.toString());
                    if(IntentLauncher.scheduleDelayedAction(ControlApplication.getInstance(),
                            10000L,
                            "POSTPONE_NATIVE_EMAIL_OPERATION_INTENT",
                            EmailClientsIntentHandler.class,
                            params
                    ) == null){
                        Logger3.error(TAG, "Error creating postpone timer for configure email");
                    }
                }

                // Runs after every remove attempt, whether or not it was postponed.
                DeviceUtils.notifyCorpSettingsHandler();
            }
        } catch (final Exception ex) {
            Logger3.error(TAG, ex);
        }
    }

    /**
     * Sends the current profile to the client's stop call, with the CSN as label. A postponed
     * response schedules SET_POLICIES through the same delayed-intent path. Selective wipe or an
     * empty serverAddress stop it early.
     */
    public void setEmailPolicies() {
    	try {
    		ControlApplication app = ControlApplication.getInstance();
    		if (app.isSelectiveWiped()){
    	        Logger3.info(TAG, "Cannot set Email User Configuration since selective wipe is enforced");
    			return;
    		}
			ControlApplication controlApplication = ControlApplication
					.getInstance();
			VpnConfigHandler emailClients = ControlApplication.getInstance()
					.getModuleCore().getEmailClient();

			PreferenceStore2 preferences = controlApplication
					.getAccountService().getPreferenceStore();
			String csn = preferences.getString("CSN");
			if (emailClients != null) {
				MailAccountProfile profile = this.emailConfig;

				// Unlike configureEmail, serverAddress is not refreshed from preferences first.
				// The value comes from parsing or from an earlier call.
				if (DeviceUtils.isNullOrEmpty(profile.serverAddress)) {
					Logger3.error(TAG,
							"Cannot configure email since email address is empty");
					return;
				}
				profile.label = csn;
				ServiceResponse stopResponse = emailClients.stop(profile);
				if (stopResponse != null
						&& stopResponse.getResponseCode() == ServiceResponse.POSTPONSE_CONFIGURE) {
                    Logger3.warn(TAG, "create postpone intent for email set policies");
					final Map<String, String> params = new HashMap<String, String>();
					params.put("Command",ControlAction.SET_POLICIES.toString());
					if (IntentLauncher
							.scheduleDelayedAction(
									ControlApplication.getInstance(),
									10000L,
									"POSTPONE_NATIVE_EMAIL_OPERATION_INTENT",
									EmailClientsIntentHandler.class, params) == null) {
						Logger3.error(TAG,"Error creating postpone timer for email set policies");
					}
				}
			} else {
				Logger3.info(TAG, "No supported email clients on the device for email set policies");
			}
    	} catch (final Exception ex) {
            Logger3.error(TAG, ex);
        }
    }

	/**
	 * Only schedules SET_SMIME_CONFIGURATION. The delay 120000L is twelve times the 10000L used by
	 * the other scheduling calls.
	 */
	public static void setSmimeConfiguration() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("Command", ControlAction.SET_SMIME_CONFIGURATION.toString());
		if (IntentLauncher
				.scheduleDelayedAction(
						ControlApplication.getInstance(),
						120000L,
						"POSTPONE_NATIVE_EMAIL_OPERATION_INTENT",
						EmailClientsIntentHandler.class, params) == null) {
			Logger3.error(TAG, "Error creating postpone timer for email set smime configuration");
		}
	}

	/**
	 * If the email policy has changed then we apply changes to the new policy.
	 * Changes include new email account, removal of the existing email account, update User certificates of native email client
	 */
	public void applyPolicyChanges() {
		try {
			ControlApplication controlApplication = ControlApplication
					.getInstance();
			// The secondary state serves as the previous policy set and the primary state as the
			// current one.
			DevicePolicies oldPolicySet = controlApplication.getDeviceRegistry()
					.getSecondaryState();
			DevicePolicies newPolicySet = controlApplication.getDeviceRegistry()
					.getPrimaryState();
			PreferenceStore2 prefs = controlApplication.getAccountService().getPreferenceStore();
			String policyName = prefs.getString("PolicySetName");
			String currentVersion = prefs.getString("PolicyVersion");
			// If the stored PolicySetName and PolicyVersion match the primary state, nothing
			// changed. For example, stored "P"/"3" against primary "P"/"3" returns here. Any null
			// value skips this test.
			if(newPolicySet != null && policyName != null && currentVersion != null && 
					policyName.equals(newPolicySet.getName())
					&& currentVersion.equals(newPolicySet.getVersion())) {
				return;
			} else if (oldPolicySet == null) {
				return;
			}

			// Each side stays null when its policy set has no parsed email profile. That makes the
			// two cases below "removed" and "both present".
			MailAccountProfile oldEmailConfig = null;
			ExchangeConfig exchangeConfig = oldPolicySet.getExchangeActiveSyncPolicy();
			if (exchangeConfig != null
					&& exchangeConfig.emailConfig != null) {
				oldEmailConfig = exchangeConfig.getEmailConfig();
			}
			MailAccountProfile newEmailConfig = null;
			exchangeConfig = newPolicySet
					.getExchangeActiveSyncPolicy();
			if (exchangeConfig != null
					&& exchangeConfig.emailConfig != null) {
				newEmailConfig = exchangeConfig.getEmailConfig();
			}
			boolean emailPolicyChanged = false;
			boolean updateCert = false;
			boolean updateSmime = false;
			// Removing email account - old configuration has email configuration but new doesn't
			if (oldEmailConfig != null && newEmailConfig == null) {
				emailPolicyChanged = true;
			}
			if (oldEmailConfig != null && newEmailConfig != null) {
				// The order matters. A changed serverAddress wins, then any difference equals
				// reports, and only then a server difference. So updateCert is set only when
				// equals reports the profiles equal yet server differs.
				if(!oldEmailConfig.serverAddress.equals(newEmailConfig.serverAddress)) {
					// If email address has changed, remove old account
					emailPolicyChanged = true;
				} else if(!oldEmailConfig.equals(newEmailConfig)) {
					// for all the changes except user cert template id
					emailPolicyChanged = true;					
				} else if(!oldEmailConfig.server.equals(newEmailConfig.server)) {
					// if template id is changed, update the user cert configuration
					updateCert = true;
				}
				
				// S/MIME template changes are handled on their own only when no full removal is
				// already going to happen.
				if (!emailPolicyChanged
						&& (!oldEmailConfig.mode
								.equals(newEmailConfig.mode) || !oldEmailConfig.category
								.equals(newEmailConfig.category))) {
					updateSmime = true;
				}
			}
			if(emailPolicyChanged) {
				// The old switch is read before it is overwritten with 4 below, because the
				// decision to delete the key later depends on this earlier value.
				int oldSwitch = prefs.getInt(oldEmailConfig.serverAddress);
				VpnConfigHandler emailClients = controlApplication
						.getModuleCore().getEmailClient();

				// The email configuration changed, hence first remove the existing one
				if (emailClients != null) {
					Logger3.info(TAG,
							"Removing old email configuration ",
							oldEmailConfig.serverAddress);
					// Unlike configureEmail, the remove request goes out for the old profile with
					// refreshed credentials after its switch is set to 4.
					prefs.putInt(oldEmailConfig.serverAddress,
							4);
					oldEmailConfig.description = prefs.getString("email_username");
					oldEmailConfig.emailAddress = prefs.getString("email_domain");
					oldEmailConfig.domain = prefs.getString("email_password");
					ServiceResponse stopResponse = emailClients.remove(oldEmailConfig);
					if(stopResponse != null && stopResponse.getResponseCode() == ServiceResponse.POSTPONSE_CONFIGURE) {
						Logger3.warn(TAG, "create postpone intent for wipe email");
						final Map<String,String> params = new HashMap<String, String>();
						params.put("Command", ControlAction.DELETE_EMAIL.toString());
						// OldSetting marks this DELETE_EMAIL as a removal of the previous policy's
						// account, unlike the command queued by configureEmail.
						params.put("OldSetting", "1");
						if(IntentLauncher.scheduleDelayedAction(controlApplication,
								10000L,
								"POSTPONE_NATIVE_EMAIL_OPERATION_INTENT",
								EmailClientsIntentHandler.class,
								params
						) == null){
							Logger3.error(TAG, "Error creating postpone timer for configure email");
						}
					}
				}
				
				// The switch key for the old address is removed only when the value read before
				// the reset differs from -1111111111.
				if(oldSwitch != -1111111111) {
					// delete the configuration switch from the disk
					prefs.removeKey(oldEmailConfig.serverAddress);
				}
				// Saved credentials are dropped when the new policy has no profile, or when the
				// old mode was enrollment credentials and the mode changed. Old
				// USE_ENROLLMENT_CREDS with new PROMPT_USER clears them. Old PROMPT_USER with new
				// ADMIN_SPECIFIED keeps them.
				if (newEmailConfig == null
						|| (oldEmailConfig.policy != null
						&& oldEmailConfig.policy != newEmailConfig.policy
						&& oldEmailConfig.policy == CredentialsMode.USE_ENROLLMENT_CREDS)) {
					prefs.removeKey("email_username");
					prefs.removeKey("email_domain");
					prefs.removeKey("email_password");
				}
			} else {
				// Certificate and S/MIME updates are independent, so both can be queued in one
				// call.
				if (updateCert) {
					Logger3.info(TAG,
							"User cert template id changed. Trying to set user cert configuration");
					PolicyQueueManager.getInstance()
					.updateNativeEmailUserCert();
				}

				if (updateSmime) {
					Logger3.info(TAG,
							"Smime cert config changed. Trying to set smime configuration");
					PolicyQueueManager.getInstance()
							.updateNativeEmailSmimeCert();
				}
			}
		} catch (Exception e) {
			Logger3.error(TAG, e);
		}

	}
    
    /**
     * Sets the account switch to 4, copies username and domain from preferences, and asks the
     * client to remove the account. A postponed response schedules DELETE_EMAIL. Unlike
     * configureEmail, it does not copy email_password onto the profile.
     */
    public void queryEmailAccount(){
		try {
			VpnConfigHandler emailClients = ControlApplication.getInstance()
					.getModuleCore().getEmailClient();

			if (emailClients != null && emailConfig != null) {
				if (DeviceUtils.isNullOrEmpty(emailConfig.serverAddress)) {
					Logger3.error(TAG,
							"Cannot query email address since account doesn't have valid email");
					return;
				}

				PreferenceStore2 preferences = ControlApplication.getInstance()
						.getAccountService().getPreferenceStore();
				preferences.putInt(emailConfig.serverAddress,
						4);
				emailConfig.description = preferences
						.getString("email_username");
				emailConfig.emailAddress = preferences
						.getString("email_domain");

                ServiceResponse stopResponse = emailClients.remove(emailConfig);
                if(stopResponse != null && stopResponse.getResponseCode() == ServiceResponse.POSTPONSE_CONFIGURE) {
                    Logger3.warn(TAG, "create postpone intent for wipe email");
                    final Map<String,String> params = new HashMap<String, String>();
                    params.put("Command", ControlAction.DELETE_EMAIL.toString());
                    if(IntentLauncher.scheduleDelayedAction(ControlApplication.getInstance(),
                            10000L,
                            "POSTPONE_NATIVE_EMAIL_OPERATION_INTENT",
                            EmailClientsIntentHandler.class,
                            params
                    ) == null){
                        Logger3.error(TAG, "Error creating postpone timer for configure email");
                    }
                }
			} else {
				Logger3.warn(TAG, "No supported email clients on the device");
			}
		} catch (Exception e) {
			Logger3.warn(TAG, e);
		}
	}

    /**
     * Check our policies to see if we have a configuration for the email settings.
     * @return True if the email configuration should be applied
     */
    public static boolean isEmailConfigRelevant() {
        // Returns true only if every check passes: no selective wipe, a primary policy with a
        // parsed profile, an event bus or the prompt-install flag, a status other than IN_PROGRESS
        // or SUCCESS, an email client or the prompt-install flag, and a stored certificate for
        // each configured template id.
        boolean output = false;
        
        ControlApplication app = ControlApplication.getInstance();
		if (app.isSelectiveWiped()) {
	        Logger3.info(TAG, "Email configuration not relevant since selective wipe is enforced");
		} else {
			DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();

			if (policySet == null) {
				Logger3.debug(TAG, "Email configuration not relevant since no policies available");
			} else {
				ExchangeConfig emailConfig = policySet.getExchangeActiveSyncPolicy();

				boolean promptUserInstall = false;
				if ( emailConfig != null) {
					promptUserInstall = emailConfig.promptUserInstall;
				}

				// Without an event bus, configuration is still relevant only if the policy asks to
				// prompt the user to install a client.
				if (ControlApplication.getInstance().getEventBus() != null ||
						promptUserInstall) {
					ClientRegistry handlerInfo = app.getModuleCore();

					boolean configStatus = false;

					if (emailConfig == null || emailConfig.emailConfig == null) {
						Logger3.debug(TAG, "Email configuration not relevant No email policy available");
					} else {
						ConfigStatus2 currentStatus = ControlApplication
								.getInstance().getDeviceRegistry()
								.getEmailConfigStatus();

						// DOWNLOADING and FAILURE, unlike IN_PROGRESS and SUCCESS, still let
						// configuration proceed.
						if (currentStatus == ConfigStatus2.IN_PROGRESS
								|| currentStatus == ConfigStatus2.SUCCESS) {
							Logger3.debug(TAG, "Email configuration not relevant since email config status is " + currentStatus.toString());
						} else {
							configStatus = true;

							// A missing client is tolerated only when the user will be prompted to
							// install one.
							if (!handlerInfo.hasEmailClient()) {
								if (!promptUserInstall) {
									Logger3.debug(TAG, "Email configuration not relevant since there is no email client available on the device");
									configStatus = false;
								}
							}
						}

						// The three template checks run even when configStatus is already false.
						// They can only lower it, so any one missing certificate makes the result
						// false.
						String templateId = emailConfig.emailConfig.server;
						if (DeviceUtils.isNotEmpty(templateId)) {
							if (!hasCertForTemplate(templateId)) {
								Logger3.debug(TAG, "Email configuration not relevant since there is no cert data with the configured template id:"+ templateId);
								configStatus = false;
							}
						}

						templateId = emailConfig.emailConfig.mode; // S/MIME encryption cert template id
						if (DeviceUtils.isNotEmpty(templateId)) {
							if (!hasCertForTemplate(templateId)) {
								Logger3.debug(TAG, "Email configuration not relevant since there is no cert data with the congifured template id: "+ templateId);
								configStatus = false;
							}
						}

						templateId = emailConfig.emailConfig.category; // S/MIME signing cert template id
						if (DeviceUtils.isNotEmpty(templateId)) {
							if (!hasCertForTemplate(templateId)) {
								Logger3.debug(TAG, "Email configuration not relevant since there is no cert data with the congifured template id: "+ templateId);
								configStatus = false;
							}
						}

						if (configStatus) {
							output = true;
						}
					}
				}
            }
        }

        return output;
    }

    /**
     * Reads the static instance field directly. A null account service yields false instead of
     * querying the certificate store.
     */
    public static boolean hasCertForTemplate(String templateId) {
        ManagerProvider uicPrefs = ControlApplication.instance.getAccountService();
        boolean hasCertForTemplate = false;
        if(uicPrefs != null){
    	    hasCertForTemplate = uicPrefs.getCertificateStore().hasCertificate(templateId);
        }
        Logger3.debug(TAG, "Email Cert status for template Id:", templateId, " is " + hasCertForTemplate);
        return hasCertForTemplate;
    }

    public static boolean isEmailConfigSuccess() {
        boolean result = false;

		if (ControlApplication.getInstance().getDeviceRegistry()
				.getEmailConfigStatus() == ConfigStatus2.SUCCESS) {
            result = true;
        }

        return result;
    }
    
    /**
     * DOWNLOADING counts as in progress here, whereas isEmailConfigRelevant treats it as not yet
     * in progress.
     */
    public static boolean isEmailConfigInProgress() {
        boolean result = false;
		ConfigStatus2 status = ControlApplication
				.getInstance().getDeviceRegistry().getEmailConfigStatus();
        if (status == ConfigStatus2.IN_PROGRESS ||
        		status == ConfigStatus2.DOWNLOADING) {
            result = true;
        }

        return result;
    }
    
    /**
     * Missing means the module core reports no email client object at all.
     */
    public static boolean isEmailClientMissing() {
        boolean result = false;

        ControlApplication controlApplication = ControlApplication.getInstance();
        
        ClientRegistry handlerInfo = controlApplication.getModuleCore();
        VpnConfigHandler touchdown = handlerInfo.getEmailClient();
        
        if (touchdown == null) {
            result = true;
        }

        return result;
    }
    
    /**
     * Chooses one of two package names by screen size and the message text by the kindleFireCheck
     * feature flag, then prompts the user to install from the Play Store.
     */
    public static void installTouchdown() {
        final ControlApplication controlApplication = ControlApplication.getInstance();
        String touchdownPackage = "";

    	// based on our supported devices, we will determine which package
    	// to use
    	if (DeviceUtils.isXLargeScreen()) {
    		touchdownPackage = "com.nitrodesk.honey.nitroid";
    	} else {
    		touchdownPackage = "com.nitrodesk.droid20.nitroid";
    	}

    	// Both branches above assign a non-empty name, so this test always passes.
    	if (DeviceUtils.isNotEmpty(touchdownPackage)) {
    	    int infoStringId;
            if(controlApplication.getFeatureService().evaluateFeature("kindleFireCheck")){
                infoStringId = StringResources4.install_touchdown_amazon;
            } else {
                infoStringId = StringResources4.install_touchdown;
            }
            DeviceUtils.promptInstallFromPlayStore(
    				controlApplication,
                    touchdownPackage,
    				StringResources4.install_touchdown_title,
    				infoStringId);
    	}
    }

    /**
     * The list holds one message when the switch stored under serverAddress equals 2, and is empty
     * otherwise. It is also empty when there is no profile.
     */
    public List<String> getFailureMessages(){
        List<String> failureList = new ArrayList<String>();
        if (emailConfig != null) {
        	ControlApplication controlApplication = ControlApplication.getInstance();
        	PreferenceStore2 prefs = controlApplication.getAccountService().getPreferenceStore();
            int result = prefs.getInt(emailConfig.serverAddress);
            if (result == 2) {
                String message = String.format(configTitleFormat, getEmailAddress());
                failureList.add(message);
            }
        }
        return failureList;
    }

    /**
     * Same lookup as getFailureMessages, but a stored 1 is the value that produces a message.
     */
    public List<String> getInProgressMessages(){
        List<String> inProgressList = new ArrayList<String>();
        if (emailConfig != null) {
        	ControlApplication controlApplication = ControlApplication.getInstance();
        	PreferenceStore2 prefs = controlApplication.getAccountService().getPreferenceStore();
            int result = prefs.getInt(emailConfig.serverAddress);
            if (result == 1) {
                String message = String.format(configTitleFormat, getEmailAddress());
                inProgressList.add(message);
            }
        }
        return inProgressList;
    }

    /**
     * Reads the flag from the primary policy state, not from this instance, so it reflects the
     * currently applied policy.
     */
    public static boolean isPromptUserInstall() {
    	boolean result = false;
    	DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry()
                .getPrimaryState();
    	if (policySet != null) {
            ExchangeConfig exchangeConfig = policySet
                    .getExchangeActiveSyncPolicy();
    		if (exchangeConfig != null && exchangeConfig.promptUserInstall) {
    			result = true;
    		}
    	}

    	return result;
    }
    
	/**
	 * Saves the device enrollment credentials, as it will be used while doing
	 * configuration of the email account
	 */
    public static void saveEmailCredentials(){	
		// Only username and domain are written. email_password, which configureEmail and
		// applyPolicyChanges also read, is left unchanged.
		PreferenceStore2 preferences = ControlApplication.getInstance().getAccountService().getPreferenceStore();
		String username = DeviceUtils.getUsername();
		String domain = DeviceUtils.getDomain();
		preferences.updateString("email_username", username);
		preferences.updateString("email_domain", domain);
	}
    
	/**
	 * Returns the mail address which is configured
	 * 
	 * @return the configured mail address
	 */
	public static String getEmailAddress() {
        // The fallback order is configuration_email_address, then EmailAddress. Any exception,
        // such as from a missing primary state, returns whatever was chosen so far.
        String emailAddress = "";
		try {
			ControlApplication cApplication = ControlApplication.getInstance();
			PreferenceStore2 prefsStore = cApplication.getAccountService().getPreferenceStore();
			emailAddress = prefsStore
					.getString("configuration_email_address");
			if (TextUtils.isEmpty(emailAddress)){
	            emailAddress = prefsStore.getString("EmailAddress");
	        }
	        DevicePolicies policySet = cApplication.getDeviceRegistry().getPrimaryState();
			ExchangeConfig exchangeConfig = policySet.getExchangeActiveSyncPolicy();			
			// In PROMPT_USER mode the user-entered credentials replace the address. User "jdoe"
			// with domain "CORP" gives "CORP\jdoe", while "jdoe@corp" or an empty domain returns
			// the username unchanged.
			if(exchangeConfig.emailConfig.policy == CredentialsMode.PROMPT_USER) {
				String userName = prefsStore
						.getString("email_username");
				String domainName = prefsStore
						.getString("email_domain");
				if (!userName.contains("@") && !userName.contains("\\")
						&& DeviceUtils.isNotEmpty(domainName)) {
					emailAddress = domainName + "\\" + userName;
				} else {
					emailAddress = userName;
				}
			}
		} catch (Exception e) {
			Logger3.error(TAG, e);
		}

		return emailAddress;
	}

    public boolean hasConfig() {
        return emailConfig != null;
    }

    /**
     * Only the user certificate template id (server) is compared. The S/MIME ids are handled by
     * matchesAnyTemplateId.
     */
    public boolean matchesTemplateId(String id) {
        boolean output = false;
        if((emailConfig != null) && DeviceUtils.isNotEmpty(emailConfig.server)) {
            if (emailConfig.server.equals(id)) {
                output = true;
            }
        }
        return output;
    }

    public static boolean hasTemplateIdConfigured() {
        boolean output = false;
		DevicePolicies policySet = ControlApplication.getInstance()
				.getDeviceRegistry().getPrimaryState();
        if (policySet != null) {
			ExchangeConfig exchangeConfig = policySet
					.getExchangeActiveSyncPolicy();
			if (exchangeConfig != null
					&& exchangeConfig.emailConfig != null
					&& DeviceUtils.isNotEmpty(exchangeConfig.emailConfig.server)) {
				output = true;
			}
        }
        return output;
    }

    /**
     * Either S/MIME template id alone is enough for true.
     */
    public static boolean hasSmimeConfigured() {
        boolean output = false;
		DevicePolicies policySet = ControlApplication.getInstance()
				.getDeviceRegistry().getPrimaryState();
        if (policySet != null) {
			ExchangeConfig exchangeConfig = policySet
					.getExchangeActiveSyncPolicy();
			if (exchangeConfig != null
					&& exchangeConfig.emailConfig != null
					&& (DeviceUtils.isNotEmpty(exchangeConfig.emailConfig.mode) ||
							DeviceUtils.isNotEmpty(exchangeConfig.emailConfig.category))) {
				output = true;
			}
        }
        return output;
    }
    
	/**
	 * Checks the primary policy state's profile, not this instance, against all three template
	 * ids: user certificate, S/MIME encryption and S/MIME signing.
	 */
	public boolean matchesAnyTemplateId(String templateId) {
		boolean result = false;
		DevicePolicies policySet = ControlApplication.getInstance()
				.getDeviceRegistry().getPrimaryState();
		if (policySet != null) {
			ExchangeConfig exchangeConfig = policySet
					.getExchangeActiveSyncPolicy();
			if (exchangeConfig != null
					&& exchangeConfig.emailConfig != null
					&& (templateId.equals(exchangeConfig.emailConfig.server)
							|| templateId
									.equals(exchangeConfig.emailConfig.mode)
							|| templateId
									.equals(exchangeConfig.emailConfig.category))) {
				result = true;
			}
		}
		return result;
	}
    
    /**
     * Returns null rather than an empty list when the primary policy has no email profile. If
     * configuration is relevant and not downloading, it returns one actionable row launching a
     * service. Otherwise, with showStatus, it returns one status row for SUCCESS, IN_PROGRESS or
     * DOWNLOADING, and an empty list for any other status.
     */
    public ArrayList<UIPolicyParam> getPolicyParams(final boolean showStatus){
        ArrayList<UIPolicyParam> output = new ArrayList<UIPolicyParam>();
        // Relevance and status are computed before the null-profile check, so these registry calls
        // run even when null is returned.
        boolean emailConfigRelevant = isEmailConfigRelevant();
		ConfigStatus2 configStatus = ControlApplication.getInstance()
				.getDeviceRegistry().computeEmailConfigStatus(true);

        ControlApplication controlApplication = ControlApplication.getInstance();
		DevicePolicies policySet = controlApplication.getDeviceRegistry()
                .getPrimaryState();
		ExchangeConfig emailConfig = null;
    	if (policySet != null) {
    		emailConfig = policySet.getExchangeActiveSyncPolicy();
    	}
        if ( emailConfig == null || emailConfig.emailConfig == null) {
        	output = null;
        } else {
			if (emailConfigRelevant
					&& (configStatus != ConfigStatus2.DOWNLOADING)) {
     	        UIPolicyParam configureExchangeParam = new UIPolicyParam();
     	        configureExchangeParam.buttonType = ViolationType.EMAIL;
     	        configureExchangeParam.displayText =controlApplication.getResources().getString(StringResources4.configure_exchange);
     			boolean credentialsRequired = PolicyCompliance
     					.isEmailCredentialsRequired();
 	            Logger3.info(TAG, "Current email config status " + configStatus + " Credentials required: " + credentialsRequired);
 	            // Only a FAILURE status adds a summary. Other relevant states show the button with
 	            // no summary text.
 	            if(configStatus == ConfigStatus2.FAILURE) {
 	                configureExchangeParam.displaySummary = controlApplication.getResources().getString(StringResources4.email_config_failed_msg);
 	            }
     	        configureExchangeParam.launchType = ComponentType.SERVICE;
     	        configureExchangeParam.name = "Exchange Active Sync";
				configureExchangeParam.intentKey = ComplianceAction.ENFORCE_SETTINGS_EMAIL;
     	        output.add(configureExchangeParam);
			} else if (showStatus) {
 	            if (configStatus == ConfigStatus2.SUCCESS) {
 	                UIPolicyParam configureExchangeParam = new UIPolicyParam();
 	                configureExchangeParam.buttonType = ViolationType.EMAIL;
 	                configureExchangeParam.displayText = controlApplication.getResources().getString(StringResources4.exchange_account_configured);
 	                configureExchangeParam.displaySummary = getEmailAddress();
 	                configureExchangeParam.name = "Exchange Active Sync";
 	                output.add(configureExchangeParam);
 	            } else if (configStatus == ConfigStatus2.IN_PROGRESS) {
 	                UIPolicyParam configureExchangeParam = new UIPolicyParam();
 	                configureExchangeParam.buttonType = ViolationType.EMAIL;
 	                configureExchangeParam.displayText = controlApplication.getResources().getString(StringResources4.configure_exchange);
 	                configureExchangeParam.displaySummary = controlApplication.getResources().getString(StringResources4.email_config_in_progress);
 	                configureExchangeParam.name = "Exchange Active Sync";
 					configureExchangeParam.inProgress = true;
 	                output.add(configureExchangeParam);
 	            } else if (configStatus == ConfigStatus2.DOWNLOADING) {
                    UIPolicyParam configureExchangeParam = new UIPolicyParam();
 	                configureExchangeParam.buttonType = ViolationType.EMAIL;
 	                configureExchangeParam.displayText = controlApplication.getResources().getString(StringResources4.configure_exchange);
					configureExchangeParam.displaySummary = controlApplication
 							.getResources().getString(
							StringResources4.downloading_exchange);
 	                configureExchangeParam.name = "Exchange Active Sync";
                    output.add(configureExchangeParam);
     			}
			}
		}

        return output;
    }

    @Override
	public Intent createIntent(UIPolicyParam entry) {
        Intent intent = new Intent(ControlApplication.getInstance(), EmailClientsIntentHandler.class);
        intent.setAction("CONFIGURE_NATIVE_EMAIL_ACCOUNT_INTENT");
        return intent;
    }

	/**
	 * Returns the same profile object without copying, so changes made by callers show up in this
	 * instance.
	 */
	public MailAccountProfile getEmailConfig() {
		return emailConfig;
	}
}
