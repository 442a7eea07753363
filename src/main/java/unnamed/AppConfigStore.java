package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfigStates;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfiguration;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 *
 * {@link AppConfigStore} is interface for DAO to read/write app configuration
 * objects.
 *
 */
public interface AppConfigStore {
    /**
     * Configurations are found by numeric id or by package name.
     */
    DPCAppConfiguration getConfigById(long id);

    DPCAppConfiguration getConfigByPackage(String packageName);

    List<DPCAppConfiguration> getConfigsByState(DPCAppConfigStates state);

    /**
     * deleteConfigs takes any Collection, while saveConfigs and updateConfigs take Lists and
     * report success as a boolean.
     */
    void deleteConfigs(Collection<DPCAppConfiguration> configs);

    boolean hasConfigs();

    boolean updateConfig(DPCAppConfiguration config);

    boolean saveConfigs(List<DPCAppConfiguration> configs);

    Map<String, DPCAppConfiguration> getConfigMap();

    boolean updateConfigs(List<DPCAppConfiguration> configs);

    /**
     * The provisioning bundle handed over at work-profile set-up: its key/value pairs are kept in
     * the agent's preference store, where the resumed session reads them.
     */
    default void insertAll(Map<String, String> values) {
        ControlApplication.getInstance().getAccountService().getPreferenceStore().putAll(values);
    }

    /** The configuration whose file has this download id (see getConfigById). */
    default DPCAppConfiguration getAppConfiguration(long downloadId) {
        return getConfigById(downloadId);
    }
}
