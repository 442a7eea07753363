package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.OOCUIParamList;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicyDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compliance hooks for the control app. Implementers also keep keyed PendingIntents through
 * PendingIntentHandler.
 */
public interface ComplianceActionListener extends PendingIntentHandler {
    /**
     * 24*60*60*1000 = 86400000 ms, which is one day. It unboxes to int, so multiplying by 25 days
     * (2,160,000,000) overflows int.
     */
    Integer ONE_DAY_MILLIS = 86400000;

    void resetCompliance();

    void stopCompliance();

    void startCompliance();

    void refreshCompliance();

    void lockDevice();

    void isCompliant();

    void notifyViolation();

    ArrayList<UIPolicyParam> getPolicyParams();

    void clearViolations();

    void showWarning();

    void hideWarning();

    void scheduleCheck();

    void dismissWarning();

    void runChecks();

    ConfigResult applyPersona(PersonaPolicyDetails personaPolicyDetails);

    /**
     * Takes the same arguments as buildWipeTitle, so title and message can come from one set of
     * inputs.
     */
    String buildWipeMessage(boolean firstOption, boolean secondOption, SelectiveWipeReasons reasons);

    void reset();

    void setStatus(int status);

    void setDelay(long delay);

    void handleIntent(Intent intent);

    void setMessage(String message);

    void saveCompliance(String key, String value, boolean flag);

    void updateFlag(String key, boolean value);

    /**
     * The values map is keyed by the same DeviceAdminAction type as the actions list.
     */
    void applyAdminActions(List<DeviceAdminAction> actions, Map<DeviceAdminAction, Object> values, boolean flag);

    void setEnabled(boolean enabled);

    OOCUIParamList getParamList(boolean flag);

    String buildWipeTitle(boolean firstOption, boolean secondOption, SelectiveWipeReasons reasons);

    void clearState();

    void handleBroadcast(Intent intent);

    void logAction(String action);

    void onCreateCheck();

    void launchIntent(Intent intent);

    void setStatusText(String text);

    void setChecking(boolean checking);

    void init();

    void forwardIntent(Intent intent);

    void setVisible(boolean visible);

    void finish();

    void parseIntent(Intent intent);

    void setLocked(boolean locked);

    void pause();

    void handleResult(Intent intent);

    void setSilent(boolean silent);

    long getTimeout();

    void scheduleIntent(Intent intent);

    void cancel();

    void onIntent(Intent intent);

    void onNewIntent(Intent intent);

    boolean isRunning();

    void onResume();

    void onReceive(Intent intent);

    void onStop();

    void onAction(Intent intent);

    void onDestroy();

    void onEvent(Intent intent);

    void onPause();

    void onMessage(Intent intent);

    void onStart();

    void onNotify(Intent intent);

    void onRestart();

    void onSwitch(Intent intent);

    void onHandle(Intent intent);

    boolean isConnected();

    void onSave();

    void onRestore(Intent intent);

    void onLoad();

    String getSummary();

    void onRefresh();

    void onRetry();

    void onTick();

    void onCleanup();

    void onSync();

    void onUpdate();

    void onFinish();
}
