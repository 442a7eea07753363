/*
 * Completes one CDN branding image for EnrollmentBrandingManager. When the callback id matches the
 * manager's corporate ID hash, the staged download is copied into the brandable directory and
 * checked against getMaxImageSize, first as a file and then as a decoded bitmap. It is then either
 * cached and stored, or deleted with its path cleared. Both callbacks count down the manager's
 * pendingDownloads, and the one that reaches zero after processBrandableItems set downloadsQueued
 * resumes enrollment with success.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class BrandingImageListener implements HttpQueueListener {
    final EnrollmentBrandingManager manager;

    private String imageName;

    private BrandableElement item;

    private String imagePath;

    private File cachedFile;

    public BrandingImageListener(EnrollmentBrandingManager manager, BrandableElement item) {
        this.manager = manager;
        this.item = item;
        this.imageName = item.getElementName();
        this.imagePath = Brandable.brandableDir + imageName + ".png";
        this.cachedFile = new File(Brandable.stagingDir, imageName + ".png");
    }

    @Override
    public void onStateChanged(int id) {
        // Requests are enqueued with corporateId.hashCode() as their id, so after
        // updateCorporateId replaces the ID, callbacks from older requests fail this test and
        // leave the counters alone.
        if (manager.corporateId.hashCode() != id) {
            return;
        }
        try {
            
            // Copies in 1 KB chunks; a failed read or write deletes the partial target before
            // rethrowing, so no truncated image stays at imagePath.
            try (InputStream in = new FileInputStream(cachedFile);
                 OutputStream out = new FileOutputStream(imagePath)) {
            try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            } catch (IOException e) {
                new File(imagePath).delete();
                throw e;
            }
            }
            cachedFile.delete();

            File f = new File(imagePath);
            int maxImageSize = manager.getMaxImageSize(item);
            manager.activeDownloads.remove(item.getElementName());

            // The logo limit is 1048576 bytes: a 1,100,000-byte file is deleted here, its path
            // cleared and a null bitmap cached in place of an image.
            if (f.length() > maxImageSize) {
                Logger3.warn(EnrollmentBrandingManager.TAG, "Image for ", item.getElementName(),
                        " is too large");
                f.delete();
                item.setFilePath(null);
                ContainerItem.putBitmap(item.getElementName(), null);
                return;
            }
            item.setFilePath(imagePath);
            Bitmap value = BitmapFactory.decodeFile(f.getAbsolutePath());
          
            // Null means the file would not decode. The decoded size can exceed the file size,
            // e.g. 600x600 at 4 bytes per pixel is 1,440,000, which fails the logo limit and
            // undoes the path set just above.
            if(value == null || value.getByteCount() > maxImageSize){
                Logger3.warn(EnrollmentBrandingManager.TAG, "Image for ", item.getElementName(),
                        " is too large");
                f.delete();
                item.setFilePath(null);
                ContainerItem.putBitmap(item.getElementName(), null);
                return;
            }
            ContainerItem.putBitmap(item.getElementName(), value);
            
            manager.application.getAccountService().getBrandableElementStore().insert(item);
            Logger3.info(EnrollmentBrandingManager.TAG, "Image download complete : ", cachedFile.toString());
            
        } catch (FileNotFoundException e) {
            Logger3.warn(EnrollmentBrandingManager.TAG, e.getMessage(),item.getElementName());
        } catch (Exception e) {
            Logger3.warn(EnrollmentBrandingManager.TAG, e.getMessage(),item.getElementName());
        } finally {
            // Runs after success and after any caught failure, so each matched callback counts
            // down once.
            manager.pendingDownloads--;
            if (manager.pendingDownloads == 0 && manager.downloadsQueued) {
                Logger3
                        .info(EnrollmentBrandingManager.TAG,
                                "All images are downloaded and processed, so continue with enrollment");
                manager.proceedToEnrollment(true);
            }
        }
    }

    @Override
    public void onErrorCode(int id) {
        // Same id filter and countdown as onStateChanged, with nothing copied, cached or stored
        // for the element.
        if (manager.corporateId.hashCode() != id) {
            return;
        }
        Logger3.warn(EnrollmentBrandingManager.TAG, "Error in downloading : ",item.getElementName());
        manager.activeDownloads.remove(item.getElementName());
        manager.pendingDownloads--;
        if (manager.pendingDownloads == 0 && manager.downloadsQueued) {
            Logger3
                    .info(EnrollmentBrandingManager.TAG,
                            "All images are downloaded and processed, so continue with enrollment");
            manager.proceedToEnrollment(true);
        }
    }
}
