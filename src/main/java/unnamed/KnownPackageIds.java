package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.bigfix.engine.ics.aidl.ICSResponse;
import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Interface fields are implicitly static final, so each id is read from resources once, when this
 * interface is first initialized.
 */
public interface KnownPackageIds extends PendingIntentHandler {
    /**
     * Uses ControlApplication.getInstance() during class initialization, so the application
     * instance must already exist when any of these constants is first touched.
     */
    String standardPackageId = ControlApplication.getInstance().getString(R.string.standard_package_id);
    String samsungPackageId = ControlApplication.getInstance().getString(R.string.samsung_package_id);
    String lgPackageId = ControlApplication.getInstance().getString(R.string.lg_package_id);
    String amazonPackageId = ControlApplication.getInstance().getString(R.string.amazon_package_id);
    String secureBrowserPackageId = ControlApplication.getInstance().getString(R.string.secure_browser_package_id);
    String kioskPackageName = ControlApplication.getInstance().getString(R.string.kiosk_package_name);

    void onSetup();

    void onTeardown();

    void onBind();

    void onUnbind();

    void onEnable();

    void onDisable();

    void onRefresh();

    void onReset();

    void onLoad();

    boolean isLoaded();

    void onSave();

    void start();

    void onIntent(Intent intent);

    void onExtras(Bundle extras);

    /**
     * Takes the preference store to apply, plus a flag and a value.
     */
    void applyPreferences(PreferenceStore2 preferenceStore, boolean flag, String value);

    void onResponse(ICSResponse response);

    /**
     * Stores a value under both a key and a name.
     */
    void putValues(String key, String name, String value);

    void setFlag(boolean flag);

    void stop();

    void onReceive(Intent intent);

    void setPending(boolean pending);

    void pause();

    void onAction(Intent intent);

    void resume();

    void onEvent(Intent intent);

    void onFinish();

    void onMessage(Intent intent);

    void cancelAll();

    void onError(Intent intent);

    void retry();

    void onNotify(Intent intent);

    void reload();

    void onSwitch(Intent intent);

    void onNewIntent(Intent intent);

    boolean isRunning();

    void update();

    void onUpdate(Intent intent);

    void refreshIntent();

    void onRefreshIntent(Intent intent);

    void clear();

    void onCreate2();

    void onDestroy2();

    void onPause2();

    void onStart2();

    void onReset2();

    void onSync();

    void onCancel2();

    void onDone();

    void onFail();

    void onRetry2();

    void onClose();

    void onOpen();

    boolean isOpen();

    void onTick();
}
