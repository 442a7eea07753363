package unnamed;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;

/**
 * Opens a model object that an SDK app sent over IPC: the payload is the object's bytes sealed with
 * the app's shared secret (see EventIntentFactory), and the second element names the model class,
 * which must be one of the IPC model classes.
 */
public final class SecureMessageParser {

    private static final String TAG = SecureMessageParser.class.getSimpleName();
    private static final String MODEL_PACKAGE = "com.zalrenex.maas360.android.ipc.model.";

    private SecureMessageParser() {
    }

    /**
     * Returns the model object, or null when the class is not an IPC model or its bytes cannot be
     * read. A payload sealed with another secret ends in BadPaddingException.
     */
    public static IMaaS360Parcelable parse(String sealedData, String modelClassName, String sharedKey,
            Integer sdkVersion) throws BadPaddingException {
        byte[] data = EventIntentFactory.decrypt(sharedKey.getBytes(StandardCharsets.UTF_8), sealedData);
        if (modelClassName == null || !modelClassName.startsWith(MODEL_PACKAGE)) {
            Logger3.warn(TAG, "Not an IPC model class: " + modelClassName);
            return null;
        }
        try {
            Class<?> modelClass = Class.forName(modelClassName);
            if (!IMaaS360Parcelable.class.isAssignableFrom(modelClass)) {
                Logger3.warn(TAG, "Not an IPC model class: " + modelClassName);
                return null;
            }
            IMaaS360Parcelable model = (IMaaS360Parcelable) modelClass.newInstance();
            model.readFromString(data, sdkVersion == null ? 0 : sdkVersion);
            return model;
        } catch (Exception e) {
            Logger3.error(TAG, e);
            return null;
        }
    }
}
