/*
 * Download task for email pinning certificates. It gives BaseDownloadTask the email policy
 * settings, the EPC folder naming, its setting type and a new EmailCertificateDownloadListener for
 * each file. It tells the PIM app to reload its configuration with a PIM_APP_CONFIG_UPDATE
 * broadcast when downloads finish or when stored files are removed.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;

import java.io.File;

public class EmailPinningCertificateDownloadTask extends BaseDownloadTask
{
    /**
     * The static tag used for logging.
     */
    private static final String TAG = EmailPinningCertificateDownloadTask.class.getSimpleName();

    /**
     * The global Control Application instance.
     */
    private static final ControlApplication controlApp = ControlApplication.getInstance();

    /**
     * Constructor for this email pinning certificate download task.
     */
    public EmailPinningCertificateDownloadTask()
    {
        // The email policy settings are read once, when the task is constructed, and handed to the
        // base task.
        super(controlApp.getPolicyManager().getEmailPolicy().getSettings());
        Logger3.info(TAG, "CP : Initializing download task");
    }

    @Override
    public String getFolderName()
    {
        return "EPC";
    }

    @Override
    public String getPrefixedFolderName(final String name)
    {
        // Prefixes the given name with the folder name and an underscore, e.g. "abc" gives
        // "EPC_abc".
        return "EPC_" + name;
    }

    @Override
    public String getName()
    {
        return "EmailPinningCertificate";
    }

    @Override
    public SettingType getType()
    {
        return SettingType.EMAIL_PINNED_CERTIFICATE;
    }

    @Override
    public DownloadListener2 createListener(final String downloadFileName)
    {
        return new EmailCertificateDownloadListener(downloadFileName);
    }

    @Override
    public void onDownloadFinished()
    {
        final Intent intent = BroadcastIntents.createEventIntent(Event.PIM_APP_CONFIG_UPDATE);
        AppCommandSender.broadcastToPimApp(controlApp, intent);
    }

    /**
     * Delete all downloaded files (if any).
     */
    public void deleteDownloadedFiles()
    {
        Logger3.info(TAG, "CP : Deleting all downloaded files");
        // Same folder name as getFolderName, resolved under the application's internal files
        // directory.
        final File certFolder = new File(controlApp.getFilesDir().getAbsolutePath(), "EPC");
        // The PIM app is notified only when deleteRecursively reports more than zero, so a missing
        // or already empty folder causes no broadcast.
        if(FileUtils2.deleteRecursively(certFolder) > 0)
        {
            onDownloadFinished();
        }
    }
}
