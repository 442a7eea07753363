package unnamed;

/**
 * Fetches the AD groups of the device user from the server and keeps their names.
 */
public interface ClipboardService {
    void fetchAdUserGroups();
}
