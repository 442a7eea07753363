/*
 * Keeps the persona policy as XML in two places, the file persona_policy.xml and the preference
 * policy.persona.PERSONA_POLICY_XML, and reads it back from the file first with the preference as
 * fallback. applyPolicy compares the incoming policy with the stored one, keeps the previous file
 * as old_persona_policy.xml and writes the new XML to both places. loadStoredPolicy loads the
 * stored policy and passes its parsed configuration and identifying fields to the device state.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicyDetails;

import java.io.File;

public class PersonaPolicyManager {	
	
	public static final String TAG = PersonaPolicyManager.class.getSimpleName();
	ControlApplication controlApplication = ControlApplication.getInstance();
	
	/**
	 * Returns ALREADY_EXIST when the stored policy has the same name and version, APPLY when there
	 * was no stored policy, REPLACE when one is overwritten, and INVALID for a null policy or any
	 * exception, which is also written to the error log. The old backup is deleted before the
	 * current file is renamed onto its name, so only one previous version is kept.
	 */
	public ConfigResult applyPolicy(PersonaPolicyDetails newPolicy) {
		ConfigResult policyApplied = ConfigResult.INVALID;
		try {
			PersonaPolicyDetails oldPolicy = loadPolicyFile("persona_policy.xml");
			
			//Check for duplicate request
			if ( oldPolicy != null && newPolicy != null ) {
				Logger3.info(TAG, "Previous policy " + oldPolicy.getPolicyName() + " "  + oldPolicy.getPolicyVersion());
				if ( oldPolicy.getPolicyName().equals(newPolicy.getPolicyName()) && (oldPolicy.getPolicyVersion() == newPolicy.getPolicyVersion()) ) {
					Logger3.info(TAG, "Policy already applied on the device " + oldPolicy.getPolicyName() + " "  + oldPolicy.getPolicyVersion());
					return ConfigResult.ALREADY_EXIST;
				}
			}
			
			if (newPolicy != null)
			{
				File policyFile = controlApplication.getFileStreamPath("persona_policy.xml");
				File oldPolicyFile = controlApplication.getFileStreamPath("old_persona_policy.xml");
				CeFileStore.deleteFile("old_persona_policy.xml");
				if ( policyFile.exists() ) {
					CeFileStore.renameFile(policyFile, oldPolicyFile);						
				}
				policyApplied = oldPolicy == null ? ConfigResult.APPLY : ConfigResult.REPLACE;
				String text = newPolicy.toXML();
				CeFileStore.storeFile("persona_policy.xml", text);	
				ControlApplication.getInstance().getAccountService().getPreferenceStore().updateString("policy.persona.PERSONA_POLICY_XML", text);
				Logger3.debug( TAG, "Current Persona Policy Path: ",policyFile.getAbsolutePath());
				Logger3.debug( TAG, "Old Persona Policy Path: ",oldPolicyFile.getAbsolutePath());
			}
			
		}catch (Exception e) {
			Logger3.error(TAG, e);
			ErrorLogWriter.logThrowable(controlApplication.getAccountService().getErrorLogStore(), e);
		}
		return policyApplied;
	}
	
	/**
	 * A missing or empty file, or XML that fails to parse, falls back to the preference copy; null
	 * comes back when neither yields a policy.
	 */
	public PersonaPolicyDetails loadPolicyFile(String fileName) {
		PersonaPolicyDetails policyDetails = null;
		String xmldata = CeFileStore.loadFile(fileName);
		if (xmldata == null || TextUtils.isEmpty(xmldata)) {
			Logger3.warn(TAG, "Persona Policy file not available, Trying to load from DB");
			policyDetails = loadPolicyFromDb();
		} else {
			policyDetails = new PersonaPolicyDetails();
			try {
		        policyDetails.parserXML(xmldata);
		    } catch (Exception e) {
		    	Logger3.error(TAG, "Error parsing Persona Policy data: ", xmldata);
		    	policyDetails = loadPolicyFromDb();
		    }
		}			
		return policyDetails;
	}
	
	private PersonaPolicyDetails loadPolicyFromDb() {
		PersonaPolicyDetails policyDetails = null;
		ManagerProvider accountProvider = ControlApplication.getInstance().getAccountService();		
		PreferenceStore2 preferenceStore = accountProvider.getPreferenceStore();
		String   configText = preferenceStore.getString("policy.persona.PERSONA_POLICY_XML");
		if ( configText != null && !TextUtils.isEmpty(configText)) {
			Logger3.error(TAG, "Could not locate persona policy in file, however found in DB.");
			policyDetails = new PersonaPolicyDetails();
			try {
		        policyDetails.parserXML(configText);
		    } catch (Exception e) {
		    	Logger3.error(TAG, "Error parsing Persona Policy data from db: ", configText);
		    	policyDetails = null;
		    }
		} else {
			policyDetails = null;
			Logger3.warn(TAG, "Persona Policy not available in DB.");
		}
		return policyDetails;
	}

	/**
	 * When no policy is found and the device is not in MDM mode, the policy.marker preference is
	 * removed. Otherwise the policy data is parsed into a ConfigDictionary and handed with the
	 * policy's name, id, version, type, default flag and update time to authenticate; a parse
	 * failure is logged and authenticate still receives a null config.
	 */
	public static PersonaPolicyDetails loadStoredPolicy() {
		PersonaPolicyDetails policyDetails = new PersonaPolicyManager().loadPolicyFile("persona_policy.xml");
		if(policyDetails == null) {
			if(!EnrollmentHelper.isMdmMode()) {
				ManagerProvider accountProvider = ControlApplication.getInstance().getAccountService();		
				PreferenceStore2 preferenceStore = accountProvider.getPreferenceStore();
	            preferenceStore.removeKey("policy.marker");
			}
			
			Logger3.warn(TAG, "Persona Policy not found in disk.");			
		} else {
			DeviceState devState = ControlApplication.instance.getProfileProvider();
			ConfigDictionary config = null;
			try {
				Logger3.debug( TAG, "Loading Policy : ", policyDetails.getData());
				config = (ConfigDictionary) PolicyParser.parse(policyDetails.getData().getBytes());

				if (config == null) {				
					Logger3.error(TAG, "Persona Policy could not be parsed.");
				}
			} 
			catch (Exception e) {
				Logger3.error(TAG, "Error parsing persona policy : ", policyDetails.getData());
			}
			
			String fname = policyDetails.getPolicyName();
			String id = policyDetails.getPolicyId();
			int version=policyDetails.getPolicyVersion();
			String modifiedDate = policyDetails.getLastUpdatedTime();
			String type = policyDetails.getPolicyType();
			String isDefaultPolicy = policyDetails.getIsDefault();
			devState.authenticate(config, fname, id, version, type, isDefaultPolicy, modifiedDate);
		}
	
		return policyDetails;
	}
	
	/**
	 * Deletes both the current and the backup policy files, only logging a failed delete. The
	 * preference copy is not touched, so loadPolicyFile can still return a policy afterwards.
	 */
	public static synchronized void deleteStoredPolicyFiles() {
		if (!CeFileStore.deleteFile("persona_policy.xml")) {
			Logger3.warn(TAG, "Error deleting persona policy file");
		}
		if (!CeFileStore.deleteFile("old_persona_policy.xml")) {
			Logger3.warn(TAG, "Error deleting old persona policy File");
		}
		
	}
	
}
