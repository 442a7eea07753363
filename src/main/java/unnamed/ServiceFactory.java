package unnamed;

/**
 * Hands out the web services client: the WebServicesManager singleton, which holds the clients,
 * the ticket bus and the ticket result store.
 */
public final class ServiceFactory {

    private ServiceFactory() {
    }

    public static WebServicesManager create() {
        return WebServicesManager.getInstance();
    }
}
