/*
 * Routes log calls to Logger3 and allows diagnostics log collection whenever the diagnostics state
 * is disabled.
 */
package unnamed;

public class ConfigurableLogService extends OtherSecurityPolicy implements DeviceStore {

    @Override
    public void log(int priority, String tag, String msg) {
        Logger3.logWithLevel(priority, tag, msg);
    }

    @Override
    public boolean isAllowDiagnosticsLogCollection() {
        // When enabled, the inherited policy decides.
        if (!ContainerContext.getInstance().getStatusHandler().getDiagnosticsState().isEnabled())
            return true;
        return super.isAllowDiagnosticsLogCollection();
    }
}
