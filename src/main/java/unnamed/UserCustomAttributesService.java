/*
 * Requests the user's custom attributes from the server and acts as a text transformer that fills
 * placeholders from the stored attributes. A lazily created singleton is shared across callers.
 * fetchUserCustomAttributes builds a request from the billing id, username and domain preferences,
 * submits it, and hands the resulting ticket to a UserAttributesTicketListener along with this
 * service, the caller's intent and the preference store. transform and isValid read the attribute
 * store on every call, so they reflect its current contents.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.user.UserCustomAttributes;

/**
 * Service to fetch any custom attributes configured for the user.
 */
public class UserCustomAttributesService extends PendingRetryScheduler implements StringTransformer
{

    static final String TAG = UserCustomAttributesService.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance, and the second null check inside LOCK stops two threads from each creating one.
     */
    private static volatile UserCustomAttributesService instance;

    private static final Object LOCK = new Object();

    public static UserCustomAttributesService getInstance()
    {
        if (instance == null)
        {
            synchronized (LOCK)
            {
                if (instance == null)
                {
                    instance = new UserCustomAttributesService();
                }
            }
        }

        return instance;
    }

    /**
     * Unlike getInstance, this never creates the service; it throws IllegalStateException if
     * getInstance has not run yet.
     */
    public static UserCustomAttributesService getExistingInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException("GenericSecureDBServiceImpl is not initialized yet initialised");
        }

        return instance;
    }

    /**
     * Fetches user custom attributes
     * 
     * @param intent
     */
    public void fetchUserCustomAttributes(Intent intent)
    {
        Logger3.info(TAG, "Fetching user custom attributes");
        // A selectively wiped device sends no request and registers no listener.
        if (ControlApplication.getInstance().isSelectiveWiped())
        {
            Logger3.info(TAG, "Returning as device is in selctive wipe state");
            return;
        }
        ControlApplication application = ControlApplication.getInstance();

        PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
        String billingId = preferenceStore.getString("BILLING_ID");
        String username = preferenceStore.getString("Username");
        String domain = preferenceStore.getString("Domain");
        UserCustomAttributes userCustomAttributes = new UserCustomAttributes();
        userCustomAttributes.setBillingId(billingId);
        userCustomAttributes.encodeAndSetUsername(username);
        userCustomAttributes.encodeAndSetDomain(domain);

        ComponentFactory resultStore = ContainerContext.getInstance().getReportHandler();

        RequestBuilder<UserCustomAttributes> builder = new RequestBuilder<UserCustomAttributes>();
        UserCustomAttributes request = builder.build(userCustomAttributes);

        Ticket ticket = resultStore.getRequestDispatcher().submit(request);

        // The listener is registered after submit, keyed by the returned ticket, and gets the same
        // preference store that supplied the request fields.
        resultStore.getTicketEventDispatcher().registerListener(
                ticket,
                new UserAttributesTicketListener(this, resultStore, intent, application, preferenceStore));

    }

    /**
     * Verifies if the device is Device Owner or Profile owner
     * and fetch the dpc configurations in this case.
     */
    final void refreshDeviceState()
    {
        // Configs are fetched only when the app is device or profile owner; otherwise this does
        // nothing.
        if (DeviceUtils.isDeviceOrProfileOwner())
        {
            DpcAppConfigService.getInstance().fetchConfigs();
        }
    }

    @Override
    public String transform(String text)
    {
        final ControlApplication application = ControlApplication.getInstance();
        final UserAttributeStore userAttributeStore = application.getDataStore().getUserAttributeStore();
        // Placeholders in text are resolved against the current attribute map; isValid passes the
        // same map to hasPlaceholders.
        return PolicyEncryptor.resolvePlaceholders(text, userAttributeStore.getAttributes());
    }

    @Override
    public boolean isValid(String text)
    {
        final ControlApplication application = ControlApplication.getInstance();
        final UserAttributeStore userAttributeStore = application.getDataStore().getUserAttributeStore();
        return PolicyEncryptor.hasPlaceholders(text, userAttributeStore.getAttributes());
    }

    /**
     * After this, transform and isValid work against the cleared store until the next successful
     * fetch sets new attributes.
     */
    public void reloadSettings()
    {
        application.getDataStore().getUserAttributeStore().clearAttributes();
    }

}
