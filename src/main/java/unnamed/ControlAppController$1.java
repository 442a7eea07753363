/*
 * Handles uncaught exceptions by recording the crash, then either restarting the app or shutting
 * it down, and finally passing the exception on. It logs the throwable, writes it to the account
 * database, stops the controller and records the crash. Then it either reschedules the splash
 * screen or broadcasts a shutdown intent. Any failure during this cleanup is logged and swallowed,
 * so the chained handler still runs.
 */
package unnamed;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.zalrenex.maas360.android.control.ui.SplashActivity;

class ControlAppController$1 implements Thread.UncaughtExceptionHandler {
  final ControlAppController controller;
  final Thread.UncaughtExceptionHandler handler;
  
  ControlAppController$1(ControlAppController controller, Thread.UncaughtExceptionHandler handler) {
    this.controller=controller;
    this.handler=handler;
  }
  
  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    try {
      Logger3.error("UNCAUGHT EXCEPTION", throwable);
      ErrorLogWriter.logThrowable(controller.application.getAccountService().getDatabase(), throwable);
      controller.onAppStop();
      LogCollector.recordCrash(thread, throwable);
      Logger3.info(ControlAppController.TAG, "Creating App Start pending intent");
      // On the main thread, the splash activity is rescheduled from the current elapsed-realtime
      // clock. On any other thread, only the shutdown broadcast is sent.
      if (Looper.getMainLooper() == Looper.myLooper()) {
        IntentLauncher.rescheduleIntent(controller.application, SystemClock.elapsedRealtime(), new Intent(controller.application, SplashActivity.class), 3);
      } else {
        BroadcastHelper.getInstance(controller.application).sendBroadcast(new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));
      }
    } catch (Exception exception) {
      Logger3.error("Failed to cleanup after uncaught exception", exception);
    }
    // The handler captured at construction, if there is one, receives the same thread and
    // throwable, whether or not the cleanup above threw.
    if (handler != null) {
      handler.uncaughtException(thread, throwable);
    }
  }
}
