/*
 * Read access to the agent's control state and sub-controllers: string properties and flags,
 * action permissions, device identity, login and enrollment state, plus the keyed PendingIntent
 * registry.
 */
package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.Action;

public interface ControlStateProvider extends PendingIntentHandler {
    /**
     * Timestamp lookup by a KnoxEmailPolicy; the overload below looks it up by a key, name and
     * value triple instead.
     */
    long queryTimestamp(KnoxEmailPolicy knoxEmailPolicy);

    long queryTimestamp(String key, String name, String value);

    PolicyUiController getPolicyUiController();

    String getStringProperty(String key);

    /**
     * Takes the same Action type as isActionRestricted.
     */
    boolean isActionAllowed(Action action);

    VpnConfigHandler getVpnConfigHandler();

    boolean isActionRestricted(Action action);

    boolean hasStringFlag(String key);

    GenericEmailClient getGenericEmailClient();

    VpnConfigHandler2 getVpnConfigHandler2();

    DeviceManufacturer getDeviceManufacturer();

    void reset();

    String getDeviceId();

    boolean isManaged();

    boolean isDebuggable();

    String getToken();

    boolean isLoggedIn();

    boolean isEnrolled();

    KioskHomeManager getKioskHomeManager();

    PolicyController getPolicyController();

    AttestationListener getAttestationListener();

    KnoxContainerState getContainerState();

    void refresh();

    String getLocale();
}
