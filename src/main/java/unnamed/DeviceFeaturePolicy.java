/*
 * Holds a device's feature policy in fields that fromProfile fills from a profile's config items,
 * then compares each setting with the live device state when the check, apply and enforce methods
 * run. TriState.USER leaves a setting to the user, and most checks then return at once; TRUE or
 * FALSE is the state the device must be in. Some methods change the device directly, while others
 * return a UIPolicyParam carrying a button type, prompt text and intentKey, or null when nothing
 * is out of line. createIntent later turns that intentKey into the screen to open, and the
 * Bluetooth receiver and wake lock are the runtime state kept between calls.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.lib.rulesengine.IFeatureService;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersistentService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to parse and define device feature policies
 */
@SuppressLint("InlinedApi")
public class DeviceFeaturePolicy implements IntentFactory{
	/**
	 * Tag for every log line here, also passed as the wake lock's tag in manageWakeLock.
	 */
	private static final String LOG_TAG = DeviceUtils.getSimpleClassName(DeviceFeaturePolicy.class);
    /**
     * Switches from here on start as USER, which most checks treat as leaving the device as the
     * user set it; fromProfile replaces one only when its config item exists, and even then with
     * USER again unless the item's value is exactly "true" or "false".
     */
    public TriState 		backgroundDataSync = TriState.USER;
    public TriState 		allowUnknownSources = TriState.USER;
    public TriState 		enableDataRoaming = TriState.USER;
    public TriState 		showOwnerInfoOnLockScreen = TriState.USER;
    public TriState 		textToDisplayOnLockScreen = TriState.USER;
    public TriState 		enableSimLock = TriState.USER;
    public TriState         enableVisiblePasswords = TriState.USER;
    public TriState         enableDataBackup = TriState.USER;
    public TriState         enableAutomaticRestore = TriState.USER;
    public TriState         enableAutoSync = TriState.USER;
    public TriState			enableDataNetwork = TriState.USER;
    public TriState			enableUseOnly2GNetworks = TriState.USER;
    public TriState			enableBluetooth = TriState.USER;
    public TriState			enableMobileAp = TriState.USER;
	public TriState 		enableTethering = TriState.USER;
	public TriState			enableNfc = TriState.USER; 
	public TriState			allowUsbMassStorage = TriState.USER;
	public TriState			allowUsbDebugging = TriState.USER;
	/** Whether a kiosk device reboots by itself (read by the kiosk app through the provider). */
	public TriState			autoRebootDevice = TriState.USER;
	public TriState			allowUsbMediaPlayer = TriState.USER;
	public TriState			allowCamera = TriState.USER;
	
    public TriState         useWirelessNetworksForLocationDetection = TriState.USER;
    public TriState         useGpsForLocationDetection = TriState.USER;
    public TriState         useSensorAidingForLocationDetection = TriState.USER;
    public TriState 		allowMockLocations = TriState.USER;
    public TriState         useNetworkDateAndTime = TriState.USER;
    
    public TriState 		allowMicrophone = TriState.USER;
    
    /**
     * Unlike the switches above, these allow* settings start as TRUE; each has a matching ...Value
     * string that fromProfile fills with the config item's displayText, and which stays "" when
     * the item is absent.
     */
    public TriState			allowSdCard = TriState.TRUE;
   
    public String           allowSdCardValue = "";
  
    public TriState         allowSdCardWrite = TriState.TRUE;
    public String           allowSdCardWriteValue = "";

    public TriState         allowClipboard = TriState.TRUE;
    public String           allowClipboardValue = "";
    
    public TriState         allowScreenCapture = TriState.TRUE;
    public String           allowScreenCaptureValue = "";
    
    public TriState         allowGoogleCrashReport = TriState.TRUE;
    public String           allowGoogleCrashReportValue = "";
  
    public TriState         allowFactoryReset = TriState.TRUE;
    public String           allowFactoryResetValue = "";
  
    public TriState         allowOtaUpgrade = TriState.TRUE;
    public String           allowOtaUpgradeValue = "";
	
	/**
	 * Starts as FALSE, not TRUE like its neighbours, so a profile without this item leaves it
	 * FALSE.
	 */
	public TriState         allowEmergencyCalls = TriState.FALSE;
	public String           allowEmergencyCallsValue = "";
    
    /**
     * checkWifiState treats only TRUE as Wi-Fi being needed, so a USER value there acts the same
     * as FALSE.
     */
    public TriState         allowWifi = TriState.TRUE;
  	public String			allowWifiValue = "";
    /**
     * When TRUE and Wi-Fi is needed, checkWifiState forces Wi-Fi on each time it runs.
     */
    public TriState         enforceWifiOnNew = TriState.FALSE;
    public String			enforceWifiOnNewValue = "";
    /**
     * Stays null unless the profile has a blacklistedSSIDs list or a non-empty whitelist, which
     * replaces it with a single "*" entry.
     */
    public List<String>		blacklistedSsids;
    public String			blacklistedSsidsValue = "";
    public List<String>		whitelistedSsids;
    public String			whitelistedSsidsValue = "";
    /**
     * Kept as the raw config value string, not parsed into a TriState.
     */
    public String			wifiMinSecurityLevel = "";
    public TriState			allowChangeWifiSettings = TriState.TRUE;
    public String			allowChangeWifiSettingsValue = "";
    public TriState			allowAddWifiNetworks = TriState.TRUE;
    public String			allowAddWifiNetworksValue = "";
	public String			wifiMinSecurityLevelValue = "";
    
    /**
     * Raw string from the allowSMSAndMMS item, kept unparsed like wifiMinSecurityLevel.
     */
    public String 			allowSmsAndMms = "";
    public String 			allowSmsAndMmsValue = "";
    
    public TriState 		allowSyncDuringRoaming = TriState.TRUE;
    public String           allowSyncDuringRoamingValue = "";
    public TriState 		allowVoiceRoaming = TriState.TRUE;
    public String           allowVoiceRoamingValue = "";
    
    /**
     * Starts as USER, unlike the allow* settings around it, so checkPackageVerifier does nothing
     * until a profile sets it.
     */
    public TriState 		enforceVerifyApps = TriState.USER;
    public String           enforceVerifyAppsValue = "";
    /**
     * Name of the Settings.Global key that checkPackageVerifier reads; as a public non-final
     * field, a caller can point that check at another key.
     */
    public String 			packageVerifierSetting = "package_verifier_enable";
    
    /**
     * FALSE by default, and checkPersistentService acts on anything but USER, so a profile without
     * this item makes that check stop the service whenever it is running.
     */
    public TriState 		startPersistentService = TriState.FALSE;
    public String           startPersistentServiceValue = "";
    /**
     * Display text of the enableNFC item; unlike the other ...Value strings it has no initializer
     * and stays null when the item is absent.
     */
    public String 			nfcValue;
    
    /**
     * Plain booleans with no USER state: fromProfile sets each from its item through toBoolean,
     * and each keeps its default when the item is absent.
     */
    public boolean          allowMultipleUserAccount = true;
    public boolean          allowAudioRecording = true;
    public boolean          allowVideoRecording = true;
    public boolean          allowSvoice = true;
    public boolean          mobileDataLimit = true;
    public boolean          allowVpn = true;
    public boolean          allowWifiDirect = true;
    public boolean          allowTethering = true;
    public boolean          allowAndroidBeam = true;
    public boolean          allowSBeam = true;
    public boolean          allowBackgroundLimit = true;
    public boolean          allowKillingActivities = true;
    public boolean          allowBluetoothTethering = true;
    public boolean          allowFirmwareRecovery = true;
    /**
     * The one boolean that defaults to false; manageWakeLock keeps the screen on while it is true.
     */
    public boolean          disableDimScreen = false;
    
    /**
     * Created and acquired by manageWakeLock, released there or by reset, and replaced by a fresh
     * lock when manageWakeLock finds it no longer held.
     */
    private    PowerManager.WakeLock     wakeLock;

    /**
     * Receiver waiting for the adapter to come on so it can be disabled; null when none is pending.
     */
    private    BroadcastReceiver     bluetoothReceiver;
    
    /**
     * Helper function to parse "true"/"false" values; anything else is left to the user
     */
    private static TriState parseTriState(String value) {
        // Comparison is exact and case-sensitive: "true" gives TRUE and "false" gives FALSE, while
        // "TRUE", "" or "yes" all give USER. A null value throws NullPointerException at the first
        // equals.
        TriState result = TriState.USER;
        if(value.equals("true"))
            result = TriState.TRUE;
        else if(value.equals("false"))
            result = TriState.FALSE;
        
        return result;
    }
    
    /**
     * Loads device feature policies from the given profile
     */
    static DeviceFeaturePolicy fromProfile(PolicyBundle profile) {
        // Starts from the field defaults, so every item missing from the profile keeps its default
        // value.
        DeviceFeaturePolicy aDeviceFeaturePolicy = new DeviceFeaturePolicy();
        
        // One try covers all the items: if any step throws, for example a null value reaching
        // parseTriState, the items after it are skipped and the partly filled object is still
        // returned.
        try {
            ConfigSettings params = profile.getParams();
            ConfigItem2 t;
            
            // Each block looks up one key and overwrites a field only when the item exists.
            // Several keys differ from the field names in case or spelling, such as enableSIMLock,
            // enableMobileAP, useGPSForLocationDetection and allowKillingActivites, so renaming a
            // field must leave its key string as it is.
            t = params.getItem("backgroundDataSync");
            if(t != null)
            {
                aDeviceFeaturePolicy.backgroundDataSync = parseTriState(t.value);
            }
            
            t = params.getItem("allowUnknownSources");
            if(t != null)
            {
            	aDeviceFeaturePolicy.allowUnknownSources = parseTriState(t.value);
            }
            
            t = params.getItem("enableDataRoaming");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableDataRoaming = parseTriState(t.value);
            }
            
            t = params.getItem("showOwnerInfoOnLockScreen");
            if(t != null)
            {
            	aDeviceFeaturePolicy.showOwnerInfoOnLockScreen = parseTriState(t.value);
            }
            
            t = params.getItem("textToDisplayOnLockScreen");
            if(t != null)
            {
            	aDeviceFeaturePolicy.textToDisplayOnLockScreen = parseTriState(t.value);
            }

            t = params.getItem("enableSIMLock");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableSimLock = parseTriState(t.value);
            }           

            t = params.getItem("enableVisiblePasswords");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableVisiblePasswords = parseTriState(t.value);
            }
            
            t = params.getItem("enableDataBackup");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableDataBackup = parseTriState(t.value);
            }
            
            t = params.getItem("enableAutomaticRestore");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableAutomaticRestore = parseTriState(t.value);
            }
            
            t = params.getItem("enableAutoSync");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableAutoSync = parseTriState(t.value);
            } 
            
            t = params.getItem("enableDataNetwork");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableDataNetwork = parseTriState(t.value);
            }
            
            t = params.getItem("enableUseOnly2GNetworks");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableUseOnly2GNetworks= parseTriState(t.value);
            }
            
            t = params.getItem("enableBluetooth");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableBluetooth = parseTriState(t.value);
            }
            
            t = params.getItem("enableMobileAP");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableMobileAp = parseTriState(t.value);
            }
            
            t = params.getItem("enableTethering");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableTethering = parseTriState(t.value);
            } 
            
            // nfcValue is only ever set here, together with enableNfc.
            t = params.getItem("enableNFC");
            if(t != null)
            {
                aDeviceFeaturePolicy.enableNfc = parseTriState(t.value);
                aDeviceFeaturePolicy.nfcValue = t.displayText;
            }
            
            t = params.getItem("useWirelessNetworksForLocationDetection");
            if(t != null)
            {
                aDeviceFeaturePolicy.useWirelessNetworksForLocationDetection = parseTriState(t.value);
            }
            
            t = params.getItem("useGPSForLocationDetection");
            if(t != null)
            {
                aDeviceFeaturePolicy.useGpsForLocationDetection = parseTriState(t.value);
            }
            
            t = params.getItem("useSensorAidingForLocationDetection");
            if(t != null)
            {
            	aDeviceFeaturePolicy.useSensorAidingForLocationDetection= parseTriState(t.value);
            }
            
            t = params.getItem("allowMockLocations");
            if(t != null)
            {
            	aDeviceFeaturePolicy.allowMockLocations = parseTriState(t.value);
            }
            
            t = params.getItem("allowUsbMassStorage");
            if(t != null)
            {
            	aDeviceFeaturePolicy.allowUsbMassStorage = parseTriState(t.value);
            }
            t = params.getItem("allowUsbDebugging");
            if(t != null)
            {
            	aDeviceFeaturePolicy.allowUsbDebugging = parseTriState(t.value);
            }
            t = params.getItem("autoRebootDevice");
            if(t != null)
            {
            	aDeviceFeaturePolicy.autoRebootDevice = parseTriState(t.value);
            }
            t = params.getItem("allowUsbMediaPlayer");
            if(t != null)
            {
            	aDeviceFeaturePolicy.allowUsbMediaPlayer = parseTriState(t.value);
            }
            t = params.getItem("allowCamera");
            if(t != null)
            {
            	aDeviceFeaturePolicy.allowCamera = parseTriState(t.value);
            }
            
            t = params.getItem("useNetworkDateAndTime");
            if(t != null)
            {
            	aDeviceFeaturePolicy.useNetworkDateAndTime = parseTriState(t.value);
            }
            
            t = params.getItem("allowMicrophone");
            if(t != null)
            {
            	aDeviceFeaturePolicy.allowMicrophone = parseTriState(t.value);
            }
           
            t = params.getItem("allowSdCard");
            if(t != null)
            {
                aDeviceFeaturePolicy.allowSdCard = parseTriState(t.value);
                aDeviceFeaturePolicy.allowSdCardValue = t.displayText;
            }
            
            t = params.getItem("allowSdCardWrite");
            if(t != null)
            {
	            aDeviceFeaturePolicy.allowSdCardWrite = parseTriState(t.value);
	            aDeviceFeaturePolicy.allowSdCardWriteValue = t.displayText;
            }
            
            t = params.getItem("allowClipboard");
            if(t != null)
            {
            	aDeviceFeaturePolicy.allowClipboard = parseTriState(t.value);
            	aDeviceFeaturePolicy.allowClipboardValue = t.displayText;
            }

            t = params.getItem("allowScreenCapture");
            if (t != null) {
                aDeviceFeaturePolicy.allowScreenCapture = parseTriState(t.value);
                aDeviceFeaturePolicy.allowScreenCaptureValue = t.displayText;
            }
            
            t = params.getItem("allowGoogleCrashReport");
            if (t != null) {
                aDeviceFeaturePolicy.allowGoogleCrashReport = parseTriState(t.value);
                aDeviceFeaturePolicy.allowGoogleCrashReportValue = t.displayText;
            }
            
            t = params.getItem("allowFactoryReset");
            if (t != null) {
                aDeviceFeaturePolicy.allowFactoryReset = parseTriState(t.value);
                aDeviceFeaturePolicy.allowFactoryResetValue = t.displayText;
            }
            
            t = params.getItem("allowOTAUpgrade");
            if (t != null) {
                aDeviceFeaturePolicy.allowOtaUpgrade = parseTriState(t.value);
                aDeviceFeaturePolicy.allowOtaUpgradeValue = t.displayText;
            }
            
            t = params.getItem("allowEmergencyCalls");
            if (t != null) {
                aDeviceFeaturePolicy.allowEmergencyCalls = parseTriState(t.value);
                aDeviceFeaturePolicy.allowEmergencyCallsValue = t.displayText;
            }
            
            t = params.getItem("allowWifi");
            if (t != null) {
                aDeviceFeaturePolicy.allowWifi = parseTriState(t.value);
                aDeviceFeaturePolicy.allowWifiValue = t.displayText;
            }
            
            t = params.getItem("enforceWifiOnNew");
            if (t != null) {
                aDeviceFeaturePolicy.enforceWifiOnNew = parseTriState(t.value);
                aDeviceFeaturePolicy.enforceWifiOnNewValue = t.displayText;
            }
            
            // Lists come through getList, not getItem, and bring a values list plus a display
            // text.
            ConfigList aConfigList = params.getList("blacklistedSSIDs");
            if(aConfigList!=null){
            	aDeviceFeaturePolicy.blacklistedSsids = aConfigList.values;
                aDeviceFeaturePolicy.blacklistedSsidsValue = aConfigList.displayText;
            }
            
            aConfigList = params.getList("whitelistedSSIDs");
            if(aConfigList!=null) {
            	aDeviceFeaturePolicy.whitelistedSsids = aConfigList.values;
                aDeviceFeaturePolicy.whitelistedSsidsValue = aConfigList.displayText;
            }
            
            // A whitelist blocks every network that is not on it
            if(aDeviceFeaturePolicy.whitelistedSsids!=null && aDeviceFeaturePolicy.whitelistedSsids.size() > 0) {
            	// Any blacklist read just above is discarded: whitelist [officeNet] with blacklist
            	// [guestNet] ends as blacklist ["*"], while blacklistedSsidsValue keeps the
            	// profile's own text. An absent or empty whitelist leaves the blacklist as read.
            	aDeviceFeaturePolicy.blacklistedSsids = new ArrayList<String>();
            	aDeviceFeaturePolicy.blacklistedSsids.add("*");
            }
            
            t = params.getItem("allowChangeWifiSettings");
            if (t != null) {
                aDeviceFeaturePolicy.allowChangeWifiSettings = parseTriState(t.value);
                aDeviceFeaturePolicy.allowChangeWifiSettingsValue = t.displayText;
            }
            
            t = params.getItem("allowAddWifiNetworks");
            if (t != null) {
                aDeviceFeaturePolicy.allowAddWifiNetworks = parseTriState(t.value);
                aDeviceFeaturePolicy.allowAddWifiNetworksValue = t.displayText;
            }
            
            // Stored as the raw value string, without parseTriState, so any text is kept as given.
            t = params.getItem("wifiMinSecurityLevel");
            if (t != null) {
            	aDeviceFeaturePolicy.wifiMinSecurityLevel = t.value;
                aDeviceFeaturePolicy.wifiMinSecurityLevelValue = t.displayText;
            }

            // Also raw: the SMS/MMS value is not narrowed to TRUE, FALSE or USER.
            t = params.getItem("allowSMSAndMMS");
            if (t != null) {
                aDeviceFeaturePolicy.allowSmsAndMms = t.value;
                aDeviceFeaturePolicy.allowSmsAndMmsValue = t.displayText;
            }
            
            t = params.getItem("allowSyncDuringRoaming");
            if (t != null) {
            	aDeviceFeaturePolicy.allowSyncDuringRoaming = parseTriState(t.value);
                aDeviceFeaturePolicy.allowSyncDuringRoamingValue = t.displayText;
            }
            
            t = params.getItem("allowVoiceRoaming");
            if (t != null) {
            	aDeviceFeaturePolicy.allowVoiceRoaming = parseTriState(t.value);
                aDeviceFeaturePolicy.allowVoiceRoamingValue = t.displayText;
            }
            
            t = params.getItem("enforceVerifyApps");
            if (t != null) {
            	aDeviceFeaturePolicy.enforceVerifyApps = parseTriState(t.value);
                aDeviceFeaturePolicy.enforceVerifyAppsValue = t.displayText;
            }
            
            t = params.getItem("startPersistentService");
            if (t != null) {
            	aDeviceFeaturePolicy.startPersistentService = parseTriState(t.value);
                aDeviceFeaturePolicy.startPersistentServiceValue = t.displayText;
            }
            
            // From here on the items are plain booleans; toBoolean is called with true for each
            // except disableDimScreen, which passes false, matching each field's own default.
            t = params.getItem("allowMultipleUserAccount");
            if (t != null) {
            	aDeviceFeaturePolicy.allowMultipleUserAccount = t.toBoolean(true);
            }
            
            t = params.getItem("allowAudioRecording");
            if (t != null) {
            	aDeviceFeaturePolicy.allowAudioRecording = t.toBoolean(true);
            }
            
            t = params.getItem("allowVideoRecording");
            if (t != null) {
            	aDeviceFeaturePolicy.allowVideoRecording = t.toBoolean(true);
            }
            
            t = params.getItem("allowSvoice");
            if (t != null) {
            	aDeviceFeaturePolicy.allowSvoice = t.toBoolean(true);
            }
            

            t = params.getItem("mobileDataLimit");
            if (t != null) {
            	aDeviceFeaturePolicy.mobileDataLimit = t.toBoolean(true);
            }
            
            t = params.getItem("allowVPN");
            if (t != null) {
            	aDeviceFeaturePolicy.allowVpn = t.toBoolean(true);
            }
            
            t = params.getItem("allowWifiDirect");
            if (t != null) {
            	aDeviceFeaturePolicy.allowWifiDirect = t.toBoolean(true);
            }
            
            t = params.getItem("allowTethering");
            if (t != null) {
            	aDeviceFeaturePolicy.allowTethering = t.toBoolean(true);
            }
            
            t = params.getItem("allowAndroidBeam");
            if (t != null) {
            	aDeviceFeaturePolicy.allowAndroidBeam = t.toBoolean(true);
            }
            
            t = params.getItem("allowSBeam");
            if (t != null) {
            	aDeviceFeaturePolicy.allowSBeam = t.toBoolean(true);
            }
            
            t = params.getItem("allowKillingActivites");
            if (t != null) {
            	aDeviceFeaturePolicy.allowKillingActivities = t.toBoolean(true);
            }
            
            t = params.getItem("allowBackgroundLimit");
            if (t != null) {
            	aDeviceFeaturePolicy.allowBackgroundLimit = t.toBoolean(true);
            }
            
            t = params.getItem("allowBluetoothTethering");
            if (t != null) {
            	aDeviceFeaturePolicy.allowBluetoothTethering = t.toBoolean(true);
            }
            
            t = params.getItem("disableDimScreen");
            if (t != null) {
            	aDeviceFeaturePolicy.disableDimScreen = t.toBoolean(false);
            }
            
            t = params.getItem("allowFirmwareRecovery");
            if (t != null) {
            	aDeviceFeaturePolicy.allowFirmwareRecovery = t.toBoolean(true);
            }
        } catch(Exception e) {
            Logger3.warn(LOG_TAG, e, "Unable to load device feature policy");
        }
        
        return aDeviceFeaturePolicy;
    }
    

    /**
     * Checks whether any background data sync needs to happen or not
     */
    public UIPolicyParam checkBackgroundDataSync() {
        

        UIPolicyParam feature =null;
        try {


            final Context context = ControlApplication.getInstance();
            // The current setting is read before the policy is looked at, so a failure here lands
            // in the catch below and the method returns null.
            final ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final boolean state = connManager.getBackgroundDataSetting();
            
            // Enforced only below Ice Cream Sandwich (API 14); on later releases null is returned
            // whatever the policy says.
            if(backgroundDataSync !=TriState.USER && Build.VERSION.SDK_INT <Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
        	    final boolean needsBackgroundDataSync;
        	    
                needsBackgroundDataSync = (backgroundDataSync == TriState.TRUE);
                // Example: policy FALSE with background data on gives state true, need false, and
                // a DISABLE param.
                if(state != needsBackgroundDataSync) {
                    feature = createBackgroundDataSyncParam(needsBackgroundDataSync);  
                	Logger3.info(LOG_TAG, "OOC - Background sync is set to be enabled/disabled in the policy, prompting user to do so.");
                }

            }
            
                
        } catch(Exception e) {
            Logger3.warn(LOG_TAG, e);
        }
    	// null covers four cases: already in line, USER, a newer release, or a caught exception.
    	return feature;
    }
    /**
     * Method to create a policy param for setting Background Data Sync
     */
	public UIPolicyParam createBackgroundDataSyncParam(boolean enabled) {
        UIPolicyParam param = new UIPolicyParam();
        if (!enabled) {
        	param.buttonType = ViolationType.DISABLE;
        	param.displayText = ControlApplication.getInstance().getString(R.string.disabled_background_data);
        } else {
        	param.buttonType = ViolationType.ENABLE;
        	param.displayText = ControlApplication.getInstance().getString(R.string.enabled_background_data);
        }
        IFeatureService service = ControlApplication.getInstance().getFeatureService();
        
        // A vendor data-manager activity is preferred when the feature service reports it present.
        ComponentName componentMotoDataManager = new ComponentName("com.motorola.blur.datamanager.app","com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity");
        
        // The service answers with a string; Boolean.parseBoolean turns anything other than "true"
        // in any case, including null, into false, so an unclear answer falls back to the sync
        // settings screen.
        boolean componentExists = Boolean.parseBoolean(service.evaluateFeatureForResult("activityExistsCheck", componentMotoDataManager.getPackageName(), componentMotoDataManager.getClassName()));
        if(componentExists){
        	Logger3.debug(LOG_TAG, "Component with PackageName:"+ componentMotoDataManager.getPackageName()+" ActivityName:"+componentMotoDataManager.getClassName()+" exists:"+componentExists);
        	 // No launchAction on this branch; createIntent builds an explicit ACTION_MAIN intent
        	 // for this key from the same component.
        	 param.intentKey = ComplianceAction.MOTO_DATA_MANAGER;
        } else {
        	 // launchAction and intentKey name the same screen here, though createIntent reads
        	 // only the key.
        	 param.launchAction = android.provider.Settings.ACTION_SYNC_SETTINGS;
        	 param.intentKey = ComplianceAction.SYNC_SETTINGS;
        }
        return param;
	}
    
    /**
     * Checks whether installation of unknown sources needs to be allowed or not
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public UIPolicyParam checkUnknownSources() {
    	UIPolicyParam feature =null;
        try {
        	final Context context = ControlApplication.getInstance();
    		final boolean currentState;
    	    // Secure is read below API 17 and above API 19, Global from 17 through 19. Either
    	    // getInt call throws SettingNotFoundException when the key is missing, which ends in
    	    // the generic catch with a null result.
    	    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
    	    	    || Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT){
        	    currentState = (android.provider.Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS)== 1);
    	    } else {
        	    currentState = (android.provider.Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.INSTALL_NON_MARKET_APPS)== 1);
    	    }
    	    // Starts as true so that a TRUE policy asks for installs from unknown sources to be
    	    // allowed.
    	    boolean desiredState = true;
            if(allowUnknownSources != TriState.USER) { 
            	
            	//While an app catalog session is active the setting is left as it is
            	if(allowUnknownSources != TriState.TRUE){

        	        // Only a FALSE policy reaches here. The account value is compared by exact
        	        // text, so any other state, or no value at all, goes on to require the setting
        	        // off.
        	        final String sessionState = ControlApplication.getInstance().getAccountService()
        	        		.getActiveAccount().getValue("AppCatalogSessionStatus");
        	        if (sessionState != null && !sessionState.equals("") &&
        	        	(sessionState.equals("SESSION_STARTED") ||
        		        (sessionState.equals("SESSION_PAUSED")))) {
        	        	return feature;
        	        }
                    desiredState = false;
            	}
            	
            	// Example: policy FALSE, no session and INSTALL_NON_MARKET_APPS at 1 gives current
            	// true, desired false and a DISABLE param; with the setting at 0 nothing is
            	// returned.
            	if(currentState != desiredState) {
            		feature = createUnknownSourcesParam(desiredState);
            		Logger3.info(LOG_TAG, "OOC - Installation of Non-Market Apps is set to be enabled/disabled in the policy, prompting user to do so.");
            	}
               
            	
            }
        } catch(Exception e) {
            Logger3.warn(LOG_TAG, e);
        }
    	return feature;
    }
    
    /**
     * Method to generate a a unknown source param which prompts the user to enable or disable the unknown source installation
     */
    public UIPolicyParam createUnknownSourcesParam(boolean enable) {
    	UIPolicyParam param = new UIPolicyParam();
    	
    	if(!enable) {
    		param.buttonType = ViolationType.DISABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.disabled_unknown_sources);
    	} else {
    		param.buttonType = ViolationType.ENABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.enabled_unknown_sources);
    	}
    	
    	// The unknownSourceSetting feature picks the security screen, which createIntent opens
    	// with FLAG_ACTIVITY_NEW_TASK; otherwise the application settings screen is used, opened
    	// without that flag.
    	if(ControlApplication.getInstance().getFeatureService().evaluateFeature("unknownSourceSetting")) {
    		param.launchAction = android.provider.Settings.ACTION_SECURITY_SETTINGS;
    		param.intentKey = ComplianceAction.UNKNOWN_SOURCE_SETTING;
    	} else {
    		param.launchAction = android.provider.Settings.ACTION_APPLICATION_SETTINGS;
    		param.intentKey = ComplianceAction.APPLICATION_SETTINGS;
    	}
    	
    	return param;
    }
    
    /**
     * Checks whether data roaming needs to be enabled or disabled
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public UIPolicyParam checkDataRoaming() {
    	UIPolicyParam feature =null;
        try {
        	IFeatureService service = ControlApplication.getInstance().getFeatureService();
        	// Three gates come before any setting is read: the dataRoaming feature must hold, the
        	// carrier feature check must not, and airplane mode must be off; each failed gate
        	// returns null.
        	if(!service.evaluateFeature("dataRoaming")) {
        		Logger3.info(LOG_TAG, "Data roaming feature not relevant for the device");
        		return feature;
        	}
        	
        	if(service.evaluateFeature("verizonFeatureCheck")) {
        		Logger3.info(LOG_TAG, "Network Carrier not supported for Data Roaming policy");
        		return feature;
        	}
        	
        	if(DeviceUtils.isAirplaneModeOn()) {
        		Logger3.info(LOG_TAG, "Airplane mode on, so ignore data roaming policy param");
        		return feature;
        	}
        	
        	boolean needData = false;
        	boolean currentState = false;
        	 
    	    // DATA_ROAMING is read from Secure below API 17 and from Global from 17 on; getInt
    	    // with no default throws SettingNotFoundException when the key is absent, which has
    	    // its own catch below.
    	    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
    	    	currentState = (Settings.Secure.getInt(ControlApplication.getInstance().getContentResolver(), Settings.Secure.DATA_ROAMING) == 1);  
    	    } else {
    	    	currentState = (Settings.Global.getInt(ControlApplication.getInstance().getContentResolver(), Settings.Global.DATA_ROAMING) == 1);
    	    }
    	    
            
            if(enableDataRoaming !=TriState.USER)
            {
            	needData = (enableDataRoaming == TriState.TRUE);
            	// Example: policy TRUE with roaming off gives need true, current false and an
            	// ENABLE param.
            	if(currentState != needData) {
            		feature = createDataRoamingParam(needData);
            		Logger3.info(LOG_TAG, "OOC - Data Roaming is set to be disabled in the policy, forcing user to do so.");
            	}
            }
        } catch(Settings.SettingNotFoundException e) {
        	Logger3.error(LOG_TAG, "Data on roaming settings not found");
        } catch(Exception e) {
            Logger3.error(LOG_TAG, e);
            
        }
        
        return feature;
    }
    
    /**
     * Method to create a param to enable or disable data roaming
     */
    public UIPolicyParam createDataRoamingParam(boolean enable) {
    	UIPolicyParam param = new UIPolicyParam();
    	
    	if(!enable) {
    		param.buttonType = ViolationType.DISABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.disabled_data_roaming);
    	} else {
    		param.buttonType = ViolationType.ENABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.enabled_data_roaming);
    	}
    	
    	// createIntent builds the same action for this key and may also pin it to the phone app's
    	// network settings activity when that activity exists.
    	param.launchAction = android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS;
    	param.intentKey = ComplianceAction.DATA_ROAMING_SETTINGS;
    	return param;
    }
    
    /**
     * Checks whether owner info is relevant to the device. Nothing is enforced.
     */
    public UIPolicyParam checkOwnerInfo() {
        try {
        	IFeatureService service = ControlApplication.getInstance().getFeatureService();
        	if(!service.evaluateFeature("ownerInfo")) {
        		Logger3.info(LOG_TAG, "Set owner info not relevant to this device");
        		return null;
        	}
        
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e);
            
        }
        return null;
    }

    /**
     * Text on the lock screen is not enforced.
     */
    public UIPolicyParam checkTextOnLockScreen() {
    	return null;
    }
    
    /**
     * Method to enable or disable showing password by default
     */

    public UIPolicyParam checkShowPassword() {
        try {
            final Context context = ControlApplication.getInstance();
            final ContentResolver resolver = context.getContentResolver();
            
            if( enableVisiblePasswords !=TriState.USER)
            {
                // The default -1 stands for no stored value and never equals 0 or 1, so a missing
                // setting is always written.
                final int currState = Settings.System.getInt(resolver,
                        Settings.System.TEXT_SHOW_PASSWORD,
                        -1);
                final int needState = (enableVisiblePasswords == TriState.TRUE) ? 1 : 0;

                // Unlike most checks this writes the System setting itself rather than prompting,
                // and returns null in every case; a rejected write is caught and logged.
                if(currState != needState) {
                    Settings.System.putInt(resolver,
                            Settings.System.TEXT_SHOW_PASSWORD,
                            needState);
                }
            }            
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e);
        }
        return null;
    }

    /**
     * Checks whether data backup needs to be enabled or disabled
     */
    public UIPolicyParam checkBackupData() {
    	UIPolicyParam feature =null;
        try {
        	IFeatureService service = ControlApplication.getInstance().getFeatureService();
        	// A device-model feature check skips the backup policy entirely, returning null.
        	if(service.evaluateFeature("kindleFireCheck")) {
        		Logger3.info(LOG_TAG, "Device Model is Kindle Fire. Ignoring Backup Policy.");
        		return feature;
        	}
        	
            final Context context = ControlApplication.getInstance();
            boolean currentState = false;
            boolean desiredState = false;
            if( enableDataBackup !=TriState.USER)
            {
            	// backup_enabled is read by name with no default, so a missing key throws and the
            	// generic catch returns null.
            	currentState = (android.provider.Settings.Secure.getInt(context.getContentResolver(),
                        "backup_enabled") == 1);
            	desiredState = (enableDataBackup == TriState.TRUE);
                // Example: policy TRUE with backup_enabled at 0 gives an ENABLE param pointing at
                // the privacy settings.
                if(currentState != desiredState) {
                    feature = createDataBackupParam(desiredState);
                    Logger3.info(LOG_TAG, "OOC - Backup Data is set to be enabled/disabled in the policy, prompting user to do so.");               	
                }
            }
        } catch(Exception e) {
            Logger3.warn(LOG_TAG, e);
        }
    	return feature;
    }
    
    /**
     * Method to create a policy param for enabling or disabling data backup
     */
    public UIPolicyParam createDataBackupParam(boolean enable) {
    	UIPolicyParam param = new UIPolicyParam();
    	
    	if(!enable) {
    		param.buttonType = ViolationType.DISABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.disabled_data_backup);
    	} else {
    		param.buttonType = ViolationType.ENABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.enabled_data_backup);
    	}
    	
    	// Only intentKey is set; createIntent maps it to ACTION_PRIVACY_SETTINGS.
    	param.intentKey = ComplianceAction.PRIVACY_SETTINGS;
    	return param;
    }
    
    /**
     * Checks whether automatic restore needs to be enabled or disabled
     */
    public UIPolicyParam checkAutomaticRestore() {
    	UIPolicyParam feature =null;
        try {
            final Context context = ControlApplication.getInstance();
            final ContentResolver resolver = context.getContentResolver();

            if(enableAutomaticRestore != TriState.USER )
            {
            	// Restore is only checked while backup is on: backup_enabled equal to 0 returns
            	// null at once, and any other value goes on.
            	int dataBackup = Settings.Secure.getInt(resolver,
                        "backup_enabled");
                    if(dataBackup == 0) return feature;
          		
           
            	// Normalises the stored value: 1 counts as on and every other number, such as 2,
            	// as off.
            	int currentState = (Settings.Secure.getInt(resolver,
                        "backup_auto_restore") == 1) ? 1 : 0;
                int desiredState = (enableAutomaticRestore == TriState.TRUE) ? 1 : 0;
                if(currentState != desiredState) {
                	// No launchAction or intentKey is set on this param, so createIntent
                	// yields null for it.
                	feature = new UIPolicyParam();
                	if(desiredState == 0) {
                		feature.buttonType = ViolationType.DISABLE;
                		feature.displayText = ControlApplication.getInstance().getString(R.string.disabled_automatic_restore);
                	} else {
                		feature.buttonType = ViolationType.ENABLE;
                		feature.displayText = ControlApplication.getInstance().getString(R.string.enabled_automatic_restore);
                	}
                    
                    Logger3.info(LOG_TAG, "OOC - Automatic Restore is set to be enabled/disabled in the policy, prompting user to do so.");
                }
            }
        } catch(Settings.SettingNotFoundException e) {
        	Logger3.warn(LOG_TAG,"Setting not found ",e.getMessage());
        }
        catch(Exception e) {
            Logger3.warn(LOG_TAG, e);
        }
        return feature;
    }

    /**
     * Method to enable automatic synchronization from all applications
     */
    public void applyMasterSync() {
        try {
            if(enableAutoSync != TriState.USER)
            {
            	// Enforced in both directions directly through ContentResolver's master sync
            	// switch, with no prompt; nothing happens for USER or when the switch already
            	// matches.
            	boolean currentState = ContentResolver.getMasterSyncAutomatically();
            	boolean desiredState = (enableAutoSync == TriState.TRUE);
                if(currentState != desiredState) {
                    ContentResolver.setMasterSyncAutomatically(desiredState);
                }
            }                
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e);
        }
    }
    
    /**
     * Ensures that auto sync remains on once turned on.
     */
    public void applyMasterSyncEnabled(){
    	try {
            if(enableAutoSync != TriState.USER)
            {
            	boolean currentState = ContentResolver.getMasterSyncAutomatically();
            	boolean desiredState = (enableAutoSync == TriState.TRUE);
            	// A FALSE policy makes desiredState false, so this branch does nothing and the
            	// switch stays as it is; this method only ever turns sync on.
            	if(desiredState && (currentState != desiredState)){
                    ContentResolver.setMasterSyncAutomatically(desiredState);
                }
            } else {
            	//Left to the user: auto sync is turned on
            	ContentResolver.setMasterSyncAutomatically(true);
            }
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e);
        }
    }
    
    /**
     * Checks whether data network needs to be enabled or disabled. 
     */
    public UIPolicyParam checkDataNetwork() {
    	UIPolicyParam feature =null;
        try {
        	IFeatureService service = ControlApplication.getInstance().getFeatureService();
        	// Uses the same dataRoaming feature key as checkDataRoaming and checkMobileAp, so the
        	// three share one relevance gate.
        	if(!service.evaluateFeature("dataRoaming")) {
        		Logger3.info(LOG_TAG, "Data network is not relevant for this device");
        		return feature;
        	}
        	
        	if(DeviceUtils.isAirplaneModeOn()) {
        		Logger3.info(LOG_TAG, "Airplane mode on, so ignore Data network policy enforcement");
        		return feature;
        	}
        	
            if(enableDataNetwork != TriState.USER)
            {
            	final boolean needData;
            	needData = (enableDataNetwork == TriState.TRUE);
            	final ConnectivityManager connManager = (ConnectivityManager)ControlApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                
                // getMobileDataEnabled is looked up by reflection on the manager's runtime class;
                // getMethod throws NoSuchMethodException when no public method matches, and the
                // catch below then yields null.
                final Method mm = connManager.getClass().getMethod("getMobileDataEnabled");
                if( mm != null ) {
                    // invoke returns an Object, cast to Boolean and unboxed for the comparison.
                    Boolean mobileDataEnabled = (Boolean) mm.invoke(connManager);

                    // Example: policy FALSE with mobile data on gives a DISABLE param whose
                    // intentKey leads createIntent through its data-network branch.
                    if(mobileDataEnabled.booleanValue() != needData ){
                        feature = createDataNetworkParam(needData);
                        Logger3.info(LOG_TAG, "OOC - Data Network is set to be disabled in policy, prompting user to do so.");
                    }
                }
            }
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e);
        }
    	return feature;
    }
    
    
    /**
     * Method to create a policy param for enabling or disabling data network
     */
    public UIPolicyParam createDataNetworkParam(boolean enable) {
    	UIPolicyParam param = new UIPolicyParam();
    	
    	if(!enable) {
    		param.buttonType  = ViolationType.DISABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.disabled_use_data_network);
    	} else {
    		param.buttonType = ViolationType.ENABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.enabled_use_data_network);
    	}
    	
    	// Shares the data roaming launchAction but has its own intentKey, which createIntent
    	// resolves to wireless settings, a vendor data manager or a data usage screen.
    	param.launchAction = android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS;
    	param.intentKey = ComplianceAction.DATA_ROAMING_NETWORK_SETTINGS;
    	return param;
    }
    
    /**
     * Checks whether use only 2g networks is relevant for the device. Nothing is enforced.
     */
    public UIPolicyParam checkUseOnly2gNetworks() {
       
        try {
        	IFeatureService service = ControlApplication.getInstance().getFeatureService();
        	// The feature result only decides whether a log line is written; null is returned
        	// either way.
        	if(!service.evaluateFeature("useOnly2gNetworks")) {
        		Logger3.info(LOG_TAG, "Use only 2g networks is not relevant for this device");
        	}
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e);
        }
        return null;
    }
    
    /**
     * Checks if bluetooth needs to be enabled or disabled
     */
    public void checkBluetooth() {
        try {
            // USER skips even the feature check.
            if(enableBluetooth != TriState.USER)
            {
            	IFeatureService service = ControlApplication.getInstance().getFeatureService();
            	if( !service.evaluateFeature("bluetoothCheck")) {
            		Logger3.info(LOG_TAG, "Bluetooth feature is not relevant for this device");
            		return;
            	}
            	// getDefaultAdapter returns null on a device without Bluetooth, and then nothing
            	// happens.
            	final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            	
                if (adapter != null) {
                    Logger3.info(LOG_TAG, "Bluetooth state= "+(adapter.getState()));

                    // An adapter still turning on counts as on, so a FALSE policy acts on it
                    // during start-up; turning off and off both count as off.
                    final int bluetoothState = (adapter.getState() == BluetoothAdapter.STATE_ON) ||
                            (adapter.getState() == BluetoothAdapter.STATE_CONNECTING) ||
                            (adapter.getState() == BluetoothAdapter.STATE_TURNING_ON) ? 1 : 0;
                    final int needBluetooth = (enableBluetooth == TriState.TRUE) ? 1 : 0;
                    
                    // Example: policy FALSE with the adapter in STATE_TURNING_ON compares 1 with
                    // 0, so disableBluetooth defers to a receiver. Policy TRUE with the adapter
                    // off calls enable() directly, with no prompt.
                    if(bluetoothState != needBluetooth ) {
                        if (needBluetooth == 1) {
                            adapter.enable();
                        } else {
                            disableBluetooth(adapter);
                        }
                    }
                }    
            }
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e);
        }
    }
    
    

    /**
     * Disable the BT adapter; if it is not on yet, disable it as soon as it turns on
     * @param adapter - BT adapter
     */
    private void disableBluetooth(final BluetoothAdapter adapter) {
        // The state is read again here; when checkBluetooth saw the adapter still turning on, this
        // falls to the deferred path.
        if (BluetoothAdapter.STATE_ON == adapter.getState()) {
            adapter.disable();
        }
        else {
            // The receiver is registered on the application context, so it outlives this object.
            // It unregisters itself only once STATE_ON is broadcast. A second call before then
            // replaces the pending receiver.
            final ControlApplication application = ControlApplication.getInstance();
            // Unregisters a receiver left by an earlier call before the new one is made; with none
            // pending the field is null and the call does nothing.
            releaseBluetoothReceiver(bluetoothReceiver);
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        // The Integer.MIN_VALUE default means a broadcast without EXTRA_STATE
                        // never matches STATE_ON; other states, such as turning off, leave the
                        // receiver waiting.
                        if (BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                            adapter.disable();
                            // Passing this makes the release do nothing if a newer receiver has
                            // already taken its place in the field.
                            releaseBluetoothReceiver(this);
                        }
                    }
                }
            };
            // The field is set before registering, so a broadcast arriving right after
            // registration already finds this receiver in the field and can release it.
            synchronized (this) {
                bluetoothReceiver = receiver;
            }
            application.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    /**
     * Synchronized with the field assignment in disableBluetooth. The identity check unregisters
     * only the receiver currently held and clears the field first, so each receiver is
     * unregistered at most once; unregistering one that is not registered would throw
     * IllegalArgumentException.
     */
    private synchronized void releaseBluetoothReceiver(BroadcastReceiver receiver) {
        if (receiver != null && bluetoothReceiver == receiver) {
            bluetoothReceiver = null;
            ControlApplication.getInstance().unregisterReceiver(receiver);
        }
    }
    
    /**
     * Method to create a tethering param to enable or disable tethering
     * @param enableTethering
     * @param message
     */
    public UIPolicyParam createTetheringParam(boolean enableTethering, String message) {
    	// No launchAction is set; createIntent resolves TETHERING_SETTINGS to a screen. The log
    	// line runs for every param built here, whichever check asked for it.
    	UIPolicyParam param = null;
        try {
            param = new UIPolicyParam();
            
            param.displayText = message;
            
            // createIntent maps this key to wireless settings when its feature check holds, else
            // to the tether settings activity if it exists, else to null.
            param.intentKey = ComplianceAction.TETHERING_SETTINGS;
            
            if(!enableTethering) {
            	param.buttonType = ViolationType.DISABLE;
            } else {
            	param.buttonType = ViolationType.ENABLE;
            }
            
            Logger3.info(LOG_TAG, "OOC - Tethering Setting is set to be enabled/disabled in the policy, prompting user to do so.");
        }catch(Exception e) {
        	Logger3.warn(LOG_TAG, e); 
        }
        
        return param;
    }
    
    /**
     * Checks whether hotspot needs to be enabled or disabled.
     */
    public UIPolicyParam checkMobileAp() {
    	UIPolicyParam feature = null;
        try {
        	IFeatureService service = ControlApplication.getInstance().getFeatureService();
        	// Same dataRoaming gate as checkDataNetwork, after which airplane mode must be off and
        	// a SIM present; each failed gate returns null.
        	if(!service.evaluateFeature("dataRoaming")) {
        		Logger3.info(LOG_TAG, "Data network is not relevant for this device");
        		return feature;
        	}
        	
        	if(DeviceUtils.isAirplaneModeOn()) {
        		Logger3.info(LOG_TAG, "Airplane mode on so mobile ap enforcement is not required");
        		return feature;
        	}
        	
        	if(!DeviceUtils.hasSimCard()) {
        		Logger3.info(LOG_TAG, "Telephony feature check failed. Ignoring Mobile AP setting");
        		return feature;
        	}
            boolean state = DeviceUtils.isWifiApEnabled();
            String message;
            boolean needMobileAp;
            
            // needMobileAp is assigned inside the condition only when the policy is not USER, the
            // only case in which the body runs. Example: policy FALSE with the hotspot on gives
            // need false and a DISABLE param.
            if (  (enableMobileAp != TriState.USER)&& state != (needMobileAp = (enableMobileAp == TriState.TRUE))) {
            	// Starts with the disabled text and switches to the enabled text only for TRUE.
            	message = ControlApplication.getInstance().getString(R.string.disabled_mobile_ap);
            	
            	if (enableMobileAp == TriState.TRUE) 
            	{
                	message = ControlApplication.getInstance().getString(R.string.enabled_mobile_ap);
            	}
            	
            	feature = createTetheringParam(needMobileAp, message);
            }
                
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e); 
        }
        return feature;
    }
   
    /**
     * Checks whether usb tethering needs to be enabled or disabled
     */
    public UIPolicyParam checkUsbTethering() {
    	UIPolicyParam param = null;
        try {
        	
        	String message;
        	if(DeviceUtils.isAirplaneModeOn()) {
        		Logger3.info(LOG_TAG, "Airplane mode on so thethering param is not valid");
        		return param;
        	}
        	
        	// A state of 0 skips the check, 1 counts as tethering on, and any other value as off.
        	int usbTetherState = DeviceUtils.getUsbTetherState();
        	
        	
            // Unlike checkMobileAp there is no feature or SIM gate here, only airplane mode.
            if (usbTetherState != 0 && enableTethering != TriState.USER) {
            	message = ControlApplication.getInstance().getString(R.string.disabled_usb_tethering);
                boolean needUsbTethering = false;
                
                if (enableTethering == TriState.TRUE) 
            	{
                	message = ControlApplication.getInstance().getString(R.string.enabled_usb_tethering);
                	needUsbTethering = true;
            	}

                boolean usbTetherOn = (usbTetherState == 1);

                // Example: state 2 with policy TRUE gives need true, on false, and an ENABLE param
                // with the enabled USB text.
                if( needUsbTethering != usbTetherOn ) {
                	param = createTetheringParam(needUsbTethering, message);
                }
            }
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e); 
        }
        return param;
    }

    /**
     * Checks whether use of wireless networks needs to be enabled or disabled
     */
    public UIPolicyParam checkWirelessLocation() {
        UIPolicyParam feature = null;
        try {
        	IFeatureService service = ControlApplication.getInstance().getFeatureService();
        	if(!service.evaluateFeature("networkLocationProviderCheck")) {
        		Logger3.debug(LOG_TAG, "Use network for Location setting not valid for the device");
        		return feature;
        	}
        	
        	
            if(useWirelessNetworksForLocationDetection != TriState.USER)
            {
            	// The raw allowed-providers string is logged under its own tag before the provider
            	// check.
            	Logger3.debug("Location Providers", "Providers: " + Settings.Secure.getString(ControlApplication.getInstance().getContentResolver(),
            	        Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
            	// Whether the network provider is on, compared with the policy, decides the
            	// direction of the prompt.
            	final boolean state = Settings.Secure
            			.isLocationProviderEnabled(ControlApplication.getInstance().getContentResolver(),
            	      				LocationManager.NETWORK_PROVIDER);
            	
            	final boolean needState = (useWirelessNetworksForLocationDetection == TriState.TRUE);
            	
            	if( state != needState) {
            		feature = createWirelessLocationParam(needState);
            		Logger3.info(LOG_TAG, "OOC - Use Wireless Networks for Location is set to be enabled/disabled in the policy, prompting user to do so.");
            	} 
            }            	
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e); 
        }
        return feature;
    }
    
    /**
     * Method to create a policy param for use of wireless networks
     */
    public UIPolicyParam createWirelessLocationParam(boolean enabled) {
    	UIPolicyParam param = new UIPolicyParam();
    	// The iceCreamSandwich feature chooses between two sets of prompt texts; button type and
    	// intentKey are the same either way.
    	if (ControlApplication.getInstance().getFeatureService().evaluateFeature("iceCreamSandwich")) {
    		
    		if(!enabled) {
    			param.buttonType = ViolationType.DISABLE;
    			param.displayText = ControlApplication.getInstance().getString(R.string.disabled_use_google_location_service);
    		} else {
    			param.buttonType = ViolationType.ENABLE;
    			param.displayText = ControlApplication.getInstance().getString(R.string.enabled_use_google_location_service);
    		}
    		
    	} else {
    		if(!enabled) {
    			param.buttonType = ViolationType.DISABLE;
    			param.displayText = ControlApplication.getInstance().getString(R.string.disabled_use_wireless_networks_for_location);
    		} else {
    			param.buttonType = ViolationType.ENABLE;
    			param.displayText = ControlApplication.getInstance().getString(R.string.enabled_use_wireless_networks_for_location);
    		}
    	
    	}
    	// No launchAction; createIntent turns this key into ACTION_LOCATION_SOURCE_SETTINGS,
    	// shared with the GPS prompt.
    	param.intentKey = ComplianceAction.LOCATION_SOURCE_SETTINGS;
    	return param;
    }
    
    /**
     * Checks whether gps is needed for location detection or not
     */
    public UIPolicyParam checkGpsLocation() {
        UIPolicyParam feature = null;
        try {
        	IFeatureService service = ControlApplication.getInstance().getFeatureService();
        	// Two gates: the GPS provider feature must hold and a device-model check must not;
        	// both log and return null.
        	if(!service.evaluateFeature("gpsProviderCheck")) {
        		Logger3.debug(LOG_TAG, "GPS for Location setting not valid for the device");
        		return feature;
        	}
        	
        	if(service.evaluateFeature("kindleFireCheck")) {
        		Logger3.info(LOG_TAG, "GPS for Location setting not valid for the device");
        		return feature;
        	}
        	
            if(useGpsForLocationDetection != TriState.USER)
            {
            	final boolean state = Settings.Secure
            			.isLocationProviderEnabled(ControlApplication.getInstance().getContentResolver(),
            	      				LocationManager.GPS_PROVIDER);
            	final boolean needState = (useGpsForLocationDetection == TriState.TRUE);
            	// Example: policy FALSE with GPS on gives a DISABLE param; a USER policy returns
            	// null without reading the provider.
            	if(state != needState ) {
            		feature = createGpsLocationParam(needState);
            		Logger3.info(LOG_TAG, "OOC - Use GPS for Location is set to be enabled/disabled in the policy, prompting user to do so.");
            	} 
            }
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e); 
        }
        return feature;
    }
    
    /**
     * Method to create a gps location policy param
     */
    public UIPolicyParam createGpsLocationParam(boolean enabled) {
    	UIPolicyParam param = new UIPolicyParam();
    	if(!enabled) {
    		param.buttonType = ViolationType.DISABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.disabled_use_gps_satellites_for_location);
    	} else {
    		param.buttonType = ViolationType.ENABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.enabled_use_gps_satellites_for_location);
    	}
    	
    	param.intentKey = ComplianceAction.LOCATION_SOURCE_SETTINGS;
    	return param;
    }
    
    /**
     * Checks whether sensor aiding is relevant for the device. Nothing is enforced.
     */
    public UIPolicyParam checkSensorAiding() {
      
        try {
            if(!ControlApplication.getInstance().getFeatureService().evaluateFeature("useSensorAidingForLocationDetection")) {
            	Logger3.info(LOG_TAG, "Sensor aiding is not valid for this device");
            }
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e); 
        }
        return null;
    }
    
    /**
     * Enables or disables nfc as per policy
     */
    public UIPolicyParam checkNfc() {
        try {
        	IFeatureService service = ControlApplication.getInstance().getFeatureService();
        	if(!service.evaluateFeature("enableNfc")) {
        		Logger3.info(LOG_TAG, "NFC is not valid for this device");
        		return null;
        	}
        	
        	NfcManager manager = (NfcManager)ControlApplication.getInstance().getSystemService(Context.NFC_SERVICE);
        	// Failures here and below, including a device with no adapter, end in the catch and
        	// the method returns null.
        	NfcAdapter adapter = manager.getDefaultAdapter();
        	
        	// Enforced directly with no prompt; USER changes nothing, and the method returns null
        	// in every case.
        	if(enableNfc == TriState.TRUE) {
        		//Enable the NFC adapter if not enabled already
        		if(!adapter.isEnabled()) {
        			// enable and disable are reached by reflection on NfcAdapter; getMethod finds
        			// only public methods and throws NoSuchMethodException when there is none,
        			// which the catch logs.
        			Method enableMethod = NfcAdapter.class.getMethod("enable");
        			if(enableMethod != null) {
        				Logger3.info(LOG_TAG, "Enabled NFC adapter as per policy");
        				enableMethod.invoke(adapter);
        			}
        		}
        	} else if(enableNfc == TriState.FALSE) {
        		//Disable NFC adapter if not already
        		if(adapter.isEnabled()) {
        			Method disableMethod = NfcAdapter.class.getMethod("disable");
        			if(disableMethod != null) {
        				Logger3.info(LOG_TAG, "Disabled NFC adapter");
        				disableMethod.invoke(adapter);
        			}
        		}
        	} 
        	
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e); 
        }
        
        return null;
    }
    
    

    /**
     * Checks whether mock location needs to be enabled or disabled
     */
    public UIPolicyParam checkMockLocation() {
    	UIPolicyParam feature = null;
        try {
            if(allowMockLocations != TriState.USER)
            {
                // ALLOW_MOCK_LOCATION is read from Secure with no default, so a missing key throws
                // and the catch returns null.
                final boolean result = (Settings.Secure.getInt(ControlApplication.getInstance().getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION) == 1);
                final boolean needResult = (allowMockLocations == TriState.TRUE);

                // Example: policy FALSE with the setting at 1 gives result true, need false and a
                // DISABLE param; createMockLocationParam writes the out-of-compliance log itself.
                if(result != needResult) {
                	feature = createMockLocationParam(needResult);
                } 
            } 
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e); 
        }
        return feature;
    }
    
    /**
     * Method to create a mock location param
     * @param needResult
     */
    public UIPolicyParam createMockLocationParam(boolean needResult) {
    	Logger3.info(LOG_TAG, "OOC - Mock Locations are set to be enabled/disabled in the policy,prompting user to do so.");
    	UIPolicyParam param = new UIPolicyParam();
    	
    	if(!needResult) {
    		param.buttonType = ViolationType.DISABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.disabled_mock_locations);
    	} else {
    		param.buttonType = ViolationType.ENABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.enabled_mock_locations);
    	}
    	
    	// createIntent opens the development settings activity directly for this key, without
    	// checking that it exists.
    	param.intentKey = ComplianceAction.MOCK_LOCATION_SETTINGS;
    	return param;
    }
    
    
    /**
     * Checks if Camera needs to be enabled or disabled
     * @param intent
     */
    public UIPolicyParam checkCamera(Intent intent) {
        
    	// Only setCameraDisabled(true) below sits inside a try, so exceptions from the feature
    	// service, the cast or the other admin calls reach the caller.
    	IFeatureService service = ControlApplication.getInstance().getFeatureService();
    	if( !service.evaluateFeature("cameraCheck")) {
    		Logger3.info(LOG_TAG, "Camera policy is not relevant for this device");
    		return null;
    	}
    	
    	
    	// The application's broadcaster is cast to DeviceAdminManager; this check relies on it
    	// being that type.
    	DeviceAdminManager adminManager = (DeviceAdminManager)ControlApplication.getInstance().getBroadcaster();
    	
    	// Only FALSE disables the camera; TRUE and USER both take the else branch and re-enable a
    	// disabled camera. The method acts directly and returns null in every case.
    	if(allowCamera == TriState.FALSE) {
    		
    		// The "mdm" argument is passed as is; if the camera already reports disabled, nothing
    		// is done.
    		if(!adminManager.getCameraDisabled("mdm")) {
    			try {
    				Logger3.debug(LOG_TAG, "Camera Disabled");
    				adminManager.setCameraDisabled(true);
    			} catch(Exception e) {
    				Logger3.error(LOG_TAG, e, "Exception while trying to disable camera");
    			}
    		} else {
    			Logger3.debug(LOG_TAG, "Count not disable camera");
    		}
    	} else {    		
    		if(adminManager.getCameraDisabled("mdm")) {
        		Logger3.debug(LOG_TAG, "Camera Enabled");
    			adminManager.setCameraDisabled(false);
    		}	
    	}
        return null;
    }
   
    /**
     * Checks Usb mass storage and disables it if disabled by param
     * @param intent
     */
    public UIPolicyParam checkUsbMassStorage(Intent intent) {
    	UIPolicyParam paramToReturn = null;
    	
        // Only FALSE is enforced; USER and TRUE return null with nothing done.
        if(allowUsbMassStorage == TriState.FALSE) { 
            try {
                if(UsbMassStorageController.isUsbMassStorageActive()) {
                    UsbMassStorageController.disableUsbMassStorage();
                }
            } catch(Exception e) {
            	// A prompt is returned only when disabling fails, so the user can turn storage off
            	// by hand.
            	Logger3.error(LOG_TAG, e, "OOC - Exception while disabling usb, prompting user to disable ");
            	paramToReturn = createUsbMassStorageParam(false);
            }
        }     
        return paramToReturn;
    }
    
    /**
     * Method to create a policy param for enabling or disabling usb mass storage
     */
    public UIPolicyParam createUsbMassStorageParam(boolean enable) {
    	UIPolicyParam param = new UIPolicyParam();
    	if(!enable) {
    		param.buttonType = ViolationType.DISABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.disabled_usb_mass_storage);
    	} else {
    		param.buttonType = ViolationType.ENABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.enabled_usb_mass_storage);
    	}
    	
    	// No intentKey is set, so createIntent returns null for this param.
    	return param;
    }
    
    /**
     * Same FALSE-only rule as checkUsbMassStorage but with no prompt; failures while disabling are
     * dropped, while the isUsbMassStorageActive call sits outside the try.
     */
    public void enforceUsbMassStorage() {
    	if(allowUsbMassStorage == TriState.FALSE && UsbMassStorageController.isUsbMassStorageActive()) { 
            try {
                UsbMassStorageController.disableUsbMassStorage();
            } catch(Exception e) {
            }
        }     
    }
    
    
    
    /**
     * Method to set the time and date automatically received from the device network.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public UIPolicyParam checkAutoTime() {
    	UIPolicyParam feature =null;
        try {
           
        	// Requires a SIM; without one null is returned before the policy is looked at.
        	if(!DeviceUtils.hasSimCard()) {
        		Logger3.info(LOG_TAG, "Telephony feature not relevant for the device");
        		return feature;
        	}
        	
        	int setting = 0;
        	
            if( useNetworkDateAndTime != TriState.USER)
            {
        	    // AUTO_TIME is read from System below API 17 and from Global from 17 on; getInt
        	    // with no default throws when it is absent, caught below with a null result.
        	    if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
        	    	setting =  android.provider.Settings.System.getInt(ControlApplication.getInstance().getContentResolver(),
        	    		Settings.System.AUTO_TIME);
        	    } else {
        	    	setting =  android.provider.Settings.Global.getInt(ControlApplication.getInstance().getContentResolver(),
        	    		Settings.Global.AUTO_TIME);
        	    }
        	    
                
                int needSetting = (useNetworkDateAndTime == TriState.TRUE ? 1:0);
                // Compared as ints, so a stored value other than 0 or 1, say 2, never matches and
                // always yields a prompt. Example: policy TRUE with AUTO_TIME at 0 gives
                // needSetting 1 and an ENABLE param.
                if(setting != needSetting) {
                    feature = createAutoTimeParam(needSetting);
                	Logger3.info(LOG_TAG, "OOC - Set system Auto Time is set to be enabled/disabled in the policy, prompting user to do so.");
                }  
            }
            
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e); 
        }
        return feature;
    }
    
    /**
     * Method to create a policy Param for Auto date time
     */
    public UIPolicyParam createAutoTimeParam(int enable) {
    	UIPolicyParam param = new UIPolicyParam();
    	
    	// Only 0 means disable; any other int, not just 1, gives the enable text.
    	if(enable == 0) {
    		param.buttonType = ViolationType.DISABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.disabled_use_system_auto_time);
    	} else {
    		param.buttonType = ViolationType.ENABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.enabled_use_system_auto_time);
    	}
    	
    	param.intentKey = ComplianceAction.DATE_SETTINGS;
    	return param;
    	
    }
   
   /**
     * Parse the sms value from values in policy
     * @param value - sms policy key 
     */
    public int parseSmsPolicy(String value) {
        // 15 is returned for null, empty or unmatched input.
        int ret = (15);
        if(!DeviceUtils.isNullOrEmpty(value)) {
            // Matching ignores case, so "none" and "NONE" both give 0; otherwise the text must
            // match exactly, spaces included.
            if(value.equalsIgnoreCase("None"))
                ret = (0);
            else if(value.equalsIgnoreCase("Incoming SMS only"))
                ret = (3);
            else if(value.equalsIgnoreCase("Outgoing SMS only"))
                ret = (12);
            else if(value.equalsIgnoreCase("Allow SMS All"))
                ret = (5);
            else if (value.equalsIgnoreCase("Allow MMS All"))
                ret = (10);
        }
        return ret;
    }
    
    /**
     * Method to enable or disabled package verifier
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public UIPolicyParam checkPackageVerifier() {
    	UIPolicyParam param = null;
        try {

            // Only API 17 through 20 are checked; on other releases null is returned.
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            	
            	if (enforceVerifyApps != TriState.USER) {
            		// Reads the Global key named by packageVerifierSetting; getInt with no default
            		// throws when it is absent, caught below with a null result.
            		final int state = Settings.Global.getInt(ControlApplication.getInstance().getContentResolver(), 
            				packageVerifierSetting);
            		final int desiredState = (enforceVerifyApps == TriState.TRUE) ? 1 : 0;
            		// Example: policy FALSE with the setting at 1 gives desiredState 0 and a
            		// DISABLE param on the security settings screen.
            		if(state != desiredState) {
            			param = createPackageVerifierParam(desiredState);
            			Logger3.info(LOG_TAG, "OOC - Package Verifier is set to be enabled/disabled in the policy, prompting user to do so.");
            		}
            	}
            }
            
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e); 
        }
        
        return param;
    }
    
    /**
     * Method to create a policy param for enabling or disabling the package verifier
     * @param needSetting
     */
    private UIPolicyParam createPackageVerifierParam(int needSetting) {
    	UIPolicyParam param = new UIPolicyParam();
    	
    	if(needSetting == 0) {
    		param.buttonType = ViolationType.DISABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.disabled_use_verify_packages);
    	} else {
    		param.buttonType = ViolationType.ENABLE;
    		param.displayText = ControlApplication.getInstance().getString(R.string.enabled_use_verify_packages);
    	}
    	
    	param.launchAction = android.provider.Settings.ACTION_SECURITY_SETTINGS;
    	param.intentKey = ComplianceAction.SECURITY_SETTINGS;
    	return param;
    }
    
    /**
     * Checks whether persistent service is needed or not
     */
    public UIPolicyParam checkPersistentService() {
        try {
            if(startPersistentService != TriState.USER)
            {
            	// The decision rests on PersistentService.running, a static field of that class;
            	// starting and stopping go through the application's clock.
            	final boolean isRunning = PersistentService.running;
            	final boolean needRunning = (startPersistentService == TriState.TRUE);
            	
            	// Acts directly and returns null. Example: the default FALSE policy with the flag
            	// true calls disablePersistentService.
            	if( isRunning != needRunning) {
            		if (needRunning) {
                		Logger3.debug(LOG_TAG, "Calling enable persistent service");
                		ControlApplication.getInstance().getClock().enablePersistentService();
            		} else {
                		Logger3.debug(LOG_TAG, "Calling disable persistent service");
                		ControlApplication.getInstance().getClock().disablePersistentService();
            		}
                }
            }
        } catch(Exception e) {
        	Logger3.warn(LOG_TAG, e);
        }
        return null;
    }
    
    /**
     * Checks whether wifi needs to be enabled or not
     */
    public UIPolicyParam checkWifiState() {
        try {
        	final Context context = ControlApplication.getInstance();
	        final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            
            
	        /**
	         * Get the current state of Wifi and the state as required by the policy. 
	         * Wi-Fi is turned off only when it is on and not allowed.
	         */
	        final boolean wifiState = wifiManager.isWifiEnabled();
            // Only TRUE counts as needed: USER and FALSE both lead to Wi-Fi being switched off
            // when it is on.
            boolean wifiNeeded = allowWifi == TriState.TRUE;
            // Without a SIM, Wi-Fi counts as needed whatever the policy, so it is never switched
            // off here.
            if(!DeviceUtils.hasSimCard()) {
                Logger3.debug(LOG_TAG, "SIM is not found on the device.");
                wifiNeeded = true;
            }

	        // This step only turns Wi-Fi off; turning it on is left to the enforceWifiOnNew step
	        // below.
	        if (wifiState && !wifiNeeded)
	        {
	            Logger3.debug(LOG_TAG, "Setting Wi-Fi enabled state to ."+wifiNeeded);
	            wifiManager.setWifiEnabled(wifiNeeded);
	        }
	        
            // Example: SIM present, allowWifi TRUE and enforceWifiOnNew TRUE call forceEnableWifi
            // on every run; allowWifi FALSE skips it even with enforceWifiOnNew TRUE.
            boolean turnOnWifi = enforceWifiOnNew == TriState.TRUE;
	        //Only in case wifi is allowed and enforced on, we will turn on the wifi.
	        if (wifiNeeded && turnOnWifi)
	        {
                Logger3.debug(LOG_TAG, "Will Turn Wi-fi if it is off already.");
	            DeviceUtils.forceEnableWifi();
	        }
        } catch(Exception e) {
        	Logger3.error(LOG_TAG, e, "Exception evaluting Wi-Fi");
        } catch(Throwable e) {
        	Logger3.error(LOG_TAG, e, "Error evaluating Wi-Fi");
        } 
        return null;
    }
       
    /**
     * Lets go of what this policy holds on the device: a wake lock taken for disableDimScreen is
     * released.
     */
    public void reset() {
        // The field is not cleared, so a later manageWakeLock call sees the lock as not held and
        // creates a new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            Logger3.info(LOG_TAG, "Wake lock released on reset.");
        }
    }

    /**
     * Keeps the screen on while disableDimScreen is set in the policy,
     * and releases the wake lock otherwise.
     */
    public void manageWakeLock(){
        
        int flags;
        if(disableDimScreen){            
            // A held lock is kept and not acquired again, so repeated calls while disableDimScreen
            // is true do not stack.
            if(wakeLock != null && wakeLock.isHeld()){
                Logger3.info(LOG_TAG, "WakeLock already held.");
            } else {
                // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and
                // ACQUIRE_CAUSES_WAKEUP turns it on at acquire time.
                flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP;            
                wakeLock = ((PowerManager)ControlApplication.getInstance().getSystemService(Context.POWER_SERVICE)).newWakeLock(flags, LOG_TAG);
                // Acquired with no timeout, so it stays held until manageWakeLock runs with
                // disableDimScreen false or reset is called.
                wakeLock.acquire();        
                Logger3.info(LOG_TAG, "Wake lock acquired");
            }
        } else {
            // A lock that exists but is no longer held is left as it is and only logged.
            if(wakeLock != null && wakeLock.isHeld()){
                wakeLock.release();
                Logger3.info(LOG_TAG, "Wake lock released.");
            } else {
                Logger3.info(LOG_TAG, "No wakelock available.");
            }
        }
    }


	/**
	 * Picks the intent from intentKey alone; launchAction set by the create methods is not read
	 * here. A key with no branch, or a null key, gives null, as for the USB mass storage param.
	 */
	@Override
	public Intent createIntent(UIPolicyParam paramId) {
		Intent resultIntent = null;
		if(ComplianceAction.UNKNOWN_SOURCE_SETTING.equals(paramId.intentKey)) {
			resultIntent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
			// Only this branch adds FLAG_ACTIVITY_NEW_TASK; the other intents are returned without
			// flags.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if(ComplianceAction.APPLICATION_SETTINGS.equals(paramId.intentKey)) {
			resultIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
		} else if(ComplianceAction.MOTO_DATA_MANAGER.equals(paramId.intentKey)) {
			// The vendor component is launched explicitly without checking it again; its existence
			// was checked when the param was built.
			ComponentName componentMotoDataManager = new ComponentName("com.motorola.blur.datamanager.app","com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity");
			resultIntent = new Intent(Intent.ACTION_MAIN);
			resultIntent.setComponent(componentMotoDataManager);
		} else if(ComplianceAction.SYNC_SETTINGS.equals(paramId.intentKey)) {
			resultIntent = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
		} else if(ComplianceAction.DATA_ROAMING_SETTINGS.equals(paramId.intentKey)) {
			resultIntent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
			ComponentName componentSettings = null;
			// The phone app's network settings class differs by release: MobileNetworkSettings
			// from Jelly Bean (API 16) on, Settings before. If that component is not found, the
			// plain ACTION_DATA_ROAMING_SETTINGS intent is returned.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    	componentSettings = new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings");
		    } else {
		    	componentSettings =  new ComponentName("com.android.phone","com.android.phone.Settings");
		    }
		    
		    boolean componentSettingsExists = Boolean.parseBoolean(ControlApplication.getInstance().getFeatureService().evaluateFeatureForResult("activityExistsCheck", componentSettings.getPackageName(), componentSettings.getClassName()));
		   
		    Logger3.debug(LOG_TAG, "Component with PackageName:"+ componentSettings.getPackageName()+" ActivityName:"+componentSettings.getClassName()+" exists:"+componentSettingsExists);
		    if(componentSettingsExists){
		    	 resultIntent.setComponent(componentSettings);
		    } 
		} else if(ComplianceAction.PRIVACY_SETTINGS.equals(paramId.intentKey)) {
			resultIntent = new Intent(android.provider.Settings.ACTION_PRIVACY_SETTINGS);
		} else if(ComplianceAction.DATA_ROAMING_NETWORK_SETTINGS.equals(paramId.intentKey)) {
			IFeatureService service = ControlApplication.getInstance().getFeatureService();

			// Three-step fallback: the feature check picks wireless settings; otherwise the vendor
			// data manager if present; otherwise the data roaming action, pinned to the data usage
			// screen when that activity exists.
			if(service.evaluateFeature("Htccheck")) {
				resultIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			} else {
		        ComponentName componentSyncUsage = new ComponentName("com.motorola.blur.datamanager.app","com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity");
		        boolean componentSyncUsageExists = Boolean.parseBoolean(service.evaluateFeatureForResult("activityExistsCheck", componentSyncUsage.getPackageName(), componentSyncUsage.getClassName()));
		       
		        Logger3.debug(LOG_TAG, "Component with PackageName:"+ componentSyncUsage.getPackageName()+" ActivityName:"+componentSyncUsage.getClassName()+" exists:"+componentSyncUsageExists);
		        if(componentSyncUsageExists){
		        	
		        	resultIntent = new Intent(Intent.ACTION_MAIN);
		        	resultIntent.setComponent(componentSyncUsage);
		        }
		        else {
		        	resultIntent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
		        	 ComponentName componentSettings = null;
		        	
		        	 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		        	   	 componentSettings = new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
		        	    } else {
		        	   		componentSettings =  new ComponentName("com.android.phone","com.android.phone.Settings");
		        	    }

                    // The existence answer is parsed with parseBoolean as elsewhere, so any answer
                    // other than "true" leaves the intent unpinned.
                    boolean componentSettingsExists = Boolean.parseBoolean(service.evaluateFeatureForResult("activityExistsCheck", componentSettings.getPackageName(), componentSettings.getClassName()));
                   
                    Logger3.debug(LOG_TAG, "Component with PackageName:"+ componentSettings.getPackageName()+" ActivityName:"+componentSettings.getClassName()+" exists:"+componentSettingsExists);
                    if(componentSettingsExists){
                    	 resultIntent.setComponent(componentSettings);
                    } 
		        }
			}
		} else if(ComplianceAction.TETHERING_SETTINGS.equals(paramId.intentKey)) {
			IFeatureService service = ControlApplication.getInstance().getFeatureService();
			// Without the feature, the tether settings activity is used only if it exists;
			// otherwise resultIntent stays null and the caller gets no intent.
			if(service.evaluateFeature("Htccheck")) {
				resultIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				ComponentName componentSettings = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
                
                boolean componentSettingsExists = Boolean.parseBoolean(service.evaluateFeatureForResult("activityExistsCheck", componentSettings.getPackageName(), componentSettings.getClassName()));
               
                Logger3.debug(LOG_TAG, "Component with PackageName:"+ componentSettings.getPackageName()+" ActivityName:"+componentSettings.getClassName()+" exists:"+componentSettingsExists);
                if(componentSettingsExists){
                	resultIntent = new Intent(Intent.ACTION_MAIN);
                	resultIntent.setComponent(componentSettings);
                } 
			}
			
		} else if(ComplianceAction.LOCATION_SOURCE_SETTINGS.equals(paramId.intentKey)) {
			// Shared by the wireless-network and GPS location prompts.
			resultIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		} else if(ComplianceAction.MOCK_LOCATION_SETTINGS.equals(paramId.intentKey)) {
			resultIntent = new Intent(Intent.ACTION_MAIN);
			resultIntent.setComponent(new ComponentName("com.android.settings","com.android.settings.DevelopmentSettings"));
		} else if(ComplianceAction.DISABLE_CAMERA.equals(paramId.intentKey)) {
			// Unlike the other branches this targets a component inside the application:
			// ActionIntentHandler with the timer evaluation action and the force-lock-camera extra
			// set to true.
			resultIntent = new Intent(ControlApplication.getInstance(), ActionIntentHandler.class);
			resultIntent.setAction("TIMER_EVALUATION_INTENT");
			resultIntent.putExtra("intent_extra_force_lock_camera", true);
		} else if(ComplianceAction.DATE_SETTINGS.equals(paramId.intentKey)) {
			resultIntent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
		} else if(ComplianceAction.SECURITY_SETTINGS.equals(paramId.intentKey)) {
			resultIntent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
		} 
		
		// null when no branch matched, or when the tethering branch found no screen to open.
		return resultIntent;
	}
}
