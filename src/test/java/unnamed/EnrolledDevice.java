package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.NetworkIntentHandler;
import com.zalrenex.maas360.android.control.ui.SplashActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ManagementServer;

/** Test set-up: an agent enrolled at the server stand-in, and the host's part of running services. */
final class EnrolledDevice {
    private EnrolledDevice() {
    }

    /**
     * The server registered the device (the registration form, as the agent posts it), and the
     * agent keeps the key it was given and its enrolled status.
     */
    static void enrollAt(ManagementServer server) throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 prefs = app.getAccountService().getPreferenceStore();
        prefs.putAll(server.serverSettings());
        // The device's own CSN, as the agent makes it (generateDeviceCsn) and saves it again when
        // the enrollment completes.
        String csn = DeviceUtils.getCsn() != null ? DeviceUtils.getCsn() : DeviceUtils.getDeviceIdentifier();
        HttpURLConnection post = (HttpURLConnection) new URL(server.getBaseUrl() + "/registration").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("RP_REQUEST_TYPE=PERSONA.REGISTRATION_REQUEST&RP_REQUEST_DATA="
                    + java.net.URLEncoder.encode("<Request><csn>" + csn + "</csn></Request>", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher key = Pattern.compile("Name=\"SecurityKey\" Value=\"([^\"]+)\"").matcher(answer);
        if (!key.find()) {
            throw new AssertionError(answer);
        }
        prefs.updateString("CSN", csn);
        prefs.updateString("SecurityKey", key.group(1));
        prefs.updateString("BILLING_ID", "1001");
        prefs.updateString("MaasRootId", "01");
        app.getStatusService().setEnrollmentStatus("12");
        // The network watch that the agent's start initializes lets queued requests go out.
        app.startService(new Intent(app, NetworkIntentHandler.class).setAction("ON_INITIALIZE"));
        runStartedService(NetworkIntentHandler.class, "ON_INITIALIZE");
        // The web services client is a singleton built from the settings of an earlier test.
        ContainerContext.getInstance().getReportHandler().reset();
    }

    /**
     * Device policy as the server delivered it, loaded by the agent. PolicyManager keeps the
     * application of the test that first loaded it in static fields; they are pointed at this one.
     */
    static void loadPolicy(String policyXml) {
        ControlApplication app = ControlApplication.getInstance();
        ReflectionHelpers.setStaticField(PolicyManager.class, "app", app);
        ReflectionHelpers.setStaticField(PolicyManager.class, "instance", null);
        app.getAccountService().getPreferenceStore().updateString("policy.device.DEVICE_POLICY_XML", policyXml);
        PolicyManager.getInstance().loadPolicies(false);
    }

    /**
     * The launcher starts SplashActivity, and the services and activities the program starts are
     * run as the system would (as the start does) until it is idle; returns the screen on top.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Activity startFromLauncher() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity top = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Map<String, ServiceController<?>> services = new HashMap<>();
        for (int round = 0; round < 40; round++) {
            boolean started = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent() != null) {
                    String name = intent.getComponent().getClassName();
                    if (!services.containsKey(name)) {
                        services.put(name, Robolectric.buildService((Class<? extends Service>) (Class) Class.forName(name), intent).create());
                    }
                    services.get(name).withIntent(intent).startCommand(0, round + 1);
                }
                started = true;
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    top = (Activity) Robolectric.buildActivity((Class) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
                }
                started = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            if (!started && round > 2 && !(top instanceof SplashActivity)) {
                break;
            }
        }
        return top;
    }

    /** Waits up to 10 s for the program to start that service with that action, then runs it. */
    static <T extends IntentService> void runStartedService(Class<T> type, String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(ControlApplication.getInstance()).getNextStartedService()) != null) {
                if (action.equals(intent.getAction()) && type.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildIntentService(type, intent).create().handleIntent();
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " was not started with " + action);
    }

    /** Waits up to 10 s for the program to set alarms with those actions (it sets them on a background thread). */
    static void awaitAlarms(String... expected) throws InterruptedException {
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < 100 && !actions.containsAll(List.of(expected)); i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            actions.clear();
            AlarmManager alarms = ControlApplication.getInstance().getSystemService(AlarmManager.class);
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
            }
        }
        if (!actions.containsAll(List.of(expected))) {
            throw new AssertionError("alarms set: " + actions);
        }
    }

    /** The system delivers the program's alarm of that action, once it is set. */
    static void fireAlarm(String action) throws InterruptedException {
        awaitAlarms(action);
        ShadowAlarmManager alarms = shadowOf(ControlApplication.getInstance().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** The log lines that carry an exception, since the log was last cleared. */
    static List<String> loggedExceptions() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("Exception") || item.throwable != null) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
