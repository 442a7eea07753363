package com.zalrenex.maas360.android.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ManagementServer;

/**
 * The start: does the Android host's part under Robolectric. The application is created from the
 * manifest, the launcher's intent starts SplashActivity, and the activities and services that the
 * program starts are run the way the system would, until it is idle. Then it prints what the screen
 * shows and saves a screenshot to target/start-screen.png.
 *
 * <p>It also runs the server stand-in (stubs.server.ManagementServer) with one customer, corporate
 * id 1234567, and one account, user / password, and points the app's customer lookup at it through
 * the program's setting MaasCentralUrl (kept beside the campaign's corporate id, which the
 * new device's clean-up leaves), so that enrollment typed on the start screen reaches it.
 *
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(application);
        ManagementServer server = ManagementServer.start();
        server.addCustomer("1234567", "01");
        server.addAccount("user", "password");
        application.getSharedPreferences("corporateId", Context.MODE_PRIVATE).edit()
                .putString("MaasCentralUrl", server.getBaseUrl()).commit();
        System.out.println("Server stand-in: " + server.getBaseUrl() + " (corporate id 1234567, account user / password)");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(application, SplashActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity top = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Map<String, ServiceController<?>> services = new HashMap<>();
        for (int round = 0; round < 40; round++) {
            boolean started = false;
            Intent intent;
            while ((intent = host.getNextStartedService()) != null) {
                startService(services, intent, round);
                started = true;
            }
            while ((intent = host.getNextStartedActivity()) != null) {
                top = startActivity(intent, top);
                started = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            waitForBackgroundLoopers();
            shadowOf(Looper.getMainLooper()).idle();
            if (!started && round > 2 && !(top instanceof SplashActivity)) {
                break;
            }
        }
        View screen = top.getWindow().getDecorView();
        System.out.println("Screen: " + top.getClass().getName());
        printTexts(screen);
        saveScreenshot(screen, new File("target/start-screen.png"));
        server.stop();
    }

    /** Waits (up to 10 s) until the service threads' loopers have handled what was posted to them. */
    private static void waitForBackgroundLoopers() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            boolean busy = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                busy |= looper != Looper.getMainLooper() && !shadowOf(looper).isIdle();
            }
            if (!busy) {
                return;
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void startService(Map<String, ServiceController<?>> services, Intent intent, int id)
            throws ClassNotFoundException {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            return;
        }
        ServiceController<?> controller = services.get(name);
        if (controller == null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
            controller = Robolectric.buildService((Class) type, intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, id + 1);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Activity startActivity(Intent intent, Activity current) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            return current;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (Activity) Robolectric.buildActivity((Class) type, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void saveScreenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
