package unnamed;

import android.hardware.Camera;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Util class for camera related tasks.
 */
public class CameraUtils {
    /**
     * Cameras held open by this class. releaseCameras() releases each one and resets the list to
     * null.
     */
    private static List<Camera> cameras;
    private static final String TAG = CameraUtils.class.getSimpleName();

    /**
     * Releases camera resources for each open cameras.
     */
    public static void releaseCameras() {
        if (cameras != null) {
            for (Camera camera : cameras) {
                camera.release();
            }
        }
        cameras = null;
    }

    /**
     * Checks whether device has camera or not.
     *
     * @return true if device has camera.
     */
    public static boolean hasCamera() {
        boolean hasCamera = false;
        try {
            // getNumberOfCameras is looked up by reflection. Any failure leaves hasCamera false
            // and falls through to the Camera.open() probe.
            Class<?> cameraClass = Class.forName("android.hardware.Camera");
            Method numOfCamerasInDevice = cameraClass.getMethod("getNumberOfCameras");
            if (numOfCamerasInDevice != null) {
                int numberOfCameras = (Integer) numOfCamerasInDevice.invoke(null, (Object[]) null);
                Logger3.debug(TAG, "Number of cameras for device:" + numberOfCameras);
                hasCamera = (numberOfCameras > 0);
            }
        } catch (Exception e) {
            Logger3.info(TAG, "Error in retrieving if camera is present or not using api level >= 9");
        }
        //TO maintain backward compatibility
        if (!hasCamera) {
            try {
                // Assume a camera is present unless opening one fails
                hasCamera = true;
                // If cameras are already held open, no probe is made and true is returned.
                if (cameras == null || cameras.isEmpty()) {
                    // Camera.open() returns null when there is no back-facing camera. The probe
                    // camera is released at once so it is not kept open.
                    Camera camera = Camera.open();
                    if (camera != null) {
                        camera.release();
                    } else {
                        hasCamera = false;
                    }
                }
            } catch (Exception e) {
                Logger3.info(TAG, "Error in retrieving if camera is present or not using api level < 9");
                hasCamera = false;
            }
        }
        return hasCamera;
    }

}
