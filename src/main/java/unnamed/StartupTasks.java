package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.util.List;

/**
 * Encapsulates tasks that need to get done at application startup.
 * 
 */
public class StartupTasks
{
    private static final String logTag = StartupTasks.class.getSimpleName();

    /**
     * Init various tasks during startup.
     */
    public static void initialize()
    {
        Logger3.info(logTag, "InitializationTask:init()");

        ControlApplication controlApp = ControlApplication.getInstance();
        // Skipped while the SQLite to SQLCipher migration is still required.
        if(!DataMigrator.getInstance().isSqliteToSqlCipherMigrationRequired()) {
            SecureDbKeyManager.getOrCreate(controlApp, controlApp.getAccountService().getPreferenceStore(), controlApp.getProfileRepository());
            controlApp.registerServices();
            ContainerContext.getInstance().setMailHandler(controlApp.getSyncEngine());            
            controlApp.initialize();
        }
        
        DeviceUtils.ensureBackgroundProcessLimit();
    }

    /**
     * Builds the Bitmap Cache for Brandable Icons and the cache of brandable texts.
     */
    public static void buildBrandableCache()
    {
        try
        {
            Logger3.info(logTag, "Creating Brandable Cache");

            ControlApplication controlApp = ControlApplication.getInstance();
            // Get the Brandable Element store from the Account Provider which
            // will contain all the brandable elements for this account.
            BrandableElementStore accountStore = controlApp.getAccountService().getBrandableElementStore();
            // log the density DPI of the device
            final int densityDPI = controlApp.getResources().getDisplayMetrics().densityDpi;
            Logger3.info(logTag, "Density DPI for device is " + densityDPI);
            if (accountStore != null)
            {
                // Get all the Copied Brandable properties from the account
                // store.
                List<CopiedBrandableProperty> propList = accountStore.getCopiedProperties();
                if (propList != null)
                {
                    // Iterate through the brandable elements.
                    for (CopiedBrandableProperty prop : propList)
                    {
                        // Get its file path.
                        String label = prop.getFilePath();
                        // Get its text (To be shown in case of text only
                        // elements).
                        String text = prop.getText();
                        if (label != null)
                        {
                            // The file path is the icon file.
                            label = prop.getFilePath();
                            final File brandedIconFile = new File(label);
                            if (brandedIconFile.exists() && brandedIconFile.isFile())
                            {
                                Bitmap brandableBitmap = BitmapFactory.decodeFile(brandedIconFile.getAbsolutePath());
                                if(brandableBitmap != null)
                                {
                                    ContainerItem.putBitmap(prop.getName(), brandableBitmap);
                                } else
                                {
                                    Logger3.warn(logTag, "Skipping Brandable item " + text + ", its bitmap is NULL.");
                                }
                            }
                            else
                            {
                                Logger3.warn(logTag, "Skipping Brandable item " + text + ", its file not found " + label);
                            }
                        }
                        if (text != null)
                        {
                            ContainerItem.putCachedString(prop.getName(), text);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        	Logger3.warn(logTag, e, "Error while building the brandable bit map cache.");
        }
    }
    
}
