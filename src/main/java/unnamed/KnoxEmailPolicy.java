/*
 * Turns a policy bundle into container Exchange ActiveSync settings and, when sync is enabled and
 * a host name is given, a KnoxEmailAccount. Other methods act on that account through the
 * application's mode provider, compare previous and current policy states to remove an outdated
 * account, and decide which settings rows and status messages to show. Account status is shared
 * through an integer preference holding an EmailStatus ordinal, and a negative value is read as
 * NOT_RELEVANT. The username, domain and password used for configuring or removing come from
 * stored preferences, not from the policy.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.ui.ContainerEmailCredsActivity;

import java.util.ArrayList;
import java.util.List;

public class KnoxEmailPolicy implements IntentFactory {
    private static final String tag = KnoxEmailPolicy.class.getSimpleName();

    public String policyName;

    /**
     * Gates account creation in load and gates every settings row in getPolicyParams.
     */
    public boolean configureActiveSync = false;

    public boolean syncContacts = false;

    public boolean syncCalendar = false;

    public boolean syncTasks = false;

    public boolean syncNotes = false;

    public boolean vibrateOnNewMail = false;

    public boolean vibrateInSilent = false;

    public boolean preventMailMove;

    public String signature;

    /**
     * 5 is the code parseMaxEmailAge gives ONE_MONTH. A present item replaces it, even with a
     * label that matches nothing.
     */
    public int maxEmailAge = 5;

    public int maxCalendarAge = 5;

    /**
     * load sets this with inverted sense: a true manualSyncOnRoam item stores 0 and a false one
     * stores 1.
     */
    public int manualSyncOnRoam = 0;

    public KnoxEmailAccount account;

    /**
     * The status methods here do not read this field; they read the stored preference instead.
     */
    public EmailStatus accountStatus = EmailStatus.NOT_RELEVANT;

    /**
     * Has a single %s, which the message lists fill with the account email address.
     */
    private static String summaryFormat = "KNOX Container Exchange configuration of %s";

    /**
     * Every setting is optional, and a missing item leaves its field at the default. Any exception
     * is logged and the partly filled policy is still returned.
     */
    static KnoxEmailPolicy load(PolicyBundle policy)
    {
        KnoxEmailPolicy knoxEmailPolicy = new KnoxEmailPolicy();
        try
        {
            knoxEmailPolicy.policyName = policy.getName();
            ConfigSettings settings = policy.getParams();

            ConfigItem2 configureActiveSyncItem = settings.getItem("configureKnoxActiveSync");
            if(null != configureActiveSyncItem)
            {
                knoxEmailPolicy.configureActiveSync = configureActiveSyncItem.toBoolean(false);
            }

            String hostName = null;
            ConfigItem2 hostNameItem = settings.getItem("hostName");
            if(null != hostNameItem)
            {
                hostName = hostNameItem.value;
            }

            String username = null;
            String resolvedUsername = null;
            ConfigItem2 usernameItem = settings.getItem("username");
            if(null != usernameItem)
            {
                username = usernameItem.value;
                // The resolved name goes into the account, while the raw name is passed on to
                // resolveDomainName.
                resolvedUsername = DlpPolicy.resolveUserName(username);
            }

            String domain = null;
            ConfigItem2 domainItem = settings.getItem("domainName");
            if(null != domainItem)
            {
                domain = DlpPolicy.resolveDomainName(domainItem.value, username);
            }

            String resolvedEmail = null;
            ConfigItem2 emailItem = settings.getItem("email");
            if(null != emailItem)
            {
                resolvedEmail = DlpPolicy.resolveEmailAddress(emailItem.value);
            }

            String useSSL = null;
            ConfigItem2 useSSLItem = settings.getItem("useSSL");
            if(null != useSSLItem)
            {
                useSSL = useSSLItem.value;
            }

            String displayName = null;
            ConfigItem2 displayNameItem = settings.getItem("displayName");
            if(null != displayNameItem)
            {
                displayName = displayNameItem.value;
            }

            boolean setDefault = false;
            ConfigItem2 setDefaultItem = settings.getItem("setDefault");
            if(null != setDefaultItem)
            {
                setDefault = setDefaultItem.toBoolean(false);
            }

            boolean acceptCert = false;
            ConfigItem2 acceptCertItem = settings.getItem("acceptCert");
            if(null != acceptCertItem)
            {
                acceptCert = acceptCertItem.toBoolean(false);
            }

            ConfigItem2 preventMailMoveItem = settings.getItem("preventMailMove");
            if(null != preventMailMoveItem)
            {
                knoxEmailPolicy.preventMailMove = preventMailMoveItem.toBoolean(false);
            }

            ConfigItem2 maxEmailAgeItem = settings.getItem("maxEmailAge");
            if(maxEmailAgeItem != null)
            {
                knoxEmailPolicy.maxEmailAge = parseMaxEmailAge(maxEmailAgeItem.value);
            }

            ConfigItem2 maxCalendarAgeItem = settings.getItem("maxCalendarAge");
            if(maxCalendarAgeItem != null)
            {
                knoxEmailPolicy.maxCalendarAge = parseMaxCalendarAge(maxCalendarAgeItem.value);
            }

            ConfigItem2 signatureItem = settings.getItem("signature");
            if(signatureItem != null)
            {
                knoxEmailPolicy.signature = signatureItem.value;
            }

            ConfigItem2 syncContactsItem = settings.getItem("syncContacts");
            if(syncContactsItem != null)
            {
                knoxEmailPolicy.syncContacts = syncContactsItem.toBoolean(false);
            }

            ConfigItem2 syncCalendarItem = settings.getItem("syncCalendar");
            if(syncCalendarItem != null)
            {
                knoxEmailPolicy.syncCalendar = syncCalendarItem.toBoolean(false);
            }
            ConfigItem2 syncNotesItem = settings.getItem("syncNotes");
            if(syncNotesItem != null)
            {
                knoxEmailPolicy.syncNotes = syncNotesItem.toBoolean(false);
            }

            ConfigItem2 syncTasksItem = settings.getItem("syncTasks");
            if(syncTasksItem != null)
            {
                knoxEmailPolicy.syncTasks = syncTasksItem.toBoolean(false);
            }
            ConfigItem2 manualSyncOnRoamItem = settings.getItem("manualSyncOnRoam");
            if(manualSyncOnRoamItem != null)
            {
                // Example: an item reading true gives 0 and one reading false gives 1. When the
                // item is absent, the field keeps its default of 0.
                if(manualSyncOnRoamItem.toBoolean(false))
                {
                    knoxEmailPolicy.manualSyncOnRoam = 0;
                }
                else
                {
                    knoxEmailPolicy.manualSyncOnRoam = 1;
                }
            }

            ConfigItem2 vibrateOnNewMailItem = settings.getItem("vibrateOnNewMail");
            if(vibrateOnNewMailItem != null)
            {
                knoxEmailPolicy.vibrateOnNewMail = vibrateOnNewMailItem.toBoolean(false);
            }

            ConfigItem2 vibrateInSilentItem = settings.getItem("vibrateInSilent");
            if(vibrateInSilentItem != null)
            {
                knoxEmailPolicy.vibrateInSilent = vibrateInSilentItem.toBoolean(false);
            }

            String idCertAlias = null;
            ConfigItem2 certAliasItem = settings.getItem("knoxIDCert");
            if(null != certAliasItem)
            {
                idCertAlias = certAliasItem.value;
            }

            // Without sync enabled or without a host, account stays null. That makes
            // isConfigurable return false and lets removeOldEmailConfiguration treat the account
            // as gone.
            if(knoxEmailPolicy.configureActiveSync && !TextUtils.isEmpty(hostName))
            {
                KnoxEmailAccount account = new KnoxEmailAccount(knoxEmailPolicy);
                account.hostName = hostName;
                // Only the host name is carried; serverUrl is left null and serverSuffix empty.
                account.serverUrl = null;
                account.serverSuffix = "";
                account.username = resolvedUsername;
                account.domain = domain;
                account.emailAddress = resolvedEmail;
                // The alias always equals the resolved address.
                account.emailAlias = account.emailAddress;
                account.certificateAlias = idCertAlias;
                // Only the exact lowercase string "true" enables SSL. "TRUE", "yes" or null all
                // leave it false.
                if(TextUtils.isEmpty(useSSL) || useSSL.compareTo("true") != 0)
                {
                    account.useSSL = false;
                }
                else
                {
                    account.useSSL = true;
                }

                account.displayName = displayName;
                account.setDefault = setDefault;
                account.acceptCert = acceptCert;
                knoxEmailPolicy.account = account;
            }
        }
        catch(Exception e)
        {
            Logger3.error(tag, e);
        }

        return knoxEmailPolicy;
    }

    // marks an in-progress configuration as failed when the current policy has no account
    public static void clearEmailStatus()
    {
        // The primary state is taken as the current policy set.
        DevicePolicies policies = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
        if(policies == null)
        {
            Logger3.debug(tag, "Device policies are null while clearing email status");
            return;
        }
        KnoxEmailPolicy emailPolicy = policies.getKnoxActiveSyncPolicy();
        // Returns when an account exists, so the status reset below only happens for a policy that
        // has no account.
        if(emailPolicy == null || emailPolicy.account != null)
        {
            Logger3.debug(tag, "Container exchange account policy is null while clearing email status");
            return;
        }
        int statusCode = DeviceUtils.getIntPreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNT_STATUS");
        // A negative stored code is mapped to NOT_RELEVANT before it is used to index the enum
        // values.
        if(statusCode < 0)
        {
            statusCode = EmailStatus.NOT_RELEVANT.ordinal();
        }
        EmailStatus status = EmailStatus.values()[statusCode];
        if(EmailStatus.CONFIGURING_IN_PROGRESS.equals(status))
        {
            DeviceUtils.saveIntPreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNT_STATUS", EmailStatus.FAILURE.ordinal());
        }

    }

    /**
     * Needs account to be non-null. A null account throws at the address check, and the catch logs
     * it as a warning.
     */
    public void configureEmail(boolean retryCreate)
    {
        try
        {
            ControlApplication controlApp = ControlApplication.getInstance();
            if(controlApp.isSelectiveWiped())
            {
                Logger3.info(tag, "Cannot configure container email since selective wipe is enforced");
                return;
            }

            KnoxEmailAccount account = this.account;
            if(DeviceUtils.isNullOrEmpty(account.emailAddress))
            {
                Logger3.error(tag, "Cannot configure email since email address is empty");
                return;
            }

            // These overwrite the username and domain that load derived from the policy, so the
            // controller receives the stored values.
            account.username = DeviceUtils.getStringPreference("knox.activeSync.CONTAINER_EMAIL_USERNAME");
            account.domain = DeviceUtils.getStringPreference("knox.activeSync.CONTAINER_EMAIL_DOMAIN");
            account.password = DeviceUtils.getStringPreference("knox.activeSync.CONTAINER_EMAIL_PASSWORD");

            PolicyController policyController = controlApp.getModeProvider();
            if(policyController == null)
            {
                Logger3.info(tag, "Knox manager service is null, unable to configure container email");
                return;
            }
            // The controller performs the actual configuration; this method only prepares the
            // account fields and checks the preconditions.
            policyController.configureAccount();
        }
        catch(Exception e)
        {
            Logger3.warn(tag, e, "Exception while configurig container exchange account : ");
        }
    }

    /**
     * Maps a time-window label to an integer code: ONE_DAY 1, THREE_DAYS 2, ONE_WEEK 3, TWO_WEEKS
     * 4, and ONE_MONTH, THREE_MONTHS, SIX_MONTHS and UNLIMITED all 5. An empty, null or unmatched
     * label returns the initial value unchanged.
     */
    private static int parseMaxEmailAge(String maxEmailAge){
        int age = -1111111111;
        if(!DeviceUtils.isNullOrEmpty(maxEmailAge))
        {
            if(DeviceUtils.equalsNullSafe(maxEmailAge, "ONE_DAY"))
            {
                age = 1;
            }
            else if(DeviceUtils.equalsNullSafe(maxEmailAge, "THREE_DAYS"))
            {
                age = 2;
            }
            else if(DeviceUtils.equalsNullSafe(maxEmailAge, "ONE_WEEK"))
            {
                age = 3;
            }
            else if(DeviceUtils.equalsNullSafe(maxEmailAge, "TWO_WEEKS"))
            {
                age = 4;
            }
            else if(DeviceUtils.equalsNullSafe(maxEmailAge, "ONE_MONTH"))
            {
                age = 5;
            }
            else if(DeviceUtils.equalsNullSafe(maxEmailAge, "THREE_MONTHS") || DeviceUtils.equalsNullSafe(maxEmailAge, "SIX_MONTHS") || DeviceUtils.equalsNullSafe(maxEmailAge, "UNLIMITED"))
            {
                age = 5;
            }
        }
        return age;
    }

    /**
     * Calendar codes are TWO_WEEKS 4, ONE_MONTH 5, THREE_MONTHS 6, SIX_MONTHS 7 and UNLIMITED 0.
     * Empty or null input returns the fixed negative value. A non-empty unmatched label, such as
     * ONE_WEEK, falls through to 0, the same code as UNLIMITED.
     */
    private static int parseMaxCalendarAge(String maxCalendarAge)
    {
        int age = 0;
        if(DeviceUtils.isNullOrEmpty(maxCalendarAge))
        {
            age = -1111111111;
        }
        else
        {

            if(DeviceUtils.equalsNullSafe(maxCalendarAge, "TWO_WEEKS"))
            {
                age = 4;
            }
            else if(DeviceUtils.equalsNullSafe(maxCalendarAge, "ONE_MONTH"))
            {
                age = 5;
            }
            else if(DeviceUtils.equalsNullSafe(maxCalendarAge, "THREE_MONTHS"))
            {
                age = 6;
            }
            else if(DeviceUtils.equalsNullSafe(maxCalendarAge, "SIX_MONTHS"))
            {
                age = 7;
            }
            else if(DeviceUtils.equalsNullSafe(maxCalendarAge, "UNLIMITED"))
            {
                age = 0;
            }
        }
        return age;
    }

    /**
     * Returns at most one settings row. It returns an empty list when the app is not activated or
     * not online.
     */
    public ArrayList<UIPolicyParam> getPolicyParams(boolean showConfiguredAccount)
    {
        ControlApplication controlApp = ControlApplication.getInstance();
        ArrayList<UIPolicyParam> policyParams = new ArrayList<UIPolicyParam>();

        // Computed through the static isConfigurable, which reads the primary policy state rather
        // than this instance. It is evaluated before the activation checks.
        boolean configNeeded = isConfigurable();

        if(!controlApp.isActivated())
        {
            Logger3.debug(tag, "Device doesn't support knox, so not adding Knox email settings in corporate settings");
            return policyParams;
        }
        if(!controlApp.isOnline())
        {
            Logger3.debug(tag, "Container is not yet created, so not adding Knox email settings in corporate settings");
            return policyParams;
        }

        EmailStatus emailStatus = ControlApplication.getInstance().getDeviceRegistry().createOption(true);
        if(configureActiveSync)
        {

            if(configNeeded)
            {
                // A configure row is offered only for NOT_RELEVANT or FAILURE, and the failure
                // case adds a summary message.
                if (EmailStatus.NOT_RELEVANT.equals(emailStatus) || EmailStatus.FAILURE.equals(emailStatus))
                {
                    UIPolicyParam uiParam = new UIPolicyParam();
                    uiParam.buttonType = ViolationType.EMAIL;
                    uiParam.displayText = controlApp.getResources().getString(StringResources4.configure_container_exchange_account);
                    if(EmailStatus.FAILURE.equals(emailStatus))
                    {
                        uiParam.displaySummary = controlApp.getString(StringResources4.email_config_failed_msg);
                    }
                    // Only this row sets a launch type and intent key; the status rows below are
                    // display only.
                    uiParam.launchType = ComponentType.ACTIVITY;
                    uiParam.name = "KNOX ActiveSync";
                    uiParam.intentKey  = ComplianceAction.CONTAINER_EMAIL_CREDS;
                    policyParams.add(uiParam);
                }
            }
            else if(showConfiguredAccount)
            {
                // Reached only when configuration is not needed and the caller asked to see the
                // configured account. SUCCESS shows the address, CONFIGURING_IN_PROGRESS shows an
                // in-progress row, and any other status adds nothing.
                if(emailStatus == EmailStatus.SUCCESS)
                {
                    UIPolicyParam uiParam = new UIPolicyParam();
                    uiParam.buttonType = ViolationType.EMAIL;
                    uiParam.displayText = controlApp.getResources().getString(StringResources4.container_exchange_account_configured);
                    uiParam.displaySummary = this.account.emailAddress;
                    uiParam.name = "KNOX ActiveSync";
                    policyParams.add(uiParam);
                }
                else if(emailStatus == EmailStatus.CONFIGURING_IN_PROGRESS)
                {
                    UIPolicyParam uiParam = new UIPolicyParam();
                    uiParam.buttonType = ViolationType.EMAIL;
                    uiParam.displayText = controlApp.getResources().getString(StringResources4.configure_container_exchange_account);
                    uiParam.displaySummary = controlApp.getResources().getString(StringResources4.email_config_in_progress);
                    uiParam.name = "KNOX ActiveSync";
                    uiParam.inProgress = true;
                    policyParams.add(uiParam);
                }

            }
        }

        return policyParams;
    }

    /**
     * Returns true only when no selective wipe is enforced, primary policies exist with an
     * account, and the stored status is neither CONFIGURING_IN_PROGRESS nor SUCCESS. NOT_RELEVANT,
     * FAILURE or a negative stored code all allow configuration.
     */
    public static boolean isConfigurable()
    {
        ControlApplication controlApp = ControlApplication.getInstance();
        if(controlApp.isSelectiveWiped())
        {
            Logger3.info(tag, "Email configuration not relevant since selective wipe is enforced");
            return false;
        }
        DevicePolicies policies = controlApp.getDeviceRegistry().getPrimaryState();
        if(policies == null)
        {
            Logger3.debug(tag, "Device policies doesn't exist, so not showing email configure option");
            return false;
        }
        KnoxEmailPolicy emailPolicy = policies.getKnoxActiveSyncPolicy();
        if(emailPolicy == null || emailPolicy.account == null)
        {
            Logger3.debug(tag, "Knox container email configuration not relevant No container email policy available");
            return false;
        }
        int statusCode = DeviceUtils.getIntPreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNT_STATUS");
        if(statusCode < 0)
        {
            statusCode = EmailStatus.NOT_RELEVANT.ordinal();
        }
        EmailStatus status = EmailStatus.values()[statusCode];
        return !status.equals(EmailStatus.CONFIGURING_IN_PROGRESS) && !status.equals(EmailStatus.SUCCESS);
    }


    /**
     * Compares the previous policy state (secondary) with the current one (primary), and returns
     * early when not activated or when no previous state exists.
     */
    public void removeOldEmailConfiguration()
    {
        ControlApplication controlApp = ControlApplication.getInstance();
        if(!controlApp.isActivated())
        {
            Logger3.debug(tag, "Device doesn't support Knox, not attempting to clear old Knox exchange account");
            return;
        }
        DevicePolicies oldPolicies = controlApp.getDeviceRegistry().getSecondaryState();
        DevicePolicies currentPolicies = controlApp.getDeviceRegistry().getPrimaryState();
        if(oldPolicies == null)
        {
            Logger3.debug(tag, "Old policies are null, so skipping clearing old email settings");
            return;
        }
        KnoxEmailAccount oldEmailAccount = null;
        KnoxEmailPolicy oldEmailPolicy = oldPolicies.getKnoxActiveSyncPolicy();
        if(oldEmailPolicy != null && oldEmailPolicy.account != null)
        {
            oldEmailAccount = oldEmailPolicy.account;
        }
        KnoxEmailAccount newEmailAccount = null;
        KnoxEmailPolicy newEmailPolicy = currentPolicies != null ? currentPolicies.getKnoxActiveSyncPolicy() : null;
        if(newEmailPolicy != null && newEmailPolicy.account != null)
        {
            newEmailAccount = newEmailPolicy.account;
        }

        // Removal happens when the old state has an account and the new one has none. It also
        // happens when both exist and the address, username or domain differs, or when those three
        // match but equals() reports a difference. With no old account nothing is removed; for
        // example, a new account appearing with no old one leaves mustRemoveEmail false.
        boolean mustRemoveEmail = false;
        if(oldEmailAccount != null && newEmailAccount == null)
        {
            mustRemoveEmail = true;
        }else if(oldEmailAccount != null && newEmailAccount != null){
            if (TextUtils.equals(oldEmailAccount.emailAddress, newEmailAccount.emailAddress) &&
                TextUtils.equals(oldEmailAccount.username, newEmailAccount.username) &&
                TextUtils.equals(oldEmailAccount.domain, newEmailAccount.domain))
            {
                if(!oldEmailAccount.equals(newEmailAccount))
                    mustRemoveEmail = true;
            }
            else{
                mustRemoveEmail = true;
            }
        }
        // check if email address of servers do not match,remove the old email
        if(mustRemoveEmail)
        {
            Logger3.info(tag, "Removing old email configuration ", oldEmailAccount.emailAddress);
            // oldEmailAccount is the same object as oldEmailPolicy.account. These stored values
            // therefore replace the old policy's username and domain in the removeAccount call
            // below.
            oldEmailAccount.username = DeviceUtils.getStringPreference("knox.activeSync.CONTAINER_EMAIL_USERNAME");
            oldEmailAccount.domain = DeviceUtils.getStringPreference("knox.activeSync.CONTAINER_EMAIL_DOMAIN");
            oldEmailAccount.password = DeviceUtils.getStringPreference("knox.activeSync.CONTAINER_EMAIL_PASSWORD");

            PolicyController policyController = controlApp.getModeProvider();
            if(policyController == null)
            {
                Logger3.info(tag, "Knox manager service is null, unable to remove old account");
                return;
            }
            // The host name still comes from the old policy.
            policyController.removeAccount(oldEmailPolicy.account.emailAddress, oldEmailPolicy.account.domain,
                oldEmailPolicy.account.username, oldEmailPolicy.account.hostName);
        }
    }

    /**
     * An account with a null or empty alias never matches, and a null certAlias returns false.
     */
    public boolean isSameAccount(String certAlias)
    {
        return (account != null && !TextUtils.isEmpty(account.certificateAlias) &&
            account.certificateAlias.equals(certAlias));
    }

    /**
     * Returns an empty list unless an account exists and the stored status is FAILURE. In that
     * case it holds one entry; for example, address "x" gives "KNOX Container Exchange
     * configuration of x".
     */
    public List<String> getFailureMessages()
    {
        List<String> failureMsgs = new ArrayList<String>();
        if(account != null)
        {
            String msgFormat = summaryFormat;
            int statusCode = DeviceUtils.getIntPreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNT_STATUS");
            if(statusCode < 0)
            {
                statusCode = EmailStatus.NOT_RELEVANT.ordinal();
            }
            EmailStatus status = EmailStatus.values()[statusCode];

            if(status.equals(EmailStatus.FAILURE))
            {
                failureMsgs.add(String.format(msgFormat , account.emailAddress));
            }
        }
        return failureMsgs;
    }

    /**
     * Mirrors getFailureMessages but adds the single entry only when the stored status is SUCCESS.
     */
    public List<String> getSuccessMessages()
    {
        List<String> successMsgs = new ArrayList<String>();
        if(account != null)
        {
            String msgFormat = summaryFormat;
            int statusCode = DeviceUtils.getIntPreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNT_STATUS");
            if(statusCode < 0)
            {
                statusCode = EmailStatus.NOT_RELEVANT.ordinal();
            }
            EmailStatus status = EmailStatus.values()[statusCode];

            if(status.equals(EmailStatus.SUCCESS))
            {
                successMsgs.add(String.format(msgFormat , account.emailAddress));
            }
        }
        return successMsgs;
    }

    /**
     * Ignores param and always targets ContainerEmailCredsActivity, using the application instance
     * as the context.
     */
    @Override
    public Intent createIntent(UIPolicyParam param) {
        return new Intent(ControlApplication.getInstance(), ContainerEmailCredsActivity.class);
    }
}
