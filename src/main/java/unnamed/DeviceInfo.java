/*
 * Gathers device facts and turns them into XML strings for inventory reporting. The facts come
 * from OS and build fields, screen metrics, telephony and account services, /proc and /sys files,
 * getprop output, and the application's preference store. collectStaticData fills a
 * HardwareInventoryXml and adds the extended hardware set only when enrollment is in MDM mode.
 * getBatteryInfo fills a HardwareInventoryXmlBuilder with battery level and health,
 * device-registry timing values, Exchange account names and work-type data. Instance methods need
 * the Context given to the constructor, while static helpers use only Build fields, shell commands
 * or the ControlApplication singleton. Some preference reads also write back: a missing device
 * UUID or registration time is stored once it has been found.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {
	private Context context;
	private static final String logTag = DeviceUtils.getSimpleClassName(DeviceInfo.class);
	/**
	 * Resolved once when the class is initialized, so every later use sees whatever getInstance
	 * returned at that moment.
	 */
	private static ControlApplication app = ControlApplication.getInstance();

	/**
	 * Reports the package's lastUpdateTime as a GMT timestamp string. It returns an empty string
	 * below Gingerbread or when any step of the lookup throws, because the catch swallows the
	 * exception and falls through to the default.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String getAppInstallTime() {
		String returnTime = "";

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {

			try {

				PackageRegistry accountProvider = ControlApplication.getInstance().getAccountProvider();
				PackageInfo packageInfo = accountProvider.getPackageInfo(this.context.getPackageName());
				// lastUpdateTime is epoch milliseconds; wrapping it in a Timestamp lets
				// DeviceUtils format it before the GMT conversion.
				Timestamp installTime = new Timestamp(packageInfo.lastUpdateTime);
				return DeviceUtils.toGmtTimestamp(DeviceUtils.formatTimestamp(installTime));

			} catch (Exception e) {
			}

		} 
		return returnTime;
	}

	/**
	 * When REGISTRATION_TIME is null or empty, dbUpgradeTime is used instead and saved under
	 * REGISTRATION_TIME, so the next call reads it directly. If both are empty, the empty value
	 * still goes through toGmtTimestamp.
	 */
	private String getRegistrationTime() {
		PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferences();
		String registrationTime = preferenceStore.getString("REGISTRATION_TIME");
		
		if (DeviceUtils.isNullOrEmpty(registrationTime)) {
			String dbUpgradeTime = preferenceStore.getString("dbUpgradeTime");
			if (DeviceUtils.isNotEmpty(dbUpgradeTime)) {
				registrationTime = dbUpgradeTime;
				preferenceStore.updateString("REGISTRATION_TIME", registrationTime);
			}
		}
		registrationTime = DeviceUtils.toGmtTimestamp(registrationTime);
		return registrationTime;
	}

	private String getFirstAgentInstallVersion() {
		PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferences();
		return preferenceStore.getString("FIRST_AGENT_INSTALL_VERSION");
	}

	/**
	 * Matching is a case-sensitive substring test on the account type. Each match is appended with
	 * a trailing comma, so two matches give "first,second," and no matches give an empty string.
	 */
	public String getAccountNames() {
		AccountManager am = (AccountManager) context.getSystemService("account");
		Account[] as = am.getAccounts();
		StringBuffer names = new StringBuffer();

		for (Account account : as) {
			if (account.type.contains("eas") || account.type.contains("exchange")) {
				names.append(account.name)
				.append(",");
			}
		}
		return names.toString();
	}

	/**
	 * Samsung devices (manufacturer compared ignoring case) try ril.serialnumber first and fall
	 * back to ro.serialno when that is empty. Other devices read ro.serialno only. The result can
	 * be null when the command prints no line at all.
	 */
	private static String getSerialNumber() {		

		String serialnum = null;

		if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			Process process = execProcess("getprop ril.serialnumber");
			serialnum = readProcessOutput(process);
			if (TextUtils.isEmpty(serialnum)) {
				process = execProcess("getprop ro.serialno");
				serialnum = readProcessOutput(process);
			}
		} else {
			Process process = execProcess("getprop ro.serialno");
			serialnum = readProcessOutput(process);
		}
		return serialnum;
	}

	/**
	 * Returns null when exec throws; readProcessOutput turns a null process into an empty string.
	 */
	private static Process execProcess(String command) {
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {
			process = runtime.exec(command);
		} catch (IOException e) {
			Logger3.error(logTag, e, "Exception while getting process for reading serial no.");
		}
		return process;
	}

	private static String readProcessOutput(Process process) {
		String serialnum = "";
		if(process == null){
			return serialnum;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// Only the first line of the command output is kept; getprop prints a single value
			// line.
			serialnum = in.readLine();
			in.close();
		} catch (IOException e) {
			Logger3.error(logTag, e, "Exception while reading serial number");
			serialnum = "";
		}
		return serialnum;
	}

	/**
	 * Tries the default getDeviceId first, then the per-slot variant for slots 0 and 1. A null
	 * result is normalized to an empty string, so callers never receive null.
	 */
	public String getImei() {
		String imei = "";
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imei = mTelephonyMgr.getDeviceId();
		if (TextUtils.isEmpty(imei))  {
			imei = getImeiBySlot(0);
		}	
		if (TextUtils.isEmpty(imei)){
			imei = getImeiBySlot(1);  
		}
		if (TextUtils.isEmpty(imei)) {
			imei = "";
		}
		return imei;
	}

	private String getImeiBySlot(int slotId){
		String imei = null;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Resolves the runtime class of the manager so the int overload can be found even
			// though it is not called directly here; any exception, including a missing method, is
			// logged and yields null.
			Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
			Method m = telephonyClass.getMethod("getDeviceId", Integer.TYPE);
			Object Ver = m.invoke(telephonyManager, slotId); 
			if (Ver != null) {
				imei = Ver.toString();
			}
		} catch (Exception e) {
			Logger3.error(logTag, e, "Exception while reading imei number");
		}
		return imei;
	}


	/**
	 * Keys up to the device UUID are always written. The block below is written only in MDM mode,
	 * so outside that mode the XML holds just OS, screen, model, SDK, app version and UUID.
	 */
	public String collectStaticData() {
		Logger3.debug(logTag, "Collecting static data");

		HardwareInventoryXml hardwareInventoryXml = new HardwareInventoryXml();
		hardwareInventoryXml.put(HardwareInventoryXml.OS_VERSION_STRING,getOsVersion());

		String resolution = getScreenResolution();
		hardwareInventoryXml.put(HardwareInventoryXml.SCREEN_RESOLUTION,
				resolution);

		hardwareInventoryXml.put(HardwareInventoryXml.MANUFACTURER,
				getManufacturer());
		hardwareInventoryXml.put(HardwareInventoryXml.MODEL, getModel());
		hardwareInventoryXml.put(HardwareInventoryXml.SDK_VERSION, getSdkVersion());
		String appVersion = DeviceUtils.getAppVersionWithCode();
		hardwareInventoryXml.put(HardwareInventoryXml.APP_VERSION, appVersion);

		String osReleaseVersion = getOsReleaseVersion();
		hardwareInventoryXml.put(HardwareInventoryXml.OS_RELEASE, osReleaseVersion);
		String size = getScreenSize();
		hardwareInventoryXml.put(HardwareInventoryXml.SCREEN_SIZE, size);

		String deviceUuid = getDeviceUuid();
		hardwareInventoryXml.put(HardwareInventoryXml.DEVICE_UUID, deviceUuid);

		if(EnrollmentHelper.isMdmMode()){

			hardwareInventoryXml.put(HardwareInventoryXml.BASEBAND_VERSION, getBasebandVersion());
			hardwareInventoryXml.put(HardwareInventoryXml.BUILD_NUMBER, getBuildNumber());

			String kernelVersion = getKernelVersion();
			hardwareInventoryXml.put(HardwareInventoryXml.KERNEL_VERSION,kernelVersion);
			// In MDM mode the phone number is always sent as an empty string and NOT_APPLICABLE is
			// always "N/A".
			hardwareInventoryXml.put(HardwareInventoryXml.PHONE_NUMBER, "");
			hardwareInventoryXml.put(HardwareInventoryXml.NOT_APPLICABLE,"N/A");

			String serialNumber = getSerialNumber();
			hardwareInventoryXml.put(HardwareInventoryXml.SERIAL_NUMBER, serialNumber);
			long totalMemorySize = getTotalMemoryMb();
			hardwareInventoryXml.put(HardwareInventoryXml.TOTAL_MEMORY_MB, "" + totalMemorySize);

			String language = getLanguage();
			hardwareInventoryXml.put(HardwareInventoryXml.LANGUAGE, language);
			String timezoneDescription = DeviceUtils.getTimeZoneDescription();
			hardwareInventoryXml.put(HardwareInventoryXml.TIME_ZONE, timezoneDescription);

			// The device registry's start time and timeout are stored under these two keys exactly
			// as the code names them.
			hardwareInventoryXml.put(HardwareInventoryXml.ACCOUNT_COUNT, "" + app.getDeviceRegistry().getStartTime());
			hardwareInventoryXml.put(HardwareInventoryXml.DEVICE_COUNT, "" + app.getDeviceRegistry().getTimeout());
			
			String cpuCoreCount = getCpuCoreCount();
			hardwareInventoryXml.put(HardwareInventoryXml.CPU_CORE_COUNT,cpuCoreCount);
			
			String cpuModel = getCpuModel();
			hardwareInventoryXml.put(HardwareInventoryXml.CPU_MODEL,cpuModel);
			
			String cpuFreq = getCpuMaxFrequency();
			hardwareInventoryXml.put(HardwareInventoryXml.CPU_MAX_FREQUENCY,cpuFreq);

			String registrationTime = getRegistrationTime();
			hardwareInventoryXml.put(HardwareInventoryXml.REGISTRATION_TIME, registrationTime);

			String firstAgentInstallVersion = getFirstAgentInstallVersion();
			hardwareInventoryXml.put(HardwareInventoryXml.FIRST_AGENT_INSTALL_VERSION, 
					firstAgentInstallVersion);

			String agentInstallTime = getAppInstallTime();
			hardwareInventoryXml.put(HardwareInventoryXml.APP_INSTALL_TIME,agentInstallTime);
			String data = getSecureStatus();
			hardwareInventoryXml.put(HardwareInventoryXml.SECURE_STATUS, data);
			// os.arch is the JVM's view of the architecture.
			String cpuArch = System.getProperty("os.arch");
			hardwareInventoryXml.put(HardwareInventoryXml.CPU_ARCHITECTURE, cpuArch);
		}

		return hardwareInventoryXml.toXml();
	}

	/**
	 * "Yes" when the sync scheduler reports the device as provisioned, otherwise "No".
	 */
	private String getSecureStatus() {
		return app.getSyncScheduler().isProvisioned() ? "Yes" : "No";

	}

	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}


	/**
	 * Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
	 * registering anything, so this reads the latest battery broadcast once. A missing level extra
	 * reads as 0. Health codes not listed in the switch leave status null and are reported as
	 * "UNKNOWN".
	 */
	public String getBatteryInfo() {
		String status = null;
		HardwareInventoryXmlBuilder builder = new HardwareInventoryXmlBuilder();

		IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		Intent intent = context.registerReceiver(null, intentFilter);
		if (intent != null) {
			int level = intent.getIntExtra("level", 0);
			builder.put(HardwareInventoryXmlBuilder.dataKeyC, "" + level);    

			int health = intent.getIntExtra("health", 0);

			switch (health) {
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				status = "UNKNOWN";
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				status = "Good";
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				status = "OverHeat";
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD:
				status = "Dead";
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				status = "OverVoltage";
				break;
			default:
				break;
			}
			Logger3.debug(logTag, "Battery level:" + level, "\n Battery health :", status);
			if (status != null) {
				builder.put(HardwareInventoryXmlBuilder.dataKeyD, status);  
			} else {
				// default health status value - if no health status received
				builder.put(HardwareInventoryXmlBuilder.dataKeyD, "UNKNOWN");  
			}

		} else {

			// With no sticky intent, the level is sent as an empty string rather than 0.
			builder.put(HardwareInventoryXmlBuilder.dataKeyC, "");
			// default health status value - if battery info not received.
			builder.put(HardwareInventoryXmlBuilder.dataKeyD, "UNKNOWN");
		}

		builder.put(HardwareInventoryXmlBuilder.dataKeyB, "" + app.getDeviceRegistry().getInterval());
		builder.put(HardwareInventoryXmlBuilder.dataKeyA, "" + app.getDeviceRegistry().getElapsedTime());
		builder.put(HardwareInventoryXmlBuilder.exchangeAccountsKey, getAccountNames());
		builder.put(HardwareInventoryXmlBuilder.dataKeyF, LogCollector.getVmRuntime());
		builder.put(HardwareInventoryXmlBuilder.dataKeyG, LogCollector.getElmStatus());
		// Must run before buildXml so that any work-type keys are included.
		this.addWorkType(builder);

		return builder.buildXml();
	}

	/**
	 * The key is trimmed and passed to getprop. The first output line is returned trimmed, or an
	 * empty string when there is no output or exec or read fails.
	 */
	public static String getSystemProperty(String key) {
		try {
			Process process = Runtime.getRuntime().exec("getprop " + key.trim());
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			String line = new BufferedReader(ir).readLine();
			if (line != null) {
				ir.close();
				return line.trim();
			}
			ir.close();
		} catch (IOException exc) {
			Logger3.debug(null, "Exception while getting system property");
		}
		return "";
	}


	public static String getOsVersion () {
		String version = android.os.Build.VERSION.RELEASE + " (" + android.os.Build.ID + ")";
		// Produces "Android <release> (<build id>)".
		return "Android " + version;
	}

	public static String getOsReleaseVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * On first use the UUID is generated through DeviceUtils.getTravelerId and persisted, so later
	 * calls return the same stored value.
	 */
	public static String getDeviceUuid() {
		PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferences();
		String deviceUuid = preferenceStore.getString("device.uuid");
		if (TextUtils.isEmpty(deviceUuid)) {
			Logger3.debug(logTag, "DEVICE UUID is empty in DB, getting it in the form that traveler app generates.");
			deviceUuid = DeviceUtils.getTravelerId();
			preferenceStore.updateString("device.uuid", deviceUuid);
		}
		return deviceUuid;
	}

	/**
	 * Reads only the first line of /proc/meminfo. For example, "MemTotal: 3882056 kB" splits on
	 * ':' to "3882056 kB", the text before "kB" parses to 3882056, and integer division by 1024
	 * gives 3791. It returns 0 when the unit is absent, the number does not parse, or the file
	 * cannot be read.
	 */
	public static long getTotalMemoryMb() {
		long totalSizeMb = 0;
		String memLine = null;
		try {
			BufferedReader memReader = new BufferedReader(
					new FileReader("/proc/meminfo"));    
			memLine = memReader.readLine();
			if (memReader != null) {
				memReader.close();
			}		                
			String memValue = memLine.split(":")[1].trim(); 
			int value = memValue.lastIndexOf("kB");
			if (value != -1) {
				try {
					totalSizeMb = Long.parseLong(memValue.substring(0, value).trim()) / 1024;

				} catch (NumberFormatException nfEx) {
				} 
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {

		}
		return totalSizeMb;
	}

	/**
	 * Reads the first line of /proc/version and returns capture groups 1, 2, 3 and 4, with a
	 * newline after the first and after the third and a space between the second and third. Any
	 * mismatch or read error yields "Unavailable".
	 */
	public static String getKernelVersion () {

		BufferedReader reader = null;
		String info;

		try {

			reader = new BufferedReader(new FileReader("/proc/version"),
					256);
			try {

				info = reader.readLine();

			} finally {

				// Closing in finally releases the file even when readLine throws.
				reader.close();

			}

			// parse output
			Pattern pattern = Pattern.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\([^)]+\\)+\\s++\\)?+\\s?([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)");
			Matcher matcher = pattern.matcher(info);

			if (!matcher.matches()) {   
				Logger3.error(logTag, "Regex did not match on /proc/version: ", info);
				return "Unavailable";
			} else if (matcher.groupCount() < 4) {                
				Logger3.error(logTag, "Regex match on /proc/version only returned " + matcher.groupCount(), " groups");
				return "Unavailable";
			} else {

				return (new StringBuilder(matcher.group(1)).append("\n") .append(matcher.group(2)).append(" ").append(matcher.group(3)) .append("\n") .append(matcher.group(4))) .toString();
			}

		} catch (IOException e) {
			Logger3.error(logTag, e);
			return "Unavailable";
		}

	}

	public static String getSdkVersion() {
		return "" + android.os.Build.VERSION.SDK_INT;
	}

	public static String getBasebandVersion() {
		return getSystemProperty("gsm.version.baseband");
	}

	public static String getBuildNumber() {
		return android.os.Build.DISPLAY;
	}


	/**
	 * The diagonal in inches is hypot(height/ydpi, width/xdpi), rounded half-up to one decimal.
	 * For example, 1080x1920 at 440 dpi on both axes gives hypot(4.364, 2.455) ≈ 5.007, reported
	 * as "5.0". It returns null if the window manager or display is unavailable.
	 */
	public String getScreenSize() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		String sizeInches = null;
		if (wm != null) {
			Display disp = wm.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			if (disp != null) {
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// Real metrics on API 17 and above count the full panel, including areas that
					// getMetrics leaves out.
					disp.getRealMetrics(outMetrics);
				} else {
					disp.getMetrics(outMetrics);
				}
				float xdpi= outMetrics.xdpi;
				int width =  outMetrics.widthPixels;
				Logger3.debug(logTag, "Width pixels :"+width);
				float yDpi = outMetrics.ydpi;
				int height = outMetrics.heightPixels;

				double screenDiagonal = Math.hypot(height / yDpi, width / xdpi);

				sizeInches = BigDecimal.valueOf(screenDiagonal)
						.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
			} else {
				Logger3.error(logTag, "Error querying screen resolution, display is null ");
			}
		} else {
			Logger3
			.error(logTag,
					"Error collecting screen resolution, cannot query windows manager");
		}

		return sizeInches;
	}

	/**
	 * Gives the smaller side first whatever the orientation, so a landscape 1920x1080 reading
	 * still yields "1080*1920". It returns an empty string on failure, unlike getScreenSize, which
	 * returns null.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public  String getScreenResolution() {
		String resolution = "";
		int width = 0;
		int height = 0;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		if (wm != null) {
			Display disp = wm.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			if (disp != null) {
				if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					disp.getMetrics(outMetrics);
				} else {
					disp.getRealMetrics(outMetrics);
				}
				height = outMetrics.heightPixels;
				width =  outMetrics.widthPixels;
				if (width <= height) {
					int temp = width;
					width = height;
					height = temp;
				}
				resolution = height + "*" + width;


			} else {
				Logger3.error(logTag,
						"Error querying screen resolution, display is null ");
			}
		} else {
			Logger3
			.error(logTag,
					"Error collecting screen resolution, cannot query windows manager");
		}

		return resolution;
	}

	public static String getLanguage() {
		// Language name in the default locale, for example "English".
		return Locale.getDefault().getDisplayLanguage();
	}

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * False when the telephony service is unavailable.
	 */
	public boolean isCdmaDevice() {
		boolean cdma = false;        

		TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneManager != null) {
			cdma = phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
		}
		return cdma;
	}
	/**
	 * Method to get CPU core count of the device
	 */

	public String getCpuCoreCount() {
		// Counts the processors available to the runtime at call time.
		return String.valueOf(Runtime.getRuntime()
				.availableProcessors());
	}
	/**
	 * Method to get the CPU model of the device
	 */
	public String getCpuModel(){
		String cpuModel = "";
		File globfile = new File("/proc/cpuinfo");
		if (globfile.isFile() && globfile.exists() ) {
			try{
				FileInputStream fis = null;
				fis = new FileInputStream(globfile);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader in = new BufferedReader(isr);
				String line;	
				// Stops at the first line whose key, trimmed and lowercased, equals "processor".
				// Because the split is on every colon, only the text between the first and second
				// colon is kept. It returns an empty string when no line matches or the file
				// cannot be read.
				while ((line = in.readLine()) != null) {
					if (line.contains(":")) {
						String[] keyval = line.split(":");
						if(keyval.length > 1 && keyval[0].trim().toLowerCase().equals("processor")) {
							cpuModel = keyval[1].trim();
							break;
						}
					}
				}
				if(fis!=null){
					fis.close();
				}
				return cpuModel;
			}catch(FileNotFoundException fnfexc){
				return cpuModel;
			}catch(IOException ioexc){
				return cpuModel;
			}
		}else{
			return cpuModel;
		}
	}
	/**
	 * Method to get the CPU max frequency of the device
	 */
	public String getCpuMaxFrequency() {
		String cpuMaxFreqUwUnits = "";
		String cpuMaxFreq = "";
		File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		if (file != null && file.exists() && file.isFile()) {
			InputStreamReader isr = null;
			BufferedReader in = null;
			try {
				FileInputStream fis = new FileInputStream(file);
				isr = new InputStreamReader(fis);
				in = new BufferedReader(isr);
				String line;	
				// the last line read holds the value
				while ((line = in.readLine()) != null) {
					cpuMaxFreqUwUnits = line.trim();
				}
				// The sysfs value is in kHz, so dividing by 1000 gives MHz; 1800000 becomes "1800
				// MHz". Empty or non-numeric content throws, is logged, and leaves the result
				// empty.
				long cpuMaxFreqVal = Long.parseLong(cpuMaxFreqUwUnits) / 1000;
				cpuMaxFreq = cpuMaxFreqVal + " " + "MHz";
				if(fis!=null){
					fis.close();
				}
			} catch (Exception e) {
				Logger3.info(logTag, e);
			} 
		}
		return cpuMaxFreq;
	}
	/**
	 * Adds the Android work type and the work type value from the provisioning
	 * listener to the builder.
	 */
	private void addWorkType(HardwareInventoryXmlBuilder builder){
		// While enrollment is pending, a device owner maps to WORK_NATIVE_DEVICE and a profile
		// owner to WORK_NATIVE_PROFILE; the work-type value is added even when neither applies.
		// After app setup, with the setting enabled, WORK_APP is chosen instead.
		String workValue  = null;
		String dataKeyH = HardwareInventoryXmlBuilder.dataKeyH;
		ControlApplication app = ControlApplication.getInstance();
		ProvisioningListener provisionListener = app.getSyncScheduler();
		DeviceSettings settings = app.getDeviceSettings();

		if(EnrollmentHelper.isEnrollmentPending()){
			if (DeviceUtils.isDeviceOwner()) {
				workValue = ManagementType.WORK_NATIVE_DEVICE.name();
			} else if (DeviceUtils.isProfileOwner()) {
				workValue = ManagementType.WORK_NATIVE_PROFILE.name();
			}
			// adding work value
			builder.put(HardwareInventoryXmlBuilder.dataKeyI, provisionListener.getWorkTypeValue(app));
		} else if(EnrollmentHelper.isAppSetupDone() 
				&& settings.isAvengerEnabled()){
			workValue = ManagementType.WORK_APP.name();
			// adding work value
			builder.put(HardwareInventoryXmlBuilder.dataKeyI, provisionListener.getWorkTypeValue(app));
		}
		// dataKeyH is written only when a work type was chosen; otherwise the builder gets no type
		// key.
		if(workValue != null){
			Logger3.debug(logTag, "Android Work Type Configured: ", workValue);
			builder.put(dataKeyH, workValue);
			builder.put(HardwareInventoryXmlBuilder.dataKeyI, provisionListener.getWorkTypeValue(app));
		}
	}
}
