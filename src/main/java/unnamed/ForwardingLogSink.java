package unnamed;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Passes every log call to Logger3 with level, tag and message unchanged.
 */
public class ForwardingLogSink extends AuthPolicy implements
            AuthStore
{

    @Override
    public void log(int level, String tag, String message)
    {
        Logger3.logWithLevel(level, tag, message);
    }

    /*
     * The defaults a reset leaves until the payload sets a value: no requirement, so 0 each, and
     * for the PIN's age Integer.MIN_VALUE, which ContainerAuthManager.isPasscodeExpired reads as no
     * expiry.
     */

    @Override
    protected int getDefaultMaxPinAgeDays() {
        return Integer.MIN_VALUE;
    }

    @Override
    protected int getDefaultIdleTimeEnterpriseDlp() {
        return 0;
    }

    @Override
    protected int getDefaultMinLength() {
        return 0;
    }

    @Override
    protected int getDefaultMaxFailedAttempts() {
        return 0;
    }

    @Override
    protected int getDefaultMinComplexChars() {
        return 0;
    }

    @Override
    protected int getDefaultHistory() {
        return 0;
    }

    @Override
    protected int getDefaultOfflineAuthTime() {
        return 0;
    }

    /*
     * The AuthStore side: checks of a passcode against these rules, and the passcode's "meta
     * encoding", which records what the passcode was made of (never the passcode itself) as
     * "length,letters,digits,others,simple".
     */

    /**
     * The rules the passcode breaks, keyed minLengthRequirement, alphaNumericReq,
     * specialCharacterReq and simplePasscodeNotAllowed; each value is {required, found}. Empty
     * when no passcode is enforced.
     */
    @Override
    public Map<String, String[]> getStringArrays(String passcode) {
        return checkRules(describe(passcode != null ? passcode : ""));
    }

    @Override
    public boolean isEnforced() {
        return isEnforcePassword();
    }

    /**
     * How many of the current rules the passcode described by the meta encoding breaks; 0 for an
     * empty or unreadable encoding.
     */
    @Override
    public int getInt(String meta) {
        int[] description = parse(meta);
        return description == null ? 0 : checkRules(description).size();
    }

    /**
     * The meta encoding of the passcode.
     */
    @Override
    public String getString(String passcode) {
        int[] d = describe(passcode != null ? passcode : "");
        return d[0] + "," + d[1] + "," + d[2] + "," + d[3] + "," + d[4];
    }

    /**
     * True for a meta encoding that is there but unreadable: a passcode of none of the known
     * kinds.
     */
    @Override
    public boolean isEnabled(String meta) {
        return !TextUtils.isEmpty(meta) && parse(meta) == null;
    }

    /**
     * The kind of the passcode described by the meta encoding. Without one (a passcode set before
     * encodings were kept, or none yet), the kind the current rules call for.
     */
    @Override
    public PasscodeType getPasscodeType(String meta) {
        int[] d = parse(meta);
        if (d == null) {
            if (isEnforcePassword() && (isRequireAlphanumeric() || getMinComplex() > 0)) {
                return PasscodeType.FULL_KEYPAD;
            }
            return isEnforcePassword() && getMinLength() > 4 ? PasscodeType.NUM_ANY_LENGTH : PasscodeType.NUM_FOUR_DIGIT;
        }
        if (d[1] > 0 || d[3] > 0) {
            return PasscodeType.FULL_KEYPAD;
        }
        return d[0] == 4 ? PasscodeType.NUM_FOUR_DIGIT : PasscodeType.NUM_ANY_LENGTH;
    }

    @Override
    public String getPolicyName() {
        return "authSettings";
    }

    /**
     * The user may not change the passcode settings.
     */
    @Override
    public boolean isLocked() {
        return isDisablePinSetting();
    }

    @Override
    public PasscodeStore2 getStore() {
        return new PasscodeHistory();
    }

    /**
     * The container is opened with the directory password rather than a PIN or passcode.
     */
    @Override
    public boolean isUnlocked() {
        return isUseAdPasscodeAuth();
    }

    private Map<String, String[]> checkRules(int[] d) {
        Map<String, String[]> failures = new LinkedHashMap<String, String[]>();
        if (!isEnforcePassword()) {
            return failures;
        }
        if (d[0] < getMinLength()) {
            failures.put("minLengthRequirement", new String[] { String.valueOf(getMinLength()), String.valueOf(d[0]) });
        }
        if (isRequireAlphanumeric() && (d[1] == 0 || d[2] == 0)) {
            failures.put("alphaNumericReq", new String[] { "1", String.valueOf(Math.min(d[1], d[2])) });
        }
        if (d[3] < getMinComplex()) {
            failures.put("specialCharacterReq", new String[] { String.valueOf(getMinComplex()), String.valueOf(d[3]) });
        }
        if (!isAllowSimple() && d[4] == 1) {
            failures.put("simplePasscodeNotAllowed", new String[] { "0", "1" });
        }
        return failures;
    }

    /**
     * {length, letters, digits, others, simple}. Simple means one repeated character, or digits
     * that step up or down by one throughout, such as 1111, 1234 or 9876.
     */
    private static int[] describe(String passcode) {
        int letters = 0;
        int digits = 0;
        int others = 0;
        for (int i = 0; i < passcode.length(); i++) {
            char c = passcode.charAt(i);
            if (Character.isLetter(c)) {
                letters++;
            } else if (Character.isDigit(c)) {
                digits++;
            } else {
                others++;
            }
        }
        boolean simple = passcode.length() > 1;
        if (simple) {
            int step = passcode.charAt(1) - passcode.charAt(0);
            simple = step >= -1 && step <= 1;
            for (int i = 2; simple && i < passcode.length(); i++) {
                simple = passcode.charAt(i) - passcode.charAt(i - 1) == step;
            }
        }
        return new int[] { passcode.length(), letters, digits, others, simple ? 1 : 0 };
    }

    /**
     * Null for an empty or unreadable meta encoding.
     */
    private static int[] parse(String meta) {
        if (TextUtils.isEmpty(meta)) {
            return null;
        }
        String[] parts = meta.split(",");
        if (parts.length != 5) {
            return null;
        }
        int[] d = new int[5];
        try {
            for (int i = 0; i < 5; i++) {
                d[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return d;
    }
}
