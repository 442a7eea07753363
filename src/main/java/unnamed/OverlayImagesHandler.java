/*
 * Counts finished overlay image downloads on the given looper and applies the lockscreen overlays
 * once the count reaches the number of images. Each message whose what is 1 counts as one
 * download; a null message or any other what value is only logged. On the last download it applies
 * the overlay images and then the lockscreen logo.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class OverlayImagesHandler extends Handler {
    private final SamsungPolicyHandler samsungPolicyHandler;
    private OverlayImage [] overlayImages;
    private final LockScreenPolicy lockScreenPolicy;
    private int downloadedCount = 0;
    private int totalCount;

    OverlayImagesHandler(SamsungPolicyHandler samsungPolicyHandler, Looper looper, final OverlayImage [] overlayImages, final LockScreenPolicy lockScreenPolicy) {
        super(looper);
        this.samsungPolicyHandler = samsungPolicyHandler;
        this.overlayImages = overlayImages;
        this.lockScreenPolicy = lockScreenPolicy;
        this.totalCount = overlayImages.length;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 1) {
            downloadedCount++;
            Logger3.info(SamsungPolicyHandler.TAG, "Handling message for overlay image download - " + downloadedCount);

            // Example: with three images, the first two messages log 2 and then 1 remaining, and
            // the third applies everything. Any messages after that take the else branch.
            if (downloadedCount == totalCount) {
                LockscreenOverlayHelper.applyOverlayImages(overlayImages);
                samsungPolicyHandler.applyLockscreenLogo(lockScreenPolicy);
            } else{
                Logger3.info(SamsungPolicyHandler.TAG, "Waiting for - " + (totalCount - downloadedCount) + " more images to download.");
            }


        } else {
            Logger3.info(SamsungPolicyHandler.TAG, "Invalid message for overlay image download. Message - " + msg);
        }
    }
}
