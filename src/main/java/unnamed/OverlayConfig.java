/*
 * Holds the overlayType value as given, set only when it equals overlay or enterprise ignoring
 * case.
 */
package unnamed;

public class OverlayConfig {
    final LockScreenPolicy parent;

    public String type;

    public OverlayConfig(LockScreenPolicy parent) {
        this.parent = parent;
    }
}
