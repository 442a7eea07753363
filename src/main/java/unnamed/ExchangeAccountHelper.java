/*
 * Wraps the Knox container's ExchangeAccountPolicy so Exchange email accounts inside the container
 * can be added, looked up, configured, deleted or removed while pending. Each policy wrapper
 * fetches the policy anew through getExchangeAccountPolicy, which yields null when the app reports
 * offline or no container manager exists. In that case, and when the call throws SecurityException
 * or IllegalArgumentException, the wrapper logs and returns a failure value (-1, false or null)
 * instead of throwing. addExchangeAccount creates an account only if lookup by domain, username
 * and host finds none; configureAccount later finds that same account and pushes each
 * KnoxEmailPolicy setting onto it in a fixed sequence.
 */
package unnamed;

import android.app.enterprise.Account;
import android.app.enterprise.ExchangeAccountPolicy;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.sec.enterprise.knox.EnterpriseContainerManager;

public class ExchangeAccountHelper {
	private static final String TAG = ExchangeAccountHelper.class
			.getSimpleName();
	/**
	 * Lazily created shared instance; the helper holds no fields besides this and TAG, so all
	 * callers share one stateless object.
	 */
	private static ExchangeAccountHelper instance = null;

	/**
	 * Creates the instance on first call and returns the same object afterwards.
	 */
	public static ExchangeAccountHelper getInstance() {
		if (instance == null) {
			instance = new ExchangeAccountHelper();
		}

		return instance;
	}

	/**
	 * Applies a KnoxEmailPolicy to an account that must already exist: it only looks the account
	 * up and never adds it, so addExchangeAccount has to run first. Nothing happens unless
	 * configureActiveSync is true and an account is present. initialConfigure only matters to
	 * applySignature, where it forces an unchanged signature to be written again. The setters'
	 * boolean results are not checked here, so a failed step still lets the following steps run.
	 */
	public void configureAccount(final KnoxEmailPolicy knoxEmailPolicy,
			final boolean initialConfigure) {
		if (knoxEmailPolicy.configureActiveSync
				&& knoxEmailPolicy.account != null) {
			final String acctUsername = knoxEmailPolicy.account.username;
			final long accountId = getAccountId(knoxEmailPolicy.account.domain,
					acctUsername, knoxEmailPolicy.account.hostName);
			// getAccountId returns -1 when the account is missing, the policy is unreachable or
			// the call throws, so a negative id stops every setter from running against it.
			if (accountId < 0) {
				return;
			}

			setSsl(knoxEmailPolicy.account.useSSL, accountId);

			final String displayName = knoxEmailPolicy.account.displayName;
			// A null or empty display name leaves the account's current name untouched.
			if (!TextUtils.isEmpty(displayName)) {
				setAccountName(displayName, accountId);
			}

			// Only a true flag acts; false does not clear a default set earlier.
			if (knoxEmailPolicy.account.setDefault) {
				setDefaultAccount(accountId);
			}

			setAcceptAllCertificates(knoxEmailPolicy.account.acceptCert,
					accountId);

			// maxEmailAge is passed through unchanged as the number of past days to sync.
			setPastDaysToSync(knoxEmailPolicy.maxEmailAge, accountId);

			applySignature(knoxEmailPolicy, accountId, initialConfigure);

			setDataSyncs(knoxEmailPolicy.syncCalendar,
					knoxEmailPolicy.syncContacts, knoxEmailPolicy.syncTasks,
					knoxEmailPolicy.syncNotes, accountId);

			// Peak and off-peak intervals both reuse the account's current mSyncInterval, so the
			// details are read back first. If they come back null, the schedules are skipped, but
			// both vibrate settings below are still applied.
			final Account account = getAccountDetails(accountId);
			if (account != null) {
				// manualSyncOnRoam is passed as the roaming check interval argument.
				setSyncSchedules(account.mSyncInterval, account.mSyncInterval,
						knoxEmailPolicy.manualSyncOnRoam, accountId);
			}

			setAlwaysVibrateOnNotification(knoxEmailPolicy.vibrateOnNewMail,
					accountId);

			setSilentVibrateOnNotification(knoxEmailPolicy.vibrateInSilent,
					accountId);
		}
	}

	/**
	 * Writes the signature only when it is new or initialConfigure is set. With no stored primary
	 * policy set, or no earlier ActiveSync policy in it, a non-empty signature is written.
	 * Otherwise it is compared with the earlier one: old "Sent by A", new "Sent by A" and
	 * initialConfigure false means it is skipped; the same strings with initialConfigure true, or
	 * any change, mean it is written. In that last branch a null or empty new signature is written
	 * too.
	 */
	private void applySignature(final KnoxEmailPolicy knoxEmailPolicy,
			final long accountId, final boolean initialConfigure) {
		if (knoxEmailPolicy != null && accountId >= 0) {
			// The earlier policy comes from the device registry's primary state, which is what the
			// new signature is compared against.
			DevicePolicies policySet = ControlApplication.getInstance()
					.getDeviceRegistry().getPrimaryState();

			if (policySet == null) {
				if (!TextUtils.isEmpty(knoxEmailPolicy.signature)) {
					Logger3.info(TAG,
							"Changing email signature, since there are no old policies");
					setSignature(knoxEmailPolicy.signature, accountId);
				}
			} else {
				KnoxEmailPolicy oldEmailPolicy = policySet
						.getKnoxActiveSyncPolicy();
				if (oldEmailPolicy == null) {
					if (!TextUtils.isEmpty(knoxEmailPolicy.signature)) {
						Logger3.info(
								TAG,
								"Changing email signature, since there is no old exchange account policy");
						setSignature(knoxEmailPolicy.signature, accountId);
					}

				} else if (DeviceUtils.equalsNullSafe(
						oldEmailPolicy.signature, knoxEmailPolicy.signature)
						&& !initialConfigure) {
					// Same signature on a later configuration means no policy call is made.
					Logger3.debug(TAG,
							"Not changing policy since signature is same as previous policy");
				} else {
					Logger3.info(TAG, "Initial configuring account : "
							+ initialConfigure);
					Logger3.info(
							TAG,
							"Changing email signature, since different from previous policy or initial configure");
					setSignature(knoxEmailPolicy.signature, accountId);
				}
			}
		}
	}

	/**
	 * Add an Exchange account
	 * 
	 * @param account
	 *            The Email account data model
	 * @return accountId
	 */
	public long addExchangeAccount(KnoxEmailAccount account) {
		// Existing accounts are found by domain, username and host. The email address and password
		// play no part in the lookup.
		final String username = account.username;
		final String domain = account.domain;
		final String emailAddr = account.emailAddress;
		final String hostName = account.hostName;
		// If the account already exists, its id is returned as is, and neither an add nor an app
		// launch happens.
		long accountId = getAccountId(domain, username, hostName);
		// account does not exist, add it
		if (accountId < 0) {
			accountId = addNewAccount(emailAddr, username, domain, hostName,
					account.password);
			// The email app is started only after a successful add. A negative id from
			// addNewAccount is returned to the caller unchanged.
			if (accountId >= 0) {
				Logger3.info(TAG,
						"KnoxActiveSync: Successfully added exchange account, starting email application");
				launchEmail();
			} else {
				Logger3.info(TAG,
						"KnoxActiveSync: Unable to add exchange account");
			}
		}
		return accountId;
	}

	/**
	 * Returns the corresponding account id if the account exists
	 * 
	 * @param domain
	 * @param username
	 * @param hostname
	 * @return account identifier
	 */
	public long getAccountId(String domain, String username, String hostname) {
		// -1 is the failure value that callers test with < 0. It stays when the policy is null or
		// either caught exception occurs.
		long accountId = -1;
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				// The policy's own result is returned as is, including any negative not-found
				// value it gives.
				accountId = policy.getAccountId(domain, username, hostname);
			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException while getAccountId : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG,
					e,
					"IllegalArgumentException while getAccountId : ");
		}

		return accountId;
	}

	/**
	 * adds the corresponding account
	 * 
	 * @param emailAddress
	 * @param username
	 * @param domain
	 * @param hostname
	 * @param password
	 * @return accountId
	 */
	public long addNewAccount(String emailAddress, String username,
			String domain, String hostname, String password) {
		// Starts at -1 so that a caught exception returns the same failure value as an unreachable
		// policy.
		long accountId = -1;
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				accountId = policy.addNewAccount(emailAddress, username,
						domain, hostname, password);
				Logger3.info(TAG,
						"KnoxActiveSync: Email Account added with accountId "
								+ accountId);

				// The accounts-changed broadcast is sent only for a non-negative id, so a failed
				// add sends no notice.
				if (accountId >= 0) {
					policy.sendAccountsChangedBroadcast();
				}
			} else {
				Logger3.warn(TAG,
						"KnoxActiveSync: exchangeAccountPolicy is NULL");
				accountId = -1;
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e,
					"KnoxActiveSync: SecurityException while addEmailAccount: ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e,
					"KnoxActiveSync: IllegalArgumentException while addEmailAccount : ");
		}
		return accountId;
	}

	/***********************************************************************
	 **********************************Policy Methods Setters***************
	 ***********************************************************************/

	/**
	 * Sets the ssl parameter
	 * 
	 * @param ssl
	 * @param accountId
	 */
	private void setSsl(boolean ssl, long accountId) {
		// Follows the same fetch, call, log-and-swallow steps as the other setters, but returns
		// nothing, so the caller cannot see whether SSL was applied.
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				policy.setSSL(ssl, accountId);

			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException while setSSL : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e, "IllegalArgumentException while setSSL : ");
		}
	}

	/**
	 * Returns the policy's result; false when the policy is unreachable or the call throws.
	 */
	private boolean setDefaultAccount(final long accountId) {
		boolean isSuccess = false;
		try {
			final ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				isSuccess = policy.setAsDefaultAccount(accountId);
			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e,
					"SecurityException while setAsDefaultAccount : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e,
					"IllegalArgumentException while setAsDefaultAccount : ");
		}
		return isSuccess;
	}

	/**
	 * value true or false is passed straight to the policy for this account; false is also the
	 * result on any failure.
	 */
	private boolean setAcceptAllCertificates(final boolean value,
			final long accountId) {
		boolean isSuccess = false;
		try {
			final ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				isSuccess = policy.setAcceptAllCertificates(value, accountId);
			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e,
					"SecurityException while setAcceptAllCertificates : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e,
					"IllegalArgumentException while setAcceptAllCertificates : ");
		}
		return isSuccess;
	}

	/**
	 * Configures the past days to sync for the account
	 * 
	 * @param pastDays
	 * @return boolean
	 */
	private boolean setPastDaysToSync(int pastDays, long accountId) {
		boolean isSuccess = false;
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				// pastDays is handed over without range checks; any limits are left to the policy,
				// whose IllegalArgumentException is caught below.
				isSuccess = policy.setPastDaysToSync(pastDays, accountId);
			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
			}

		} catch (SecurityException e) {
			Logger3.error(TAG, e,
					"SecurityException while setPastDaysToSync : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e,
					"IllegalArgumentException while setPastDaysToSync : ");
		}
		return isSuccess;
	}

	/**
	 * sets the signature for the Exchange Mail account
	 * 
	 * @param signature
	 * @return boolean
	 */
	private boolean setSignature(String signature, long accountId) {
		boolean isSuccess = false;
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				isSuccess = policy.setSignature(signature, accountId);
			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException while setSignature : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e,
					"IllegalArgumentException while setSignature : ");
		}
		return isSuccess;
	}

	/**
	 * Specifies whether calendar,contacts etc need to be synced for this
	 * acccount
	 * 
	 * @param syncCalendar
	 * @param syncContacts
	 * @param syncTasks
	 * @param syncNotes
	 * @return boolean
	 */
	private boolean setDataSyncs(boolean syncCalendar, boolean syncContacts,
			boolean syncTasks, boolean syncNotes, long accountId) {
		// All four sync flags go to the policy in a single call, so they cannot be set one at a
		// time through this helper.
		boolean isSuccess = false;
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {

				isSuccess = policy.setDataSyncs(syncCalendar, syncContacts,
						syncTasks, syncNotes, accountId);
			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");

			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException while setDataSyncs : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e,
					"IllegalArgumentException while setDataSyncs : ");
		}
		return isSuccess;
	}

	/**
	 * Sets the sync schedule for the acccount
	 * 
	 * @param checkIntervalPeak
	 * @param checkIntervalOffPeak
	 * @param checkIntervalRoaming
	 * @param accountId
	 * @return boolean
	 */
	private boolean setSyncSchedules(int checkIntervalPeak,
			int checkIntervalOffPeak, int checkIntervalRoaming, long accountId) {
		// The three interval values are forwarded unchanged; configureAccount supplies the same
		// value for peak and off-peak.
		boolean isSuccess = false;
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				isSuccess = policy.setSyncSchedules(checkIntervalPeak,
						checkIntervalOffPeak, checkIntervalRoaming, accountId);
			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
				isSuccess = false;
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException while setSyncSchedules : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e,
					"IllegalArgumentException while setSyncSchedules : ");
		}
		return isSuccess;
	}

	/**
	 * Sets whether the device must vibrate when new e-mail is received.
	 * 
	 * @param vibrate
	 * @param accountId
	 * @return boolean
	 */
	private boolean setAlwaysVibrateOnNotification(boolean vibrate,
			long accountId) {
		// Returns false on an unreachable policy or a caught exception, otherwise the policy's
		// result.
		boolean isSuccess = false;
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				isSuccess = policy.setAlwaysVibrateOnEmailNotification(
						vibrate, accountId);
			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e,
					"SecurityException while setAlwaysVibrateOnEmailNotification : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(
					TAG,
					e,
					"IllegalArgumentException while setAlwaysVibrateOnEmailNotification : ");
		}
		return isSuccess;
	}

	/**
	 * Sets whether the device must vibrate when new e-mail is received, if the
	 * phone is in silent mode.
	 * 
	 * @param vibrateSilent
	 * @param accountId
	 * @return boolean
	 */
	private boolean setSilentVibrateOnNotification(boolean vibrateSilent,
			long accountId) {
		// This setting covers silent mode only and is applied separately from the always-vibrate
		// setting above.
		boolean isSuccess = false;
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				isSuccess = policy.setSilentVibrateOnEmailNotification(
						vibrateSilent, accountId);
			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e,
					"SecurityException while setSilentVibrateOnEmailNotification : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(
					TAG,
					e,
					"IllegalArgumentException while setSilentVibrateOnEmailNotification : ");
		}
		return isSuccess;
	}

	/**
	 * sets the account name in the email application (cosmetic field)
	 * 
	 * @param accountName
	 * @param accountId
	 * @return boolean
	 */
	private boolean setAccountName(String accountName, long accountId) {
		// Only reached from configureAccount when the display name is non-empty.
		boolean isSuccess = false;
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				isSuccess = policy.setAccountName(accountName, accountId);
			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException while setAccountName : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e,
					"IllegalArgumentException while setAccountName : ");
		}
		return isSuccess;
	}

	/**
	 * Returns account object for a particular account identifier
	 * 
	 * @param AccountId
	 * @return Account Object
	 */
	public Account getAccountDetails(long AccountId) {
		// Null means the policy was unreachable, the call threw, or the policy itself gave null.
		// configureAccount treats null as a reason to skip the sync schedules.
		Account account = null;
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				account = policy.getAccountDetails(AccountId);

			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");

			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e,
					"SecurityException while getAccountDetails : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e,
					"IllegalArgumentException while getAccountDetails : ");
		}
		return account;
	}

	/**
	 * Delete an Exchange account
	 * 
	 * @param accountId
	 */
	public boolean deleteAccount(long accountId) {
		// The accounts-changed broadcast goes out right after the delete call, whatever it
		// returned. An exception from deleteAccount skips the broadcast.
		boolean isSuccess = false;
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				isSuccess = policy.deleteAccount(accountId);
				policy.sendAccountsChangedBroadcast();

			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
				isSuccess = false;
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException while deleteAccount : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e,
					"IllegalArgumentException while deleteAccount : ");
		}
		return isSuccess;
	}

	/**
	 * Start the email application
	 */
	private void launchEmail() {
		// Starts the com.android.email package through the container app policy manager; a null
		// manager means nothing is started. Only addExchangeAccount calls this, after a successful
		// add.
		final ContainerAppPolicyManager policyManager = ContainerAppPolicyManager
				.getInstance();

		if (policyManager != null) {
			policyManager
					.startApplication("com.android.email", (String) null);
		}
	}

	/**
	 * Get the ExchangeAccountPolicy API object
	 * 
	 * @return ExchangeAccountPolicy
	 */
	private ExchangeAccountPolicy getExchangeAccountPolicy() {
		// Returns null when ControlApplication reports it is not online or no container manager is
		// available; every caller in this class checks for null. The policy object is not cached,
		// so each call asks the container manager again.
		final ExchangeAccountPolicy exchangeAccountPolicy = null;
		if (!ControlApplication.getInstance().isOnline()) {
			return exchangeAccountPolicy;
		}
		final EnterpriseContainerManager containerManager = ContainerManagerHelper
				.getInstance().getContainerManager();
		if (containerManager != null) {
			return containerManager.getExchangeAccountPolicy();
		}
		return exchangeAccountPolicy;
	}

	/**
	 * Forwards the four identifying values to the policy. Failures are only logged, and nothing is
	 * returned to the caller.
	 */
	public void removePendingAccount(String domain, String username,
			String hostname, String emailAddress) {
		try {
			ExchangeAccountPolicy policy = getExchangeAccountPolicy();
			if (policy != null) {
				policy.removePendingAccount(domain, username, hostname,
						emailAddress);
			} else {
				Logger3.warn(TAG, "exchangeAccountPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.error(TAG, e,
					"SecurityException while removePendingAccount : ");
		} catch (IllegalArgumentException e) {
			Logger3.error(TAG, e,
					"SecurityException while removePendingAccount : ");
		}
	}
}
