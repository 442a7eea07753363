/*
 * Reads telephony, Wi-Fi, Bluetooth, NFC and system-setting state from Android system services and
 * turns it into two XML payloads. getStaticInfo gathers identity-like values (SIM operator and
 * serial, subscriber id, line number, Wi-Fi and Bluetooth MACs) into a NetworkInventoryXml and
 * returns null in airplane mode. getSimInfo gathers current network state (operator, roaming,
 * data, Wi-Fi, NFC, IP) into a NetworkInfoXmlBuilder and always returns its XML. Each getter
 * fetches its system service on every call from the application instance cached at construction
 * and turns a missing value into "", "N/A" or "No". The account preferences are the only shared
 * state: the Bluetooth MAC is cached there, and the last SSID and Wi-Fi date are read from there.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.List;

public class NetworkInfoCollector {
	/**
	 * Log tag built from the simple class name and passed to every Logger3 call in this class.
	 */
	public static final String TAG = DeviceUtils.getSimpleClassName(NetworkInfoCollector.class);

	/**
	 * Application singleton captured once in the constructor; the getters use it to obtain system
	 * services, content resolvers and account preferences.
	 */
	private ControlApplication controlApplication;

	public NetworkInfoCollector() {
		controlApplication = ControlApplication.getInstance();
	}

	/**
	 * Returns null rather than empty XML when airplane mode is on, so callers must handle a null
	 * result. Otherwise the SIM and subscriber elements are written in both branches, with blank
	 * values when there is no SIM. A restricted phone-info privacy policy blanks the subscriber id
	 * and line number but not the SIM serial.
	 */
	public String getStaticInfo() {

		String xml = null;

		if (DeviceUtils.isAirplaneModeOn()) {
			Logger3.info(TAG, "Device is in Airplane Mode - Skipping Static Network Information collection");
		} else {
			// Despite the name, this flag only tracks the phone-info privacy restriction and is
			// not tied to the mobile data setting.
			boolean mobileDataEnabled = true;
			if (ControlApplication.getInstance().getProfileProvider().getPrivacyPolicy().isPhoneInfoRestricted()) {
				mobileDataEnabled = false;
			}

			NetworkInventoryXml builder = new NetworkInventoryXml();

			if (DeviceUtils.hasSimCard()) {
				builder.addElement(NetworkInventoryXml.simOperatorName, getSimOperatorName());
				builder.addElement(NetworkInventoryXml.simOperatorCode, getSimOperatorCode());
				builder.addElement(NetworkInventoryXml.mobileNetworkCode, getMobileNetworkCode());
				if (mobileDataEnabled) {
					builder.addElement(NetworkInventoryXml.subscriberId, getSubscriberId2());
				} else {
					builder.addElement(NetworkInventoryXml.subscriberId, "");
				}
				builder.addElement(NetworkInventoryXml.simSerialNumber, getSimSerialNumber2());
			} else {
				builder.addElement(NetworkInventoryXml.simOperatorName, "");
				builder.addElement(NetworkInventoryXml.mobileNetworkCode, "");
				builder.addElement(NetworkInventoryXml.simOperatorCode, "");
				builder.addElement(NetworkInventoryXml.subscriberId, "");
				builder.addElement(NetworkInventoryXml.simSerialNumber, "");
				Logger3.info(TAG, "Skipping sim information collection sim is not available");
			}
			if (mobileDataEnabled == false) {
				builder.addElement(NetworkInventoryXml.line1Number, "");
			} else {
				builder.addElement(NetworkInventoryXml.line1Number, getLine1Number());
			}

			// Both MAC lookups run whether or not a SIM is present; the Bluetooth lookup can block
			// the calling thread for several seconds when it has no cached value.
			builder.addElement(NetworkInventoryXml.wifiMac, getWifiMacAddress());
			builder.addElement(NetworkInventoryXml.bluetoothMac, getBluetoothMacAddress());

			xml = builder.toXml();
		}

		return xml;
	}

	/**
	 * Always returns XML. Without a SIM, the eight telephony elements are written as blanks, while
	 * the Wi-Fi, airplane, NFC and preferred-mode elements are collected either way.
	 */
	public String getSimInfo() {
		NetworkInfoXmlBuilder builder = new NetworkInfoXmlBuilder();

		if (DeviceUtils.hasSimCard()) {
			builder.addElement(NetworkInfoXmlBuilder.networkOperatorName, getNetworkOperatorName());
			builder.addElement(NetworkInfoXmlBuilder.networkOperatorCode, getNetworkOperatorCode());
			builder.addElement(NetworkInfoXmlBuilder.networkCode, getNetworkCode());
			builder.addElement(NetworkInfoXmlBuilder.roamingStatus, getRoamingStatus());
			builder.addElement(NetworkInfoXmlBuilder.dataRoamingSetting, getDataRoamingSetting());
			builder.addElement(NetworkInfoXmlBuilder.mobileDataState, getMobileDataState());
			builder.addElement(NetworkInfoXmlBuilder.dataRoamingState, getDataRoamingState());
			builder.addElement(NetworkInfoXmlBuilder.networkType, getNetworkType());

		} else {

			builder.addElement(NetworkInfoXmlBuilder.networkOperatorName, "");
			builder.addElement(NetworkInfoXmlBuilder.networkOperatorCode, "");
			builder.addElement(NetworkInfoXmlBuilder.networkCode, "");
			builder.addElement(NetworkInfoXmlBuilder.roamingStatus, "");
			builder.addElement(NetworkInfoXmlBuilder.dataRoamingSetting, "");
			builder.addElement(NetworkInfoXmlBuilder.mobileDataState, "");
			builder.addElement(NetworkInfoXmlBuilder.dataRoamingState, "");
			builder.addElement(NetworkInfoXmlBuilder.networkType, "");
			Logger3.info(TAG, "Skipping sim information collection sim is not available");
		}

		builder.addElement(NetworkInfoXmlBuilder.airplaneModeSetting, getAirplaneModeSetting());
		builder.addElement(NetworkInfoXmlBuilder.wifiOnSetting, getWifiOnSetting());
		builder.addElement(NetworkInfoXmlBuilder.wifiHostname, getWifiHostname());
		builder.addElement(NetworkInfoXmlBuilder.wifiNotificationSetting, getWifiNotificationSetting());
		builder.addElement(NetworkInfoXmlBuilder.nfcState, getNfcState());
		builder.addElement(NetworkInfoXmlBuilder.preferredNetworkMode, getPreferredNetworkMode());

		// When the Wi-Fi policy suppresses details, only the IP address and SSID are blanked; the
		// last-connected date below is still reported.
		if (controlApplication.getDeviceRegistry().getWifiPolicy().isWifiInfoSuppressed()) {
			// Wi-Fi details are suppressed
			builder.addElement(NetworkInfoXmlBuilder.ipAddress, "");
			builder.addElement(NetworkInfoXmlBuilder.wifiSsid, "");
		} else {
			builder.addElement(NetworkInfoXmlBuilder.ipAddress, getIpAddress());
			builder.addElement(NetworkInfoXmlBuilder.wifiSsid, getWifiSsid());
		}
		builder.addElement(NetworkInfoXmlBuilder.wifiLastConnectedDate, getWifiLastConnectedDate());

		return builder.toXml();
	}

	/**
	 * Uses reflection on the private static Build.getString(String) to read the "net.hostname"
	 * system property, because that method is not public API. Each reflection failure is logged
	 * and yields "".
	 */
	private String getWifiHostname() {

		String hostname = "";
		try {
			Method methodSystemProperty = Build.class.getDeclaredMethod("getString", String.class);
			methodSystemProperty.setAccessible(true);
			hostname = methodSystemProperty.invoke(null, "net.hostname").toString();
			Logger3.debug(TAG, "Android Wifi Hostname: ", hostname);

			return hostname;
		} catch (InvocationTargetException e) {
			Logger3.warn(TAG, e, "InvocationTargetException when getting Android Wifi Hostname");
		} catch (NoSuchMethodException e) {
			Logger3.warn(TAG, e, "NoSuchMethodException when getting Android Wifi Hostname");
		} catch (IllegalAccessException e) {
			Logger3.warn(TAG, e, "IllegalAccessException when getting Android Wifi Hostname");
		}

		return hostname;
	}

	/**
	 * Maps the TelephonyManager network type constant to a display label. NETWORK_TYPE_UNKNOWN
	 * becomes "", and any constant not listed, for example 20, falls to the default and becomes
	 * "Unknown (20)".
	 */
	public String getNetworkType() {
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		String networkTypeStr = "";

		int type = tManager.getNetworkType();
		switch (type) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				networkTypeStr = "1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				networkTypeStr = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				networkTypeStr = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				networkTypeStr = "eHRPD";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				networkTypeStr = "EVDO revision 0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				networkTypeStr = "EVDO revision A";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				networkTypeStr = "EVDO revision B";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				networkTypeStr = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				networkTypeStr = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				networkTypeStr = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				networkTypeStr = "HSPA+";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				networkTypeStr = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				networkTypeStr = "iDen";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				networkTypeStr = "LTE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				networkTypeStr = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				networkTypeStr = "";
				break;
			default:
				networkTypeStr = "Unknown (" + type + ")";
		}

		return networkTypeStr;
	}

	/**
	 * Returns "" when the platform reports no number and also when the call throws, for example on
	 * a missing permission; that exception is swallowed without logging.
	 */
	private String getLine1Number() {
		String line1Number = "";
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		try {
			line1Number = tManager.getLine1Number();
			if (line1Number == null) {
				line1Number = "";
			}
		} catch (Exception ex) {
			return line1Number;
		}
		return line1Number;
	}

	/**
	 * getSimOperator returns MCC followed by MNC, so for "310260" this keeps the first three
	 * digits, "310". Strings shorter than four characters, and null or empty ones, are returned
	 * unchanged.
	 */
	public String getSimOperatorCode() {
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		String simOpCode = tManager.getSimOperator();
		if (!DeviceUtils.isNullOrEmpty(simOpCode) && simOpCode.length() >= 4) {
			simOpCode = simOpCode.substring(0, 3);
		}
		return simOpCode;
	}

	/**
	 * Same split as getSimOperatorCode, applied to the registered network operator: for "23415" it
	 * returns "234".
	 */
	public String getNetworkOperatorCode() {
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		String netOpCode = tManager.getNetworkOperator();
		if (!DeviceUtils.isNullOrEmpty(netOpCode) && netOpCode.length() >= 4) {
			netOpCode = netOpCode.substring(0, 3);
		}
		return netOpCode;
	}

	public String getNetworkCountryIso2() {
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		return tManager.getNetworkCountryIso();
	}

	/*
	 * Wrapper around the TelephonyManager.getSimOperatorName()
	 */
	public String getSimOperatorName() {
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		// Strips control characters, which some SIMs embed in the operator name and which could
		// break the XML; null or empty names become "".
		return (DeviceUtils.isNotEmpty(tManager.getSimOperatorName()) ? tManager.getSimOperatorName().replaceAll("\\p{Cntrl}", "") : "");
	}

	/*
	 * Wrapper around the TelephonyManager.getNetworkOperatorName()
	 */
	public String getNetworkOperatorName() {
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		return (DeviceUtils.isNotEmpty(tManager.getNetworkOperatorName()) ? tManager.getNetworkOperatorName().replaceAll("\\p{Cntrl}", "") : "");
	}

	/**
	 * Prefers the address from WifiInfo. "02:00:00:00:00:00" is the fixed value the platform
	 * reports when the real MAC is hidden, so it and null fall through to reading the interface's
	 * sysfs file. The result is upper-cased, and "N/A" is used when nothing is found.
	 */
	public String getWifiMacAddress() {
		String macAddress = null;

		try {
			WifiManager wifiManager = (WifiManager) controlApplication.getSystemService(ControlApplication.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				macAddress = wifiInfo.getMacAddress();
				if (macAddress != null && !macAddress.equals("02:00:00:00:00:00")) {
					return macAddress.toUpperCase();
				}
			}
		} catch (Exception e) {
			Logger3.error(TAG, e);
		}

		if (TextUtils.isEmpty(macAddress) || macAddress.equals("02:00:00:00:00:00")) {
			macAddress = readWifiMacFromSystem();
		}

		if (TextUtils.isEmpty(macAddress)) {
			macAddress = "N/A";
		}

		return macAddress.toUpperCase();
	}

	/**
	 * Reads the system property "wifi.interface" first and uses it as the result if it is
	 * non-empty. Otherwise it scans /sys/class/net for the first entry whose name contains "wlan"
	 * or "eth" and reads that entry's "address" file. It returns null when nothing matches.
	 */
	private String readWifiMacFromSystem() {
		String macAddress = System.getProperty("wifi.interface");
		if (TextUtils.isEmpty(macAddress)) {
			File wlanDir = null;
			File[] netDir = new File("/sys/class/net/").listFiles();
			if (netDir != null && netDir.length != 0) {
				// The listing order of /sys/class/net decides which interface is chosen when both
				// wlan and eth entries exist.
				for (File dir : netDir) {
					if (dir.getName().contains("wlan") || dir.getName().contains("eth")) {
						wlanDir = dir;
						break;
					}
				}
			}
			if (wlanDir != null) {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(wlanDir + "/address"));
					String line;
					// Each line overwrites the previous one, so the last non-null line of the
					// file, trimmed, becomes the address.
					while ((line = br.readLine()) != null) {
						macAddress = line.trim();
					}
				} catch (FileNotFoundException e) {
					Logger3.error(TAG, e);
				} catch (IOException e) {
					Logger3.error(TAG, e);
				} finally {
					// The reader is closed in finally so the file handle is released even when
					// reading fails.
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							Logger3.error(TAG, e);
						}
					}
				}
			}
		}
		return macAddress;
	}

	/**
	 * Returns a value cached in preferences under "BluetoothMacAddress" when there is one.
	 * Otherwise it turns the adapter on if needed, waits, reads the address and turns the adapter
	 * back off. A non-empty result is stored upper-cased so later calls skip the adapter entirely.
	 */
	public String getBluetoothMacAddress() {
		String bluetoothMacAddress = "N/A";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Not collected from API 23 on
			return bluetoothMacAddress;
		}
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		PreferenceStore2 ps = controlApplication.getAccountService().getPreferences();
		bluetoothMacAddress = ps.getString("BluetoothMacAddress");

		if (Logger3.isDebugEnabled()) {
			Logger3.debug(TAG, "Using existing mac address ", bluetoothMacAddress);
		}

		// The literal "<unknown>" is treated like a missing cache entry so the adapter is queried
		// again.
		if (bluetoothMacAddress != null && bluetoothMacAddress.equalsIgnoreCase("<unknown>")) {
			bluetoothMacAddress = "";
		}

		if (DeviceUtils.isNullOrEmpty(bluetoothMacAddress)) {
			if (bluetoothAdapter != null) {
				// Holds the result of enable(), so the adapter is only switched back off if this
				// method actually started turning it on.
				boolean bluetoothWasOff = false;
				if (!bluetoothAdapter.isEnabled())
				{
					bluetoothWasOff = bluetoothAdapter.enable();
				}
				try {
					Thread.sleep(3000); // wait for the adapter before reading its address
					bluetoothMacAddress = bluetoothAdapter.getAddress();
					if (bluetoothWasOff) {
						// Tries disable() up to five times with a 2-second pause after each
						// failure, so the worst case adds about 8 seconds of sleeping on top of
						// the 3-second wait above.
						for(int i = 0; i < 5; i++)
						{
							boolean isBluetoothDisabled = bluetoothAdapter.disable();
							if(isBluetoothDisabled)
							{
								break;
							}
							Logger3.warn(TAG,"Error disabling bluetooth adapter");
							Thread.sleep(2000);
						}
					}
				} catch (InterruptedException e) {
					Logger3.warn(TAG, "Thread interuppted while executing sleep to bluetooth address");
				}
			}
			if (DeviceUtils.isNotEmpty(bluetoothMacAddress)) {
				// A freshly read "<unknown>" is stored as "", so the next call queries the adapter
				// again.
				if (bluetoothMacAddress.equalsIgnoreCase("<unknown>")) {
					bluetoothMacAddress = "";
				}
				bluetoothMacAddress = bluetoothMacAddress.toUpperCase();
				ps.putString("BluetoothMacAddress", bluetoothMacAddress);
			}
		}

		return bluetoothMacAddress;
	}

	/**
	 * Reports "yes" if either TelephonyManager or the mobile NetworkInfo says roaming; a null
	 * mobile NetworkInfo counts as not roaming. isRoaming below applies the same two checks but
	 * returns a boolean.
	 */
	public String getRoamingStatus() {
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		String roamingStatus = "";

		if (tManager.isNetworkRoaming()) {
			roamingStatus = "yes";
		} else {
			ConnectivityManager connectivitymanager = (ConnectivityManager) controlApplication.getSystemService(ControlApplication.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			roamingStatus = (networkinfo != null && networkinfo.isRoaming()) ? "yes" : "no";
		}

		return roamingStatus;
	}

	public boolean isRoaming() {
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		boolean isRoaming = false;

		if (tManager.isNetworkRoaming()) {
			isRoaming = true;
		} else {
			ConnectivityManager connectivitymanager = (ConnectivityManager) controlApplication.getSystemService(ControlApplication.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (networkinfo != null) {
				isRoaming = networkinfo.isRoaming();
			}
		}

		return isRoaming;
	}

	/**
	 * Reads the data-roaming setting from Settings.Global on API 17 and later and from
	 * Settings.Secure before that. It defaults to "No" when the "kindleFireCheck" feature flag is
	 * set or when the setting does not exist; any non-zero value gives "Yes".
	 */
	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public String getDataRoamingSetting() {
		String dataroamingSetting = "No";

		if (ControlApplication.getInstance().getFeatureService().evaluateFeature("kindleFireCheck")) {
			Logger3.info(TAG, "Device Model is Kindle Fire. international Data Romaing will be set to No.");
		} else {
			try {
				int dataROaming = 0;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					dataROaming= Settings.Global.getInt(controlApplication.getContentResolver(), Settings.Global.DATA_ROAMING);
				}
				else{
					dataROaming= Settings.Secure.getInt(controlApplication.getContentResolver(), Settings.Secure.DATA_ROAMING);
				}
				dataroamingSetting = (dataROaming == 0 ? "No" : "Yes");
			} catch (Settings.SettingNotFoundException ex) {
				// Ignore
			}
		}
		return dataroamingSetting;

	}

	public String getIpAddress() {
		String v4IpAddress = "";
		String v6IpAddress = "";
		String finalIpAddress = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							v4IpAddress = inetAddress.getHostAddress();
						} else if (inetAddress instanceof Inet6Address) {
							v6IpAddress = inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException e) {
			// Ignore
		}

		// IPv4 is preferred over IPv6
		if (DeviceUtils.isNotEmpty(v4IpAddress)) {
			finalIpAddress = v4IpAddress;
		} else if (DeviceUtils.isNotEmpty(v6IpAddress)) {
			finalIpAddress = v6IpAddress;
		}
		return finalIpAddress;
	}

	/**
	 * With Wi-Fi on, takes the SSID of the configured network whose status is CURRENT and removes
	 * the first and last characters, turning "\"Office\"" into "Office". If no network is CURRENT,
	 * it returns WifiInfo.getSSID() as reported. It returns "" when the configured list is null.
	 * With Wi-Fi off, it returns the "LastUsedSSID" preference, or "" if that is absent.
	 */
	public String getWifiSsid() {
		String ssid = "";
		WifiManager wifiManager = (WifiManager) controlApplication.getSystemService(ControlApplication.WIFI_SERVICE);

		if (wifiManager.isWifiEnabled()) {
			wifiManager = (WifiManager) controlApplication.getSystemService(ControlApplication.WIFI_SERVICE);

			List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

			if (configuredNetworks != null) {
				WifiConfiguration configuredNetwork = null;

				for (WifiConfiguration wifiConfig : configuredNetworks) {
					if (wifiConfig != null) {
						if (wifiConfig.status == WifiConfiguration.Status.CURRENT) {
							configuredNetwork = wifiConfig;
							break;
						}
					}
				}

				if (configuredNetwork != null) {
					ssid = configuredNetwork.SSID.substring(1, configuredNetwork.SSID.length() - 1);
				} else {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						ssid = wifiInfo.getSSID();
					}
				}
			}
		} else {
			ssid = controlApplication.getAccountService().getPreferences().getString("LastUsedSSID");
			if (ssid == null) {
				ssid = "";
			}
		}

		return ssid;
	}

	/**
	 * With Wi-Fi on, reports the current time formatted by DeviceUtils and converted to GMT. With
	 * Wi-Fi off, it returns the stored "LastWifiDate" preference, or "" if that is absent.
	 */
	public String getWifiLastConnectedDate() {
		WifiManager wifiManager = (WifiManager) controlApplication.getSystemService(ControlApplication.WIFI_SERVICE);
		String date = "";

		if (wifiManager.isWifiEnabled()) {
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			String currentDate = DeviceUtils.formatTimestamp(ts);
			date = DeviceUtils.toGmtTimestamp(currentDate);
		} else {
			date = controlApplication.getAccountService().getPreferences().getString("LastWifiDate");
			if (date == null) {
				date = "";
			}
		}

		return date;
	}

	/**
	 * Normalizes a null or empty subscriber id to "" so the XML element is written with a blank
	 * value.
	 */
	private String getSubscriberId2() {
		String subId = "";
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		subId = tManager.getSubscriberId();

		if (DeviceUtils.isNullOrEmpty(subId)) {
			subId = "";
		}

		return subId;
	}

	private String getSimSerialNumber2() {
		String simSerialNumber = "";
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		simSerialNumber = tManager.getSimSerialNumber();
		if (DeviceUtils.isNullOrEmpty(simSerialNumber)) {
			simSerialNumber = "";
		}
		return simSerialNumber;
	}

	/**
	 * Returns the MNC part of getSimOperator, everything after the three-digit MCC: "310260" gives
	 * "260", and a five-digit "23415" gives "15". Values shorter than four characters are returned
	 * unchanged.
	 */
	public String getMobileNetworkCode() {
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		String simOpCode = tManager.getSimOperator();
		if (!DeviceUtils.isNullOrEmpty(simOpCode) && simOpCode.length() >= 4) {
			simOpCode = simOpCode.substring(3, simOpCode.length());
		}
		return simOpCode;
	}

	/**
	 * Counterpart of getMobileNetworkCode for the registered network rather than the SIM, used by
	 * getSimInfo.
	 */
	private String getNetworkCode() {
		TelephonyManager tManager = (TelephonyManager) controlApplication.getSystemService(ControlApplication.TELEPHONY_SERVICE);
		String netOpCode = tManager.getNetworkOperator();
		if (!DeviceUtils.isNullOrEmpty(netOpCode) && netOpCode.length() >= 4) {
			netOpCode = netOpCode.substring(3, netOpCode.length());
		}
		return netOpCode;
	}

	/**
	 * The airplane-mode flag moved from Settings.System to Settings.Global in API 17, hence the
	 * branch; DeviceUtils.yesNoFromString turns the raw value into the yes/no text.
	 */
	@SuppressLint("InlinedApi")
	private String getAirplaneModeSetting() {
		String settingValue = "";

		int apiLevel = android.os.Build.VERSION.SDK_INT;

		if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			settingValue = DeviceUtils.getGlobalSetting(Settings.Global.AIRPLANE_MODE_ON);
		} else {
			settingValue = DeviceUtils.getSystemSetting(Settings.System.AIRPLANE_MODE_ON);
		}

		return DeviceUtils.yesNoFromString(settingValue);
	}

	@SuppressLint("InlinedApi")
	private String getWifiOnSetting() {
		int apiLevel = android.os.Build.VERSION.SDK_INT;

		if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return DeviceUtils.yesNoFromString(DeviceUtils.getGlobalSetting(Settings.Global.WIFI_ON));
		} else {
			return DeviceUtils.yesNoFromString(DeviceUtils.getSecureSetting(Settings.Secure.WIFI_ON));
		}
	}

	@SuppressLint("InlinedApi")
	private String getWifiNotificationSetting() {
		int apiLevel = android.os.Build.VERSION.SDK_INT;

		if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return DeviceUtils.yesNoFromString(DeviceUtils.getGlobalSetting(Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON));
		} else {
			return DeviceUtils.yesNoFromString(DeviceUtils.getSecureSetting(Settings.Secure.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON));
		}
	}

	@SuppressLint("InlinedApi")
	private String getNfcState() {

		String nfcState = "";
		try {
			NfcManager manager = (NfcManager) controlApplication.getSystemService(ControlApplication.NFC_SERVICE);

			if (manager != null) {
				NfcAdapter adapter = manager.getDefaultAdapter();
				if (adapter != null) {
					nfcState = DeviceUtils.yesNoFromBoolean(adapter.isEnabled());
				} else {
					nfcState = "No";
				}
			} else {
				nfcState = "Not Supported";
			}

		} catch (NoClassDefFoundError ex) {
			Logger3.error(TAG, ex.getMessage());
			nfcState = "Not Supported";
		} catch (Exception ex) {
			Logger3.error(TAG, ex.getMessage());
			nfcState = "Not Supported";
		}

		return nfcState;

	}

	/**
	 * Calls the non-public ConnectivityManager.getMobileDataEnabled through reflection; a null
	 * Boolean result is reported as "No". Any reflection or invocation failure is logged and
	 * yields "" rather than "No".
	 */
	private String getMobileDataState() {

		String mobileDataState = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) controlApplication.getSystemService(ControlApplication.CONNECTIVITY_SERVICE);
			Method method = ConnectivityManager.class.getMethod("getMobileDataEnabled");
			if (method != null) {
				Boolean mobileDataEnabled = (Boolean) method.invoke(cm);
				mobileDataState = (mobileDataEnabled != null) ? DeviceUtils.yesNoFromBoolean(mobileDataEnabled.booleanValue()) : "No";
			} else {
				mobileDataState = "Not Supported";
			}
		} catch (Exception ex) {
			Logger3.error(TAG, ex);
			mobileDataState = "";
		}
		return mobileDataState;
	}

	/**
	 * Uses the same "kindleFireCheck" feature flag as getDataRoamingSetting but always reads
	 * Settings.Secure, and it converts the value with yesNoFromString instead of comparing it with
	 * zero.
	 */
	private String getDataRoamingState() {
		String dataRomaingState = "";

		if (ControlApplication.getInstance().getFeatureService().evaluateFeature("kindleFireCheck")) {
			Logger3.info(TAG, "Device Model is Kindle Fire. Data Romaing will be set to No.");
			dataRomaingState = "No";
		} else {
			dataRomaingState = DeviceUtils.yesNoFromString(DeviceUtils.getSecureSetting(Settings.Secure.DATA_ROAMING));
		}
		return dataRomaingState;
	}

	public String getPreferredNetworkMode() {
		String preferredMode = "";
		try {
			controlApplication.getSystemService("connectivity");
			int networkType = Settings.Secure.getInt(controlApplication.getContentResolver(), "preferred_network_mode", -1);
			Logger3.debug(TAG,"PREFERENCE"+networkType);
		} catch (Exception ex) {
			Logger3.error(TAG, ex);
		}
		return preferredMode;
	}

	/** The access point name of the active (mobile) connection, or null without one. */
	public String getApn() {
		ConnectivityManager manager = (ConnectivityManager) controlApplication
				.getSystemService(ControlApplication.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager or no active network both give null, so callers must handle
		// null rather than "".
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info == null ? null : info.getExtraInfo();
	}
}
