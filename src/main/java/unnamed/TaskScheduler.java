package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one-shot timer tasks, such as operation timeouts, on a single shared daemon timer thread.
 */
public final class TaskScheduler {
    private static final Timer timer = new Timer("TaskScheduler", true);

    private TaskScheduler() {
    }

    public static void schedule(TimerTask task, long delayMillis) {
        timer.schedule(task, delayMillis);
    }
}
