package unnamed;

/**
 * The work passcode rules of a corporate (Android for Work) policy. Lengths and counts of 0 mean
 * the policy sets no minimum; expirationDays is in days and maxTimeToLockSeconds in seconds.
 */
public class DpcPasscodePolicy {
    public PasscodeComplexity quality;
    public int minLength;
    public int expirationDays;
    public int maxTimeToLockSeconds;
    public int historyLength;
    public int maxFailedAttempts;
    public int minNumeric;
    public int minLetters;
    public int minLowerCase;
    public int minUpperCase;
    public int minNonLetter;
    public int minSymbols;
}
