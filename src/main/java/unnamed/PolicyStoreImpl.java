/*
 * Holds the process-wide persona policy store, a ProfilePolicy built from a fixed set of
 * providers. These include the Guarded wrappers, which blank their values while the container's
 * app handler is disabled. getInstance creates the store lazily and refresh reloads the stored
 * policy, both under the same lock. Construction also passes the copy-paste checker to the
 * clipboard manager.
 */
package unnamed;

import com.zalrenex.maas360.copyblocker.CustomClipboardManager;

public class PolicyStoreImpl extends ProfilePolicy implements AppSettings
{
    private static PolicyStoreImpl        instance;
    /**
     * Created together with the store and returned by getAlarmPolicy, so every caller shares one
     * scheduler.
     */
    private TimebombScheduler             timebombScheduler = new TimebombScheduler();
    private Notifier                      notifier;

    public PolicyStoreImpl()
    {
		super(new ServiceEntitlementCustomerProperties(), new ProtectedListProvider(), new RestrictedDataController(), new ForwardingLogSink(),
				new ForwardingLogHandler(), new ForwardingLogListener(), new LogConfigProvider(), new EmailSettingsProvider(), new ControlCallbacks(),
				new EmptyListingPolicy(), new PolicyAppConfigProvider(), new GuardedDeviceInfo(), new GuardedDataCollector(),
				new GuardedPolicyList(), new ConfigurableLogService(), new GuardedPolicyFlag(), new MaaS360LogWriter());
        CustomClipboardManager.setCopyPasteRestrictChecker(getCopyPasteChecker());
        getCorporateCredentialView();
    }

    public static AppSettings getInstance()
    {
        // The lock is a string literal, which Java interns, so any code that synchronizes on the
        // same literal shares this lock; refresh uses it too.
        synchronized ("PERSONA_POLICY_SERVICE_INSTANCE") 
        {
            if(instance == null)
            {
                instance = new PolicyStoreImpl();
            }
        }
        return instance;
    }

    @Override
    public void setListener(Notifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public PendingIntentFactory getAlarmPolicy() 
    {
        return timebombScheduler;
    }

    @Override
    public void refresh() 
    {
        synchronized ("PERSONA_POLICY_SERVICE_INSTANCE") 
        {
            PersonaPolicyManager.loadStoredPolicy();
        }
    }

    /**
     * Applies a downloaded persona policy to every section of this store; the policy's id, name,
     * version, type, default flag and update time become the identity of the session. False when
     * any section could not take it.
     */
    public boolean savePolicy(ConfigDictionary policy, String policyId, String policyName, int policyVersion,
            String policyType, String lastUpdatedTime, String isDefault)
    {
        // authenticate takes the same values in a different order, with name before id and
        // isDefault before lastUpdatedTime. Keep that order when editing either side.
        return authenticate(policy, policyName, policyId, policyVersion, policyType, isDefault, lastUpdatedTime);
    }
}
