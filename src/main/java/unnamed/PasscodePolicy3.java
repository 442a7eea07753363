/*
 * Checks candidate passcodes against fixed policy values and keeps, instead of the passcode, a
 * small JSON summary that later calls compare with the policy. getPermissions collects rule
 * violations. getPolicyFor refuses any passcode with violations; otherwise it encodes the length,
 * whether a letter is present, the count of non-word characters and the current AD-credentials
 * state. getCountFor, getRecord and isAllowed parse that summary back to grade it, to pick a
 * keypad type or to read the stored AD flag. Policy fields are set only in the constructors, and
 * the AD state is read live from ContainerContext.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PasscodePolicy3 implements ManagedAppState, AppPermissionMap {
	private static final String tag = PasscodePolicy3.class
			.getSimpleName();

	private boolean alphaNumericPasscode;
	private boolean allowSimplePasscode;
	private int idleTimeInMinBeforeAutoLock;
	private int minPasscodeLength;
	private int numberOfFailedAttempts;
	private int numberOfSpecialCharsRequired;
	private int maxPasscodeAgeInDays;
	private int historySize = 1;

	/**
	 * Arguments in order: no alphanumeric rule, 5 idle minutes, minimum length 4, 10 failed
	 * attempts, no special characters, Integer.MIN_VALUE as maximum age, history size 1, simple
	 * passcodes allowed.
	 */
	public final static PasscodePolicy3 defaultPolicy = new PasscodePolicy3(
			false, 5, 4, 10, 0, Integer.MIN_VALUE, 1, true);

	public PasscodePolicy3(boolean alphaNumericPasscode,
			int idleTimeInMinBeforeAutoLock, int minPasscodeLength,
			int numberOfFailedAttempts, int numberOfSpecialCharsRequired,
			int maxPasscodeAgeInDays, boolean allowSimplePassc) {
		this.allowSimplePasscode = allowSimplePassc;
		this.alphaNumericPasscode = alphaNumericPasscode;
		this.idleTimeInMinBeforeAutoLock = idleTimeInMinBeforeAutoLock;
		this.minPasscodeLength = minPasscodeLength;
		this.numberOfFailedAttempts = numberOfFailedAttempts;
		this.numberOfSpecialCharsRequired = numberOfSpecialCharsRequired;
		this.maxPasscodeAgeInDays = maxPasscodeAgeInDays;
	}

	public PasscodePolicy3(boolean alphaNumericPasscode,
			int idleTimeInMinBeforeAutoLock, int minPasscodeLength,
			int numberOfFailedAttempts, int numberOfSpecialCharsRequired,
			int maxPasscodeAgeInDays, int historySize, boolean allwSimple) {
		this(alphaNumericPasscode, idleTimeInMinBeforeAutoLock,
				minPasscodeLength, numberOfFailedAttempts,
				numberOfSpecialCharsRequired, maxPasscodeAgeInDays,allwSimple);
		// Runs after the delegating call, so it replaces the initializer value of 1, which the
		// other constructor keeps.
		this.historySize = historySize;
	}

	@Override
	public boolean isEnabled() {
		return alphaNumericPasscode;
	}

	@Override
	public int getIdleTimeInMinBeforeAutoLock() {
		return idleTimeInMinBeforeAutoLock;
	}

	@Override
	public int getMinPasscodeLength() {
		return minPasscodeLength;
	}

	@Override
	public int getNumberOfFailedAttempts() {
		return numberOfFailedAttempts;
	}

	@Override
	public int getNumberOfSpecialCharsRequired() {
		return numberOfSpecialCharsRequired;
	}

	@Override
	public int getMaxPasscodeAgeInDays() {
		return maxPasscodeAgeInDays;
	}

	@Override
	public AppPermissionMap getSettings() {
		return this;
	}

	@Override
	public int getHistorySize() {
		return historySize;
	}

	@Override
	public Map<String, String[]> getPermissions(String credential) {
		Map<String, String[]> policies = new HashMap<String, String[]>();
		if (credential == null) {
			policies.put("minLengthRequirement",
					new String[] { "Cannot be blank or empty" });
			Logger3.debug(tag,
					new String[] { "Invalid Passcode: Cannot be blank or empty" });
		} else if (ContainerContext.getInstance().getStatusHandler()
				.getState().isEnabled()) {
			// not validated here when AD credentials are used
		} else {
			if (alphaNumericPasscode) {
				// Letters, digits and \W together cover everything except the underscore, since \W
				// is the ASCII class [^a-zA-Z0-9_], so "a1_" fails this check.
				if (!Pattern.matches("[\\p{L}\\p{N}\\W]+", credential)) {
					policies.put("alphaNumericReq",
							new String[] { "should be alphanumeric" });
					Logger3.debug(
							tag,
							new String[] { "Invalid Passcode: should be alphanumeric" });
				}
				// reject passcodes without letters or without digits
				boolean nonumbers = Pattern.matches("[\\W\\p{N}]+", credential);
				boolean nocaps = Pattern.matches("[\\W\\p{L}]+", credential);
				if (nonumbers || nocaps) {
					policies.put(
							"alphaNumericReq",
							new String[] { "should contain at least one digit and one alphabet" });
					Logger3.debug(
							tag,
							new String[] { "Invalid Passcode: should contain at least one numeric character" });
				}
			}
			if (credential.length() < minPasscodeLength) {
				policies.put("minLengthRequirement",
						new String[] { "Must be atleast " + minPasscodeLength
								+ " length" });
				Logger3.debug(tag,
						new String[] { "Invalid Passcode: Must be atleast "
								+ " + " + minPasscodeLength + " length" });
			}

			if (numberOfSpecialCharsRequired > 0) {
				if (countSpecialChars(credential) < numberOfSpecialCharsRequired) {
					policies.put(
							"specialCharacterReq",
							new String[] { "Number of special characters required should be atleast "
									+ numberOfSpecialCharsRequired });
					Logger3.debug(
							tag,
							new String[] { "Number of special characters required should be atleast "
									+ " + " + numberOfSpecialCharsRequired });
				}
			}
			// Flags passcodes of three or more chars whose char codes all change by one constant
			// step of -1, 0 or +1, so "4321" and "1111" are caught too; a first step of 2 or more,
			// as in "1357", skips the check.
			if(!allowSimplePasscode){
				//if 1234,567,456 is a simple password
				int len = credential.length();
				if(len>2){
					int prev=credential.charAt(1);
					int next=credential.charAt(0);
					if(!(Math.abs(prev-next)<2)){
						
					}else{
						int i=2;
						int count =2;
						while(i<len){
							int curr = credential.charAt(i);
							prev = credential.charAt(i-1);
							// next trails prev by one position, so each step is compared with the
							// step before it, and count reaches len only if all steps match. For
							// "4321" the steps are -1, -1, -1, giving count 4 = len.
							if(curr-prev== prev-next){
								count ++;
							}
							i++;
							next = prev ;							
						}
						if(count==len){
							policies.put(
									"simplePasscodeNotAllowed",
									new String[] { "Simple Passcode"});
							Logger3.debug(
									tag,
									new String[] { "Invalid Passcode: Simple Passcode not allowed"});

						}
					}
					
					
				}
			}	
		}
		return policies;
	}

	/**
	 * Tests each char alone against \W, which matches anything outside [a-zA-Z0-9_], including
	 * spaces and non-ASCII letters; "ab#1!" gives 2.
	 */
	private int countSpecialChars(String credential) {
		int count = 0;
		for (int i = 0; i < credential.length(); i++) {
			if (Pattern.matches("[\\W]", String.valueOf(credential.charAt(i)))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Stops at the first Unicode letter, so the alphaNumericity field it fills records letter
	 * presence only.
	 */
	private boolean containsLetter(String credential) {
		boolean found = false;
		for (int i = 0; i < credential.length(); i++) {
			if (Pattern.matches("[\\p{L}]",
					String.valueOf(credential.charAt(i)))) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Throws on any violation, a null credential included, so length() is reached only for
	 * non-null input. For "ab#1!" with AD off, the JSON holds length 5, alphaNumericity true,
	 * specialChars 2 and useADCreds false; the passcode itself is not kept.
	 */
	public String getPolicyFor(String credential) {
		if (!getPermissions(credential).isEmpty()) {
			throw new IllegalArgumentException(
					"Can only encode a valid passcode");
		}
		JSONObject meta = new JSONObject();
		try {
			meta.put("length", credential.length());
			meta.put("alphaNumericity", containsLetter(credential));
			meta.put("specialChars", countSpecialChars(credential));
			meta.put("useADCreds", ContainerContext.getInstance()
					.getStatusHandler().getState().isEnabled());
			return meta.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException("Cannot encode passcode");
		}
	}

	/**
	 * Returns 0 for an empty summary, for AD credentials both required and used, or when every
	 * current rule is met; otherwise it returns 1, 2 or 3. A missing length, alphaNumericity or
	 * specialChars key fails the parse and becomes IllegalArgumentException.
	 */
	public int getCountFor(String credential) {
		int result = 0;

		if (!TextUtils.isEmpty(credential)) {
			try {
				JSONObject meta = new JSONObject(credential);
				int length = meta.getInt("length");
				boolean alphaNumericity = meta.getBoolean("alphaNumericity");
				int specialChars = meta.getInt("specialChars");
				boolean useADCreds = meta.optBoolean("useADCreds", false);
				boolean needADCreds = ContainerContext.getInstance()
						.getStatusHandler().getState().isEnabled();
				boolean valid = true;
				// An AD mismatch in either direction marks the summary invalid but still falls
				// through to the rule checks, which then only add log lines.
				if (needADCreds && !useADCreds) {
					Logger3.debug(
							tag,
							new String[] { "Current signature not using AD Creds as required by policy" });
					valid = false;
				}else if(!needADCreds && useADCreds){
					Logger3.debug(
							tag,
							new String[] { "Current signature using AD Creds but no longer required by policy" });
					valid = false;
				}
				else if(needADCreds && useADCreds){
					return result;
				}
					if (length < minPasscodeLength) {
						Logger3.debug(
								tag,
								new String[] { "Current signature length is smaller than policy requirement" });
						valid = false;
					}
					if (alphaNumericPasscode && !alphaNumericity) {
						Logger3.debug(
								tag,
								new String[] { "Current signature is not alpha numeric where has policy has alpha numeric requirement" });
						valid = false;
					}
					if (numberOfSpecialCharsRequired > specialChars) {
						Logger3.debug(
								tag,
								new String[] { "Current signature special characters requirement is less than what is required by policy" });
						valid = false;
					}
				
				if (!valid) {
					Logger3.debug(tag,
							new String[] { "Current policy is:", toString(),
									" and encoded meta is:", credential });
					// Grades by the stored kind, not by the rule that failed. No letters and no
					// specials with length 4 gives 1, longer gives 2, and anything else, including
					// such a passcode under 4 chars, gives 3. For example, length 4 under a
					// minimum of 6 returns 1.
					if (!alphaNumericity && specialChars == 0 && length == 4) {
						result = 1;
					} else if (!alphaNumericity && specialChars == 0
							&& length > 4) {
						result = 2;
					} else {
						result = 3;
					}
				}
			} catch (JSONException e) {
				throw new IllegalArgumentException(
						"encoded meta cannot be parsed");
			}
		}
		return result;
	}

	public PasscodeType getRecord(String meta) {
		// Policy values are used when meta is empty. On a parse error, keys read before the
		// failure keep their parsed values. A missing useADCreds counts as false.
		int length = minPasscodeLength;
		boolean alphaNumericity = alphaNumericPasscode;
		int specialChars = numberOfSpecialCharsRequired;
		boolean useADCreds = ContainerContext.getInstance()
				.getStatusHandler().getState().isEnabled();
		if (!TextUtils.isEmpty(meta)) {
			try {
				JSONObject meta2 = new JSONObject(meta);
				length = meta2.getInt("length");
				alphaNumericity = meta2.getBoolean("alphaNumericity");
				specialChars = meta2.getInt("specialChars");
				useADCreds = meta2.optBoolean("useADCreds", false);
			} catch (JSONException e) {
				Logger3.debug("PasscodePolicy", e, "Signature parsing failed");
			}
		}
		// An AD-credential summary always maps to FULL_KEYPAD. With empty meta and AD off, the
		// default policy gives NUM_FOUR_DIGIT, and a minimum length of 6 would give
		// NUM_ANY_LENGTH.
		if (!useADCreds) {
			boolean is4ToAnyNumDigitPass = !alphaNumericity && specialChars == 0 && length >= 4;
			boolean isFourDigitPass = !alphaNumericity && specialChars == 0 && length == 4;
			if(isFourDigitPass){
				return PasscodeType.NUM_FOUR_DIGIT;
			}else if(is4ToAnyNumDigitPass){
				return PasscodeType.NUM_ANY_LENGTH;
			}
		}
		return PasscodeType.FULL_KEYPAD;
	}

	/**
	 * Unlike getRecord, a missing useADCreds key makes getBoolean throw, and that, like any parse
	 * failure, yields false.
	 */
	public boolean isAllowed(String credential) {
		boolean useADCreds = true;
		if(TextUtils.isEmpty(credential)){
			// without stored meta, follow the current AD credentials requirement
			 useADCreds = ContainerContext.getInstance()
					.getStatusHandler().getState().isEnabled();
		}else{
			try {
				JSONObject meta = new JSONObject(credential);
				useADCreds = meta.getBoolean("useADCreds");
			} catch (Exception e) {
				Logger3.debug("PasscodePolicy", e, "Signature parsing failed");
				useADCreds = false;
			}
		}
		return useADCreds;
	}

	@Override
	public String toString() {
		return "PasscodePolicy [isAlphaNumericPasscode=" + alphaNumericPasscode
				+ ", isAllowSimplePasscode=" + allowSimplePasscode
				+ ", idleTimeInMinBeforeAutoLock="
				+ idleTimeInMinBeforeAutoLock + ", minPasscodeLength="
				+ minPasscodeLength + ", numberOfFailedAttempts="
				+ numberOfFailedAttempts + ", numberOfSpecialCharsRequired="
				+ numberOfSpecialCharsRequired + ", maxPasscodeAgeInDays="
				+ maxPasscodeAgeInDays + ", historySize=" + historySize + "]";
	}

}
