/*
 * Removes stale files from the temporary decrypted directory. Unless a selective wipe has been
 * reported, it then asks the docs app (if installed) and the PIM package to clear their own temp
 * files. deleteOldFiles walks the tree recursively, and each call takes its own current time as
 * the base for the 30-minute cutoff.
 */
package com.zalrenex.maas360.android.control.container.services;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.docs.DocsAppCommandService;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.File;

import unnamed.ClearTempFilesCommand;
import unnamed.ContainerContext;
import unnamed.DeviceUtils;
import unnamed.EnrollmentHelper;
import unnamed.Logger3;
import unnamed.QueuedIntentService;

public class ClearTempFileService extends QueuedIntentService {

    private static final String TAG = ClearTempFileService.class.getSimpleName();
    
    public ClearTempFileService() {
        super(ClearTempFileService.class.getName());
    }


    /*
     * Deletes all files older than 30 mins from the temp directory and its sub directories,
     * then asks docs and pim to clear their temp files as well.
     */
    @Override
    public void handleQueuedIntent(final Intent intent) {
        String dirPath = EnrollmentHelper.getTempDecryptedDir(false);
        File dir =    new File(dirPath);
        deleteOldFiles(dir);
        
        // The docs and PIM requests are skipped once a selective wipe has been reported; the local
        // cleanup above runs either way.
        if(!ContainerContext.getInstance().isSelectiveWipeReported()){
            String docsPackageName = MaaS360AppUtils.getDocsPackage(getApplicationContext().getPackageName());
            Logger3.debug(TAG, "cleared temp files in maas app, communicating the same to docs and pim if installed");
            if(MaaS360AppUtils.isDocsInstalled(getApplicationContext(), getApplicationContext().getPackageName())){
                DocsAppCommandService.sendCommand(getApplicationContext(), "clear_temp_file",new Bundle(), docsPackageName);
            }
            new ClearTempFilesCommand(getApplicationContext(), MaaS360AppUtils.getPimPackage(getApplicationContext().getPackageName())).execute();
        }
    }

    
    
    private boolean deleteOldFiles(File directory){
        long currentTime = System.currentTimeMillis();
        // 1000 * 60 * 30 = 1,800,000 ms. A file last modified 1,000,000 ms ago is kept. One
        // modified 2,000,000 ms ago, or reporting lastModified 0 (as for a missing file), is
        // deleted.
        long halfHour = 1000 * 60 * 30;
        long lastModified ;
        boolean delete = false;
        if(!directory.isDirectory()){
             lastModified = directory.lastModified();
            if(lastModified != 0 && lastModified >= currentTime - halfHour){
                   delete = false;
            }else{
                Logger3.debug(TAG, "Deleting : " ,  directory.getAbsolutePath());
                directory.delete();
                delete = true;
            }
         }else{
            File files[]=  directory.listFiles();
            // delete starts true and is only OR-ed with the subdirectory results, so this branch
            // always reaches the directory removal below and returns true. File.delete removes a
            // directory only when it is empty, so a directory that still holds recent files stays.
            delete = true;
            for(File item : files){
                if(item.isDirectory()){
                    delete |= deleteOldFiles(item);
                }else{
                    lastModified = item.lastModified();
                    if(lastModified == 0 || lastModified < currentTime - halfHour){
                        Logger3.debug(TAG, "Deleting : " ,  item.getAbsolutePath());
                        item.delete();
                    }
                }
            }
            if(delete){
                Logger3.debug(TAG, "Deleting : " ,  directory.getAbsolutePath());
                directory.delete();
                delete =true;
            }
        }
        return delete;
    }
}
