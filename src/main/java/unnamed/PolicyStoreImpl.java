package unnamed;

import com.zalrenex.maas360.copyblocker.CustomClipboardManager;

public class PolicyStoreImpl extends ProfilePolicy implements AppSettings
{
    private static PolicyStoreImpl        instance;
    private TimebombScheduler             timebombScheduler = new TimebombScheduler();
    private Notifier                      notifier;

    /**
     * Wires the guarded policy classes in as collaborators. It also points the clipboard manager
     * at this policy's copy-paste checker.
     */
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
        // String literals are interned, so this locks the same object as loadStoredPolicy and any
        // other use of this literal.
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
        // Holds the same lock as getInstance, so loading cannot overlap with creating the
        // instance.
        synchronized ("PERSONA_POLICY_SERVICE_INSTANCE") 
        {
            PersonaPolicyManager.loadStoredPolicy();
        }
    }
}
