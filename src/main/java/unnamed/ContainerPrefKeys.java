/*
 * Holds preference key names, an intent action and a few numeric settings for the container as
 * static fields set in a static initializer. None of them is final, so they are read at run time
 * and any code can reassign them.
 */
package unnamed;

/**
 * Holds the container's keys and constants.
 * 
 */
public class ContainerPrefKeys {

    public static String authKey;
    public static String failedAttempts;
    public static String lockContainer;
    public static String sourceIntent;
    public static String authPinRegisteredTime;
    public static String authPinRegisteredTimeNew;
    public static String passcodeMetaEncoding;
    public static String passcodeHistoryMetaEncoding;
    public static String lastAccessedTime;
    public static String pbeLastAccessedTime;
    public static String containerInfoIntent;

    public static String lastAdOnlineAuthSuccessTime;
    public static int sessionTimeoutMillis;
    public static int attemptLimit;
    public static int trueValue;
    public static int falseValue;

    static {
        authKey = "CONTAINER_AUTH_KEY";
        failedAttempts = "CONTAINER_FAILED_ACCESS_ATTEMPTS";
        lockContainer = "LOCK_CONTAINER";
        sourceIntent = "SOURCE_INTENT";
        authPinRegisteredTime = "CONTAINER_AUTH_PIN_REGISTERED_TIME";
        authPinRegisteredTimeNew = "CONTAINER_AUTH_PIN_REGISTERED_TIME_NEW";
        // Values stored under this key are found only by this exact text, so the string must stay
        // as written.
        passcodeMetaEncoding = "CONTAINER_PASSCODE_META_ENCOOING";
        passcodeHistoryMetaEncoding = "CONTAINER_PASSCODE_HISTORY_META_ENCODING";
        lastAccessedTime = "CONTAINER_LAST_ACCESSED_TIME";
        pbeLastAccessedTime = "PBE_CONTAINER_LAST_ACCESSED_TIME";
        // Unlike the surrounding entries, this is an intent action name, not a preference key.
        containerInfoIntent = "com.zalrenex.maas360.android.control.services.IDeviceAttributeService.CONTAINER_INFO_COLLECTION_INTENT";

        lastAdOnlineAuthSuccessTime = "CONTAINER_LAST_AD_ONLINE_AUTH_SUCCESS_TIME";
        // 240 minutes: 240 × 60 × 1000 = 14,400,000 ms, which is four hours and well inside the
        // int range.
        sessionTimeoutMillis = 240 * 60 * 1000;
        attemptLimit = 2;
        // Integer encodings of true and false, 1 and 0.
        trueValue = 1;
        falseValue = 0;
    }

}
