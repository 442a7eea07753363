package net.sqlcipher.database;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ReentrantLock that can log the waiting thread, the owner and the queued threads when acquiring
 * takes too long.
 */
public class DebugRentrantLock extends ReentrantLock {

    /**
     * Read once when the class loads, so a later change to the log property takes effect only in a
     * new process.
     */
    private static final boolean IS_DEBUG_ENABLED_FOR_LOGGING = Log.isLoggable("DebugMaas360DbLock", Log.VERBOSE);

    private static final String DEBUG_LOG_TAG = "DebugMaas360DbLock";

    private static final String TAG = "DebugRentrantLock";

    static final int MIN_WAITING_TIME_TO_LOG = 5; // in seconds

    static final int MAX_WAITING_TIME_TO_LOG = 25; // seconds

    /**
     * Class-load time in milliseconds, used in the dump file name so each process run writes to
     * its own file.
     */
    static final String PROCESS_SPECIFIC_NAME = "" + System.currentTimeMillis();

    private String databasePath = null;

    /**
     * The runnable of the latest report this thread made; each report gets a new one.
     */
    private ThreadLocal<AnRLoggerRunnable> anrLoggerRunnable = new ThreadLocal<AnRLoggerRunnable>();

    /**
     * A single worker, so reports are written one at a time in the order they were submitted.
     */
    private final ExecutorService anrLoggerScheduler = Executors.newSingleThreadExecutor();

    /**
     * b is passed to ReentrantLock as the fairness flag.
     */
    public DebugRentrantLock(boolean b) {
        super(b);
    }

    public String getOwnerTrace() {
        String trace = "No owner thread";
        Thread owner = getOwner();
        if (owner != null) {
            trace = buildStringFromTrace(owner.getStackTrace());
        }
        return trace;
    }

    public String getQueuedThreadsTrace() {
        String trace = "";
        // The queued-thread set is a snapshot and may change while it is being printed.
        if (getQueuedThreads().size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Thread th : getQueuedThreads()) {
                sb.append("\n##THREAD BEGINS\n").append(buildStringFromTrace(th.getStackTrace())).append("\n##THREAD ENDS\n");

            }
            trace = sb.toString();
        } else {
            trace = "there are no queued threads";
        }
        return trace;

    }

    public static String buildStringFromTrace(StackTraceElement[] stackTrace) {
        String retVal = "";

        for (int index = 0; index < stackTrace.length; index++) {
            retVal += System.getProperty("line.separator") + "\t\t" + stackTrace[index].toString();
        }
        return retVal;
    }

    @Override
    public void lock() {
        super.lock();
    }

    /**
     * 
     * * It is similar to #{@link ReentrantLock#lock()} and adds extra debugging <br>
     * information like current thread trace and owner thread trace to logs. <br>
     * While the lock is not acquired, the information is logged every {@link #MIN_WAITING_TIME_TO_LOG} <br>
     * seconds, up to {@link #MAX_WAITING_TIME_TO_LOG} seconds; after that it waits like #{@link #lock()}.
     * 
     * To enable debugging logs, the following command has to be executed from adb shell:
     * adb shell setprop log.tag.DebugMaas360DbLock VERBOSE
     * 
     */
    public void lockWithDebugEnabled() {
        // With logging off, this behaves exactly like lock().
        if (!IS_DEBUG_ENABLED_FOR_LOGGING) {
            lock();
            return;
        }
        int counter = 1;
        // With 5 and 25, there are at most five timed tries, reporting at 5, 10, 15, 20 and 25
        // seconds. After that the thread waits without a limit.
        while (counter * MIN_WAITING_TIME_TO_LOG <= MAX_WAITING_TIME_TO_LOG) {
            try {
                // note that thread is interruptible from this function
                boolean isLock = tryLock(MIN_WAITING_TIME_TO_LOG, TimeUnit.SECONDS);
                if (!isLock) {

                    StringBuilder debugString = new StringBuilder();

                    debugString.append("##Database path is:" + databasePath + "\n");
                    debugString.append("##Waited for " + (MIN_WAITING_TIME_TO_LOG * counter) + " seconds to acquire the lock \n");
                    debugString.append("##Thread trying to get a lock##\n");
                    debugString.append("##Thread name:" + Thread.currentThread().getName() + "\n");
                    debugString.append("##Thread id:" + Thread.currentThread().getId() + "\n");
                    debugString.append("##Thread stack:Begin\n");
                    debugString.append(buildStringFromTrace(Thread.currentThread().getStackTrace()));
                    debugString.append("##Thread stack:End\n");
                    debugString.append("##Owner Thread:Begin\n");
                    debugString.append(getOwnerTrace() + "\n");
                    debugString.append("\n##Owner Thread:End\n");
                    debugString.append("##How many holds on this thread already:" + getHoldCount() + "\n");
                    debugString.append("##how many threads are already queued for this lock:" + getQueueLength() + "\n");
                    debugString.append("##printing queued threads##\n");
                    debugString.append((getQueuedThreadsTrace() + "\n"));
                    debugString.append("\n########End#########\n");
                    counter++;
                    AnRLoggerRunnable runnable = new AnRLoggerRunnable(Thread.currentThread().getName());
                    anrLoggerRunnable.set(runnable);
                    runnable.anrHorrorBufferString = debugString.toString();
                    // The log and file writes run on the worker, so disk I/O does not delay this
                    // thread's next try.
                    anrLoggerScheduler.submit(runnable);
                } else {
                    return;
                }
            } catch (InterruptedException e) {
                // stop logging, keep the interrupt status and fall back to a plain lock()
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Reached after the last timed try or after an interrupt. lock() ignores interrupts, so
        // from here the thread waits until it gets the lock.
        lock();
    }

    public String getDatabasePath() {
        return databasePath;
    }

    public void setDatabasePath(String databasePath) {
        this.databasePath = databasePath;
    }

}
