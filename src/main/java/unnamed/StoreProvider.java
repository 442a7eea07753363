/*
 * Single access point to the agent's typed stores, with one getter for each of 24 store types,
 * from preferences and policies to VPN and WiFi. Callers reach each store through this provider
 * rather than creating it themselves.
 */
package unnamed;

public interface StoreProvider {
    PreferenceStore2 getPreferenceStore();

    SettingsStore getSettingsStore();

    PolicyStore getPolicyStore();

    DeviceStore getDeviceStore();

    CertificateStore getCertificateStore();

    NetworkStore getNetworkStore();

    EmailStore getEmailStore();

    ProfileStore getProfileStore();

    AppStore getAppStore();

    EnrollmentStore getEnrollmentStore();

    SecurityStore getSecurityStore();

    RestrictionStore getRestrictionStore();

    DocumentStore getDocumentStore();

    LocationStore getLocationStore();

    ComplianceStore getComplianceStore();

    ActionStore getActionStore();

    AccountStore getAccountStore();

    EventStore getEventStore();

    ServiceStore getServiceStore();

    ConnectionStore getConnectionStore();

    MessageStore getMessageStore();

    UserStore getUserStore();

    VpnStore getVpnStore();

    WifiStore getWifiStore();
}
