/*
 * Turns a PolicyBundle's settings into passcode rules. parse copies the bundle name into source,
 * then for each known key that is present stores a converted value and copies the item's
 * displayText into the paired Note field. Absent keys leave the ints at -1111111111, the booleans
 * false, the notes empty and forbiddenStrings null. All reads sit in one try block, so an
 * exception part way through is logged and the object is returned holding only the fields set
 * before the failure. toPasscodeQuality and expandPlaceholders call
 * ControlApplication.getInstance(), so parse needs that instance to be available.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.Arrays;
import java.util.List;

public class PasscodePolicy2 {

    public boolean enforcePasscode = false;
    public boolean showPasscode = false;
    public int minimumPasscodeLength = -1111111111;
    public int passcodeQuality = -1111111111;
    public int maxNumericLength = -1111111111;
    public int maxCharacterLength = -1111111111;
    public int maxOccurenceCharacter = -1111111111;
    public int minComplexCharacters = -1111111111;
    /**
     * Stays null unless forbiddenStrings is present; otherwise it holds a fixed-size list from
     * Arrays.asList, so add or remove on it throws.
     */
    public List<String> forbiddenStrings = null;
    public int maxPasscodeAge = -1111111111;
    public int minPasscodeChange = -1111111111;
    public int autoLockIdleTime = -1111111111;
    public int passcodeHistory = -1111111111;
    public int failedAttempts = -1111111111;
    /**
     * Set from the bundle name before any setting is read, so it is filled even when a later
     * lookup fails.
     */
    public String source;
    /**
     * Each Note field receives the displayText of the same item that set its partner field, and
     * stays empty when that item is absent.
     */
    public String enforcePasscodeNote = "";
    public String minimumPasscodeLengthNote = "";
    public String showPasscodeNote = "";
    public String passcodeQualityNote = "";
    public String maxNumericLengthNote = "";
    public String maxCharacterLengthNote = "";
    public String maxOccurenceCharacterNote = "";
    public String minComplexCharactersNote = "";
    public String forbiddenStringsNote = "";
    public String maxPasscodeAgeNote = "";
    public String minPasscodeChangeNote = "";
    public String autoLockIdleTimeNote = "";
    public String passcodeHistoryNote = "";
    public String failedAttemptsNote = "";
    private static final String TAG = PasscodePolicy2.class.getSimpleName();

    /**
     * Returns ALPHANUMERIC for any text except "Complex" in any letter case. "Complex" gives
     * COMPLEX only when the complexCharacter feature evaluates true, and that feature is queried
     * on each call. "Alphanumeric" must match exactly but ends with the same result as any other
     * text, and s must not be null.
     */
    @SuppressLint("InlinedApi")
    public static int toPasscodeQuality(String s) {
        int quality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
        if (s.compareTo("Alphanumeric") == 0) {
            // Alphanumeric keeps the default quality
        } else {
            if (s.compareToIgnoreCase("Complex") == 0) {
                if (ControlApplication.getInstance().getFeatureService().evaluateFeature("complexCharacter")) {
                    quality = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
                } else {
                    Logger3.debug(TAG, "Setting password quality to alpha numeric since complex is not supported");
                }
            }
        }
        return quality;
    }

    static PasscodePolicy2 parse(PolicyBundle policy) {
        PasscodePolicy2 passcodeParams = new PasscodePolicy2();
        try {
            passcodeParams.source = policy.getName();
            ConfigSettings cs = policy.getParams();
            ConfigItem2 item = cs.getItem("enforcePasscode");
            if (item != null) {
                passcodeParams.enforcePasscode = item.toBoolean(false);
                passcodeParams.enforcePasscodeNote = item.displayText;
            }

            item = cs.getItem("minimumPasscodeLength");
            if (item != null) {
                passcodeParams.minimumPasscodeLength = item.toInt();
                passcodeParams.minimumPasscodeLengthNote = item.displayText;
            }

            item = cs.getItem("showPasscode");
            if (item != null) {
                passcodeParams.showPasscode = item.toBoolean(false);
                passcodeParams.showPasscodeNote = item.displayText;
            }

            item = cs.getItem("passcodeQuality");
            if (item != null) {
                passcodeParams.passcodeQuality = toPasscodeQuality(item.value);
                passcodeParams.passcodeQualityNote = item.displayText;
            }

            item = cs.getItem("maxNumericLength");
            if (item != null) {
                passcodeParams.maxNumericLength = item.toInt();
                passcodeParams.maxNumericLengthNote = item.displayText;
            }

            item = cs.getItem("maxCharacterLength");
            if (item != null) {
                passcodeParams.maxCharacterLength = item.toInt();
                passcodeParams.maxCharacterLengthNote = item.displayText;
            }

            item = cs.getItem("maxOccurenceCharacter");
            if (item != null) {
                passcodeParams.maxOccurenceCharacter = item.toInt();
                passcodeParams.maxOccurenceCharacterNote = item.displayText;
            }

            item = cs.getItem("minComplexCharacters");
            if (item != null) {
                passcodeParams.minComplexCharacters = item.toInt();
                passcodeParams.minComplexCharactersNote = item.displayText;
            }

            item = cs.getItem("forbiddenStrings");
            if (item != null) {
                // Placeholders are expanded before splitting on commas, so a substituted value
                // that contains a comma becomes several entries. Entries are not trimmed, so "a,
                // b" yields "a" and " b", and trailing empty entries are dropped by split. A null
                // value throws inside expandPlaceholders and is caught by the outer handler,
                // leaving the later fields unset.
                passcodeParams.forbiddenStrings = Arrays.asList(expandPlaceholders(item.value).split(","));
                passcodeParams.forbiddenStringsNote = item.displayText;
            }

            item = cs.getItem("maxPasscodeAge");
            if (item != null) {
                passcodeParams.maxPasscodeAge = item.toInt();
                passcodeParams.maxPasscodeAgeNote = item.displayText;
            }

            item = cs.getItem("minPasscodeChange");
            if (item != null) {
                passcodeParams.minPasscodeChange = item.toInt();
                passcodeParams.minPasscodeChangeNote = item.displayText;
            }

            item = cs.getItem("autoLockIdleTime");
            if (item != null) {
                int idleTime = item.toInt();
                // A toInt result of -1111111111 is stored as 0, so once this item is present the
                // field never keeps its initial value; a value such as 300 passes through
                // unchanged.
                passcodeParams.autoLockIdleTime = idleTime == -1111111111 ? 0 : idleTime;
                passcodeParams.autoLockIdleTimeNote = item.displayText;
            }

            item = cs.getItem("passcodeHistory");
            if (item != null) {
                passcodeParams.passcodeHistory = item.toInt();
                passcodeParams.passcodeHistoryNote = item.displayText;
            }

            item = cs.getItem("failedAttempts");
            if (item != null) {
                passcodeParams.failedAttempts = item.toInt();
                passcodeParams.failedAttemptsNote = item.displayText;
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
        return passcodeParams;
    }

    /**
     * Substitutes the current username, domain and email address as they are; a value that is not
     * stored is substituted as "".
     */
    private static String expandPlaceholders(String value) {
        // Reads the username and domain from DeviceUtils and the stored EmailAddress from the
        // account preference store on every call.
        ManagerProvider accountService = ControlApplication.getInstance().getAccountService();
        PreferenceStore2 store = accountService.getPreferenceStore();
        String username = DeviceUtils.getUsername();
        String emailAddress = store.getString("EmailAddress");
        String domain = DeviceUtils.getDomain();
        // Each token is replaced everywhere it occurs, and the tokens are replaced in sequence. A
        // substituted username that itself contains %domain% or %email% is therefore expanded
        // again by the later replacements.
        value = value.replace("%username%", username == null ? "" : username);
        value = value.replace("%username%", username == null ? "" : username);
        value = value.replace("%domain%", domain == null ? "" : domain);
        value = value.replace("%email%", emailAddress == null ? "" : emailAddress);
        return value;
    }
}
