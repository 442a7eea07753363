package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {

    private static String read(ZipFile zip, ZipEntry entry) throws Exception {
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void loggedLinesAtTheLevelArePackedIntoTheLogZip() throws Exception {
        // The native helper library is not on this host; the program's own switch skips it.
        System.setProperty("skipLoadingUtilsHelper", "true");
        ControlApplication app = ControlApplication.getInstance();
        // Logging as the agent configures it: allowed, no override, not debug level.
        Logger3.stopFileLogging();
        PreferenceStore2 prefs = app.getAccountService().getPreferenceStore();
        prefs.putInt("isLogAllowed", 1);
        prefs.putInt("writeLogsToFile", 0);
        prefs.putInt("logging.enableLogs.Override", 0);
        LogCollector.instance.refreshLoggingState();

        String kept = "kept-" + UUID.randomUUID();
        String dropped = "dropped-" + UUID.randomUUID();
        Logger3.debug("LogSenderTest", dropped);
        Logger3.info("LogSenderTest", kept);
        File agentLog = new File(LogCollector.logDirPath + LogCollector.agentLogFileName);
        for (int i = 0; i < 100 && !(agentLog.exists() && new String(java.nio.file.Files.readAllBytes(agentLog.toPath()),
                StandardCharsets.UTF_8).contains(kept)); i++) {
            Thread.sleep(50);
        }

        // An app that takes the zip by mail.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/zip");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, mail);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The send-logs screen waits for this broadcast to end its flow.
        AtomicBoolean completed = new AtomicBoolean();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.set(true);
            }
        }, new IntentFilter("logs.sendLogsComplete"));
        new LogSender(true).collectAndSendLogs(activity, "server", "message", "time");
        for (int i = 0; i < 200 && LogSender.inProgress; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(LogSender.inProgress);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed.get());

        Intent mailed = shadowOf(activity).getNextStartedActivity();
        assertNotNull(mailed);
        Uri stream = mailed.getParcelableExtra(Intent.EXTRA_STREAM);
        // The mail app reads the archive through the content URI that it is granted.
        assertEquals("content", stream.getScheme());
        File copy = File.createTempFile("logs", ".zip");
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            java.nio.file.Files.copy(in, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        try (ZipFile zip = new ZipFile(copy)) {
            ZipEntry entry = zip.getEntry(LogCollector.agentLogFileName);
            assertNotNull(entry);
            String log = read(zip, entry);
            assertTrue(log.contains("I | ") && log.contains(kept));
            assertFalse(log.contains(dropped));
        }
    }
}
