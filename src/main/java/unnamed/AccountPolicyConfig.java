/*
 * Builds an AccountPolicyConfig from a PolicyBundle by copying its name, the configureKnoxAccounts
 * flag and two string lists, each with its display text. Settings absent from the bundle leave the
 * field defaults (false, empty text, null lists). Any exception while reading is logged, and the
 * partly filled object is still returned.
 */
package unnamed;

import java.util.List;

public class AccountPolicyConfig {
	
	private static final String TAG = AccountPolicyConfig.class.getSimpleName();
	
	public String name;
	public boolean configureKnoxAccounts = false;
	public String configureDisplayText = "";
	/**
	 * Stays null rather than empty when the bundle has no "blacklistedAccounts" list, so readers
	 * must check for null; the same holds for exceptions.
	 */
	public List<String> blacklistedAccounts = null;
	public String blacklistedAccountsDisplayText = "";
	public List<String> exceptions = null;
	public String exceptionsDisplayText = "";
	
	static AccountPolicyConfig parsePolicy(PolicyBundle p) {

		AccountPolicyConfig policy = new AccountPolicyConfig();

		try {

			policy.name = p.getName();

			ConfigSettings settings = p.getParams();

			ConfigItem2 configureKnoxAccounts = settings
					.getItem("configureKnoxAccounts");
			if (configureKnoxAccounts != null) {
				policy.configureKnoxAccounts = configureKnoxAccounts
						.toBoolean(false);
				policy.configureDisplayText = configureKnoxAccounts.displayText;
			}

			ConfigList backlistedAccounts = settings
					.getList("blacklistedAccounts");
			if (backlistedAccounts != null) {
				policy.blacklistedAccounts = backlistedAccounts.values;
				policy.blacklistedAccountsDisplayText = backlistedAccounts.displayText;
			}

			ConfigList exceptions = settings
					.getList("exceptions");
			if (exceptions != null) {
				policy.exceptions = exceptions.values;
				policy.exceptionsDisplayText = exceptions.displayText;
			}

		} catch (Exception e) {
			Logger3.error(TAG, e);
		}
		
		return policy;
		
	}
	
}
