package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * First step of the application's startup, before the context service is started: from here on
 * an uncaught exception is recorded in the crash log and the app is restarted, before the
 * previously installed handler is called.
 */
public final class Bootstrap {

    private Bootstrap() {
    }

    public static void start() {
        ControlApplication application = ControlApplication.getInstance();
        ControlAppController controller = (ControlAppController) application.getProfileRepository();
        Thread.setDefaultUncaughtExceptionHandler(
                new ControlAppController$1(controller, Thread.getDefaultUncaughtExceptionHandler()));
    }
}
