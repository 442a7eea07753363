/*
 * Holds one email account's settings as public fields. GenericEmailPolicy.parsePolicy fills these
 * fields, and that policy's enforce and setUserConfiguration later copy the stored user name and
 * password into them. Equality and hashing look only at the incoming protocol and the two server
 * addresses and ports, so objects that differ in any other field still compare equal.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GenericEmailCredentials {
	public String emailAddress;
	public String username;
	public String password;

	public GenericEmailCredentialsMode credentialsMode;

	public String incomingProtocol;
	public String incomingServerAddress;
	public String incomingServerPort;
	public boolean incomingServerUseSSL;
	public boolean incomingServerAcceptTLSCertificates;
	public boolean incomingServerAcceptAllCertificates;

	public String outgoingProtocol;
	public String outgoingServerAddress;
	public String outgoingServerPort;
	public boolean outgoingServerUseSSL;
	public boolean outgoingServerAcceptTLSCertificates;
	public boolean outgoingServerAcceptAllCertificates;

	public boolean samePasswordForIncomingOutgoing;

	public String senderName;
	public String signature;

	public String accountDisplayName;
	public String imapPathPrefix;

	public boolean preventMovingMailToOtherAccounts;
	public boolean alwaysVibrateOnNewEmailNoti;
	public boolean vibrateOnNewEmailNotiIfSilent;
	public boolean defaultProfile;

	/**
	 * Back-reference to the policy that built this object. The constructor sets it once, and it is
	 * not part of equals or hashCode.
	 */
	final GenericEmailPolicy policy;

	public GenericEmailCredentials(GenericEmailPolicy p) {
		policy = p;
	}

	/**
	 * Reads the user name and password from the stored account preferences, not from this object's
	 * own fields, so a freshly parsed object with a null password can still report false here.
	 */
	public boolean isMissingCredentials(ControlApplication controlApp) {
		PreferenceStore2 accountService = controlApp.getPreferenceManager().getAccountService();
		String username = accountService
				.getString("email_username");
		String password = accountService
				.getString("email_password");

		// Each missing value adds its flag to the mask. Only whether the total ended above zero is
		// returned, so the caller cannot tell which value was missing.
		int mask = 0;
		if (DeviceUtils.isNullOrEmpty(username)) {
			mask = mask + DeviceUtils.MISSING_USER_FLAG;
		}
		if (DeviceUtils.isNullOrEmpty(password)) {
			mask = mask + DeviceUtils.MISSING_PASSWORD_FLAG;
		}
		if (mask > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns false for other types and for null, since instanceof is false for null. Server
	 * fields and incomingProtocol compare null-safely.
	 */
	@Override
	public boolean equals(Object o) {
		boolean retVal = true;
		// emailAddress, username, password and every boolean are outside this comparison.
		// reapplyPolicies therefore compares addresses on its own before it calls equals.
		if (o instanceof GenericEmailCredentials) {
			GenericEmailCredentials other = (GenericEmailCredentials) o;
			if (other != null){
				if (!DeviceUtils.equalsNullSafe(other.incomingProtocol, incomingProtocol)) {
					retVal = false;
				}
			}
			if (!DeviceUtils.equalsNullSafe(other.incomingServerAddress, incomingServerAddress)) {
				retVal = false;
			}
			if (!DeviceUtils.equalsNullSafe(other.incomingServerPort, incomingServerPort)) {
				retVal = false;
			}
			if (!DeviceUtils.equalsNullSafe(other.outgoingServerAddress, outgoingServerAddress)) {
				retVal = false;
			}
			if (!DeviceUtils.equalsNullSafe(other.outgoingServerPort, outgoingServerPort)) {
				retVal = false;
			}
		} else {
			retVal = false;
		}

		return retVal;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the five fields equals compares, so equal objects get equal hashes.
		// HashCodeBuilder takes the two odd seeds 17 and 31.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
		hashCodeBuilder.append(incomingProtocol)
				.append(incomingServerAddress).append(incomingServerPort)
				.append(outgoingServerAddress).append(outgoingServerPort);
		return hashCodeBuilder.toHashCode();
	}

}
