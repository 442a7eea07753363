/*
 * Keeps the handlers the app works through: the current email client, a config handler, a generic
 * VPN handler, three feature-gated VPN handlers built by createVpnSupport, and a secure email
 * command sender. initialize fills them from the application and release nulls them.
 * updateEmailClient re-reads the email client and, when one appears or its type changes, resets
 * the email config, removes the old profile, swaps in the new client and can start the
 * email-client service. onPackageChanged rebuilds the three VPN handlers after a package is added
 * or updated. It clears stored profile status for clients that are lost and starts the VPN-client
 * service for new ones. initialize, updateEmailClient and onPackageChanged are synchronized on the
 * instance; the getters and release are not.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailClientsIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.VPNClientsIntentHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

public class ClientRegistry
{
    private static final String LOG_TAG = ClientRegistry.class.getSimpleName();
    private ControlApplication application;
    /**
     * Set only in initialize, and only when one of the two VendorSdkDetector EDM checks passes;
     * otherwise it keeps its previous value, which is null on a new instance.
     */
    private EdmManagerHolder mdmHandler = null;

    /**
     * Last email client read from application.getEventBus(); updateEmailClient compares it with a
     * fresh read to tell a lost, new or changed client.
     */
    private VpnConfigHandler emailClient = null;
    private GenericEmailClient configHandler = null;
    /**
     * Generic handler from the application's security state; getVpnSupport falls back to it only
     * for types that have no dedicated field.
     */
    private VpnConfigHandler2 vpnSupport = null;

    private VpnConfigHandler2 ciscoVpn = null;
    private VpnConfigHandler2 arubaVpn = null;
    private ExportRestrictionManager secureEmail = null;

    private VpnConfigHandler2 f5Vpn = null;

    /**
     * Set at the end of initialize; while it is false, updateEmailClient runs initialize before
     * doing anything else.
     */
    private boolean initialized = false;

    public ClientRegistry(ControlApplication application)
    {
        this.application = application;
    }

    public VpnConfigHandler getEmailClient()
    {
        return this.emailClient;
    }

    public GenericEmailClient getConfigHandler()
    {
        return this.configHandler;
    }

    public ExportRestrictionManager getSecureEmail()
    {
        return this.secureEmail;
    }

    public VpnConfigHandler2 getArubaVpn()
    {
        return this.arubaVpn;
    }

    public VpnConfigHandler2 getF5Vpn()
    {
        return this.f5Vpn;
    }

    /**
     * Each dedicated VPN field comes out null unless createVpnSupport finds its feature enabled
     * and its client detected.
     */
    public synchronized void initialize()
    {
        this.emailClient = this.application.getEventBus();
        this.configHandler = this.application.getPreferences();
        this.vpnSupport = this.application.getSecurityState();

        this.ciscoVpn = createVpnSupport("ciscoACsupport");
        this.arubaVpn = createVpnSupport("arubaViasupport");
        this.f5Vpn = createVpnSupport("f5EdgeSupport");

        this.secureEmail = new SecureEmailCommandSender();

        if ((VendorSdkDetector.isMotorolaEdmSupportedWithoutBlur()) || (VendorSdkDetector.isMotorolaEdmSupported()))
        {
            this.mdmHandler = new EdmManagerHolder();
        }

        Logger3.info(LOG_TAG, new String[] { "initialize Api Manager completed" });

        this.initialized = true;
    }

    /**
     * Afterwards the getters return null and hasEmailClient and hasConfigHandler return false;
     * initialized keeps its value.
     */
    public void release()
    {
        this.emailClient = null;
        this.configHandler = null;
        this.vpnSupport = null;
        this.ciscoVpn = null;
        this.arubaVpn = null;
        this.f5Vpn = null;
        this.secureEmail = null;
        this.mdmHandler = null;
    }

    /** The secure email client: the command sender that getSecureEmail hands out. */
    public ExportRestrictionManager getSecureEmailClient()
    {
        return getSecureEmail();
    }

    /** The branded secure mail app, which the secure email commands go to, is installed. */
    public boolean isSecureEmailClientInstalled()
    {
        return MaaS360AppUtils.isPimInstalled(this.application, this.application.getPackageName());
    }

    public boolean hasEmailClient()
    {
        return this.emailClient != null;
    }

    public boolean hasConfigHandler()
    {
        return this.configHandler != null;
    }

    /**
     * Returns the held email client only when it is a TouchdownClient, and null both when none is
     * held and when it is another type.
     */
    public TouchdownClient getMdmClient()
    {
        if ((this.emailClient != null) && ((this.emailClient instanceof TouchdownClient))) {
            return (TouchdownClient)this.emailClient;
        }
        return null;
    }

    /**
     * The three dedicated types return their own field even when it is null, with no fallback:
     * CISCO_ANYCONNECT with ciscoVpn null gives null even if vpnSupport supports that type. Other
     * types get vpnSupport only when it reports support for them.
     */
    public VpnConfigHandler2 getVpnSupport(VpnType vpnType)
    {
        if (vpnType == VpnType.CISCO_ANYCONNECT)
            return this.ciscoVpn;
        if (vpnType == VpnType.ARUBA_VIA) {
            return this.arubaVpn;
        }
        if (vpnType == VpnType.F5_EDGE_CLIENT) {
            return this.f5Vpn;
        }
        if ((this.vpnSupport != null) && (this.vpnSupport.isVpnSupported(vpnType)))
            return this.vpnSupport;
        return null;
    }

    /**
     * Returns true only when a client appeared or changed type; losing the client returns false
     * and sends no event.
     */
    public synchronized boolean updateEmailClient(boolean sendEvent, boolean withPrompt)
    {
        boolean clientChanged = false;

        if (!(this.initialized)) {
            Logger3.info(LOG_TAG, new String[] { "init is not yet completed, starting init" });
            initialize();
        }

        VpnConfigHandler newClient = this.application.getEventBus();

        // The server address comes from the primary state's EAS policy; a null anywhere along that
        // chain yields the empty string.
        DevicePolicies policies = this.application.getDeviceRegistry().getPrimaryState();
        ExchangeConfig config;
        String emailAddress;
        if ((policies != null) && ((config = policies.getExchangeActiveSyncPolicy()) != null) && (config.emailConfig != null)) {
            emailAddress = config.emailConfig.serverAddress;
        } else {
            emailAddress = "";
        }

        // With no address the held client is left untouched, even if the application no longer
        // reports one.
        if (TextUtils.isEmpty(emailAddress)) {
            Logger3.info(LOG_TAG, new String[] { "Email address is empty." });
            return clientChanged;
        }

        // Lost client: the old client removes the certificate for the address before the field is
        // cleared, and no reset or event follows.
        if ((this.emailClient != null) && (newClient == null)) {
            this.emailClient.removeCertificate(emailAddress);
            this.emailClient = newClient;
            Logger3.info(LOG_TAG, new String[] { "Lost email client" });
        }

        // Arrival: no client is held and one is now reported.
        if ((this.emailClient == null) && (newClient != null)) {
            clientChanged = true;
            Logger3.info(LOG_TAG, new String[] { "email client is not available, so clearing status" });
        }
        // Change of type: both are present and getType differs; a different instance of the same
        // type counts as no change.
        if ((this.emailClient != null) && (newClient != null) && (this.emailClient.getType() != newClient.getType()))
        {
            clientChanged = true;
            Logger3.info(LOG_TAG, new String[] { "email client chnaged, so deleting email" });
        }

        if (clientChanged) {
            // Only when the reset returns SUCCESS is the old client asked to remove the profile
            // read back from the primary state. A two-second pause follows so the previous email
            // config clears before the switch, and an interrupted sleep is ignored.
            ConfigStatus2 status = ControlApplication.getInstance().getDeviceRegistry().resetEmailConfig(true);
            if (status == ConfigStatus2.SUCCESS) {
                MailAccountProfile profile = this.application.getDeviceRegistry().getPrimaryState().getExchangeActiveSyncPolicy().emailConfig;
                if (this.emailClient != null) {
                    this.emailClient.remove(profile);

                    try {
                        Logger3.info(LOG_TAG, new String[] { "Executing sleep for 2 seconds so that we clear previous email config" });
                        Thread.sleep(2000L);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            Logger3.info(LOG_TAG, new String[] { "New email client is available" });
            this.emailClient = newClient;
            // The newly installed client also removes any certificate held for the address.
            this.emailClient.removeCertificate(emailAddress);
            if (sendEvent)
            {
                Intent intent = new Intent(this.application, EmailClientsIntentHandler.class);
                intent.setAction("EMAIL_CLIENT_AVAILABLE_INTENT");
                // Prompt only when the reset did not return SUCCESS and the caller asked: a
                // SUCCESS status gives false whatever withPrompt is.
                intent.putExtra("PROMPT_FOR_CREDENTIALS", (status != ConfigStatus2.SUCCESS) && (withPrompt));
                IntentLauncher.startServiceSafely(this.application, intent);
            }
        }

        return clientChanged;
    }

    /**
     * A handler already held is kept when the rebuilt one is also non-null, so only the appearance
     * or loss of a client changes state.
     */
    public synchronized void onPackageChanged()
    {
        Logger3.info(LOG_TAG, new String[] { "Found package added/updated intent, entered re-evaluating VPN service." });
        VpnConfigHandler2 newCiscoVpn = createVpnSupport("ciscoACsupport");
        VpnConfigHandler2 newArubaVpn = createVpnSupport("arubaViasupport");
        VpnConfigHandler2 newF5Vpn = createVpnSupport("f5EdgeSupport");
        Intent cfgIntent;
        Intent f5CfgIntent;
        // Lost: clear the stored profile status, then drop the handler.
        if ((this.ciscoVpn != null) && (newCiscoVpn == null)) {
            VpnPolicy2.clearCiscoProfileStatus();
            this.ciscoVpn = newCiscoVpn;
            Logger3.info(LOG_TAG, new String[] { "Lost cisco vpn client" });
        }

        // New: keep the handler and start VPNClientsIntentHandler with the client-available
        // action.
        if ((this.ciscoVpn == null) && (newCiscoVpn != null)) {
            this.ciscoVpn = newCiscoVpn;
            cfgIntent = new Intent(this.application, VPNClientsIntentHandler.class);
            cfgIntent.setAction("VPN_CLIENT_AVAILABLE_INTENT");
            IntentLauncher.startServiceSafely(this.application, cfgIntent);
        }

        // This handler is tracked by the stored boolean preference, not by arubaVpn: the flag is
        // saved on arrival and deleted on loss. When the flag is set and the handler is still
        // found, arubaVpn is not reassigned.
        boolean isArubaInstalled = DeviceUtils.getBooleanPreference("vpn.aruba.isArubaConfigured");
        if ((isArubaInstalled) && (newArubaVpn == null)) {
            VpnPolicy2.clearArubaViaProfileStatus();
            DeviceUtils.deletePreference("vpn.aruba.isArubaConfigured");
            this.arubaVpn = newArubaVpn;
            Logger3.info(LOG_TAG, new String[] { "Lost aruba via vpn client" });
        }

        if ((!(isArubaInstalled)) && (newArubaVpn != null)) {
            this.arubaVpn = newArubaVpn;
            DeviceUtils.saveBooleanPreference("vpn.aruba.isArubaConfigured", true);
            cfgIntent = new Intent(this.application, VPNClientsIntentHandler.class);
            cfgIntent.setAction("VPN_CLIENT_AVAILABLE_INTENT");
            IntentLauncher.startServiceSafely(this.application, cfgIntent);
        }

        // Same lost and new handling as the first handler, keyed on the f5Vpn field.
        if ((this.f5Vpn != null) && (newF5Vpn == null)) {
            VpnPolicy2.clearF5ProfileStatus();
            this.f5Vpn = newF5Vpn;
            Logger3.info(LOG_TAG, new String[] { "Lost F5 Edge vpn client" });
        }

        if ((this.f5Vpn == null) && (newF5Vpn != null)) {
            this.f5Vpn = newF5Vpn;
            f5CfgIntent = new Intent(this.application, VPNClientsIntentHandler.class);
            f5CfgIntent.setAction("VPN_CLIENT_AVAILABLE_INTENT");
            IntentLauncher.startServiceSafely(this.application, f5CfgIntent);
        }
    }

    /**
     * Acts only when the stored delete flag is 1 and the active profile has email managed. It then
     * asks the module core's secure email manager, not the secureEmail field, to evaluate account
     * status with a null config, and onAccountStatusChecked sets the flag back to 0.
     */
    public void checkSecureEmailDeletion()
    {
        int cidVal = this.application.getAccountService().getPreferenceStore().getInt("config.secure_email.deleteflag");
        Logger3.info(LOG_TAG, new String[] { "Delete status of secure email is : " + cidVal });
        if ((cidVal == 1) && 
            (this.application.getProfileProvider().getActiveProfile().isEmailManaged())) {
            ExportRestrictionManager sepManager = ControlApplication.getInstance().getModuleCore().getSecureEmail();
            if (sepManager != null)
                sepManager.evaluateAccountStatus(null);
        }
    }

    /**
     * Returns null when the feature flag for the key is off, when the matching client detector
     * fails, or for any other key; at most one branch can match because each compares a different
     * key.
     */
    private VpnConfigHandler2 createVpnSupport(String vpnPackage)
    {
        VpnConfigHandler2 vpnSupport = null;

        if (VpnPolicy2.isFeatureEnabled(vpnPackage))
        {
            if ((vpnPackage.equals("ciscoACsupport")) && (VpnClientDetector.isAnyConnectSupported())) {
                vpnSupport = new CiscoAnyConnectVpnHandler();
            }
            if ((vpnPackage.equals("arubaViasupport")) && (VpnClientDetector.isArubaViaSupported())) {
                vpnSupport = new ArubaViaVpnHandler();
            }
            if ((vpnPackage.equals("f5EdgeSupport")) && (VpnClientDetector.isF5EdgeInstalled())) {
                vpnSupport = new F5VpnHandler();
            }
        }

        return vpnSupport;
    }
}
