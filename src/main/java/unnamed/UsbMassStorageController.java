package unnamed;

import android.content.Context;
import android.os.storage.StorageManager;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.lang.reflect.Method;

/**
 * Reads and switches off USB mass storage through the storage manager. Platforms without USB
 * mass storage report it as inactive.
 */
public final class UsbMassStorageController {

    private static final String TAG = UsbMassStorageController.class.getSimpleName();

    private UsbMassStorageController() {
    }

    private static StorageManager getStorageManager() {
        return (StorageManager) ControlApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
    }

    public static boolean isUsbMassStorageActive() {
        try {
            Method enabled = StorageManager.class.getMethod("isUsbMassStorageEnabled");
            return (Boolean) enabled.invoke(getStorageManager());
        } catch (NoSuchMethodException e) {
            return false;
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Unable to read the USB mass storage state");
            return false;
        }
    }

    /**
     * Throws when the platform refuses, so the caller can ask the user to switch it off instead.
     */
    public static void disableUsbMassStorage() throws Exception {
        Method disable = StorageManager.class.getMethod("disableUsbMassStorage");
        disable.invoke(getStorageManager());
    }
}
