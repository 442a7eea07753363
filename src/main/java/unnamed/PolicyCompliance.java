/*
 * Answers compliance questions about the device's primary policy state, which every
 * state-dependent method here fetches fresh from the device registry. Two builders turn that state
 * into maps from a display key to lists of UIPolicyParam entries, one for compliance screens and
 * one for enterprise settings. getComplianceActions turns such a map, rebuilt from an Intent, into
 * actions, and getOutOfComplianceTitle builds the matching message from the device admin policy.
 * The email, generic email and VPN result callbacks update their clients or per-correlation-id
 * preference entries, and most end with sendSecurityComplianceIntent. That method defers its
 * collection intent while an initial upload intent is still registered. The remaining helpers look
 * for the "%upn%" placeholder in stored settings and policy text.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceAttributeIntentHandler;
import com.garravel.android.aidl.ServiceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyCompliance {
    
    /**
     * Tag passed to every Logger3 call in this class.
     */
    private static String logTag =
            DeviceUtils.getSimpleClassName(PolicyCompliance.class);
    
    /**
     * Captured once, when the class is initialised, and shared by every static method that uses
     * it. It gives access to the device registry, account preferences, module core and the
     * services.
     */
    private static ControlApplication controlApp =
            ControlApplication.getInstance();

    /**
     * Each of the eight private helpers from here on passes one policy object to a single device
     * registry loader and returns that loader's list as it is. Within this code
     * getDevicePolicyParams is their caller, and it pairs each helper with one policy name.
     */
    private static ArrayList<UIPolicyParam> getPasscodeParams(DlpPolicy dlpPolicy) {
        return controlApp.getDeviceRegistry().loadGroup(dlpPolicy);
    }
    
    private static List<UIPolicyParam> getDeviceFeatureParams(DeviceFeaturePolicy deviceFeaturePolicy) {
        return controlApp.getDeviceRegistry().loadCertPolicies(deviceFeaturePolicy);
    }
    
    private static ArrayList<UIPolicyParam> getSecurityParams(DevicePasscodePolicy sPolicy) {
        return controlApp.getDeviceRegistry().collectEvents(sPolicy);
    }
    
    private static List<UIPolicyParam> getBrowserParams(BrowserConfig browserPolicy) {
        return controlApp.getDeviceRegistry().loadEmailPolicies(browserPolicy);
    }

    /**
     * getDevicePolicyParams uses this helper for the "Bluetooth Policy" entry.
     */
    private static List<UIPolicyParam> getAppParams(BluetoothPolicy btPolicy) {
        return controlApp.getDeviceRegistry().loadVpnPolicies(btPolicy);
    }

    private static List<UIPolicyParam> getKioskParams(KioskPolicy kioskPolicy) {
        return controlApp.getDeviceRegistry().loadAppPolicies(kioskPolicy);
    }

    private static List<UIPolicyParam> getWallpaperParams(WallpaperPolicy wallpaperPolicy) {
        return controlApp.getDeviceRegistry().loadKioskPolicies(wallpaperPolicy);
    }

    /**
     * getDevicePolicyParams uses this helper for the "App Policy" entry.
     */
    private static List<UIPolicyParam> getTimerPolicyParams(RestrictedAppPolicy appPolicy) {
    	return controlApp.getDeviceRegistry().loadWifiPolicies(appPolicy);
    }
    
    /**
     * With no primary state, or with a security policy that is absent, not enforced or whose
     * password is not sufficient, nothing happens. resetNow only decides whether a debug line is
     * written first, because both branches end in the same applyPasscodeExpiration call.
     */
    public static void applyPasswordExpiry(final boolean resetNow) {
    	final DevicePolicies currentPolicy = controlApp.getDeviceRegistry().getPrimaryState();
        if(currentPolicy ==null) {
        	return;
        }
        DevicePasscodePolicy sPolicy = currentPolicy.getSecurityPolicy();
        if(sPolicy != null && sPolicy.enforcePasscodePolicy && sPolicy.isPasswordSufficient()) {
        	if(!resetNow) {
                Logger3.debug(logTag, "Setting password expiry timeout");
                sPolicy.applyPasscodeExpiration();
        	} else {
	            sPolicy.applyPasscodeExpiration();
        	}
        }
    }
    
    /**
     * Every link in the chain, from primary state to ActiveSync config to mail profile, must be
     * present and isEmailConfigured must return true. Any missing link yields false, and the
     * outcome is logged either way.
     */
    public static boolean isEmailCredentialsRequired() {
    	final DevicePolicies currentPolicy = controlApp.getDeviceRegistry().getPrimaryState();
        
        boolean emailCredentialsRequired = false;
        if(currentPolicy != null) {
        	ExchangeConfig exchConfig = currentPolicy.getExchangeActiveSyncPolicy();
        	if(exchConfig != null) {
        		MailAccountProfile emailConfig = exchConfig.emailConfig;
        		if(emailConfig != null && emailConfig.isEmailConfigured(controlApp)) {
        			emailCredentialsRequired = true;
        		} 
        	} 
        }
        Logger3
                .debug(logTag, "Is Email credentials required returnded " + emailCredentialsRequired);
        return emailCredentialsRequired;
    }
    
    /**
     * Mirrors isEmailCredentialsRequired for the generic email policy, but the test here is
     * whether the credentials object reports missing credentials.
     */
    public static boolean isGenericEmailCredentialsRequired() {
        final DevicePolicies currentPolicy = controlApp.getDeviceRegistry().getPrimaryState();
       
       boolean credentialsRequired = false;
       if(currentPolicy != null) {
           GenericEmailPolicy emailPolicy = currentPolicy.getGenericEmailPolicy();
           if(emailPolicy != null) {
               GenericEmailCredentials cred = emailPolicy.credentials;
               if(cred != null && cred.isMissingCredentials(controlApp)) {
                   credentialsRequired = true;
               } 
           } 
       }
       Logger3
               .debug(logTag, "Is Generic Email credentials required returnded " + credentialsRequired);
       return credentialsRequired;
    }

    
    /**
     * Profiles are looked at only when hasEapProfiles is set and the profile map is non-null and
     * non-empty. An empty map therefore yields false without any profile being checked.
     */
    public static boolean isWifiCredentialsRequired() {
    	final DevicePolicies currentPolicy = controlApp.getDeviceRegistry().getPrimaryState();
    	
        boolean credentialsRequired = false;       
        if (currentPolicy != null) {
        	WifiProfiles profiles = currentPolicy.getWifiProfilePolicy();
        	if (profiles != null && profiles.hasEapProfiles) {
        		if (profiles.profiles != null && profiles.profiles.size() > 0) {
        			final Map<String, PlaceholderSetting> profileMap = profiles.profiles;
        			// The loop breaks at the first applicable profile, so the result only says
        			// whether at least one profile applies. The map's iteration order does not
        			// change the answer.
        			for (String profileName : profileMap.keySet()) {
        				if (profileMap.get(profileName).isApplicable(controlApp)) {
        					credentialsRequired = true;
        					break;
        				}
        			}
        		}
        	}
        }
	    Logger3.debug(logTag, "Is wifi credentials required returnded " + credentialsRequired);
	    return credentialsRequired;
    }
    
    /**
     * Builds a map from policy name to its compliance params, keyed by the names the policy set
     * reports. Without a primary state the map comes back empty rather than null. A name matching
     * none of the branches adds nothing.
     */
    public static Map<String, List<UIPolicyParam>> getDevicePolicyParams() {
        DevicePolicies policy = controlApp.getDeviceRegistry().getPrimaryState();
        Map<String, List<UIPolicyParam>> complianceParams =
                new HashMap<String, List<UIPolicyParam>>();
        Logger3.debug(logTag, "Device policy" + policy);
        if(policy != null) {
            //collect the non-empty compliance params of each known policy
            for(PolicyBundle policyElement : policy.getPolicies()) {
                // Names are matched with equals, so the check is exact and case-sensitive. A name
                // such as "security policy" would fall through every branch and be skipped.
                if(policyElement.getName().equals("Enterprise DLP policy")) {
                    ArrayList<UIPolicyParam> params = getPasscodeParams(policy.getDlpPolicy());
                    // A null or empty list is never stored, so each key in the result has at least
                    // one param. If the same name occurs twice in getPolicies, the later put
                    // replaces the earlier list.
                    if(params != null && params.size() > 0) {
                        complianceParams.put(policyElement.getName(), params);
                    }
                } else if(policyElement.getName().equals(
                        "Security Policy")) {
                    ArrayList<UIPolicyParam> params = getSecurityParams(policy.getSecurityPolicy());
                    if(params != null && params.size() > 0) {
                        complianceParams.put(policyElement.getName(), params);
                    }
                } else if(policyElement.getName().equals(
                        "Device Feature Policy")) {
                    List<UIPolicyParam> params = getDeviceFeatureParams(policy
                            .getDeviceFeaturePolicy());
                    if(params != null && params.size() > 0) {
                        complianceParams.put(policyElement.getName(), params);
                    }
                } else if(policyElement.getName().equals(
                        "App Policy")) {
                    List<UIPolicyParam> params = getTimerPolicyParams(policy
                    		.getAppPolicy());
                    if(params != null && params.size() > 0) {
                        complianceParams.put(policyElement.getName(), params);
                    }
                } else if(policyElement.getName().equals(
                        "Browser Policy")) {
                    List<UIPolicyParam> params = getBrowserParams(policy.getBrowserPolicy());
                    if(params != null && params.size() > 0) {
                        complianceParams.put(policyElement.getName(), params);
                    }
                } else if(policyElement.getName().equals(
                		"Bluetooth Policy")) {
                    List<UIPolicyParam> params = getAppParams(policy.getBluetoothPolicy());
                    if(params != null && params.size() > 0) {
                        complianceParams.put(policyElement.getName(), params);
                    }
                } else if(policyElement.getName().equals(
                        "Kiosk Mode Policy")) {
                    List<UIPolicyParam> params = getKioskParams(policy.getKioskModePolicy());
                    if(params != null && params.size() > 0) {
                        complianceParams.put(policyElement.getName(), params);
                    }
                } else if(policyElement.getName().equals("Wallpapers")) {
                    List<UIPolicyParam> params = getWallpaperParams(policy.getWallpaperPolicy());
                    if(params != null && params.size() > 0) {
                        complianceParams.put(policyElement.getName(), params);
                    }
                } else if((CorporatePolicy.getDpcMode() != SyncEngine.NONE)
                			&&	policyElement.getName().equals(
                			"Android Work Policy")) {
                	List<UIPolicyParam> params = controlApp.getSyncScheduler().getAndroidWorkParams();
                	if(params != null && params.size() >0 ) {
                		 complianceParams.put(policyElement.getName(), params);	
                	}
                }
            }
        }
        return complianceParams;
    }

    /**
     * Collects enterprise settings under keys taken mostly from the policies' own name, id or
     * profile fields, with a few fixed keys. Because put replaces, two policies reporting the same
     * key leave only the later one. For example, if the VPN policyName equals the Wi-Fi
     * profileName, the VPN list replaces the Wi-Fi list.
     */
    public static Map<String, ArrayList<UIPolicyParam>> getEnterprisePolicyParams() {
        Map<String, ArrayList<UIPolicyParam>> enterprisePolicyMap =
                new HashMap<String, ArrayList<UIPolicyParam>>();
        //add enterprise profile settings                
		UIPolicyParam entParam = (UIPolicyParam) controlApp.getProfileProvider().getEnterpriseProfile().getParam(false);
		// The enterprise profile entry is added before the primary state is read. It can therefore
		// be present even when the device registry has no primary state.
		if (entParam != null) {
			ArrayList<UIPolicyParam> entParams = new ArrayList<UIPolicyParam>();
			entParams.add(entParam);
			enterprisePolicyMap.put(controlApp.getProfileProvider().getEnterpriseKey(), entParams);

		}
        
        // From here on each section adds its list only when the policy exists and its list is
        // non-null and non-empty. The false passed to each builder is the same flag used
        // throughout this method.
        final DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();
        if (policySet != null) {

            WifiProfiles wifiProfilePolicy = policySet.getWifiProfilePolicy();
            if (wifiProfilePolicy != null) {
                ArrayList<UIPolicyParam> wifiPolicy = wifiProfilePolicy.getUiPolicyParams();
                if (wifiPolicy != null && wifiPolicy.size() > 0) {
                    enterprisePolicyMap.put(wifiProfilePolicy.profileName, wifiPolicy);
                }
            }

            VpnPolicy2 vpnPolicy2 = policySet.getVpnPolicy();
            if (vpnPolicy2 != null) {
                ArrayList<UIPolicyParam> vpnSettings = vpnPolicy2.buildUIPolicyParams(false);
                if (vpnSettings != null && vpnSettings.size() > 0) {
                    enterprisePolicyMap.put(vpnPolicy2.policyName, vpnSettings);
                }
            }
            ExchangeConfig exConfig = policySet.getExchangeActiveSyncPolicy();
            if (exConfig != null) {
                ArrayList<UIPolicyParam> emailPolicy = exConfig.getPolicyParams(false);
                if (emailPolicy != null && emailPolicy.size() > 0) {
                    enterprisePolicyMap.put(exConfig.profileId, emailPolicy);
                }
            }

            GenericEmailPolicy genericEmailPolicy = policySet.getGenericEmailPolicy();
            if (genericEmailPolicy != null) {
                ArrayList<UIPolicyParam> emailPolicy = genericEmailPolicy.getPolicyParams(false);
                if (emailPolicy != null && emailPolicy.size() > 0) {
                    enterprisePolicyMap.put(genericEmailPolicy.name, emailPolicy);
                }
            }

            CertPolicy certPolicy = policySet.getCertificatesPolicy();
            if (certPolicy != null) {
                // The certificate policy feeds two entries. loadSection fills the entry under
                // policyId, and loadOptionalSection, below, fills the fixed "Identity Certificates
                // Payload" key.
                ArrayList<UIPolicyParam> certPolicyParams = controlApp.getDeviceRegistry()
                        .loadSection(certPolicy, false);
                if (certPolicyParams != null && certPolicyParams.size() > 0) {
                    enterprisePolicyMap.put(certPolicy.policyId, certPolicyParams);
                }
            }
            if(certPolicy != null) {
                ArrayList<UIPolicyParam> certPolicyParams = controlApp.getDeviceRegistry()
                        .loadOptionalSection(certPolicy, false);
                if (certPolicyParams != null && certPolicyParams.size() > 0) {
                    // The optional certificate list is kept only if the VPN policy has the profile
                    // checked by hasArubaViaCertProfile, or if the device runs API level
                    // JELLY_BEAN_MR1 or lower and the Wi-Fi policy has a cert template. For
                    // example, on a newer release with only a Wi-Fi cert template, the entry is
                    // left out.
                    if((vpnPolicy2 != null && vpnPolicy2.hasArubaViaCertProfile()) ||
                    		(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1
                    		&& wifiProfilePolicy != null && wifiProfilePolicy.isCertTemplateConfigured())) {
                        enterprisePolicyMap.put("Identity Certificates Payload", certPolicyParams);
                    }
                }
            }
            
            KioskPolicy kioskModePolicy = policySet.getKioskModePolicy();
            if (kioskModePolicy != null) {
                final ArrayList<UIPolicyParam> policyParams = kioskModePolicy.listUiParams(false);
                if (policyParams != null && policyParams.size() > 0) {
                    enterprisePolicyMap.put(kioskModePolicy.name, policyParams);
                }
            }
            
            // The Knox setup entry is keyed by the policy's source field, and the Knox email entry
            // by its policyName.
            KnoxPolicy  knoxPolicy = policySet.getKnoxSetupPolicy();
            if (knoxPolicy !=null) {
            	ArrayList<UIPolicyParam> knoxPolicyParams=knoxPolicy.buildPolicyParams(false);
            	if (knoxPolicyParams != null && knoxPolicyParams.size() > 0){
            		enterprisePolicyMap.put(knoxPolicy.source,knoxPolicyParams);
            	} 
            }
            
            KnoxEmailPolicy knoxeEmailPolicy = policySet.getKnoxActiveSyncPolicy();
            if(knoxeEmailPolicy !=null) {
            	ArrayList<UIPolicyParam> emailParams = knoxeEmailPolicy.getPolicyParams(false);
            	if (emailParams !=null && emailParams.size() >0) {
            			enterprisePolicyMap.put(knoxeEmailPolicy.policyName,emailParams);   		
            		}
            } 
            
            // The Android Work policy can contribute up to three entries, for ActiveSync, CA
            // certificates and VPN, each under a fixed key. Each entry is added independently,
            // depending on whether its own list is non-empty.
            CorporatePolicy androidWorkPolicy = policySet.getAndroidWorkPolicy();
            if(androidWorkPolicy != null) {
            	ArrayList<UIPolicyParam> exchConfig = androidWorkPolicy.getActiveSyncPolicyParams(false);
            	if(exchConfig !=null && exchConfig.size() > 0) {
            		enterprisePolicyMap.put("workConfigureActiveSyncAccount", exchConfig);
            	}
            }
            
            if(androidWorkPolicy != null) {
            	ArrayList<UIPolicyParam> androidWorkCertConfig = androidWorkPolicy.getCaCertPolicyParams(false);
        		if(androidWorkCertConfig != null && androidWorkCertConfig.size() > 0) {
        			enterprisePolicyMap.put("workConfigureCACertificates", androidWorkCertConfig);
        		}
            }
            
            if(androidWorkPolicy != null) {
            	ArrayList<UIPolicyParam> androidVpnConfig = androidWorkPolicy.getVpnPolicyParams(false);
        		if(androidVpnConfig != null && androidVpnConfig.size() > 0) {
        			enterprisePolicyMap.put("workConfigureVpn", androidVpnConfig);
        		}
            }
        }

        return enterprisePolicyMap;
    }
    
    /**
     * The list holds at most two actions: ENFORCE_PASSCODE and at most one ENFORCE_OOC_ACTION, or
     * else a single IN_COMPLIANCE. It can also come back empty, when the registry is enabled and
     * the map is non-empty but none of the checked keys or preferences match.
     */
    public static List<ComplianceAction2> getComplianceActions(Intent intent) {
        List<ComplianceAction2> results = new ArrayList<ComplianceAction2>();
        final PreferenceStore2 prefStore2 = controlApp.getAccountService().getPreferences();
        // When the registry reports it is not enabled, the intent is not read at all and the
        // device counts as in compliance.
        if(controlApp.getDeviceRegistry().isEnabled()) {
            Map<String, ArrayList<UIPolicyParam>> complianceParams =
                    controlApp.getDeviceRegistry().getParamsFromIntent(intent);
            // A null or empty map from the intent means nothing is out of compliance. It is the
            // only case, besides a disabled registry, that adds IN_COMPLIANCE.
            if(complianceParams != null && complianceParams.size() != 0) {
                ArrayList<UIPolicyParam> securityParams = complianceParams
                        .get("Security Policy");
                // The passcode check is independent of the chain below. For example, a map holding
                // non-empty "Security Policy" and "App Policy" lists gives [ENFORCE_PASSCODE,
                // ENFORCE_OOC_ACTION].
                if(securityParams != null && securityParams.size()  > 0) {
                    results.add(ComplianceAction2.ENFORCE_PASSCODE);
                }
                ArrayList<UIPolicyParam> appDnParams = complianceParams
                        .get("App Policy");
                ArrayList<UIPolicyParam> deviceFeatureParams = complianceParams
                        .get("Device Feature Policy");
                ArrayList<UIPolicyParam> deviceAdminParams =
                        complianceParams.get("Device Admin Policy");
                ArrayList<UIPolicyParam> androidWorkParams =
                        complianceParams.get("Android Work Policy");
                ArrayList<UIPolicyParam> talratiaParams =
                		complianceParams.get("Android MDM Talratia Policy");
                // All branches add the same action, so the chain only ensures it is added once.
                // The first non-empty source wins and the rest are not evaluated.
                if(appDnParams != null && !appDnParams.isEmpty()) {
                    results.add(ComplianceAction2.ENFORCE_OOC_ACTION);
                } else if(deviceFeatureParams != null && !deviceFeatureParams.isEmpty()) {
                    results.add(ComplianceAction2.ENFORCE_OOC_ACTION);
                } else if(deviceAdminParams != null && !deviceAdminParams.isEmpty()) {
                    results.add(ComplianceAction2.ENFORCE_OOC_ACTION);
                } else if(talratiaParams != null && !talratiaParams.isEmpty()) {
                	results.add(ComplianceAction2.ENFORCE_OOC_ACTION);
                } else if(prefStore2.getString("ADDITONAL_DEVICE_ADMIN_PERMISSIONS") != null
                        && prefStore2.getInt("ADDITONAL_DEVICE_ADMIN_PERMISSIONS") == 1) {
                    results.add(ComplianceAction2.ENFORCE_OOC_ACTION);
                } else if(prefStore2.getString("SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS") != null 
                        && prefStore2.getInt("SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS") == 1) {
                    results.add(ComplianceAction2.ENFORCE_OOC_ACTION);                    
                } else if (androidWorkParams != null && androidWorkParams.size() > 0) {
                    results.add(ComplianceAction2.ENFORCE_OOC_ACTION);
                }
                             
            } else {
                results.add(ComplianceAction2.IN_COMPLIANCE);
            }
        } else {
            results.add(ComplianceAction2.IN_COMPLIANCE);
        }
        return results;
    }
    
	/**
	 * Starts from the generic out-of-compliance text and, when a more specific line is found,
	 * appends it after a blank line. On any exception the generic text alone is returned.
	 */
	public static String getOutOfComplianceTitle(boolean outOfCompliance) {
		Resources resources = controlApp.getResources();
		String oocMessage = resources
				.getString(StringResources4.device_out_of_compliance_msg);
		try {
			String resMessage = "";
			boolean timerLock = false;
			boolean wipe = false;
			boolean clear = false;
			// No null check is made on the primary state or the admin policy. A missing one
			// throws, the catch at the end handles it, and the caller gets only the base message.
			DeviceStatus adminPolicy = controlApp.getDeviceRegistry().getPrimaryState().getDeviceAdminPolicy();
			if (adminPolicy.outOfComplianceActions != null
					&& adminPolicy.outOfComplianceActions.size() > 0) {
				List<DeviceAdminAction> actions = adminPolicy.outOfComplianceActions;
				clear = actions.contains(DeviceAdminAction.CLEAR_SETTINGS);
				// Lock is checked before wipe. With both LOCK_DEVICE and WIPE_DEVICE listed, only
				// timerLock is set. clear is computed on its own and can be true alongside either.
				if (actions.contains(DeviceAdminAction.LOCK_DEVICE)) {
					timerLock = true;
				} else if (actions.contains(DeviceAdminAction.WIPE_DEVICE)) {
					wipe = true;
				}
			}
			// The branches are tried in order, and the last four cover every clear/outOfCompliance
			// combination, so resMessage is always replaced here. For example, actions
			// [LOCK_DEVICE, CLEAR_SETTINGS] with outOfCompliance false skip the first three
			// branches and reach the clear && !outOfCompliance branch.
			if (timerLock && outOfCompliance) {
				resMessage = resources
						.getString(StringResources4.device_out_of_compliance_timer_lock_msg);
			} else if (wipe && outOfCompliance) {
				resMessage = resources
						.getString(StringResources4.device_out_of_compliance_timer_wipe_msg);
			} else if (clear && outOfCompliance) {

				if ((CorporatePolicy.getDpcMode() != SyncEngine.NONE)) {
					resMessage = resources
							.getString(StringResources4.dpc_out_of_compliance_timer_res_msg);
				} else {
					// Outside DPC mode the message template is formatted with the app name string.
					resMessage = String
							.format(resources
									.getString(StringResources4.device_out_of_compliance_timer_res_msg),
									resources
									.getString(StringResources4.app_name));
				}

			} else if (clear && !outOfCompliance) {
				// After a selective wipe the text depends on DPC mode, while without one the
				// timer-off DN message is used, which is the same text as the final branch.
				if(controlApp.isSelectiveWiped()) {
					if ((CorporatePolicy.getDpcMode() != SyncEngine.NONE)) {
						resMessage = resources
								.getString(StringResources4.dpc_out_of_compliance_timer_off_res_msg);
	
					} else {
						resMessage = String
								.format(resources
										.getString(StringResources4.device_out_of_compliance_timer_off_res_msg),
										resources
										.getString(StringResources4.app_name));
					}
				} else {
					resMessage = resources
							.getString(StringResources4.device_out_of_compliance_timer_off_dn_msg);
				}
			} else if (!clear && outOfCompliance) {
				resMessage = resources
						.getString(StringResources4.device_out_of_compliance_timer_dn_msg);
			} else if (!clear && !outOfCompliance) {
				resMessage = resources
						.getString(StringResources4.device_out_of_compliance_timer_off_dn_msg);
			}

			// The two parts are joined with "\n\n" so the specific reason appears as a separate
			// paragraph below the generic text.
			if (DeviceUtils.isNotEmpty(resMessage)) {
				oocMessage = oocMessage + "\n\n" + resMessage;
			}
		} catch (Exception e) {
			Logger3.debug(logTag, "error querying ooc ui title");
		}
		return oocMessage;
	}
    
    /**
     * Removes the certificate for correlationId from the email client only on success with a
     * non-empty id. Otherwise it logs a warning, which also happens when the call succeeded but
     * the id is empty. The security compliance intent is sent in every case.
     */
    public static void onEmailConfigComplete(boolean isSuccess,
            ServiceResponse emailConfigHandlerResponse, String correlationId) {
    	if (isSuccess && DeviceUtils.isNotEmpty(correlationId)) {
	    	VpnConfigHandler vpnConfigHandler = controlApp.getModuleCore().getEmailClient();
	    	if (vpnConfigHandler != null) {
	    		vpnConfigHandler.removeCertificate(correlationId);
	    	}
    	} else {
    		Logger3.warn(logTag, "Exception while doing wipe email");
    	}
    	sendSecurityComplianceIntent();
    }
    
    /**
     * Passes the registration outcome and response to the MDM client when the module core provides
     * one, and does nothing otherwise.
     */
    public static void onPolicyResponse(boolean isSuccess, ServiceResponse response) {
    	TouchdownClient touchdownClient = controlApp.getModuleCore().getMdmClient();
		if(touchdownClient != null) {
			touchdownClient.setRegistrationResult(isSuccess, response);
		} 
    }
    
    /**
     * The response message is read only on failure, for the warning. The email client receives the
     * result whether it succeeded or failed, and the compliance intent is sent even when no client
     * is available.
     */
    public static void handleWipeEmailResponse(boolean isSuccess,
            ServiceResponse emailConfigHandlerResponse, String correlationId, Intent intent) {
        if (!isSuccess) {
            Logger3.warn(logTag, emailConfigHandlerResponse.getResponseMessage(),
                    " For correlation id ", correlationId);
        }
        VpnConfigHandler vpnConfigHandler = controlApp.getModuleCore().getEmailClient();
        if (vpnConfigHandler != null) {
            vpnConfigHandler.handleResult(isSuccess, correlationId, emailConfigHandlerResponse);
        } else {
            Logger3.warn(logTag,
                    "Email client not available on configuration complete for " + correlationId
                            + " with status " + isSuccess);
        }
        sendSecurityComplianceIntent();
    }
    
    /**
     * Same flow as handleWipeEmailResponse, but the result goes to the generic email client's
     * onConfigurationResult.
     */
    public static void onGenericEmailConfigComplete(boolean isSuccess, 
    		ServiceResponse emailConfigHandlerResponse, String correlationId) {
    	if (!isSuccess) {
            Logger3.warn(logTag, emailConfigHandlerResponse.getResponseMessage(),
                    " For correlation id ", correlationId);
        }
        GenericEmailClient genericEmailClient = controlApp.getModuleCore().getConfigHandler();
        if (genericEmailClient != null) {
        	genericEmailClient.onConfigurationResult(isSuccess, correlationId, emailConfigHandlerResponse);
        } else {
            Logger3.warn(logTag,
                    "Generic email client not available on configuration complete for " + correlationId
                            + " with status " + isSuccess);
        }
        sendSecurityComplianceIntent();
    }

    /**
     * On success with a non-empty id, the setting for that id is removed from the generic email
     * client. Otherwise a warning is logged. Either way the compliance intent follows.
     */
    public static void handleGenericWipeEmail(boolean isSuccess,
            ServiceResponse emailConfigHandlerResponse, String correlationId) {
    	if (isSuccess && DeviceUtils.isNotEmpty(correlationId)) {
	    	GenericEmailClient genericEmailClient = controlApp.getModuleCore().getConfigHandler();
	    	genericEmailClient.removeSetting(correlationId);
    	} else {
    		Logger3.warn(logTag, "Exception while doing wipe generic email");
    	}
    	sendSecurityComplianceIntent();
    }

    /**
     * Records the VPN outcome in preferences under correlationId: 1 for success, 2 for failure.
     * The corp settings handler is then notified before the compliance intent is sent.
     */
    public static void onVpnConfigComplete(boolean isSuccess,
            ServiceResponse emailConfigHandlerResponse, String correlationId) {
        PreferenceStore2 prefStore2 = controlApp.getAccountService().getPreferences();
        if (isSuccess) {
            prefStore2.putInt(correlationId, 1);
        } else {
            Logger3.info(logTag, emailConfigHandlerResponse.getResponseMessage(),
                    " while configuring vpn ", correlationId);
            prefStore2.putInt(correlationId, 2);
        }
        DeviceUtils.notifyCorpSettingsHandler();
        sendSecurityComplianceIntent();
    }
    
    /**
     * Deletes the preference entry written by onVpnConfigComplete for correlationId and notifies
     * the corp settings handler. Unlike onVpnConfigComplete, it sends no compliance intent.
     */
    public static void clearVpnConfig(boolean isSuccess,
            ServiceResponse emailConfigHandlerResponse, String correlationId) {
        PreferenceStore2 prefStore2 = controlApp.getAccountService().getPreferences();
        prefStore2.removeKey(correlationId);
        DeviceUtils.notifyCorpSettingsHandler();
    }
    
    public static void noOpLog(String method) {
    }
    
    /**
     * Either sends the SECURITY_INFO_INTENT action to DeviceAttributeIntentHandler right away or
     * schedules a one-shot for later. Callers do not learn which path was taken.
     */
    public static void sendSecurityComplianceIntent() {
        // postpone the payload while the initial upload is still scheduled
        if(controlApp.getContactsService().getIntent("INITIAL_UPLOAD_INTENT") != null) {
            // The one-shot is scheduled with a delay argument of 60 * 1000, which is 60000. Its
            // pending intent is stored under "SECURITY_INFO_INTENT_IMMEDIATE" in the report
            // service.
            PendingIntent oneShotIntent = IntentLauncher.scheduleOneShot(controlApp,
            		60 * 1000,
                    "SECURITY_INFO_INTENT_IMMEDIATE", DeviceAttributeIntentHandler.class);
            // If scheduling returns null, the method falls through and sends the intent
            // immediately instead of skipping the collection.
            if(oneShotIntent != null) {
                Logger3.warn(logTag, "Postpone security and compliance payload");
                controlApp.getReportService().setIntent("SECURITY_INFO_INTENT_IMMEDIATE", oneShotIntent);
                return;
            }
        }
        Logger3.warn(logTag, "Sending security compliance collection intent");
        Intent complianceIntent = new Intent(controlApp, DeviceAttributeIntentHandler.class);
        complianceIntent.setAction("SECURITY_INFO_INTENT");
        IntentLauncher.startServiceSafely(controlApp, complianceIntent);
    }
    
    /**
     * Always starts the hardware inventory collection at once, with the high-priority extra set to
     * true and no postponement check.
     */
    public static void sendHardwareInventoryIntent() {
    	
        Logger3.warn(logTag, "Sending hardware inventory collection intent");
        Intent complianceIntent = new Intent(controlApp, DeviceAttributeIntentHandler.class);
        complianceIntent.setAction("HARDWARE_STATIC_COLLECTION_INTENT");
        complianceIntent.putExtra("high_priority_hardware_static_info", true);
        IntentLauncher.startServiceSafely(controlApp, complianceIntent);
    }

    /**
     * Resets static in-progress or status state held by five policy classes. It touches no
     * instance data here.
     */
    public static void resetPolicyStates() {
        ExchangeConfig.clearInProgressSetting();
        VpnPolicy2.resetPendingProfiles();
        GenericEmailPolicy.clearInProgressSetting();
        DlpPolicy.resetDlpStatus();
        KnoxEmailPolicy.clearEmailStatus();
    }

    
    /**
     * determine if the polciy set has polices that depend on timer based evaluation
     */
    public static boolean needsTimerPolicyEvaluation(DevicePolicies newPolicySet) {
        // The flag only moves from false to true. Each later check can set it but never clears it.
        // A null policy set returns false.
        boolean needsTimerPolicyEvaluation = false;
        try {
            if(newPolicySet != null) {
                DeviceFeaturePolicy devicePolicy = newPolicySet.getDeviceFeaturePolicy();
                if(devicePolicy != null) {
                    // Any one of these seven device feature fields holding a value other than
                    // TriState.USER is enough. For example, enableNfc alone being non-USER makes
                    // the result true.
                    needsTimerPolicyEvaluation = devicePolicy.showOwnerInfoOnLockScreen != TriState.USER
                            || devicePolicy.textToDisplayOnLockScreen != TriState.USER
                            || devicePolicy.enableSimLock != TriState.USER
                            || devicePolicy.enableAutoSync != TriState.USER
                            || devicePolicy.enableDataNetwork != TriState.USER
                            || devicePolicy.enableUseOnly2GNetworks != TriState.USER
                            || devicePolicy.enableNfc != TriState.USER;
                }
                DevicePasscodePolicy securityPolicy = newPolicySet.getSecurityPolicy();
                if (securityPolicy != null && securityPolicy.encryptDataOnDevice) {
                    needsTimerPolicyEvaluation = true;
                }
                RestrictedAppPolicy appPolicy = newPolicySet.getAppPolicy();
                if(appPolicy != null
                		&& (appPolicy.hasBlockedApps()
                		|| appPolicy.hasBlockedAppParams())) {
                    needsTimerPolicyEvaluation = true;
                }

            }
        } catch(Exception e) {
            // An exception is logged and whatever value was reached so far is returned. If the
            // feature check had already set true and a later getter throws, the result is still
            // true.
            Logger3.warn(logTag, e, "Exception deciding timer based policy evaluation intent");
        }
        return needsTimerPolicyEvaluation;
    }
    
    /**
     * Decides whether the data and heartbeat collection steps run, based on the admin policy's
     * frequencies or, when overridden, the scheduler's values.
     */
    public static void updateCollectionFrequencies() {
        final DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry()
                .getPrimaryState();
        // -1 marks a frequency as unset. It remains -1 when there is no primary state, no admin
        // policy and no override.
        int dataCollectionFrequency = -1;
        int heartbeatCollectionFrequency = -1;
        DeviceStatus adminPolicy = null;
        if (policySet != null) {
            adminPolicy = policySet.getDeviceAdminPolicy();
            if (adminPolicy != null) {
                dataCollectionFrequency = adminPolicy.deviceDataCollectionFrequency;
            }
        }

        // A null status handler is not guarded here, and its override config is consulted twice,
        // once for data and once for heartbeat.
        AppSettings scheduler = ContainerContext.getInstance().getStatusHandler();

        // Data Collection
        if (scheduler.getFrequencyConfig().isOverridden()) {
            // An active override replaces the policy value, including replacing a set value with
            // -1, which then skips the data steps.
            dataCollectionFrequency = scheduler.getFrequencyOverrides().getDataOverride();
        }
        
        // Any set value, including 0, runs the refresh and collection reset, updates certificate
        // timers when the certificate service reports isTemEnabled, and updates the license
        // service. The numeric value itself is not passed to any of these calls.
        if (dataCollectionFrequency != -1) {
            ControlApplication.getInstance().getReportService().setRefreshEnabled(false);
            ControlApplication.getInstance().getContactsService().resetCollection();
            CertificateService certificateService = ControlApplication.getInstance()
                    .getCertificateService();
            if (certificateService.isTemEnabled()) {
                certificateService.updateTimers();
            }
            ControlApplication.getInstance().getLicenseService().update();
        } else {
            Logger3.error(logTag,
                    "Not updating data collection frequency.");
        }

        // Heartbeat Collection
        if (adminPolicy != null) {
            heartbeatCollectionFrequency = adminPolicy.heartbeatCollectionFrequency;
        }
        if (scheduler.getFrequencyConfig().isOverridden()) {
            heartbeatCollectionFrequency = scheduler.getFrequencyOverrides().getHeartbeatOverride();
        }            
        // As with data collection, only whether the value differs from -1 matters. A set heartbeat
        // frequency just disables the service store.
        if (heartbeatCollectionFrequency != -1) {
            ControlApplication.getInstance().getServiceStore()
                    .setEnabled(false);
    	} else {
    		 Logger3.error(logTag,
                    "Not updating heartbeart frequency.");
    	}

    }
    
    /**
     * True only for admin-specified ActiveSync credentials whose domain, username or password
     * contains "%upn%". The getter chain is short-circuited, so missing objects give false.
     */
    public static boolean isAdminSpecifiedUpnUsed() {
        DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();
        return((policySet != null ) && (policySet.getExchangeActiveSyncPolicy() != null) 
                && (policySet.getExchangeActiveSyncPolicy().emailConfig != null)
                && (policySet.getExchangeActiveSyncPolicy().emailConfig.policy == CredentialsMode.ADMIN_SPECIFIED)
                && (policySet.getExchangeActiveSyncPolicy().emailConfig.domain.contains("%upn%")
                		|| policySet.getExchangeActiveSyncPolicy().emailConfig.username.contains("%upn%")
                		|| policySet.getExchangeActiveSyncPolicy().emailConfig.password.contains("%upn%")));
    }
    
    /**
	 * Check if upn placeholder present in policies
	 */
    public static boolean isUpnInAnyPolicy() {
        // Placeholder checks run only when the account info is valid. Each of the VPN, Exchange
        // and domain usernames is checked only if it is non-null, and any one containing "%upn%"
        // returns true.
        DeviceState deviceState = ContainerContext.getInstance().getStatusHandler();
        if (deviceState.getAccountInfo().isValid()) {
            String exUsername = deviceState.getRestrictionSettings().getExchangeUsername();
			String vpnUsername = deviceState.getRestrictionSettings().getVpnUsername();
			String domainUsername =  deviceState.getRestrictionSettings().getDomainUsername();
			if ((vpnUsername != null && vpnUsername
					.contains("%upn%"))
					|| (exUsername != null && exUsername
							.contains("%upn%"))
					|| (domainUsername != null && domainUsername
							.contains("%upn%"))) {
				return true;
			}  
        }
		return false;
    }
    
    /**
     * Check if upn placeholder exists in the policy
     */
    public static boolean hasUpnPlaceholder(String policy){
    	// TextUtils.isEmpty covers both null and "". For example, "user%upn%" returns true and
    	// "user" returns false, with a debug line either way.
    	if(!TextUtils.isEmpty(policy) && policy.contains("%upn%")) {
    		Logger3.debug(logTag, "UPN defined in policy");
    		return true;
    	} else {
    		Logger3.debug(logTag, "UPN not defined in policy");
    		return false;
    	}
    }
    
    /**
     * check if upn defined in the stored policy file
     * 
     * @return true if upn declared in the stored policy file, else false
     */
    public static boolean isUpnInCohPolicy() {
    	// The policy text returned by readPolicyFile(true) is checked for the placeholder. Empty
    	// or null text yields false.
    	String cohPolicyStr = PolicyManager.getInstance().readPolicyFile(true);
    	if(!TextUtils.isEmpty(cohPolicyStr)){
        	return hasUpnPlaceholder(cohPolicyStr);
    	} else {
    		return false;
    	}
    }
    
    /**
     * Check if upn defined in persona policy
     * 
     * @return true if upn declared in persona policy, else false
     */
    public static boolean isUpnInPersonaPolicy() {
		// The persona policy is read from the "policy.persona.data" preference. A missing or empty
		// value yields false.
		String personaPolicyStr = controlApp.getAccountService().getPreferences().getString("policy.persona.data");
    	if(!TextUtils.isEmpty(personaPolicyStr)){
        	return hasUpnPlaceholder(personaPolicyStr);
    	} else {
    		return false;
    	} 
    }
    
    /*
     * Check if upn is persent in any of the policies
     * 
     * @return true if persona or Container Policy has a placeholder
     */
    public static boolean hasUpnInPolicies() {
    	// Short-circuit order matters: the policy file is read only when the persona policy has no
    	// placeholder.
    	return isUpnInPersonaPolicy() || isUpnInCohPolicy();
    }
    
    public static boolean hasEmailUpnSet() {
		// True for any non-empty value stored under "policy.email.upn". Unlike the other UPN
		// checks, the value is not searched for "%upn%".
		String upnPolicy = controlApp.getAccountService().getPreferences().getString("policy.email.upn");
		if(!TextUtils.isEmpty(upnPolicy)){
			return true;
		} else {
			return false;
		}
    }
}
