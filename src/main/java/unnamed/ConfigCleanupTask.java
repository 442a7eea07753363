/*
 * Runs on an AsyncTask pool thread and asks the sync scheduler's ProvisioningListener to retry
 * every configuration currently held in the app config store.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfiguration;

import java.util.Map;

class ConfigCleanupTask extends AsyncTask<Void, Void, Void> {
    private final DpcAppConfigService service;
    private final AppConfigStore configStore;
    private final ProvisioningListener configManager;

    ConfigCleanupTask(DpcAppConfigService service,
                      AppConfigStore configStore,
                      ProvisioningListener cs) {
        this.service = service;
        this.configStore = configStore;
        this.configManager = cs;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return removeStaleConfigs(voids);
    }

    /**
     * Iterates the values of the store's config map, so an empty map makes no calls. The params
     * are ignored and null is always returned.
     */
    protected Void removeStaleConfigs(Void... params) {
        Map<String, DPCAppConfiguration> configMap = configStore.getConfigMap();
        for (DPCAppConfiguration configuration : configMap.values()) {
            configManager.retryConfig(configuration);
        }
        return null;
    }
}
