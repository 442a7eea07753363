/*
 * Forwards log calls to Logger3, and serves the policy's app configs only while the status state
 * reports enabled; otherwise it returns one shared, unmodifiable empty map.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PolicyAppConfigProvider extends AppConfigLoader implements
        CertificateStore
{
    private static final Map<String, ConfigFile> EMPTY_APP_CONFIGS = 
            Collections.unmodifiableMap(new HashMap<String, ConfigFile>());
    
    @Override
    public void log(int level, String tag, String message)
    {
        Logger3.logWithLevel(level, tag, message);
    }
    
    @Override
    public Map<String, ConfigFile> getConfigFiles()
    {
        return ContainerContext.getInstance().getStatusHandler().getStatusState().isEnabled() ? 
                super.getConfigFiles() : EMPTY_APP_CONFIGS;
    }

}
