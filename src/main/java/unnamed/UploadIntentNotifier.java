/*
 * Response listener for S3Uploader uploads that builds result intent actions from a fixed prefix
 * plus a name; the application and service class go to BaseResponseListener.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

@SuppressWarnings("rawtypes")
class UploadIntentNotifier extends BaseResponseListener
{
    final S3Uploader uploader;

    public UploadIntentNotifier(final S3Uploader uploader, final Class intentServiceClass) {
        super(ControlApplication.getInstance(), intentServiceClass);
        this.uploader = uploader;
    }

    @Override
    public String buildIntentAction(final String name) {
        // Example: name "abc" gives "ANAZON_FILE_UPLOAD_INTENT_abc".
        return "ANAZON_FILE_UPLOAD_INTENT_" + name;
    }
}
