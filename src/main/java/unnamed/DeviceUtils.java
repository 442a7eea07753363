package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Message;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.CorporateSettingsFragment;
import com.zalrenex.maas360.android.control.fragment.ui.CorporateSettingsFragment$CorpSettingsHandler;
import com.zalrenex.maas360.android.control.lib.utils.AlertDialogButtonSpecification;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceAttributeIntentHandler;
import com.zalrenex.maas360.android.control.ui.BulkEnrollmentActivity;
import com.zalrenex.maas360.android.control.ui.EnrollmentInstructionActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@SuppressLint({ "InlinedApi" })
public class DeviceUtils {

  // Resolves to "DeviceUtils" through getSimpleClassName, which strips the package part of the
  // class name.
  private static final String TAG = DeviceUtils.getSimpleClassName(DeviceUtils.class);
  // Shared by toUtf8Bytes; looked up once so each conversion does not repeat the charset lookup.
  public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

  // The three missing-credential flags are distinct bits (1, 2 and 4), so
  // getMissingCredentialFlags can add them and callers can test each with a bitwise AND.
  public static int MISSING_USER_FLAG = 0x1;
  public static int MISSING_PASSWORD_FLAG = 0x02;
  public static int MISSING_DOMAIN_FLAG = 0x04;

  // Gives "Yes" only for the exact, case-sensitive strings "true" or "1"; every other input,
  // including null, "TRUE" and the "Not Supported" marker returned by the settings getters, ends
  // as "No".
  public static String yesNoFromString(String s) {
    String result = "No";
    if (isNotEmpty(s) && (s.equals("true") || s.equals("1"))) {
      result = "Yes";
    } else if (!"Not Supported".equals(s)) {
      result = "No";
    }
    return result;
  }

  public static String yesNoFromBoolean(boolean b) {
    return b ? "Yes" : "No";
  }

  // The string is read as epoch milliseconds, so "1000" gives one second after the epoch; null,
  // empty or non-numeric input is logged and null is returned.
  public static Timestamp parseTimestampMillis(String s) {
    Timestamp resultTimestamp = null;
    try {
      long l = Long.parseLong(s);
      Timestamp t1 = new Timestamp(l);
      resultTimestamp = t1;
    } catch (Exception e) {
      Logger3.error(TAG, e);
    }
    return resultTimestamp;
  }

  // The pattern is month-day-year with a 24-hour clock and is read in the device's default time
  // zone; a new SimpleDateFormat is built per call because instances are not thread-safe and these
  // static helpers can be called from any thread.
  public static Timestamp parseTimestamp(String s) {
    Timestamp t = null;
    if (s != null) {
      try {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        Date parsedDate = sdf.parse(s);
        t = new Timestamp(parsedDate.getTime());
      } catch (Exception e) {
        Logger3.error(TAG, e);
      }
    }
    return t;
  }

  // Writes the same month-day-year pattern that parseTimestamp reads, so the two round-trip at
  // second precision; a null timestamp gives "".
  public static String formatTimestamp(Timestamp t) {
    String s = "";
    if (t != null) {
      try {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        s = sdf.format(t);
      } catch (Exception e) {
        Logger3.error(TAG, e);
      }
    }
    return s;
  }

  // An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException,
  // which is caught and logged, leaving "" as the result.
  public static String formatTimestampWithPattern(Timestamp t, String pattern) {
    String s = "";
    if (t != null) {
      try {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        s = sdf.format(t);
      } catch (Exception e) {
        Logger3.error(TAG, e);
      }
    }
    return s;
  }

  // Parses text such as "a,1;b,2" into a map of trimmed key/value pairs and returns the value for
  // key, so looking up "b" gives "2". Segments that do not split into exactly two parts, like "c"
  // or "d,1,2", are skipped; a repeated key keeps its last value; an absent key gives null, and a
  // null fullStr throws NullPointerException from split.
  public static String lookupPairValue(String fullStr, String key) {
    String patternStr = "[,]";
    String patternStr1 = "[;]";
    String[] splitStr = fullStr.split(patternStr1);
    Map<String, String> pairMap = new HashMap<String, String>();
    for (int index = 0; index < splitStr.length; index++) {
      String[] pair = splitStr[index].split(patternStr);
      if (pair != null && pair.length == 2) {
        pairMap.put(pair[0].trim(), pair[1].trim());
      }
    }
    return pairMap.get(key);
  }

  // The result comes from the first configured value under "MAAS_SERVERS" in ServerRequests.
  public static String getMaasServers(String emailAddress) {
    return ServerRequests.getFirstConfigValue("MAAS_SERVERS");
  }

  // Uses the same "key,value;key,value" parsing as lookupPairValue but returns the trimmed keys in
  // input order; malformed segments are skipped and duplicate keys are kept, so "a,1;a,2" yields
  // two entries.
  public static List<String> parseKeys(String keyMap) {
    String patternStr = "[,]";
    String patternStr1 = "[;]";
    String[] splitStr = keyMap.split(patternStr1);
    List<String> keyList = new ArrayList<String>();
    for (int index = 0; index < splitStr.length; index++) {
      String[] pair = splitStr[index].split(patternStr);
      if (pair != null && pair.length == 2) {
        keyList.add(pair[0].trim());
      }
    }
    return keyList;
  }

  // Formats the current instant as GMT wall-clock text and parses that text back in the default
  // zone, so the returned Timestamp is shifted by the local offset and has whole-second precision.
  // Example: at 14:00 local in a zone two hours ahead of GMT, the text reads 12:00 and the result
  // is 12:00 local time. Both formats use the default locale for the month abbreviation, which
  // keeps the parse consistent with the format.
  public static Timestamp currentGmtTimestamp() {
    Timestamp t = null;
    try {
      SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
      gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
      String gmtString = gmtFormat.format(new Date());
      SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
      t = new Timestamp(currentDateFormat.parse(gmtString).getTime());
    } catch (Exception e) {
      Logger3.warn(TAG, e, "Error in gettings current time in GMT");
    }
    return t;
  }

  public static Timestamp currentTimestamp() {
    return new Timestamp(System.currentTimeMillis());
  }

  // Because currentGmtTimestamp already shifted the instant, formatting it in the default zone
  // prints GMT wall-clock time.
  public static String currentGmtTimeString() {
    return formatTimestamp(currentGmtTimestamp());
  }

  public static String currentTimeString() {
    return formatTimestamp(currentTimestamp());
  }

  // An invalid pattern or a failed GMT lookup both end as "", through formatTimestampWithPattern.
  public static String formatCurrentGmtTime(String pattern) {
    return formatTimestampWithPattern(currentGmtTimestamp(), pattern);
  }

  // Builds "versionName(versionCode)" from the package info of this application; a missing package
  // is ignored silently and null is returned.
  public static String getAppVersionWithCode() {
    String appVersion = null;
    try {
      ControlApplication application = ControlApplication.getInstance();
      PackageInfo packageInfo =
          (application.getAccountProvider()).requirePackageInfo(application.getPackageName());
      appVersion = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
    } catch (PackageManager.NameNotFoundException e) {
    }
    return appVersion;
  }

  // Same lookup as getAppVersionWithCode but returns only the version name, logging the failure
  // and returning null if the package is not found.
  public static String getAppVersionName() {
    String appVersion = null;
    try {
      ControlApplication application = ControlApplication.getInstance();
      PackageInfo packageInfo =
          (application.getAccountProvider()).requirePackageInfo(application.getPackageName());
      appVersion = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Logger3.error(TAG, e);
    }
    return appVersion;
  }

  // Parses the text in the default zone and prints it in GMT using the same pattern. Example: in a
  // zone five and a half hours ahead, "... 10:00:00" becomes "... 04:30:00". Null, empty or
  // unparsable input gives "".
  public static String toGmtTimestamp(String timestamp) {
    SimpleDateFormat sdf;
    String result = "";
    try {
      if (isNotEmpty(timestamp)) {
        sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        sdf.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, "GMT")));
        result = (sdf.format(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").parse(timestamp)));
      }
    } catch (Exception e) {
      Logger3.error(TAG, e);
    }
    return result;
  }

  // TextUtils.isEmpty treats both null and "" as empty.
  public static boolean isNullOrEmpty(String s) {
    return TextUtils.isEmpty(s);
  }

  public static boolean isNotEmpty(String str) {
    return !isNullOrEmpty(str);
  }

  // The CheckedInputStream updates the CRC32 as bytes pass through it, so the loop only has to
  // drain the stream in 128-byte chunks; read returns -1 at the end. A null array makes the stream
  // constructor throw, which is logged and leaves 0.
  public static long computeCrc32(byte[] byteArray) {
    long crc32Value = 0;
    try {
      ByteArrayInputStream in = new ByteArrayInputStream(byteArray);
      CheckedInputStream check = new CheckedInputStream(in, new CRC32());
      byte[] readBuf = new byte[128];
      while (check.read(readBuf) >= 0) {

      }
      crc32Value = check.getChecksum().getValue();
    } catch (Exception e) {
      Log.e("CheckSum", "Exception while calculating checksum " + e);
    }
    return crc32Value;
  }

  // Returns -1111111111 for null, empty or non-numeric input, so callers compare against that
  // value to detect failure; "12" gives 12 and " 12" fails because parseInt does not trim.
  public static int parseIntOrDefault(String strValue) {
    int result = -1111111111;
    try {
      if (!TextUtils.isEmpty(strValue)) {
        result = Integer.parseInt(strValue);
      }
    } catch (Exception e) {
      Logger3.error(TAG, e);
    }
    return result;
  }

  // Only null falls back to valueOnNull; any non-null text is parsed by Boolean.parseBoolean, so
  // "TRUE" gives true and "yes" or "" give false.
  public static boolean parseBooleanOr(String strBool, boolean valueOnNull) {
    boolean result = valueOnNull;
    try {
      if (strBool != null) {
        result = Boolean.parseBoolean(strBool);
      }
    } catch (Exception e) {
      Logger3.error(TAG, e);
    }
    return result;
  }

  // Does nothing unless debug logging is on, so the ActivityManager query costs nothing in normal
  // runs.
  public static void logMemoryUsage(String tag, Context context) {
    if (Logger3.isDebugEnabled()) {
      int[] myMemPid = new int[] {android.os.Process.myPid()};
      ActivityManager activityManager =
          (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(myMemPid);
      if (memoryInfo == null) {
        Logger3.debug(tag, "Memory Info is null, so not logging current memory usage");
      } else {
        for (int ii = 0; ii < memoryInfo.length; ii++) {
          // getTotalPss is in kilobytes, so dividing by 1024 logs megabytes; 51200 KB is logged as
          // 50.0.
          Logger3.debug(tag,
              "Current Memory usage " + ((double) memoryInfo[ii].getTotalPss() / 1024));
        }
      }
    }
  }

  // Takes everything after the last dot: "a.b.Outer$Inner" gives "Outer$Inner". With no dot,
  // lastIndexOf returns -1, nameStart becomes 0 and the full name is returned.
  public static String getSimpleClassName(Class<?> objectClass) {
    String fullClassName = objectClass.getName();
    int nameStart = fullClassName.lastIndexOf('.') + 1;
    String className = nameStart > 0 ? fullClassName.substring(nameStart) : fullClassName;
    return className;
  }

  // Uses the same simple-name rule as getSimpleClassName and joins with a colon, e.g. prefix "svc"
  // and class a.b.C give "svc:C".
  public static String prefixWithClassName(String prefix, Class<?> objectClass) {
    String fullClassName = objectClass.getName();
    int nameStart = fullClassName.lastIndexOf('.') + 1;
    String className = nameStart > 0 ? fullClassName.substring(nameStart) : fullClassName;
    return prefix + ":" + className;
  }

  // Produces text like "GMT+05:30, India Standard Time" from the default zone.
  public static String getTimeZoneDescription() {
    TimeZone tz = Calendar.getInstance().getTimeZone();
    boolean daylight = tz.inDaylightTime(new Date());
    StringBuilder sb = new StringBuilder();
    int offset = tz.getRawOffset();
    // DST savings are added only while the current instant is in daylight time, so the offset
    // matches the daylight or standard display name picked with the same flag.
    if (daylight) offset += tz.getDSTSavings();
    sb
        .append(formatGmtOffset(offset))
        .append(", ")
        .append(tz.getDisplayName(daylight, TimeZone.LONG));
    return sb.toString();
  }

  // Fills a fixed nine-character buffer "GMT±HH:MM" from an offset in milliseconds.
  private static char[] formatGmtOffset(int offset) {
    char[] out = new char[9];
    // Milliseconds to minutes by two integer divisions: 19800000 becomes 19800 seconds and then
    // 330 minutes, which prints as "GMT+05:30"; -18000000 becomes -300 and prints as "GMT-05:00".
    offset /= 1000;
    offset /= 60;
    out[0] = 'G';
    out[1] = 'M';
    out[2] = 'T';
    // The sign is written first and the value made positive so the digit arithmetic below works on
    // non-negative numbers.
    if (offset < 0) {
      out[3] = '-';
      offset = -offset;
    } else {
      out[3] = '+';
    }
    int hours = offset / 60;
    int minutes = offset % 60;
    // Each field is written as two digits by tens and units, so 5 hours becomes '0','5'.
    out[4] = (char) ('0' + hours / 10);
    out[5] = (char) ('0' + hours % 10);
    out[6] = ':';
    out[7] = (char) ('0' + minutes / 10);
    out[8] = (char) ('0' + minutes % 10);
    return out;
  }

  // A missing or empty setting is logged and replaced by "Not Supported"; if the lookup itself
  // throws, the warning is logged and the initial "" is returned instead.
  public static String getSecureSetting(String setting) {
    String settingValue = "";
    try {
      ContentResolver contentResolver = ControlApplication.getInstance().getContentResolver();
      settingValue = Settings.Secure.getString(contentResolver, setting);
      if (isNullOrEmpty(settingValue)) {
        Logger3.debug(NetworkInfoCollector.TAG, "Setting not found exception while quering setting : "
            + setting);
        settingValue = "Not Supported";
      }
    } catch (Exception e) {
      Logger3.warn(TAG, e.getMessage());
    }
    return settingValue;
  }

  // Same contract as getSecureSetting but reads Settings.Global, which exists from API 17;
  // isAirplaneModeOn calls it only on that level or newer.
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static String getGlobalSetting(String setting) {
    String settingValue = "";
    try {
      ContentResolver contentResolver = ControlApplication.getInstance().getContentResolver();
      settingValue = Settings.Global.getString(contentResolver, setting);
      if (isNullOrEmpty(settingValue)) {
        Logger3.debug(NetworkInfoCollector.TAG, "Setting not found exception while quering setting : "
            + setting);
        settingValue = "Not Supported";
      }
    } catch (Exception e) {
      Logger3.warn(TAG, e.getMessage());
    }
    return settingValue;
  }

  // Same contract as getSecureSetting but reads Settings.System, the older location used before
  // Settings.Global.
  public static String getSystemSetting(String setting) {
    String settingValue = "";
    try {
      ContentResolver contentResolver = ControlApplication.getInstance().getContentResolver();
      settingValue = Settings.System.getString(contentResolver, setting);
      if (isNullOrEmpty(settingValue)) {
        Logger3.debug(NetworkInfoCollector.TAG, "Setting not found exception while quering setting : "
            + setting);
        settingValue = "Not Supported";
      }
    } catch (Exception e) {
      Logger3.warn(TAG, e.getMessage());
    }
    return settingValue;
  }

  // Adds one flag per missing credential; example: user name and domain empty with a stored
  // password give 1 + 4 = 5. User name and domain come from getUsername and getDomain, which
  // account for shared devices, while the password is read directly from the "Password" key.
  public static int getMissingCredentialFlags() {
    int flags = 0;
    ControlApplication application = ControlApplication.getInstance();
    ManagerProvider provider = application.getAccountService();
    PreferenceStore2 upd = provider.getPreferenceStore();

    String userName = getUsername();
    String userPassword = upd.getString("Password");
    String userDomain = getDomain();

    if (isNullOrEmpty(userName)) {
      flags = flags + MISSING_USER_FLAG;
    }
    if (isNullOrEmpty(userPassword)) {
      flags = flags + MISSING_PASSWORD_FLAG;
    }
    if (isNullOrEmpty(userDomain)) {
      flags = flags + MISSING_DOMAIN_FLAG;
    }

    return flags;
  }

  // Null and "" are treated as the same value, so (null, "") is true, while ("a", "A") is false
  // because the comparison is case-sensitive.
  public static boolean equalsNullSafe(String str1, String str2) {
    if (isNullOrEmpty(str1)) {
      str1 = "";
    }
    if (isNullOrEmpty(str2)) {
      str2 = "";
    }
    return str1.equals(str2);
  }

  // Returns "androidc" followed by the decimal hash from getHashedDeviceId, or null when no hash
  // could be made.
  public static String buildAndroidCsn() {
    String hashDeviceId = getHashedDeviceId();
    if (hashDeviceId == null || hashDeviceId.equals("")) {
      return null;
    } else {
      return "androidc" + hashDeviceId;
    }
  }

  // SHA-1 over the UTF-8 bytes of the telephony device id, reduced by dynamicTruncate to a
  // non-negative 31-bit int and returned as decimal text; the same device id therefore always
  // gives the same string. Null is returned when there is no device id or SHA-1 is unavailable.
  public static String getHashedDeviceId() {
    String hashedCsn = null;
    String deviceId = getDeviceId();
    if (deviceId != null) {
      MessageDigest digest;
      try {
        digest = MessageDigest.getInstance("SHA-1");
      } catch (NoSuchAlgorithmException e) {
        return hashedCsn;
      }
      digest.update(DeviceUtils.toUtf8Bytes(deviceId));
      final byte[] hash = digest.digest();
      hashedCsn = Integer.toString(DeviceUtils.dynamicTruncate(hash));
    }
    return hashedCsn;
  }

  // Any exception, including a denied phone-state permission, is logged at debug level and turns
  // into null, as does a missing TelephonyManager.
  public static String getDeviceId() {
    String deviceId = null;

    try {
      TelephonyManager mTelephonyMgr =
          (TelephonyManager) ControlApplication.getInstance().getSystemService(
              Context.TELEPHONY_SERVICE);
      if (mTelephonyMgr == null) {
        deviceId = null;
      } else {
        deviceId = mTelephonyMgr.getDeviceId();
        if (deviceId == null) deviceId = null;
      }
    } catch (Exception e) {
      Logger3.debug(TAG, "Error in TelephonyManager.getDeviceId(): ", e.getMessage());
      deviceId = null;
    }

    return deviceId;
  }

  // Underscores are removed before storing under "device.uuid", so "ab_cd" is saved as "abcd";
  // null or empty input leaves the stored value untouched.
  public static void saveTravelerDeviceId(String travelerDeviceId) {
    ControlApplication application = ControlApplication.getInstance();
    ManagerProvider provider = application.getAccountService();
    PreferenceStore2 upd = provider.getPreferenceStore();

    if (!TextUtils.isEmpty(travelerDeviceId)) {
      Logger3
          .info(TAG, "traveler device id before replacing speciacl characters : ", travelerDeviceId);
      String correctedTravelerId = travelerDeviceId.replace("_", "");
      Logger3.info(TAG, "traveler device id after replacing speciacl characters : ",
          correctedTravelerId);

      upd.updateString("device.uuid", correctedTravelerId);
    }
  }

  // Stores the CSN first and then tells the current UI handler, so the UI reading "CSN" after the
  // message finds the new value.
  public static void saveCsn(String csn) {
    ControlApplication application = ControlApplication.getInstance();
    ManagerProvider provider = application.getAccountService();
    PreferenceStore2 upd = provider.getPreferenceStore();

    Logger3.info(TAG, "Saving CSN value : ", csn);
    upd.updateString("CSN", csn);

    UIHandler csnHandler = application.getUiHandler();
    if (csnHandler != null) {
      // The handler is identified by comparing getName2 with the handler class names; the
      // enrollment screen gets message code 24, the bulk enrollment screen code 29, and any other
      // handler gets nothing.
      if (csnHandler.getName2().equals(
          EnrollmentInstructionActivity.EnrollmentInstructionHandler.class.getName())) {
        Logger3.info(TAG, "CSN generated. Notifying enrollment UI about it.");
        Message msg = new Message();
        msg.what = 24;
        csnHandler.sendMessage(msg);
      } else if (csnHandler
          .getName2()
          .equals(BulkEnrollmentActivity.BulkEnrollmentUIHandler.class.getName())) {
        Logger3.info(TAG, "CSN generated. Notifying Bulk enrollment UI about it.");
        Message msg = new Message();
        msg.what = 29;
        csnHandler.sendMessage(msg);

        // For bulk enrollment the CSN also starts authentication: the agent intent service is
        // launched with auth type BULK_ENROL and the bulk flag set.
        Intent intentBulkEnroll = new Intent(application, ControlAgentIntentHandler.class);
        intentBulkEnroll.setAction("MAAS_AUTHENTICATE_INTENT");
        intentBulkEnroll.putExtra("AuthType", "BULK_ENROL");
        intentBulkEnroll.putExtra("enrollment.isBulkEnrollment", true);

        String ownerShipValue = null;
        if (application.getOwnershipSettings().isOwnershipSet()) {
          ownerShipValue = application.getOwnershipSettings().getOwnership();
        }

        // Ownership is taken from the ownership settings only when they are set and non-empty;
        // otherwise "Corporate Shared" is sent.
        if (!TextUtils.isEmpty(ownerShipValue)) {
          intentBulkEnroll.putExtra("Ownership", ownerShipValue);
        } else {
          intentBulkEnroll.putExtra("Ownership", "Corporate Shared");
        }
        IntentLauncher.startServiceSafely(application, intentBulkEnroll);
      }
    }
  }

  // Chooses how the serial is built from manufacturer checks and API level; the module core is
  // initialized first because the checks go through the application's providers.
  public static String getCsn() {
    String csn = null;
    ControlApplication.getInstance().getModuleCore().initialize();
    if (isMotorolaBlurDevice()) {
      String deviceId = getDeviceId();
      int androidVer = Build.VERSION.SDK_INT;
      // The hex form of the raw device id is used only below Ice Cream Sandwich and only when a
      // device id exists; later releases, or a missing id, use the standard hashed CSN.
      if (isNotEmpty(deviceId) && androidVer < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        Logger3.info(TAG, "CSN: Detected Pre-ICS MotoBlur device. Returning device ID hex");
        csn = toHexString(deviceId);
      } else {
        Logger3.info(TAG, "CSN: Detected Post-ICS MotoBlur device. Returning standard CSN");
        csn = buildAndroidCsn();
      }
    } else {
      // When isLgDeviceWithoutId matches, the CSN is "LGE" plus the hashed device id, and null if
      // no hash can be made; that null is returned rather than falling back to another form.
      if (isLgDeviceWithoutId()) {
        String hashedCsn = getHashedDeviceId();
        if (isNotEmpty(hashedCsn)) {
          Logger3.info(TAG, "CSN: Detected LG device. Returning consistent id");
          csn = "LGE" + hashedCsn;
        } else {
          Logger3.info(TAG, "CSN: Detected LG device without consistent id. Returing null");
          csn = null;
        }
      } else {
        Logger3.info(TAG, "CSN: Returing standard CSN");
        csn = buildAndroidCsn();
      }
    }
    return csn;
  }

  // Prefers ANDROID_ID; on Froyo or older, when it is empty, or when it equals the one listed
  // constant value, the telephony device id is used instead, and any exception also falls back to
  // it. The chosen id is prefixed with "Android".
  public static String getTravelerId() {
    String androidId = null;
    try {
      int androidVer = Build.VERSION.SDK_INT;
      androidId =
          Settings.Secure.getString(ControlApplication.getInstance()
              .getContentResolver(),
              Settings.Secure.ANDROID_ID);
      if (androidVer <= Build.VERSION_CODES.FROYO
          || TextUtils.isEmpty(androidId)
          || "9774d56d682e549c".equals(androidId)) {
        androidId = getDeviceId();
      }
    } catch (Exception e) {
      Logger3.info(TAG, "Exception while getting traveler id.");
      androidId = getDeviceId();
    }
    return "Android" + androidId;
  }

  // Encodes through the shared UTF-8 charset; null input returns null.
  public static byte[] toUtf8Bytes(String s) {
    byte[] bytes = null;
    if (s == null) {
      bytes = null;
    } else {
      ByteBuffer bb = UTF8_CHARSET.encode(CharBuffer.wrap(s));
      // Only bb.limit() bytes are copied because the encoder's buffer can be larger than the
      // encoded text, and copying its backing array would add trailing bytes.
      bytes = new byte[bb.limit()];
      bb.get(bytes);
    }
    return bytes;
  }

  // Picks four bytes of a 20-byte hash at an offset given by the low four bits of the last byte,
  // and joins them big-endian into an int. The hash must be at least 20 bytes long, which a SHA-1
  // digest is.
  public static int dynamicTruncate(byte[] hash) {
    // The offset is 0 to 15, so the highest index read is 18 and always inside the hash. Example:
    // hash[19] = 0x5A gives offset 10, and bytes 10 to 13 are used.
    int offset = hash[19] & 0x0f;
    // Masking the first byte with 0x7f clears the sign bit, so the result is always between 0 and
    // 2^31-1; the other bytes are masked with 0xff to undo sign extension of Java's signed byte.
    return ((hash[offset] & 0x7f) << 24)
        | ((hash[offset + 1] & 0xff) << 16)
        | ((hash[offset + 2] & 0xff) << 8)
        | (hash[offset + 3] & 0xff);
  }

  // Tries identifiers in order: IMEI or MEID from DeviceInfo, then the Wi-Fi MAC, then a timestamp
  // id; any exception is logged and "" is returned.
  public static String getDeviceIdentifier() {
    String csn = "";
    try {
      DeviceInfo deviceInfo = new DeviceInfo(ControlApplication.getInstance().getApplicationContext());
      String deviceId = deviceInfo.getImei();
      if (!isNullOrEmpty(deviceId)) {
        // The prefix follows the radio type: "MEID" on CDMA devices, otherwise "IMEI".
        if (deviceInfo.isCdmaDevice()) {
          csn = "MEID" + deviceId;
        } else {
          csn = "IMEI" + deviceId;
        }
      } else {
        NetworkInfoCollector nic = new NetworkInfoCollector();
        String mac = nic.getWifiMacAddress();
        if (!isNullOrEmpty(mac)) {
          // Separators are removed so "AA:BB:CC:DD:EE:FF" becomes "WIFIMACAABBCCDDEEFF"; a MAC of
          // "N/A" in any case is not used. A null or empty MAC skips the timestamp fallback too
          // and leaves "".
          mac = mac.replace("-", "").replace(":", "");
          if (isNotEmpty(mac) && !(mac.equalsIgnoreCase("N/A"))) {
            csn = "WIFIMAC" + mac;
          } else {
            // Fall back to an id built from the current timestamp
            String ts = generateTimestampId();
            if (!isNullOrEmpty(ts))
              csn = "androidt" + ts;
          }
        }
      }
    } catch (Exception e) {
      Logger3.error(TAG, e);
    }
    return csn;
  }

  // Gives 17 digits of UTC year to millisecond, so two calls in the same millisecond produce the
  // same id.
  private static String generateTimestampId() {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sdf.format(new Date());
  }

  // Requires both the "multiUserSupportCheck" feature and more than one supported user; any
  // failure, including a missing method, is logged and counts as not supported.
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static boolean supportsMultiUser() {
    boolean isSupported = false;
    try {
      ControlApplication application = ControlApplication.getInstance();
      boolean isFeatureSupported =
          application.getFeatureService().evaluateFeature("multiUserSupportCheck");
      if (isFeatureSupported) {
        UserManager userManager =
            (UserManager) application.getSystemService(Context.USER_SERVICE);
        // getMaxSupportedUsers is called by reflection and the Integer result is unboxed; a
        // missing method throws NoSuchMethodException into the catch below.
        int supportedUsers =
            (Integer) userManager.getClass().getMethod("getMaxSupportedUsers").invoke(userManager);
        if (supportedUsers > 1) {
          isSupported = true;
        }
      }
    } catch (Exception e) {
      Logger3.warn(TAG, e);
    }
    return isSupported;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static boolean isOwnerUser() {
    boolean isOwnerUser = false;
    try {
      ControlApplication application = ControlApplication.getInstance();
      boolean isFeatureSupported =
          application.getFeatureService().evaluateFeature("multiUserSupportCheck");
      if (isFeatureSupported) {
        UserManager userManager =
            (UserManager) application.getSystemService(Context.USER_SERVICE);
        int userHandle =
            (Integer) userManager.getClass().getMethod("getUserHandle").invoke(userManager);
        if (userHandle == 0) {
          Logger3.info(TAG, "Current User is the OWNER of the Device.");
          isOwnerUser = true;
        } else {
          Logger3.info(TAG, "Current User is a just an another user.");
        }
      } else {
        Logger3.info(TAG,
            "Current Device Type or OS does not support multi User.");
      }
    } catch (Exception e) {
      Logger3.warn(TAG, e);
    }
    return isOwnerUser;
  }

  // Synchronized on the class, so two renames through this method never interleave their delete
  // and rename steps.
  public static synchronized boolean renameFile(File old, File newFile) {
    boolean success = false;
    try {
      if (old.exists()) {
        if (newFile.exists()) {
          // The existing target is deleted first so the rename replaces it; when old does not
          // exist nothing is deleted and false is returned.
          newFile.delete();
        }
        success = old.renameTo(newFile);
      }
    } catch (Exception e) {
      Logger3.error(TAG, e);
    }
    return success;
  }

  // Output has the date, a literal T, a space, the time, a space and a numeric zone offset such as
  // "+0530", all in the default zone.
  public static String formatIsoTimestamp(long timestamp) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T' HH:mm:ss Z");
    return sdf.format(new Timestamp(timestamp));
  }

  // Defaults to true, so CDMA and SIP phone types and any exception (for example a null
  // TelephonyManager) all report a SIM present.
  public static boolean hasSimCard() {
    boolean hasSimCard = true;
    try {
      TelephonyManager mTelephonyMgr =
          (TelephonyManager) ControlApplication.getInstance().getSystemService(
              Context.TELEPHONY_SERVICE);
      int simStatus = mTelephonyMgr.getPhoneType();
      // Only for GSM or no-phone types is the SIM state checked; an absent or unknown state means
      // no SIM.
      if (simStatus == TelephonyManager.PHONE_TYPE_GSM
          || simStatus == TelephonyManager.PHONE_TYPE_NONE) {
        hasSimCard =
            mTelephonyMgr.getSimState() != TelephonyManager.SIM_STATE_ABSENT
                && mTelephonyMgr.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN;
      }
    } catch (Exception e) {
      Logger3.error(TAG, e);
    }
    return hasSimCard;
  }

  // Returns the trimmed name of the first account of type "com.google", or "" when there is none.
  public static String getGoogleAccountName() {
    String accountName = "";
    Context context = ControlApplication.getInstance();
    AccountManager accountManager =
        (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    Account[] accounts = accountManager.getAccountsByType("com.google");
    if (accounts != null && accounts.length >= 1) {
      accountName = accounts[0].name;
      accountName = accountName.trim();
    }
    return accountName;
  }

  // isWifiApEnabled is looked up by reflection on WifiManager; the listed reflection exceptions
  // leave false.
  public static boolean isWifiApEnabled() {
    boolean isSharingNetwork = false;
    try {
      Method method;
      ControlApplication application = ControlApplication.getInstance();
      Class<?> wmClass = WifiManager.class;
      method = wmClass.getMethod("isWifiApEnabled");
      WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
      isSharingNetwork = ((Boolean) method.invoke(wifiManager)).booleanValue();
    } catch (SecurityException e) {
    } catch (NoSuchMethodException e) {
    } catch (IllegalArgumentException e) {
    } catch (IllegalAccessException e) {
    } catch (InvocationTargetException e) {
    }
    return isSharingNetwork;
  }

  // Returns 1 if any tethered interface matches a USB regex, else 2 if any tetherable interface
  // matches, else 0; every hidden ConnectivityManager method is reached by reflection, and any
  // exception is logged with 0 returned.
  public static int getUsbTetherState() {
    int tetherState = 0;
    try {
      ControlApplication application = ControlApplication.getInstance();
      ConnectivityManager connectivityManager =
          (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
      Method getTetherableIfacesMethod = ConnectivityManager.class.getMethod("getTetherableIfaces");
      Method getTetheredIfacesMethod = ConnectivityManager.class.getMethod("getTetheredIfaces");
      Method getTetheringErroredIfacesMethod =
          ConnectivityManager.class.getMethod("getTetheringErroredIfaces");
      Method getTetherableUsbRegexsMethod =
          ConnectivityManager.class.getMethod("getTetherableUsbRegexs");
      Method getLastTetherErrorMethod =
          ConnectivityManager.class.getMethod("getLastTetherError", String.class);
      String[] tetherableUsbRegexs = null;
      if (getTetherableUsbRegexsMethod != null) {
        tetherableUsbRegexs =
            (String[]) getTetherableUsbRegexsMethod.invoke(connectivityManager);
      }
      // Without USB tethering regexes there is nothing to match interfaces against, so the state
      // stays 0.
      if (tetherableUsbRegexs != null && tetherableUsbRegexs.length != 0) {
        boolean usbTethered = false;
        boolean usbTetherable = false;
        boolean usbErrored = false;
        boolean usbAvailable = Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState());
        String[] tetherableUsbIfaces = null;
        if (getTetherableIfacesMethod != null) {
          tetherableUsbIfaces =
              (String[]) getTetherableIfacesMethod.invoke(connectivityManager);
        }
        String[] tetheredUsbIfaces = null;
        if (getTetheredIfacesMethod != null) {
          tetheredUsbIfaces = (String[]) getTetheredIfacesMethod.invoke(connectivityManager);
        }
        String[] usbIfacesInErrorState = null;
        if (getTetheringErroredIfacesMethod != null) {
          usbIfacesInErrorState =
              (String[]) getTetheringErroredIfacesMethod.invoke(connectivityManager);
        }
        int error = 0;
        if (tetherableUsbIfaces != null) {
          // Each interface is tested against each regex, so one interface matching several regexes
          // sets the same flag again without changing the outcome.
          for (String iface : tetherableUsbIfaces) {
            for (String regex : tetherableUsbRegexs) {
              if (iface.matches(regex)) {
                usbTetherable = true;
                // Only the first non-zero error returned for a matching tetherable interface is
                // kept; later ones are not queried.
                if (error == 0) {
                  error =
                      (Integer) getLastTetherErrorMethod.invoke(connectivityManager, iface);
                }
              }
            }
          }
        }
        if (tetheredUsbIfaces != null) {
          for (String iface : tetheredUsbIfaces) {
            for (String regex : tetherableUsbRegexs) {
              if (iface.matches(regex)) {
                usbTethered = true;
              }
            }
          }
        }
        if (usbIfacesInErrorState != null) {
          for (String iface : usbIfacesInErrorState) {
            for (String regex : tetherableUsbRegexs) {
              if (iface.matches(regex)) {
                usbErrored = true;
              }
            }
          }
        }
        // Priority is tethered over tetherable; the errored and storage-shared branches both give
        // 0, same as no match.
        if (usbTethered) {
          tetherState = 1;
        } else if (usbTetherable) {
          tetherState = 2;
        } else if (usbErrored) {
          tetherState = 0;
        } else if (usbAvailable) {
          tetherState = 0;
        }
      }
    } catch (Exception e) {
      Logger3.warn(TAG, e, "Exception in isUsbPresent");
    }
    return tetherState;
  }

  // Settings.Global holds the value from API 17 and Settings.System before that. "1" or "true" in
  // any case mean on; "Not Supported" or "" mean off.
  public static boolean isAirplaneModeOn() {
    boolean currentSetting = false;
    String settingValue = "";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      settingValue = getGlobalSetting("airplane_mode_on");
    } else {
      settingValue = getSystemSetting("airplane_mode_on");
    }
    if (isNotEmpty(settingValue)) {
      if (settingValue.equalsIgnoreCase("true") || settingValue.equals("1")) {
        currentSetting = true;
      }
    }
    return currentSetting;
  }

  // Null or empty input returns null, not an empty span.
  public static Spannable htmlToSpannable(String styledText) {
    Spannable result = null;
    if (isNotEmpty(styledText)) {
      // Remove title tag from html content
      String titleStartTag = "<title>";
      String titleEndTag = "</title>";
      int titleStartTagIndex = styledText.indexOf(titleStartTag);
      int titleEndTagIndex = styledText.indexOf(titleEndTag);
      // Only the first "<title>" and first "</title>" are used; the 8 added to the end index is
      // the length of "</title>", so the closing tag is removed along with the title text.
      if (titleStartTagIndex != -1 && titleEndTagIndex != -1) {
        styledText =
            styledText.substring(0, titleStartTagIndex)
                + styledText.substring(titleEndTagIndex + 8, styledText.length());
      }
      // result is the same object as styledTextSpan cast to Spannable, so removing spans from
      // result edits the returned text.
      Spanned styledTextSpan = Html.fromHtml(styledText);
      result = (Spannable) styledTextSpan;
      // Drop URL spans whose URL is malformed
      URLSpan[] urlSpans = styledTextSpan.getSpans(0, styledTextSpan.length(), URLSpan.class);
      // Every link span whose URL fails to parse as a java.net.URL is removed, leaving its text as
      // plain characters.
      for (URLSpan urlSpan : urlSpans) {
        if (!isValidUrl(urlSpan.getURL())) {
          result.removeSpan(urlSpan);
        }
      }
    }
    return result;
  }

  // Checks only URL syntax with the java.net.URL constructor; no connection is made.
  private static boolean isValidUrl(String source) {
    boolean isValidURL = true;
    try {
      new URL(source);
    } catch (MalformedURLException e) {
      Logger3.error(TAG, "URL provided in the Html text is malformed");
      isValidURL = false;
    }
    return isValidURL;
  }

  // The "googleemails" feature gives a comma-separated package list; the first one installed is
  // returned, and "" when the list is empty or nothing is installed. Entries are not trimmed, so a
  // space after a comma is part of the package name.
  public static String findGoogleAppPackage() {
    String playStore = "";
    ControlApplication application = ControlApplication.getInstance();
    String appPackagesFromFeature =
        application.getFeatureService().evaluateFeatureForResult("googleemails");
    if (isNotEmpty(appPackagesFromFeature)) {
      String[] playStores = appPackagesFromFeature.split(",");
      for (String googleApp : playStores) {
        try {
          PackageInfo packageInfo = application.getAccountProvider().requirePackageInfo(googleApp);
          if (packageInfo != null) {
            playStore = googleApp;
            break;
          }
        } catch (PackageManager.NameNotFoundException e) {
          Logger3.debug(TAG, "App id " + googleApp + " not found");
        }
      }
    }
    return playStore;
  }

  // Null means the package is not installed; the lookup failure is logged at debug level only.
  public static PackageInfo getPackageInfo(ControlApplication application, String appPackage) {

    PackageInfo serviceInfo = null;
    try {
      serviceInfo = application.getAccountProvider().requirePackageInfo(appPackage);

    } catch (PackageManager.NameNotFoundException nf) {
      Logger3.debug(TAG, appPackage, " not found on device");
    }
    return serviceInfo;
  }

  // Null means the package could not be found; the caller must handle a missing Resources object.
  public static Resources getResourcesForPackage(Context context, String applicationName) {
    Resources resources = null;
    try {
      PackageManager packageManager = context.getPackageManager();
      resources = packageManager.getResourcesForApplication(applicationName);
    } catch (PackageManager.NameNotFoundException nf) {
      Logger3.debug(TAG, applicationName, " not found on device");
    }
    return resources;
  }

  // Calls the hidden android.os.SystemProperties.get(key, defValue) through reflection; the class
  // object is passed as receiver, which reflection ignores for a static method. An
  // IllegalArgumentException is rethrown, while any other failure returns defValue.
  public static String getSystemProperty(String key, String defValue) {
    String value = null;
    try {
      ClassLoader loader = ControlApplication.getInstance().getClassLoader();
      @SuppressWarnings("rawtypes")
      Class sysProps = loader.loadClass("android.os.SystemProperties");
      Method getValueMethod = sysProps.getMethod("get", new Class[] {String.class, String.class});
      value = (String) getValueMethod.invoke(sysProps, new Object[] {key, defValue});

    } catch (IllegalArgumentException e) {
      throw e;
    } catch (Exception e) {
      value = defValue;
    }
    return value;
  }

  // "&amp;" is replaced last so that already escaped text is undone only once. For example
  // "&amp;lt;" becomes "&lt;", not "<". Empty input is returned as it is.
  public static String unescapeXml(String xmlString) {
    String resultString = xmlString;
    // A null input throws NullPointerException at this check.
    if (!resultString.equals("")) {
      resultString = resultString.replace("&apos;", "'");
      resultString = resultString.replace("&quot;", "\"");
      resultString = resultString.replace("&gt;", ">");
      resultString = resultString.replace("&lt;", "<");
      resultString = resultString.replace("&amp;", "&");
    }
    return resultString;
  }

  // "&amp;" and a bare "amp;" are replaced before the other entities, so "&amp;lt;" ends up as
  // "<". Any "amp;" inside other text also becomes "&".
  public static String unescapeXmlStrict(String xmlString) {
    String resultString = xmlString;
    // Same null behaviour as unescapeXml: the equals call throws NullPointerException.
    if (!resultString.equals("")) {
      resultString = resultString.replace("&apos;", "'");
      resultString = resultString.replace("&amp;", "&");
      resultString = resultString.replace("amp;", "&");
      resultString = resultString.replace("&quot;", "\"");
      resultString = resultString.replace("&gt;", ">");
      resultString = resultString.replace("&lt;", "<");
    }
    return resultString;
  }

  // Each char becomes its hex code without zero padding: "35" gives "3335", while a tab character
  // gives only "9". A null raw throws NullPointerException.
  public static String toHexString(String raw) {
    char[] rawCh = raw.toCharArray();
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < rawCh.length; i++) {
      buff.append(Integer.toHexString((int) rawCh[i]));
    }
    return buff.toString();
  }

  private static boolean isMotorolaBlurDevice() {

    // Search for the setup service package. If the package is found, device contains blur.
    // Before checking for the package, check if the device is motorola
    String manufuturer = Build.MANUFACTURER.toLowerCase();
    if (manufuturer.equals("motorola")) {
      ControlApplication application = ControlApplication.getInstance();

      PackageInfo info = null;
      try {
        // requirePackageInfo throws NameNotFoundException when the package is absent, which
        // returns false.
        info = application.getAccountProvider().requirePackageInfo("com.motorola.blur.setupprovider");
        if (info != null) return true;
      } catch (PackageManager.NameNotFoundException e) {
        return false;
      }

    }
    return false;
  }

  // Matches only when Build.MANUFACTURER lowercased is "lge"; then returns false as soon as any
  // package from the "googleemails" feature list is installed, and true when none is.
  private static boolean isLgDeviceWithoutId() {
    String manufuturer = Build.MANUFACTURER.toLowerCase();
    if (manufuturer.equals("lge")) {
      ControlApplication application = ControlApplication.getInstance();
      String appPackagesFromFeature =
          application.getFeatureService().evaluateFeatureForResult("googleemails");
      // The split result is never null and has at least one element, so the following check always
      // passes.
      String[] playStores = appPackagesFromFeature.split(",");
      if (playStores != null && playStores.length > 0) {
        PackageInfo info = null;
        for (String launtuerApp : playStores) {

          try {
            info = application.getAccountProvider().requirePackageInfo(launtuerApp);
            if (info != null) return false;
          } catch (PackageManager.NameNotFoundException e) {
            continue;
          }

        }
      }
      return true;
    }
    return false;
  }

  // "a.b.C" gives "C"; text with no dot gives "" rather than the input, and a trailing dot also
  // gives "".
  public static String getLastSegment(String view) {
    String windowClass = "";
    if (isNotEmpty(view)) {
      int lastDotIndex = view.lastIndexOf(".");
      if (lastDotIndex != -1) {
        windowClass = view.substring(lastDotIndex + 1, view.length());
      }
    }
    return windowClass;
  }

  // Blocked if the policy blocks either of the two store package names.
  public static boolean isPlayStoreBlocked() {
    boolean isPlayStoreBlocked = false;
    if (RestrictedAppPolicy.isAppBlocked("com.android.vending")
        || RestrictedAppPolicy.isAppBlocked("com.google.android.finsky")) {
      isPlayStoreBlocked = true;
    } else {
      isPlayStoreBlocked = false;
    }
    return isPlayStoreBlocked;
  }

  // The Play Store app is installed, enabled and not blocked by policy.
  public static boolean isPlayStoreAvailable() {
    // Each check is independent: isMarketAppEnabled returns true even when the store is missing,
    // so installation is checked first.
    return isAppInstalled("com.android.vending") && isMarketAppEnabled() && !isPlayStoreBlocked();
  }

  // Tries network, then GPS, then passive providers, each only when the previous one gave nothing
  // and the provider is enabled; any exception, such as a denied location permission, returns
  // null.
  public static Location getLastKnownLocation() {
    Context context = ControlApplication.getInstance();
    LocationManager locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location location = null;
    try {
      if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        Logger3.warn(TAG, "Querying last known location from network provider");
        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }

      if (location == null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        Logger3
            .warn(TAG, "Failed to get last known location from network, falling back to GPS");
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      }

      if (location == null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
        Logger3.warn(TAG, "Failed to get last known location from GPS, falling back to passive");
        location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
      }
    } catch (Exception e) {
      location = null;
    }
    return location;
  }

  // Only acts on Ice Cream Sandwich and later; a limit of 0 is replaced by -1.
  public static void ensureBackgroundProcessLimit() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return;
    }
    int processLimit = getBackgroundProcessLimit();
    // getBackgroundProcessLimit returns -1 on failure, so a failed read never triggers the write.
    if (processLimit == 0) {
      Logger3.info(TAG, "Background Process Limit is 0. Setting it to -1");
      setBackgroundProcessLimit(-1);
    }
  }

  // Reads the hidden process limit by obtaining the default ActivityManagerNative instance and
  // calling getProcessLimit through ActivityManagerProxy by reflection; failures are logged and -1
  // is returned.
  private static int getBackgroundProcessLimit() {
    int processLimit = -1;
    try {
      Method method = null;
      Object returnObj = null;
      Object activityManagerInstance =
          Class.forName("android.app.ActivityManagerNative").getMethod("getDefault").invoke(null);
      method = Class.forName("android.app.ActivityManagerProxy").getMethod("getProcessLimit");
      returnObj = method.invoke(activityManagerInstance);
      processLimit = ((Integer) returnObj).intValue();
    } catch (Exception e) {
      Logger3.error(TAG, e, "Error in getting background process limit");
    }
    return processLimit;
  }

  // Mirror of getBackgroundProcessLimit using setProcessLimit(int); failures are only logged.
  private static void setBackgroundProcessLimit(int processLimit) {
    try {
      Method method = null;
      Object activityManagerInstance =
          Class.forName("android.app.ActivityManagerNative").getMethod("getDefault").invoke(null);
      method =
          Class.forName("android.app.ActivityManagerProxy").getMethod("setProcessLimit", int.class);
      method.invoke(activityManagerInstance, processLimit);
    } catch (Exception e) {
      Logger3.error(TAG, e, "Error in setting background process limit");
    }
  }

  // Defaults to true, so a store app that is not installed is reported as enabled; callers pair
  // this with isAppInstalled.
  public static boolean isMarketAppEnabled() {
    boolean isEnabled = true;
    PackageManager packageManager = ControlApplication.getInstance().getPackageManager();
    try {
      ApplicationInfo ai = packageManager.getApplicationInfo("com.android.vending", 0);
      if (ai != null) {
        isEnabled = ai.enabled;
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger3.error(TAG, e, "Error in checkin if market app is disabled");
    }
    return isEnabled;
  }

  public static boolean isXLargeScreen() {
    boolean isXLargeScreen = false;
    try {
      final int tabletMask = Configuration.SCREENLAYOUT_SIZE_XLARGE;
      Configuration configuration =
          ControlApplication.getInstance().getResources().getConfiguration();
      // The mask keeps only the screen-size bits, which are ordered small to xlarge, so ">="
      // accepts xlarge and any larger size value.
      isXLargeScreen = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= tabletMask;
    } catch (Exception e) {
      Logger3.error(TAG, e, "Error in finding if screen is xLarge");
    }
    return isXLargeScreen;
  }

  // Compares dotted versions segment by segment and returns -1, 0 or 1. Equal leading segments are
  // skipped as strings; the first differing segment is compared as integers, so "1.2.10" against
  // "1.2.9" gives 1.
  public static int compareVersions(String v1, String v2) {
    String[] v1Strings = v1.split("\\.");
    String[] v2Strings = v2.split("\\.");
    int i;
    for (i = 0; i < v1Strings.length && i < v2Strings.length; i++) {
      String s1 = v1Strings[i];
      String s2 = v2Strings[i];
      if (s1.equals(s2)) {
        continue;
      } else {
        break;
      }
    }

    // When one list runs out first, the longer version is the greater one: "1.2" against "1.2.0"
    // gives -1, and identical strings give 0. A non-numeric differing segment throws
    // NumberFormatException to the caller.
    if (i < v1Strings.length && i < v2Strings.length) {
      int s1 = Integer.valueOf(v1Strings[i]);
      int s2 = Integer.valueOf(v2Strings[i]);
      int diff = Integer.valueOf(s1).compareTo(s2);
      return diff < 0 ? -1 : diff == 0 ? 0 : 1;
    } else
      return v1Strings.length >= v2Strings.length ? (v1Strings.length == v2Strings.length) ? 0 : 1
          : -1;
  }

  // Installed means requirePackageInfo returned non-null; NameNotFoundException means not
  // installed.
  public static boolean isAppInstalled(String packageName) {
    boolean isInstalled = false;
    ControlApplication application = ControlApplication.getInstance();
    try {

      if (application.getAccountProvider().requirePackageInfo(packageName) != null) {
        isInstalled = true;
      }
    } catch (PackageManager.NameNotFoundException nf) {
      Logger3.debug(TAG, packageName + " App is not Installed");
      isInstalled = false;
    }
    return isInstalled;
  }

  // Same CRC32 as computeCrc32 but returned as decimal text; a null array throws
  // NullPointerException instead of being caught.
  public static String crc32String(byte[] fileBytes) {
    CRC32 crc = new CRC32();
    crc.update(fileBytes);
    return "" + crc.getValue();
  }

  public static boolean isExternalStorageMounted() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  public static boolean isStatusAllowed() {
    String enrollmentStatus =
        ControlApplication.getInstance().getStatusService().getEnrollmentStatus();
    if (isNotEmpty(enrollmentStatus)
        && !enrollmentStatus.equals("15")
        && !enrollmentStatus.equals("6")
        && enrollmentStatus.equals("7")) {
    }
    return true;
  }

  public static boolean isMdmMode() {
    return EnrollmentHelper.isMdmMode();
  }

  // The admin component and the active check both come from the application's broadcaster, so the
  // answer reflects that component only.
  public static boolean isDeviceAdminActive() {
    Boolean isDeviceAdminActive = false;
    ControlApplication application = ControlApplication.getInstance();
    ComponentName adminComponent = application.getBroadcaster().getAdmin();
    isDeviceAdminActive = application.getBroadcaster().isAdmin(adminComponent);
    return isDeviceAdminActive;
  }

  // Divides by 1024 at most twice, turning bytes into KB or MB: 2048 gives 2, 5000000 gives 4882
  // and then 4, and 1023 is unchanged. Values of 1024^3 and above stay at 1024 or more after two
  // divisions, and the result is cast to int.
  public static int scaleDown(long value) {
    long newValue = value;
    if (newValue >= 1024) {
      newValue = newValue / 1024;
      if (newValue >= 1024) {
        newValue = newValue / 1024;
      }
    }
    return (int) newValue;
  }

  // Returns the certificate name stored for the template id, or null when there is no provider or
  // the name is empty.
  public static String getCertNameForTemplate(String configValue) {
    ManagerProvider provider = ControlApplication.instance.getAccountService();
    if (provider != null) {
      String certificateName = provider.getCertificateStore().getCertificateName(configValue);
      if (isNotEmpty(certificateName)) {
        Logger3.info(TAG, "configuration is relevant since there is  cert name with the configured template id");
        return certificateName;
      }
    }
    return null;
  }

  // Writes an archive with two entries, renames the second entry's name bytes to match the first,
  // and stores "UNPATCHED" or "PATCHED" under a preference key depending on whether ZipFile
  // accepts the result. IOExceptions from building or writing the temp file propagate to the
  // caller.
  public static void checkAndroidMasterKeyVulnerability() throws IOException {
    PreferenceStore2 store = ControlApplication.getInstance().getAccountService().getPreferenceStore();
    ByteArrayOutputStream buffOut = new ByteArrayOutputStream();
    ZipOutputStream fOut = new ZipOutputStream(buffOut);
    // Both entries are empty, so the archive contains only headers and the names to be rewritten.
    fOut.putNextEntry(new ZipEntry("maas360_data_1"));
    fOut.closeEntry();
    fOut.putNextEntry(new ZipEntry("maas360_data_2"));
    fOut.closeEntry();
    fOut.close();
    byte[] data = buffOut.toByteArray();
    // The two names have the same length, so swapping the bytes in place keeps every header size
    // and offset in the archive valid.
    replaceBytes("maas360_data_2".getBytes(), "maas360_data_1".getBytes(), data);
    File tempFile =
        File.createTempFile("maas360_data_zip", "zip", ControlApplication.getInstance()
            .getFilesDir());
    // deleteOnExit is a backup; the finally block also deletes the file once the check is done.
    tempFile.deleteOnExit();
    FileOutputStream qut = new FileOutputStream(tempFile);
    qut.write(data);
    qut.close();
    ZipFile zf = null;
    try {
      try {
        // A zip with duplicate entry names opens only on unpatched systems
        zf = new ZipFile(tempFile);
        store.updateString("ANDROID_MASTER_KEY_VULNERABILTIY", "UNPATCHED");
        if (Logger3.isDebugEnabled()) {
          Logger3.info(TAG, "Android Vulnerabiltiy: unpatched");
        }
      } catch (ZipException e) {
        // A ZipException while opening is treated as the platform rejecting the duplicate names.
        store.updateString("ANDROID_MASTER_KEY_VULNERABILTIY", "PATCHED");
        Logger3.warn(TAG, "Android Vulnerabiltiy: patched");
      }
    } finally {
      try {
        tempFile.delete();
        zf.close();
      } catch (Exception e) {
        // Cleanup failures are ignored
      }
    }
  }

  // Overwrites each occurrence of pattern in data in place with replacement, which must be at
  // least as long as pattern. The first-byte check is a quick filter before the full compare.
  private static void replaceBytes(final byte[] pattern, final byte[] replacement, final byte[] data) {
    // The loop stops before index data.length - pattern.length, so the last possible start
    // position is not examined.
    for (int index = 0; index < data.length - pattern.length; index++) {
      boolean foundPattern = false;
      if (data[index] == pattern[0]) foundPattern = true;
      if (foundPattern) {
        for (int j = 0; j < pattern.length; j++) {
          if (data[index + j] != pattern[j]) {
            foundPattern = false;
            break;
          }
        }
      }
      if (foundPattern) {
        for (int j = 0; j < pattern.length; j++) {
          data[index + j] = replacement[j];
        }
      }
    }
  }

  // True only when removing management is disabled and a non-empty removal passcode is set.
  public static boolean hasFeatureConfigured() {
    DeviceStatus policy =
        ControlApplication.getInstance().getPolicyService().getPolicyStore().getDeviceAdminPolicy();
    if (policy.disableRemoveMDM
        && policy.disableRemoveMDMPasscode != null
        && !policy.disableRemoveMDMPasscode.equals("")) {
      return true;
    } else {
      return false;
    }
  }

  // Sends message 1 only when the current fragment handler is the corporate settings handler;
  // otherwise nothing is sent.
  public static void notifyCorpSettingsHandler() {
    ControlApplication application = ControlApplication.getInstance();
    UIHandler uiHandler = application.getFragmentHandler();
    if (uiHandler != null) {
      if (uiHandler instanceof CorporateSettingsFragment$CorpSettingsHandler) {
        uiHandler.sendEmptyMessage(1);
      }
    }
  }

  // The work is posted to the application's main handler instead of running on the calling thread.
  public static void showLongToast(String toastMsg) {
    ControlApplication.getInstance().getMainHandler().post(new DeviceUtils$1(toastMsg));
  }

  public static void showShortToast(String toastMsg) {
    ControlApplication.getInstance().getMainHandler().post(new DeviceUtils$2(toastMsg));
  }

  // Preference writers log and swallow any failure, so a failed save is not reported to the
  // caller.
  public static void saveIntPreference(String key, int val) {
    try {
      ControlApplication application = ControlApplication.getInstance();
      application.getAccountService().getPreferenceStore().putInt(key, val);
    } catch (Exception e) {
      Logger3.warn(TAG, e, "Unable to save to user profile db");
    }
  }

  // A null val throws NullPointerException on unboxing, which is caught and logged like any other
  // failure.
  public static void saveDoublePreference(String key, Double val) {
    try {
      ControlApplication application = ControlApplication.getInstance();
      application.getAccountService().getPreferenceStore().putDouble(key, val.doubleValue());
    } catch (Exception e) {
      Logger3.warn(TAG, e, "Unable to save to user profile db");
    }
  }

  public static void saveStringPreference(String key, String val) {
    try {
      ControlApplication application = ControlApplication.getInstance();
      application.getAccountService().getPreferenceStore().updateString(key, val);
    } catch (Exception e) {
      Logger3.warn(TAG, e, "Unable to save to user profile db");
    }
  }

  // Booleans are stored as the strings "true" and "false", which getBooleanPreference reads back.
  public static void saveBooleanPreference(String key, boolean val) {
    try {
      ControlApplication application = ControlApplication.getInstance();
      PreferenceStore2 upd =
          application.getAccountService().getPreferenceStore();
      if (val) {
        upd.updateString(key, "true");
      } else {
        upd.updateString(key, "false");
      }

    } catch (Exception e) {
      Logger3.warn(TAG, e, "Unable to save to user profile db");
    }
  }

  // True only when the stored string is exactly "true"; a missing key, another value or an
  // exception all give false.
  public static boolean getBooleanPreference(String key) {
    String val;
    boolean bool = true;
    try {
      ControlApplication application = ControlApplication.getInstance();
      val = application.getAccountService().getPreferenceStore().getString(key);
      if (!equalsNullSafe(val, "true")) {
        bool = false;
      }
    } catch (Exception e) {
      bool = false;
      Logger3.warn(TAG, e, "Exception in getting value from userprofile db ");
    }
    return bool;
  }

  // Returns -1111111111 when the read throws, the same sentinel parseIntOrDefault uses.
  public static int getIntPreference(String key) {
    int bool = -1111111111;
    try {
      ControlApplication application = ControlApplication.getInstance();
      bool =
          application.getAccountService().getPreferenceStore().getInt(key);

    } catch (Exception e) {
      bool = -1111111111;
      Logger3.warn(TAG, e, "Exception in getting value from userprofile db ");
    }
    return bool;
  }

  // Returns -1111111111 as a double when the read throws.
  public static double getDoublePreference(String key) {
    double bool = -1111111111;
    try {
      ControlApplication application = ControlApplication.getInstance();
      bool = application.getAccountService().getPreferenceStore().getDouble(key);
    } catch (Exception e) {
      bool = -1111111111;
      Logger3.warn(TAG, e, "Exception in getting value from userprofile db ");
    }
    return bool;
  }

  // Null means either the key is missing or the read threw.
  public static String getStringPreference(String key) {
    String bool = null;
    try {
      ControlApplication application = ControlApplication.getInstance();
      bool = application.getAccountService().getPreferenceStore().getString(key);
    } catch (Exception e) {
      bool = null;
      Logger3.warn(TAG, e, "Exception in getting value from userprofile db ");
    }
    return bool;
  }

  public static void deletePreference(String key) {
    try {
      ControlApplication application = ControlApplication.getInstance();
      application.getAccountService().getPreferenceStore()
          .removeKey(key);
    } catch (Exception e) {
      Logger3.warn(TAG, e, "Exception in deleting key from Userprofile db ");
    }
  }

  // Requires both isAdminActive and presence in the active admin list; a null list, which happens
  // when no admins are active, gives false.
  public static boolean isActiveAdmin(ComponentName cn) {
    DevicePolicyManager dpm =
        (DevicePolicyManager) ControlApplication.getInstance().getSystemService(
            Context.DEVICE_POLICY_SERVICE);
    List<ComponentName> activeAdmins = dpm.getActiveAdmins();
    if (activeAdmins != null) {
      boolean isActive = dpm.isAdminActive(cn);
      boolean isActiveAdmin = activeAdmins.contains(cn);
      return isActive && isActiveAdmin;
    }
    return false;
  }

  // Enables Wi-Fi only when it is off.
  public static void forceEnableWifi() {
    ControlApplication application = ControlApplication.getInstance();
    WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
    if (!wifiManager.isWifiEnabled()) {
      wifiManager.setWifiEnabled(true);
      Logger3.info(TAG, "forcefully enabling Wifi");
    }
  }

  // A delimiter follows every element, including the last: ["a","b"] with "," gives "a,b,". An
  // empty list gives "".
  public static String joinStrings(List<String> stringList, String delimiter) {
    StringBuilder builder = new StringBuilder();
    for (String string : stringList) {
      builder.append(string).append(delimiter);
    }
    return builder.toString();
  }

  // Only the exact prefix "sec_container_1." marks a container package.
  public static boolean isSecContainerPackage(String packageName) {
    return !TextUtils.isEmpty(packageName)
        && packageName.startsWith("sec_container_1.");
  }

  public static String stripSecContainerPrefix(String packageName) {
    if (!TextUtils.isEmpty(packageName)
        && packageName.startsWith("sec_container_1.")) {
      // replace removes every occurrence of the prefix text, not only the leading one.
      packageName = packageName.replace("sec_container_1.", "");
    }
    return packageName;
  }

  // Only at enrollment status "1" is the stored "device.uuid" copied into the CSN, and it goes
  // through saveCsn, so the UI notifications run too.
  public static void sendTravelerIdAsCsn(){
    PreferenceStore2 upd = ControlApplication.getInstance().getAccountService().getPreferenceStore();
    String currentStatus = ControlApplication.getInstance().getStatusService().getEnrollmentStatus();
    if(!TextUtils.isEmpty(currentStatus) && "1".equals(currentStatus)){
      Logger3.info(TAG, "Saving Traveler Id as CSN.");
      String travelerId = upd.getString("device.uuid");
      saveCsn(travelerId);
    }
  }

  // True only when os.arch, trimmed and lowercased, is exactly "mips"; "mips64" gives false.
  public static boolean isMipsArch(){
    String osArch = System.getProperty("os.arch");
    if(TextUtils.isEmpty(osArch) || !osArch.trim().toLowerCase().equals("mips")){
      return false;
    }
    return true;
  }

  // A null or empty action does nothing; otherwise the same intent is sent once to each subscriber
  // class registered for its action.
  public static void broadcastIntentToSubscribers(Context context, Intent intent){
    if(intent.getAction() != null && intent.getAction().length() > 0){
      List<Class> subscribers =
          SubscriberBroadcastReceiver.getSubscribers(intent.getAction());
      if (subscribers != null) {
        for (Class subscriber : subscribers) {
          if(intent.getAction().equals("APP_RESET")){
            Logger3.info(TAG, "Subscriber name: ", subscriber.getName());
          }
          // setClass changes the shared intent object on each pass, so after the loop it targets
          // the last subscriber.
          intent.setClass(context, subscriber);
          IntentLauncher.startServiceSafely(context, intent);
        }
      }
    }
  }

  // Continues ELM activation only when the device is ELM-safe, the app state is ready and the ELM
  // state is not success; otherwise the intent goes to its normal subscribers and the reason is
  // logged.
  public static void handleElmEnrollment(Intent intent, int status) {
    ControlApplication application = ControlApplication.getInstance();
    boolean shouldASchemaActivationContinue =
        application.isElmSafeDevice()
            && application.isAppStateReady()
            && ElmKeyState.ELM_SUCCESS != application.getElmState();
    if (shouldASchemaActivationContinue) {
      // Status "20" is written before the local broadcast so receivers of DEVICE_ACTIVATED see the
      // new status.
      application.getStatusService().setEnrollmentStatus("20");
      Logger3.info(TAG, "Enrollment status changed to ", "20");
      Logger3
          .info(TAG,
              "Device supports elm, sending a local broadcast once device admin enabled");
      BroadcastHelper.getInstance(application)
          .sendBroadcast(new Intent("com.zalrenex.maas360.control.DEVICE_ACTIVATED"));
    } else {
      DeviceUtils.broadcastIntentToSubscribers(application, intent);
      if (!application.isElmSafeDevice()) {
        Logger3.info(TAG, "Device doesn't support ELM, so skipping ELM process");
      } else if (!application.isAppStateReady()) {
        Logger3.info(TAG, "ELM customer property is disabled, so skipping ELM process");
      }
    }
  }

  private static void clearPreferences(SharedPreferences sharedPreferences) {
    SharedPreferences.Editor prefrencesEditor = sharedPreferences.edit();
    prefrencesEditor.clear();
    // commit writes synchronously, so the cleared values are on disk when this returns.
    prefrencesEditor.commit();
  }

  public static void clearEnrollmentDetails() {
    ControlApplication application = ControlApplication.getInstance();
    clearPreferences(application.getSharedPreferences("enrollment_details",
        Context.MODE_PRIVATE));
    Logger3.info(TAG, "Cleared enrollment details from preferences");
  }

  public static void flushLogs() {
    Logger3.cleanUpLogs();
  }

  // Shared devices read the signed-in user from "shareDevice.username"; others read "Username".
  public static String getUsername(){
    PreferenceStore2 upd = ControlApplication.getInstance().getAccountService().getPreferenceStore();
    if(EnrollmentHelper.isSharedDevice()){
      return upd.getString("shareDevice.username");
    }
    return upd.getString("Username");
  }

  // On shared devices "UserDomain" is used when non-empty; in all other cases the value comes from
  // "Domain".
  public static String getDomain(){
    String domain = null;
    PreferenceStore2 upd = ControlApplication.getInstance().getAccountService().getPreferenceStore();
    if(EnrollmentHelper.isSharedDevice()){
      domain = upd.getString("UserDomain");
    }
    return TextUtils.isEmpty(domain) ? upd.getString("Domain") : domain;
  }

  // Reads "Username" directly and turns null into "", so the shared-device key used by getUsername
  // is not consulted.
  public static String getUsernameOrEmpty(){
    PreferenceStore2 upd = ControlApplication.getInstance().getAccountService().getPreferenceStore();
    String userName = upd.getString("Username");
    return TextUtils.isEmpty(userName) ? "" : userName;
  }

  // Falls back in order: stored user name, the bulk custom display name, getCsn, then
  // getDeviceIdentifier; getCsn can initialize the module core as a side effect.
  public static String getDisplayName(){
    PreferenceStore2 upd = ControlApplication.getInstance().getAccountService().getPreferenceStore();
    String username = upd.getString("Username");
    if(TextUtils.isEmpty(username)){
      username = upd.getString("bulk.enrollment.customDisplayName");
      if(TextUtils.isEmpty(username)){
        username = DeviceUtils.getCsn();
        if(TextUtils.isEmpty(username)){
          username = DeviceUtils.getDeviceIdentifier();
        }
      }
    }
    return username;
  }

  // Loads the shared clipboard key, creating and persisting a new PBKDF-derived 256-bit key as
  // Base64 only when none is stored and isStatusFour is true.
  public static void initClipboardKey() {
    ControlApplication application = ControlApplication.getInstance();
    if (null != application.getAccountService()
        && null != application.getAccountService().getPreferenceStore()) {
      String sharedClipboardKey =
          application.getAccountService().getPreferenceStore().getString("SHARED_CLIPBOARD_ENC_KEY");
      // The new key is persisted before being handed to the holder, so later runs load the same
      // key instead of deriving another.
      if(TextUtils.isEmpty(sharedClipboardKey)) {
        if(application.isStatusFour()){
          sharedClipboardKey = Base64.encodeToString(PbkdfKeyGenerator.deriveKey256(), Base64.DEFAULT);
          //Persist the new key
          application.getAccountService().getPreferenceStore()
              .updateString("SHARED_CLIPBOARD_ENC_KEY", sharedClipboardKey);
          Logger3.info(TAG, "Clipboard Key generated");
        }
      }
      // setKey is called even when no key exists and none was created, so the holder can receive
      // null or "".
      ClipboardKeyHolder.setKey(sharedClipboardKey);
    } else {
      Logger3.error(TAG,
          "DaoService or UserProfileDao is null while generating Clipboard Key");
    }
  }

  // When the store is blocked, the dialog tells the user it is disabled, adds the caller's title
  // text to the message and sets the "Market disabled" flag; otherwise it offers Continue/Cancel
  // with "market" set and the package passed under "url".
  public static void promptInstallFromPlayStore(ControlApplication application, String appPackage,int title,int message){
    if (isPlayStoreBlocked()) {
      Bundle bundle = new Bundle();
      bundle.putString("title", application.getString(StringResources4.market_disabled_title));
      bundle.putString("message",
                       application.getString(title) + "\n\n" +
                           application.getString(StringResources4.market_disabled));
      bundle.putParcelable("button1",
          new AlertDialogButtonSpecification(application
              .getString(StringResources4.ok)));
      bundle.putParcelable("button2",
          new AlertDialogButtonSpecification(application
              .getString(StringResources4.cancel)));
      bundle.putBoolean("Market disabled", true);
      application.getLauncher().showDialog(bundle);
      Logger3.info(TAG,
          "Play store is blocked, prompted user to enable play store and install "
              + appPackage);
    } else {
      Bundle bundle = new Bundle();
      bundle.putString("title",
          application.getString(title));
      bundle.putString("message",
          application.getString(message));
      bundle.putParcelable("button1",
          new AlertDialogButtonSpecification(application
              .getString(StringResources4.btn_text_continue)));
      bundle.putParcelable("button2",
          new AlertDialogButtonSpecification(application
              .getString(StringResources4.cancel)));
      bundle.putBoolean("market", true);
      bundle.putString("url", appPackage);
      application.getLauncher().showDialog(bundle);
      Logger3.info(TAG, "Prompted user to install ", appPackage,
          " from play store");
    }
  }

  // True when the "UseAndroidWork" preference is "Yes" in any case; a missing value gives false.
  public static boolean isUsingAndroidWork() {
    if ("Yes".equalsIgnoreCase(getStringPreference("UseAndroidWork"))) {
      return true;
    }
    return false;
  }

  // Device-owner status needs API 21 or newer; earlier levels always give false.
  public static boolean isDeviceOwner() {
    boolean isDeviceOwner = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ControlApplication application = ControlApplication.getInstance();
      String pkgName = application.getPackageName();
      DevicePolicyManager manager =
          (DevicePolicyManager) application.getSystemService(Context.DEVICE_POLICY_SERVICE);
      isDeviceOwner = manager.isDeviceOwnerApp(pkgName);
    }
    return isDeviceOwner;
  }

  // Same API 21 gate as isDeviceOwner, checking profile ownership of this package instead.
  public static boolean isProfileOwner() {
    boolean isProfileOwner = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ControlApplication application = ControlApplication.getInstance();
      String pkgName = application.getPackageName();
      DevicePolicyManager manager =
          (DevicePolicyManager) application.getSystemService(Context.DEVICE_POLICY_SERVICE);
      isProfileOwner = manager.isProfileOwnerApp(pkgName);
    }
    return isProfileOwner;
  }

  public static boolean isDeviceOrProfileOwner() {
    return isProfileOwner() || isDeviceOwner();
  }

  public static boolean isManagedOwner(){
    return isDeviceOrProfileOwner();
  }

  // Requires both a work-profile enrollment and profile ownership.
  public static boolean isManagedProfileOwner(){
    return EnrollmentHelper.isAndroidWorkEnrollment() && isProfileOwner();
  }

  // A null context does nothing. With a view, the keyboard is hidden from that view's window.
  public static void hideKeyboard(Context context, View view) {
    if (null != context) {
      InputMethodManager inputManager =
          (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (null != view) {
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      } else {
        // Without a view the keyboard is toggled, so if it was hidden this call shows it.
        inputManager.toggleSoftInput(0, 0);
      }
    }
  }

  // Same dialogs as promptInstallFromPlayStore; in the install case the receiver component and
  // action are added so the dialog can report back.
  public static void promptInstallFromPlayStoreWithCallback(ControlApplication application, String appPackage,int title,
      int message, ComponentName receiver, String action) {
    if (isPlayStoreBlocked()) {
      Bundle bundle = new Bundle();
      bundle.putString("title", application.getString(StringResources4.market_disabled_title));
      bundle.putString("message", application.getString(title) + "\n\n" + application.getString(StringResources4.market_disabled));
      bundle.putParcelable("button1", new AlertDialogButtonSpecification(application.getString(StringResources4.ok)));
      bundle.putParcelable("button2", new AlertDialogButtonSpecification(application.getString(StringResources4.cancel)));
      bundle.putBoolean("Market disabled", true);
      application.getLauncher().showDialog(bundle);
      Logger3.info(TAG, "Play store is blocked, prompted user to enable play store and install " + appPackage);
    } else {
      Bundle bundle = new Bundle();
      bundle.putString("title", application.getString(title));
      bundle.putString("message", application.getString(message));
      bundle.putParcelable("button1",
          new AlertDialogButtonSpecification(application.getString(StringResources4.btn_text_continue)));
      bundle.putParcelable("button2", new AlertDialogButtonSpecification(application.getString(StringResources4.cancel)));
      bundle.putBoolean("market", true);
      bundle.putString("url", appPackage);
      bundle.putParcelable("callbackcomponent", receiver);
      bundle.putString("action", action);
      application.getLauncher().showDialog(bundle);
      Logger3.info(TAG, "Prompted user to install ", appPackage, " from play store");
    }
  }

  // The agent's own package is always valid; any other caller must appear in the SDK valid-app
  // list, and an empty or null list rejects it.
  public static boolean isCallingAppValid(String callingPackageName){
    ControlApplication application = ControlApplication.getInstance();
    if (!application.getPackageName().equals(callingPackageName)) {
      List<String> validApps = application.getAccountService().getSdkAppStore().getValidApps();
      if (null != validApps && validApps.size() > 0) {
        if (validApps.contains(callingPackageName)) {
          return true;
        } else {
          Logger3.error(TAG, "Calling app not valid");
          return false;
        }
      } else {
        Logger3.error(TAG, "No apps valid from SDK");
        return false;
      }
    }
    return true;
  }

  // Gives a fixed prefix, the localized app name and "-Android/" with no version;
  // getUserAgentWithVersion appends it.
  public static String getUserAgent() {
    StringBuilder userAgent = new StringBuilder();
    userAgent.append("MaaS360-");
    userAgent.append(ControlApplication.getInstance().getString(StringResources4.app_name));
    userAgent.append("-Android/");
    return userAgent.toString();
  }

  // A null field does nothing. The input type is rebuilt from the text class plus either the
  // visible or the hidden password variation.
  public static void setPasswordVisibility(EditText passwordEditText, boolean shouldShow) {
    if (passwordEditText != null) {
      int type = InputType.TYPE_CLASS_TEXT;
      type |= shouldShow ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
          : InputType.TYPE_TEXT_VARIATION_PASSWORD;
      passwordEditText.setInputType(type);
      // The cursor is moved to the end after the type change so typing continues after the
      // existing text.
      passwordEditText.setSelection(passwordEditText.getText().length());
    }
  }

  // Needs the platform installed and the container policy to allow sharing before asking the
  // shared clipboard itself.
  public static boolean isSharedClipboardEnabled() {
    ControlApplication application = ControlApplication.getInstance();
    if (application.isAndroidPlatformInstalled()
        && ContainerContext.getInstance().getContainer().getPolicies().isSharedClipboardAllowed()) {
      return application.getSharedClipboard().isEnabled();
    }
    return false;
  }

  // BigInteger.toString(16) drops leading zeros, so a digest starting with 0x0f gives 31 hex
  // digits instead of 32; getBytes uses the default charset, and null input returns null.
  public static String md5Hex(String str) {
    String hex = null;
    try {
      if (str != null) {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(str.getBytes());
        hex = new BigInteger(1, md.digest()).toString(16);
      }
    } catch (NoSuchAlgorithmException e) {
      Logger3.warn(TAG, e, "Exception in calculating MD5 CRC");
    }
    return hex;
  }

  // Schedules FULL_REFRESH_INTENT 28 days from now, then saves that time and sets a flag so the
  // schedule can be found again later.
  public static void scheduleFullRefreshIntent() {
    Logger3.info(TAG, "scheduleRefreshDataIntentAfterFourWeeks");
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DAY_OF_YEAR, 28);
    IntentLauncher.scheduleActionAt(ControlApplication.getInstance(),
        cal.getTimeInMillis(),
        "FULL_REFRESH_INTENT", DeviceAttributeIntentHandler.class,
        null);
    PreferenceStore2 upd = ControlApplication.getInstance().getAccountService().getPreferenceStore();
    upd.putLong("FULL_REFRESH_INTENT_SCH_TIME", cal.getTimeInMillis());
    upd.updateBoolean("SET_FULL_REFRESH_INTENT_FLAG", true);
  }

  // Decompresses a whole gzip byte array into memory; corrupt or non-gzip input throws IOException
  // to the caller.
  public static byte[] gunzipBytes(byte[] input) throws IOException {
    ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
    StreamUtils2.copy(new GZIPInputStream(new ByteArrayInputStream(input)), outputBuffer);
    return outputBuffer.toByteArray();
  }

  // The stored security key is right-padded with '0' to at least 16 characters, so "abc" becomes
  // "abc0000000000000"; longer keys are used unchanged. A missing key or any decryption error is
  // logged and null is returned.
  public static String decryptElmKey(String keyInEs) {
    String decryptedKey = null;
    try {
      String key = getStringPreference("SecurityKey");

      while (key.length() < 16) {
        key += "0";
      }

      byte[] encryptedKeyBytes = Base64Codec.decode(keyInEs.getBytes());
      decryptedKey = CryptoUtils3.decryptCbc(encryptedKeyBytes, key.getBytes());
    } catch (Exception e) {
      Logger3.warn(TAG, e, "Exception while decrypting ELM key");
    }
    return decryptedKey;
  }

  // Null or empty values are returned unchanged; otherwise the AES result is Base64 text with line
  // breaks from Base64.DEFAULT, and any failure gives null.
  public static String encryptValue(Context context, String value, String token) {
    String encryptedValue = value;
    try {
      if (!TextUtils.isEmpty(value)) {
        encryptedValue =
            Base64.encodeToString(CryptoHelper.getInstance().encryptAes(context, value.getBytes(),
                token, "PBKDF2WithHmacSHA1", 256), Base64.DEFAULT);
      }
    } catch (Exception e) {
      Logger3.error(TAG, "Error encrypting value");
      encryptedValue = null;
    }
    return encryptedValue;
  }

  // Reverses encryptValue: Base64 decode, AES decrypt with the same token and key settings, then
  // bytes to text in the default charset. Empty input is returned as is, and failure gives null.
  public static String decryptValue(Context context, String value, String token) {
    String decryptedValue = value;
    try {
      if (!TextUtils.isEmpty(value)) {
        byte[] encryptedValueInBytes = Base64.decode(value, Base64.DEFAULT);
        byte[] decryptedValueInBytes =
            CryptoHelper.getInstance().decryptAes(context, encryptedValueInBytes, token,
                "PBKDF2WithHmacSHA1", 256);
        decryptedValue = new String(decryptedValueInBytes);
      }
    } catch (Exception e) {
      Logger3.error(TAG, "Error decrypting value");
      decryptedValue = null;
    }
    return decryptedValue;
  }

  // A missing version name adds nothing, so the result ends with "/".
  public static String getUserAgentWithVersion(){
    String appVersion = getAppVersionName();
    return getUserAgent().concat(appVersion == null ? "" : appVersion);
  }

  public static String getStoredCsn() {
    PreferenceStore2 upd = ControlApplication.getInstance().getAccountService().getPreferenceStore();
    return upd.getString("CSN");
  }

  public static String getBillingId() {
    PreferenceStore2 upd = ControlApplication.getInstance().getAccountService().getPreferenceStore();
    return upd.getString("BILLING_ID");
  }

  // The enrollment state helpers, under the names that callers of DeviceUtils use.

  public static boolean isEnrollmentPending() {
    return EnrollmentHelper.isEnrollmentPending();
  }

  public static boolean isAppSetupDone() {
    return EnrollmentHelper.isAppSetupDone();
  }

  public static boolean isBulkEnrollmentMode() {
    return EnrollmentHelper.isBulkEnrollmentMode();
  }

  public static boolean isSharedDeviceWithoutUser() {
    return EnrollmentHelper.isSharedDeviceWithoutUser();
  }

  public static int getSessionState() {
    return EnrollmentHelper.getSessionState();
  }

  public static int scaleForDensity(int value, Context context) {
    return EnrollmentHelper.scaleForDensity(value, context);
  }

  public static Intent getLauncherIntent() {
    return EnrollmentHelper.getLauncherIntent();
  }

  public static void removeHomeShortcut(String entityId) {
    EnrollmentHelper.removeHomeShortcut(entityId);
  }

  public static File saveDrawableAsPng(android.graphics.drawable.Drawable drawable, String destFilePath)
      throws IOException {
    return EnrollmentHelper.saveDrawableAsPng(drawable, destFilePath);
  }

  /** A shared device with no user signed in. */
  public static boolean isSharedUserSignedOut() {
    return EnrollmentHelper.isSharedDeviceWithoutUser();
  }

  public static boolean isSharedDevice() {
    return EnrollmentHelper.isSharedDevice();
  }

  public static boolean isMdmEnrolled() {
    return EnrollmentHelper.isMdmMode();
  }

  /** True when an external device manager registered handlers for the agent's actions. */
  public static boolean isDeviceManagerAvailable() {
    // Available means getClock().getFieldTypes() returned a non-null, non-empty map.
    java.util.Map<String, Class<?>> handlers = ControlApplication.getInstance().getClock().getFieldTypes();
    return handlers != null && !handlers.isEmpty();
  }

  /** The device can run a DPC: the native one (profile or device owner) or the work app. */
  public static boolean isSupportedDevice() {
    ControlApplication application = ControlApplication.getInstance();
    // True when either the sync scheduler or the message broker reports itself supported.
    return application.getSyncScheduler().isSupported() || application.getMessageBroker().isSupported();
  }

  /** Programmer mode belongs to the device owner. */
  public static boolean isProgrammerModeSupported() {
    return isDeviceOwner();
  }
}
