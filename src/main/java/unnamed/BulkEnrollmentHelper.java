package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BulkEnrollmentHelper {
	private static final String logTag = BulkEnrollmentHelper.class.getSimpleName();
	
	/**
	 * Checks if there is NFC bulk enrollment config record or any other config file is present in storage directory.
	 * @return EnrollmentConfig
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static EnrollmentConfig getEnrollmentConfig() {
		ControlApplication context = ControlApplication.getInstance();
		ManagerProvider accountService = context.getAccountService();
		PreferenceStore2 prefStore = accountService.getPreferenceStore();
		EnrollmentConfig enrollmentConfig = null;
		if (prefStore.contains("bulk.enrollment.nfc.configData")) {
			Logger3.info(logTag, "Using configuration from NFC.");
			String nfcConfigXml = prefStore.getString("bulk.enrollment.nfc.configData");
			enrollmentConfig = parseConfigXml(nfcConfigXml);
			if (enrollmentConfig == null || !enrollmentConfig.isComplete()) {
				Logger3.info(logTag, "Could not use NFC data as it is not valid.");
			} else{
				if(!"enrollment.regular".equalsIgnoreCase(prefStore.getString("enrollment.mode"))){
					prefStore.updateString("bulk.enrollment.configData", nfcConfigXml);
					boolean nfcAdmin = isNfcAdminConfig(nfcConfigXml);
					prefStore.updateBoolean("com.zalrenex.maas360.NfcAdminAvailable", nfcAdmin);
				}
				return enrollmentConfig;
			}
		} else {
			// UMC config details are kept in a separate preference file.
			SharedPreferences umcBEPreferences = context.getSharedPreferences("umc_bulk_enrollment_details", Context.MODE_PRIVATE);
			String umcConfigXml = umcBEPreferences.getString("umcEnrollmentConfigDetails", "");
			if (TextUtils.isEmpty(umcConfigXml)) {
				/*
				 * If not available from above way, then check from prefStore.
				 */
				umcConfigXml = prefStore.getString("umcEnrollmentConfigDetails");
			}
			if(!TextUtils.isEmpty(umcConfigXml)) {
				Logger3.info(logTag, "Using configuration from UMC bulk enrollment.");
				enrollmentConfig = parseConfigXml(umcConfigXml);
				if(enrollmentConfig == null || !enrollmentConfig.isComplete()) {
					Logger3.info(logTag, "Could not use UMC bulk enrollment data as it is not valid.");
				} else {
					if (!"enrollment.regular".equalsIgnoreCase(prefStore.getString("enrollment.mode"))) {
						prefStore.updateString("bulk.enrollment.configData", umcConfigXml);
						boolean nfcAdmin = isNfcAdminConfig(umcConfigXml);
						prefStore.updateBoolean("com.zalrenex.maas360.NfcAdminAvailable", nfcAdmin);
					}
					return enrollmentConfig;
				}
			}
		}
		// If NFC and UMC information is not available/ not valid. Look for "maas360_config*.xml" files.
		Set<File> configFileSet = new HashSet<File>();
		
		final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		final File rootDirectory = Environment.getRootDirectory();
		final File externalStorageDirectory = Environment.getExternalStorageDirectory();
		final File externalSdCardDir = new File("/mnt/external_sd/");
		final File UncertainSdCardDir = new File("/mnt/extSdCard/");
		
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (ControlApplication.getInstance().getExternalFilesDirs(null).length > 1)) {
			File[] paths = ControlApplication.getInstance().getExternalFilesDirs(null);
			// Index 0 is the primary (device) storage, index 1 the secondary storage.
			File secondaryStorage = paths[1];
			if(secondaryStorage != null) {
				Logger3.info(logTag, "Secondary external location ", secondaryStorage.getAbsolutePath());
				
				// path till sd card root
				File sdCardRootDir = new File (secondaryStorage.getAbsolutePath().split("Android")[0]);
				configFileSet.addAll(listConfigFiles(sdCardRootDir));
			}
		}
		
		configFileSet.addAll(listConfigFiles(downloadDir));
		configFileSet.addAll(listConfigFiles(rootDirectory));
		configFileSet.addAll(listConfigFiles(externalStorageDirectory));
		configFileSet.addAll(listConfigFiles(externalSdCardDir));
		configFileSet.addAll(listConfigFiles(UncertainSdCardDir));

		enrollmentConfig = null;
		while (!configFileSet.isEmpty()) {
			Object[] configFiles = configFileSet.toArray();
			File configFile = (File)configFiles[0];
			if (configFile == null) {
				break;
			}
			long updateTime = ((File) configFiles[0]).lastModified();

			// Pick the most recently modified config file.
			for (Object file : configFiles) {
				if (updateTime < ((File) file).lastModified()) {
					updateTime = ((File) file).lastModified();
					configFile = (File) file;
				}
			}
			enrollmentConfig = parseConfigFile(configFile);
			if (enrollmentConfig == null || !enrollmentConfig.isComplete()) {
				enrollmentConfig = null;
				configFileSet.remove(configFile);
			} else {
				Logger3.info(logTag, "Using configuration file: ", configFile.getAbsolutePath());
				if (!"enrollment.regular".equalsIgnoreCase(prefStore.getString("enrollment.mode"))) {
					String configdetails = FileUtils2.readFileToString(configFile);
					prefStore.updateString("bulk.enrollment.configData", configdetails);
					boolean nfcAdmin = isNfcAdminConfig(configdetails);
					prefStore.updateBoolean("com.zalrenex.maas360.NfcAdminAvailable", nfcAdmin);
				}
				break;
			}
		}
		return enrollmentConfig;
	}
	
	/**
	 * Checks whether the given config data is a valid configuration for an admin.
	 * 
	 * @param nfcXMLData
	 * @return boolean
	 */
	public static boolean isNfcAdminConfig(String nfcXMLData){
		boolean isAdmin = false;

		if (TextUtils.isEmpty(nfcXMLData)){
			Logger3.info(logTag, "NFC based enrollment admin removed as there is no config data");
			return false;
		}
		
		EnrollmentConfig nfcConfigData = parseConfigXml(nfcXMLData);
		if (nfcConfigData == null || !nfcConfigData.isComplete()){
			Logger3.info(logTag, "NFC based enrollment admin removed for invalid config data");
			return false;
		}else{
			if (!nfcConfigData.isAdmin()){
				Logger3.info(logTag, "NFC based enrollment admin removed for non-admin");
				return false;
			}
			return !isAdmin;
		}
	}
	
	/**
	 * 
	 * @param dir
	 * @return List of all the files in dir starting with "maas360_config"
	 * and ending with ".xml"
	 */
	private static Collection<? extends File> listConfigFiles(File dir) {
		List<File> configFiles = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().startsWith("maas360_config")
						&& file.getName().endsWith(".xml")) {
					configFiles.add(file);
				}
			}
		}
		return configFiles;
	}

	/**
	 * @param configFile
	 *            file to be parsed
	 * @return EnrollmentConfig object corresponding to the supplied file.
	 */
	public static EnrollmentConfig parseConfigFile(File configFile) {
		EnrollmentConfig enrollmentConfig = null;
		FileInputStream configStream = null;
		try {
			configStream = new FileInputStream(configFile);
			Document doc = XmlDocumentBase
					.parseXML(configStream);
			if (doc != null) {
				enrollmentConfig = parseConfigDocument(doc);
			}
		} catch (FileNotFoundException e) {
			Logger3.warn(logTag, e, "Error reading configuration file");
		} catch (IOException e) {
			Logger3.warn(logTag, e, "Error reading configuration file");
		} catch (SAXException e) {
			Logger3.warn(logTag, e, "Error reading configuration file");
		} catch (DOMException e) {
			Logger3.warn(logTag, e, "Error reading configuration file");
		} catch (ParserConfigurationException e) {
			Logger3.warn(logTag, e, "Error reading configuration file");
		} finally {
			if (configStream != null) {
				try {
					configStream.close();
				} catch (IOException e) {
					Logger3.warn(logTag, e, "Error closing configuration file");
				}
			}
		}
		return enrollmentConfig;
	}

	/**
	 * @param configXmlStr
	 *            configuration XML to be parsed
	 * @return EnrollmentConfig object corresponding to the supplied XML.
	 */
	public static EnrollmentConfig parseConfigXml(String configXmlStr) {
		EnrollmentConfig enrollmentConfig = null;
		try {
			Document doc = XmlDocumentBase.parseXML(configXmlStr);
			if (doc != null) {
				enrollmentConfig = parseConfigDocument(doc);
			}
		} catch (FileNotFoundException e) {
			Logger3.warn(logTag, e, "Error reading configuration file");
		} catch (IOException e) {
			Logger3.warn(logTag, e, "Error reading configuration file");
		} catch (SAXException e) {
			Logger3.warn(logTag, e, "Error reading configuration file");
		} catch (ParserConfigurationException e) {
			Logger3.warn(logTag, e, "Error reading configuration file");
		}  
		return enrollmentConfig;
	}

	/**
	 * Parses the Xml DOM Document and retrieves the details from it.
	 * 
	 * @param document
	 *            The document to be parsed.
	 * @return Enrollment Configuration object corresponding to the configuration
	 *         information in the supplied document
	 */
	private static EnrollmentConfig parseConfigDocument(Document document) {
		EnrollmentConfig enrollConfObj = null;
		NodeList enrollmentTags = document.getElementsByTagName("BulkEnrollment");
		for (int j = 0; j < enrollmentTags.getLength(); j++) {
			Node nodeObj = enrollmentTags.item(j);
			if (nodeObj.getNodeType() == Node.ELEMENT_NODE) {
				NodeList chNodeListObj = ((Element) nodeObj).getChildNodes();
				enrollConfObj = new EnrollmentConfig();
				for (int k = 0; k < chNodeListObj.getLength(); k++) {
					Node chNodeObj = chNodeListObj.item(k);
					if (chNodeObj.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) chNodeObj;
						Node txtNode = element.getLastChild();
						String nodeText = "";
						if(txtNode != null){
							nodeText = txtNode.getTextContent().trim();
						}
						if ("serverURL".equalsIgnoreCase(element.getNodeName())) {
							enrollConfObj.setServerUrl(nodeText);
						} else if ("corpId".equalsIgnoreCase(element.getNodeName())) {
							enrollConfObj.setCorpId(nodeText);
						} else if ("enrollmentMode".equalsIgnoreCase(element.getNodeName())) {
							enrollConfObj.setEnrollmentMode(nodeText);
						} else if ("sharedSecret".equalsIgnoreCase(element.getNodeName())) {
							enrollConfObj.setSharedSecret(nodeText);
						} else if ("promptForDeviceName".equalsIgnoreCase(element.getNodeName())) {
							boolean promptForDeviceName = "yes".equalsIgnoreCase(nodeText);
							enrollConfObj.setPromptForDeviceName(promptForDeviceName);
						} else if ("maasRootId".equalsIgnoreCase(element.getNodeName())) {
							enrollConfObj.setMaasRootId(nodeText);
						} else if ("defaultSignIn".equalsIgnoreCase(element.getNodeName())) {
							boolean defaultSignIn = "yes".equalsIgnoreCase(nodeText);
							enrollConfObj.setDefaultSignIn(defaultSignIn);
						} else if ("signInUsername".equalsIgnoreCase(element.getNodeName())) {
							enrollConfObj.setSignInUsername(new String(Base64Codec.decode(nodeText.trim().getBytes())));
						} else if ("signInDomain".equalsIgnoreCase(element.getNodeName())) {
							enrollConfObj.setSignInDomain(new String(Base64Codec.decode(nodeText.trim().getBytes())));
						} else if ("signInPassword".equalsIgnoreCase(element.getNodeName())) {
							enrollConfObj.setSignInPassword(new String(Base64Codec.decode(nodeText.trim().getBytes())));
						}else if ("isAdmin".equalsIgnoreCase(element.getNodeName())) {
							boolean isAdmin = "yes".equalsIgnoreCase(nodeText);
							enrollConfObj.setAdmin(isAdmin);
						}else if ("apkUrl".equalsIgnoreCase(element.getNodeName())) {
							enrollConfObj.setApkUrl(nodeText);
						}
					}
				}
			}
		}
		return enrollConfObj;
	}

	/**
	 * Parses the corpIdentity field returned by config file to set maas root id
	 * and Corp Id.
	 * 
	 * @param corpIdentityVal
	 *            CorpIdentifier String from the configuration file
	 * @return Actual CorpIdentifier to be used by the application.
	 */
	public static String applyCorpIdentity(String corpIdentityVal) {
		String actCorpIdentityVal = null;
		String lmdId = "01";
		String policyFileName = "policy.pol";

		if (!TextUtils.isEmpty(corpIdentityVal)) {
			if (corpIdentityVal.startsWith("##")) {
				String[] corpIdentityTokens = corpIdentityVal.substring(2)
						.split("#");
				switch (corpIdentityTokens.length) {
				case 1:
					actCorpIdentityVal = corpIdentityTokens[0].toLowerCase();
					break;
				case 2:
					actCorpIdentityVal = corpIdentityTokens[1].toLowerCase();
					lmdId = corpIdentityTokens[0];
					break;
				case 3:
					actCorpIdentityVal = corpIdentityTokens[2].toLowerCase();
					lmdId = corpIdentityTokens[0];

					String policyId = corpIdentityTokens[1];
					if (DeviceUtils.isNotEmpty(policyId)
							&& policyId.equalsIgnoreCase("p")) {
						policyFileName = "prod_timers.pol";
					} else if (DeviceUtils.isNotEmpty(policyId)
							&& policyId.equalsIgnoreCase("q")) {
						policyFileName = "qa_timers.pol";
					}
					break;
				}
			} else {
				actCorpIdentityVal = corpIdentityVal.toLowerCase();
			}
			Logger3.debug(logTag, "Updating fields in DB - CorpId:"
					+ actCorpIdentityVal + " MaasRootId:" + lmdId
					+ " PolicyFileName:" + policyFileName);
			BulkEnrollmentHelper.storeCorpIdentity(actCorpIdentityVal, lmdId,
					policyFileName);
		}
		// If corpIdentityVal is "" or null then null is returned.
		return actCorpIdentityVal;
	}

	/**
	 * Stores the Corporate Id, MaaS Root Id and Name of the policy file in the
	 * preference store.
	 * 
	 * @param corpId
	 * @param maasRootId
	 * @param policyFileName
	 */
	private static void storeCorpIdentity(String corpId, String maasRootId, String policyFileName) {
		ManagerProvider accountService = ControlApplication.getInstance().getAccountService();
		PreferenceStore2 prefStore = accountService.getPreferenceStore();
		
		prefStore.updateString("CorporateId",	corpId);
		prefStore.updateString("MaasRootId", maasRootId);
		prefStore.updateString("POLICY_FILE_NAME", policyFileName);
	}
	
	/**
	 * Sends a message to the auth type intent receiver to get the AuthType for the given corp/email id 
	 * @param emailAddress email address of the user
	 * @param corpId corporate id to get mapped Authentication type
	 * @param instanceCentralUrl Manually defined url. Can be null.
	 */
	public static void sendAuthTypeRequest(String emailAddress, String corpId, String instanceCentralUrl){
		Logger3.debug(logTag, "Made auth type request intent");
		ControlApplication context = ControlApplication.getInstance();
		Intent authTypeRequestIntent = new Intent(context, ControlAgentIntentHandler.class);
		authTypeRequestIntent.setAction("GET_AUTH_TYPE_INTENT");
		authTypeRequestIntent.putExtra("CorporateId", corpId);
		if(instanceCentralUrl != null){
			authTypeRequestIntent.putExtra("InstanceCentralUrl", instanceCentralUrl);
		}
		if ( emailAddress != null ) {
			authTypeRequestIntent.putExtra("EmailAddress", emailAddress);
		} else {
			authTypeRequestIntent.putExtra("enrollment.isBulkEnrollment", true);
		}
		
		IntentLauncher.startServiceSafely(context, authTypeRequestIntent);
	}
	
	/**
	 * Appends instance central suffix url to the activation url host name/ ip address
	 * @param activationUrl
	 * @return the instance central url, or null if it cannot be built
	 */
	public static String buildInstanceCentralUrl(String activationUrl){
		String instanceCentralUrl = null;
		PolicyUiController dRegistry = ControlApplication.getInstance().getDeviceRegistry();
		PolicyConfig sReg = dRegistry.getConfig();
		String instanceCentralSuffix = sReg.getPolicyValue("UPDATE_PLC",
				"INSTANCE_CENTRAL_SUFFIX");
		if(instanceCentralSuffix == null){
			Logger3.error(logTag, "instance central suffix is null");
		}else{
			try {
				URL endPoint = new URL(activationUrl);
				String host = endPoint.getHost();
				URL url = new URL("https", host, instanceCentralSuffix);
				instanceCentralUrl = url.toString();
				Logger3.info(logTag, "instanceCentralURL to hit : ",instanceCentralUrl);
			} catch (Exception e) {
				Logger3.error(logTag, "Entered Activation URL is Invalid");
			}
		}
		return instanceCentralUrl;
	}

}
