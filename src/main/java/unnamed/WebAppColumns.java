package unnamed;

/**
 * The columns of the container launcher table, in the order ContainerItem.fromCursor reads them.
 */
public class WebAppColumns {

    public static final String[] projection = new String[] {
            "_id", "_key", "_type", "_name", "_dynamicIcon", "_badgeText", "_isEnabled", "_isRemoved",
            "_isConfigured", "_addedToHome", "_isDefForLaunch", "_displayOrder"
    };

    private WebAppColumns() {
    }
}
