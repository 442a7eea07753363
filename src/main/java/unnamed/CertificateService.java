package unnamed;

import android.content.Intent;

/**
 * The telecom expense (TEM) data usage service: whether TEM is on, the mobile usage it records and
 * uploads, and the timers that drive it. TemDataUsageTask implements it.
 */
public interface CertificateService extends PendingIntentHandler {

    /** Names of the action requests whose TemEnabled parameter turns TEM on. */
    String[] TEM_ACTION_TYPES = { "TEMActionRequest" };

    void syncTemState();

    void refreshTemStatus();

    void updateTimers();

    boolean isTemEnabled();

    boolean hasPendingTasks();

    void recordUsage(boolean isUpdate, long rxParam, long txParam);

    void updateMobileUsage(String action);

    void handleConnectivityChange(Intent intent);

    void sendUsageInfo();

    void clearTasks();

    void resetContactsService();
}
