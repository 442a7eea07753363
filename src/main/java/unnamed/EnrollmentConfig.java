/*
 * Holds the enrollment settings, which Gson binds through SerializedName annotations. Besides
 * plain getters and setters, it offers two checks: isComplete for the values enrollment needs, and
 * canDefaultSignIn for automatic sign-in.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the enrollment configuration values.
 */
public class EnrollmentConfig {
	/**
	 * Each field is bound to the configuration key named in its SerializedName annotation. The keys
	 * match the field names.
	 */
	@SerializedName(value = "serverUrl")
	private String serverUrl;
	@SerializedName(value = "corpId")
	private String corpId;
	@SerializedName(value = "maasRootId")
	private String maasRootId;
	@SerializedName(value = "enrollmentMode")
	private String enrollmentMode;
	@SerializedName(value = "sharedSecret")
	private String sharedSecret;
	@SerializedName(value = "promptForDeviceName")
	private boolean promptForDeviceName;
	/**
	 * This flag alone does not enable automatic sign-in; canDefaultSignIn also requires a username
	 * and a password.
	 */
	@SerializedName(value = "defaultSignIn")
	private boolean defaultSignIn;
	@SerializedName(value = "signInUsername")
	private String signInUsername;
	@SerializedName(value = "signInDomain")
	private String signInDomain;
	@SerializedName(value = "signInPassword")
	private String signInPassword;
	@SerializedName(value = "isAdmin")
	private boolean isAdmin;
	@SerializedName(value = "apkUrl")
	private String apkUrl;

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getMaasRootId() {
		return maasRootId;
	}

	public void setMaasRootId(String maasRootId) {
		this.maasRootId = maasRootId;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getEnrollmentMode() {
		return enrollmentMode;
	}

	public void setEnrollmentMode(String enrollmentMode) {
		this.enrollmentMode = enrollmentMode;
	}

	public String getSharedSecret() {
		return sharedSecret;
	}

	public void setSharedSecret(String sharedSecret) {
		this.sharedSecret = sharedSecret;
	}

	public boolean isPromptForDeviceName() {
		return promptForDeviceName;
	}

	public void setPromptForDeviceName(boolean promptForDeviceName) {
		this.promptForDeviceName = promptForDeviceName;
	}

	/**
	 * True only when defaultSignIn is set and both the username and the password are non-empty;
	 * signInDomain is not checked. Example: defaultSignIn true with a username but a null or empty
	 * password gives false.
	 */
	public boolean canDefaultSignIn() {
		return defaultSignIn && !TextUtils.isEmpty(signInUsername)
				&& !TextUtils.isEmpty(signInPassword);
	}

	public void setDefaultSignIn(boolean defaultSignIn) {
		this.defaultSignIn = defaultSignIn;
	}

	public String getSignInUsername() {
		return signInUsername;
	}

	public void setSignInUsername(String signInUsername) {
		this.signInUsername = signInUsername;
	}

	public String getSignInDomain() {
		return signInDomain;
	}

	public void setSignInDomain(String signInDomain) {
		this.signInDomain = signInDomain;
	}

	public String getSignInPassword() {
		return signInPassword;
	}

	public void setSignInPassword(String signInPassword) {
		this.signInPassword = signInPassword;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	/**
	 * True only when corpId, sharedSecret, enrollmentMode and maasRootId are all non-null and
	 * non-empty. serverUrl, apkUrl and the sign-in fields are not checked, so a config without a
	 * server URL still counts as complete.
	 */
	public boolean isComplete() {
		return !TextUtils.isEmpty(corpId) && !TextUtils.isEmpty(sharedSecret)
				&& !TextUtils.isEmpty(enrollmentMode)
				&& !TextUtils.isEmpty(maasRootId);
	}
}
