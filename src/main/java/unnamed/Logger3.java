/*
 * Static Android logging facade that filters entries against one shared level and sends them to
 * logcat and to up to five file writers, each on its own thread. The severity methods all funnel
 * into writeLog, which writes to logcat and the main file, while the file-only methods feed the
 * extra, upgrade, CSV and stats files. Level 1000 switches logging off. startLogging or
 * startFileLogging must run before any file gets data, and disableAndDeleteLogs stops the writers,
 * deletes their files and empties the log directory. Text is built in StringBuilders borrowed from
 * a shared pool and returned after each use.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Debug;
import android.util.EventLog;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Log levels used by this logger:
 * <p>
 * NONE    = 1000
 * ASSERT  = 7
 * ERROR   = 6
 * WARN    = 5
 * INFO    = 4
 * DEBUG   = 3
 * VERBOSE = 2
 */
public final class Logger3 {
    /**
     * Each writer is created only when startFileLogging gets a non-null path for it, and each runs
     * on its own thread. stopFileLogging does not clear these fields, so deleteLogFiles can still
     * reach the writers after a stop.
     */
    private static LogFileWriter mainWriter;
    private static LogFileWriter extraWriter;
    private static LogFileWriter upgradeWriter;
    private static LogFileWriter csvWriter;
    private static LogFileWriter statsWriter;
    /**
     * This tag goes to logcat for every entry and is also used for this class's own status
     * messages. The per-call tag goes into the message text instead.
     */
    private static String tag = Logger3.class.getSimpleName();

    /**
     * Volatile so the unsynchronized log methods see the start and stop changes made under the
     * class lock.
     */
    private static volatile boolean fileLoggingActive = false;
    private static volatile boolean logcatEnabled = true;
    /**
     * True only between startCsvLogging and the next stopFileLogging. writeToCsvLog checks it
     * before it touches csvWriter.
     */
    private static volatile boolean csvActive = false;

    /**
     * CSV settings read by startFileLogging. The header becomes the first line written after the
     * CSV writer starts.
     */
    private static String csvHeader = null;
    private static boolean csvEnabled = false;
    private static String csvFilePath = null;

    /**
     * Minimum android.util.Log level that writeLog lets through. The value 1000 turns logging off,
     * because no level constant reaches it.
     */
    private static volatile int logLevel = Log.INFO;
    
    // Pre-sized StringBuilder pool for better memory efficiency
    private static final StringBuilderPool builderPool = new StringBuilderPool(100);

    /**
     * Changes the logcat tag of every later entry and the tag of this class's own status messages.
     */
    public static void setTag(String customTag) {
        tag = customTag;
    }

    /**
     * Synchronized so two callers cannot both see fileLoggingActive as false and start duplicate
     * writer threads.
     */
    public static synchronized void startFileLogging(String logFilePath, String xFileLogFilePath, String upgradeLogFilePath, String statsLogFilePath) {
        // The CSV writer is checked before the guard below, so it can start even when file logging
        // is already on.
        if (!csvActive && csvEnabled && csvFilePath != null && !csvFilePath.isEmpty()) {
            startCsvLogging();
        }

        // A repeat call changes nothing and keeps the paths from the first call.
        if (fileLoggingActive) {
            debug(tag, "Already started file logging, doing nothing");
        } else {
            // Each non-null path gets a writer, which becomes the Runnable of a new named thread.
            // A null path leaves that writer null, and the matching write methods then skip it.
            if (logFilePath != null) {
                mainWriter = new LogFileWriter(logFilePath);
                Thread thread = new Thread(mainWriter);
                thread.setName("MaaS360LogFileWriter");
                thread.start();
            }
            if (upgradeLogFilePath != null) {
                upgradeWriter = new LogFileWriter(upgradeLogFilePath);
                Thread thread = new Thread(upgradeWriter);
                thread.setName("MaaS360LogFileWriter-Upgrade");
                thread.start();
            }
            if (xFileLogFilePath != null) {
                extraWriter = new LogFileWriter(xFileLogFilePath);
                Thread thread = new Thread(extraWriter);
                thread.setName("MaaS360LogFileWriter-X");
                thread.start();
            }
            if (statsLogFilePath != null) {
                statsWriter = new LogFileWriter(statsLogFilePath);
                Thread thread = new Thread(statsWriter);
                thread.setName("MaaS360LogFileWriter-Stats");
                thread.start();
            }
            // Set only after the threads are started, so the writers are in place before writeLog
            // and the write methods start sending to them.
            fileLoggingActive = true;
        }
    }

    /**
     * The caller must hold the class lock, as startFileLogging does.
     */
    private static void startCsvLogging() {
        csvWriter = new LogFileWriter(csvFilePath);
        Thread thread = new Thread(csvWriter);
        thread.setName("MaaS360CSVDebugFileWriter");
        thread.start();
        csvActive = true;
        // csvActive is set before this write because writeToCsvLog drops messages while it is
        // false. At level 1000 the header is dropped as well.
        writeToCsvLog(csvHeader);
    }

    /**
     * The CSV writer is stopped even when the other writers were never started.
     */
    public static synchronized void stopFileLogging() {
        if (csvActive) {
            csvWriter.stop();
            csvActive = false;
        }

        // A repeat stop only logs at ERROR level, and under level 1000 that message is itself
        // dropped.
        if (!fileLoggingActive) {
            error(tag, "Already stopped file logging, doing nothing");
        } else {
            // Writers whose path was not given at start are never created
            if (mainWriter != null) {
                mainWriter.stop();
            }
            if (extraWriter != null) {
                extraWriter.stop();
            }
            if (upgradeWriter != null) {
                upgradeWriter.stop();
            }
            if (statsWriter != null) {
                statsWriter.stop();
            }
            fileLoggingActive = false;
        }
    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Takes effect on the next call of any log method, with no lock taken.
     */
    public static void setLogLevel(int logLevel) {
        Logger3.logLevel = logLevel;
    }

    /**
     * Passes the level to LogLevelNative. It does not change the level this class filters on.
     */
    public static void setNativeLogLevel(int logLevel) {
        LogLevelNative.setLogLevel(logLevel);
    }

    public static void setLogcatEnabled(boolean logcatEnabled) {
        Logger3.logcatEnabled = logcatEnabled;
    }

    /**
     * True at VERBOSE (2) and DEBUG (3). False at INFO and above, and when logging is off.
     */
    public static boolean isDebugEnabled() {
        return logLevel <= Log.DEBUG;
    }

    public static boolean isFileLoggingActive() {
        return fileLoggingActive;
    }
    
    /**
     * Writes a log line to logcat and, when file logging is active, to the main log file.
     */
    private static void writeLog(int level, String tag, Throwable throwable, String... messages) {
        // Entries below the current level are dropped before any string work. At level 1000 every
        // entry is dropped.
        if (level < logLevel) {
            return;
        }

        // The borrowed builder is returned right after toString and before any output, so it is
        // free again before the second acquire below.
        StringBuilder builder = builderPool.acquire();
        
        // Build message efficiently using StringBuilder instead of string concatenation
        builder.append(Thread.currentThread().getName())
              .append(" | ")
              .append(tag)
              .append(" | ");
              
        // Messages are joined with no separator. Thread "main", tag "Net" and messages "x=" and
        // "5" give "main | Net | x=5".
        if (messages != null) {
            for (int i = 0; i < messages.length; i++) {
                builder.append(messages[i]);
            }
        }

        // The throwable's toString goes on its own line. appendStackTrace then adds its message,
        // its frames and its causes.
        if (throwable != null) {
            builder.append("\r\n")
                  .append(throwable)
                  .append("\r\n");
            appendStackTrace(throwable, builder);
        }
        
        final String logString = builder.toString();
        builderPool.release(builder);

        // Every logcat entry carries the class-wide tag, and the caller's tag is part of the text.
        if (logcatEnabled) {
            Log.println(level, Logger3.tag, logString);
        }

        // The file line adds the level letter and CRLF. At DEBUG the example above becomes "D |
        // main | Net | x=5\r\n".
        if (fileLoggingActive && mainWriter != null) {
            builder = builderPool.acquire();
            builder.append(levelToChar(level))
                  .append(" | ")
                  .append(logString)
                  .append("\r\n");
                  
            // The line is encoded by LogEncoder before it is handed to the main writer.
            mainWriter.write(LogEncoder.encode(builder.toString()));
            builderPool.release(builder);
        }
    }
    
    /**
     * Convert log level to character representation
     */
    private static char levelToChar(int level) {
        // Maps android.util.Log levels to one letter, used in file lines and in the stats prefix.
        char logChar;
        switch (level) {
            case Log.ASSERT:
                logChar = 'A';
                break;
            case Log.ERROR:
                logChar = 'E';
                break;
            case Log.WARN:
                logChar = 'W';
                break;
            case Log.INFO:
                logChar = 'I';
                break;
            case Log.VERBOSE:
                logChar = 'V';
                break;
            // DEBUG and any level outside the named ones, including 1000, map to 'D'.
            default:
                logChar = 'D';
                break;
        }
        return logChar;
    }

    public static void debug(String tag, String... messages) {
        writeLog(Log.DEBUG, tag, null, messages);
    }

    /**
     * Passing a null String[] makes writeLog skip the message loop, so only the throwable's text
     * follows the tag.
     */
    public static void debug(String tag, Throwable throwable) {
        writeLog(Log.DEBUG, tag, throwable, (String[]) null);
    }

    public static void debug(String tag, Throwable throwable, String... messages) {
        writeLog(Log.DEBUG, tag, throwable, messages);
    }

    public static void verbose(String tag, Throwable throwable, String... messages) {
        writeLog(Log.VERBOSE, tag, throwable, messages);
    }

    public static void info(String tag, String... messages) {
        writeLog(Log.INFO, tag, null, messages);
    }

    public static void info(String tag, Throwable throwable) {
        writeLog(Log.INFO, tag, throwable, (String[]) null);
    }

    /** The first argument is the tag and the second the message text (as in error). */
    public static void info(String tag, String message, Throwable throwable) {
        writeLog(Log.INFO, tag, throwable, message);
    }

    public static void info(String tag, Throwable throwable, String... messages) {
        writeLog(Log.INFO, tag, throwable, messages);
    }

    public static void error(String tag, String... messages) {
        writeLog(Log.ERROR, tag, null, messages);
    }

    public static void error(String tag, Throwable throwable) {
        writeLog(Log.ERROR, tag, throwable, (String[]) null);
    }

    @Deprecated
    public static void error(String message1, String message2, Throwable throwable) {
        // The first argument is used as the tag and the second as the only message, so this
        // matches error(tag, throwable, message).
        writeLog(Log.ERROR, message1, throwable, message2);
    }

    public static void error(String tag, Throwable throwable, String... messages) {
        writeLog(Log.ERROR, tag, throwable, messages);
    }

    public static void warn(String tag, String... messages) {
        writeLog(Log.WARN, tag, null, messages);
    }

    public static void warn(String tag, Throwable throwable) {
        writeLog(Log.WARN, tag, throwable, (String[]) null);
    }

    public static void warn(String tag, Throwable throwable, String... messages) {
        writeLog(Log.WARN, tag, throwable, messages);
    }

    /** Error-level entries under the other names the callers use. */
    public static void exception(String tag, Throwable throwable, String... messages) {
        writeLog(Log.ERROR, tag, throwable, messages);
    }

    public static void critical(String tag, Throwable throwable, String... messages) {
        writeLog(Log.ERROR, tag, throwable, messages);
    }

    public static void errorWithMessage(String tag, Throwable throwable, String... messages) {
        writeLog(Log.ERROR, tag, throwable, messages);
    }

    public static void logException(String tag, Throwable throwable, String... messages) {
        writeLog(Log.ERROR, tag, throwable, messages);
    }

    public static void logErrorWithException(String tag, Throwable throwable, String... messages) {
        writeLog(Log.ERROR, tag, throwable, messages);
    }

    public static void logError(String tag, String... messages) {
        writeLog(Log.ERROR, tag, null, messages);
    }

    public static void logThrowable(String tag, Throwable throwable) {
        writeLog(Log.ERROR, tag, throwable, (String[]) null);
    }

    public static void severe(String tag, Throwable throwable, String... messages) {
        writeLog(Log.ERROR, tag, throwable, messages);
    }

    public static void errorWithContext(String tag, Throwable throwable, String... messages) {
        writeLog(Log.ERROR, tag, throwable, messages);
    }

    public static void errorCause(String tag, Throwable throwable, String... messages) {
        writeLog(Log.ERROR, tag, throwable, messages);
    }

    public static void warnCause(String tag, Throwable throwable) {
        writeLog(Log.WARN, tag, throwable, (String[]) null);
    }

    public static void logDebug(String tag, String... messages) {
        writeLog(Log.DEBUG, tag, null, messages);
    }

    /** An entry at the given android.util.Log level, as logWithLevel writes it. */
    public static void logMessage(int level, String tag, String message) {
        logWithLevel(level, tag, message);
    }

    public static void log(int level, String tag, String message) {
        logWithLevel(level, tag, message);
    }

    /**
     * Writes to a separate log file.
     *
     * @param tag     The topic.
     * @param message The log message.
     */
    public static void logToFile(final String tag, final String message) {
        // The file-only methods check only for level 1000, not the level threshold, so they still
        // write when the level is ERROR.
        if (logLevel != 1000) {
            StringBuilder builder = builderPool.acquire();
            builder.append(Thread.currentThread().getName())
                  .append(" | ")
                  .append(tag)
                  .append(" | ")
                  .append(message);
                  
            writeToFileLog(builder.toString());
            builderPool.release(builder);
        }
    }

    /**
     * Writes a throwable to an additional log file.
     *
     * @param tag         The topic.
     * @param message     The log message.
     * @param throwable The Throwable object to log.
     */
    public static void logToFileWithError(final String tag, final String message, final Throwable throwable) {
        if (logLevel != 1000) {
            StringBuilder builder = builderPool.acquire();
            builder.append(Thread.currentThread().getName())
                  .append(" | ")
                  .append(tag)
                  .append(" | ")
                  .append(message);
            // The stack trace starts on a new line after the message. Unlike writeLog, this adds
            // no toString of the throwable.
            appendStackTrace(throwable, builder);
            
            writeToFileLog(builder.toString());
            builderPool.release(builder);
        }
    }

    /**
     * Writes a throwable to a separate log file.
     *
     * @param tag         The topic.
     * @param throwable The Throwable object to log.
     */
    /**
     * Like logToFileThrowable(tag, throwable), with a message written before the stack trace.
     */
    public static void logToFileThrowable(final String tag, final Throwable throwable, final String message) {
        // Writes two entries to the extra file: this message line, then a separate line with the
        // stack trace from the two-argument overload.
        if (logLevel != 1000) {
            writeToFileLog(Thread.currentThread().getName() + " | " + tag + " | " + message);
        }
        // Runs even when logging is off, because the overload checks for level 1000 itself.
        logToFileThrowable(tag, throwable);
    }

    public static void logToFileThrowable(final String tag, final Throwable throwable) {
        if (logLevel != 1000) {
            StringBuilder builder = builderPool.acquire();
            builder.append(Thread.currentThread().getName())
                  .append(" | ")
                  .append(tag)
                  .append(" | ");
            appendStackTrace(throwable, builder);
                  
            writeToFileLog(builder.toString());
            builderPool.release(builder);
        }
    }

    /**
     * Same layout as logToFile, but the line goes to the upgrade file through writeToUpgradeLog.
     */
    public static void logToUpgradeFile(final String tag, final String message) {
        if (logLevel != 1000) {
            StringBuilder builder = builderPool.acquire();
            builder.append(Thread.currentThread().getName())
                  .append(" | ")
                  .append(tag)
                  .append(" | ")
                  .append(message);
                  
            writeToUpgradeLog(builder.toString());
            builderPool.release(builder);
        }
    }

    public static void logToUpgradeFileWithError(final String tag, final String message, final Throwable throwable) {
        if (logLevel != 1000) {
            StringBuilder builder = builderPool.acquire();
            builder.append(Thread.currentThread().getName())
                  .append(" | ")
                  .append(tag)
                  .append(" | ")
                  .append(message);
            appendStackTrace(throwable, builder);
            
            writeToUpgradeLog(builder.toString());
            builderPool.release(builder);
        }
    }

    /**
     * Writes to the system event log {@link EventLog}.
     *
     * @param eventId The topic.
     * @param message The log message.
     */
    public static void logEvent(final int eventId, final String message) {
        if (logLevel != 1000) {
            // The same message also goes through writeLog at INFO level, under a tag such as
            // "Event 42" for eventId 42.
            writeLog(Log.INFO, "Event " + eventId, null, message);
            EventLog.writeEvent(eventId, message);
        }
    }

    /**
     * Writes a throwable to the system event log {@link EventLog}.
     *
     * @param eventId   The topic.
     * @param throwable The Throwable object to log.
     */
    public static void logEventError(final int eventId, final Throwable throwable) {
        if (logLevel != 1000) {
            writeLog(Log.ERROR, "Event " + eventId, throwable, (String[]) null);
            // EventLog receives the stack text without the throwable's toString, while the
            // writeLog call above includes it.
            EventLog.writeEvent(eventId, getStackTraceString(throwable));
        }
    }

    /**
     * Appends the throwable's message, then one "at" line per frame, each preceded by the platform
     * line separator. It then recurses into the cause chain with a "Caused by: " line, so the
     * output ends with the deepest cause.
     */
    private static void appendStackTrace(Throwable throwable, StringBuilder builder) {
        builder.append(System.getProperty("line.separator"))
              .append(throwable.getMessage());
              
        StackTraceElement[] elements = throwable.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            builder.append(System.getProperty("line.separator"))
                  .append("at ")
                  .append(elements[i].toString());
        }
        
        Throwable cause = throwable.getCause();
        if (cause != null) {
            builder.append(System.getProperty("line.separator"))
                  .append("Caused by: ");
            appendStackTrace(cause, builder);
        }
    }

    /**
     * Returns an empty string when logging is off. Otherwise returns the text appendStackTrace
     * builds, which begins with a line separator.
     */
    public static String getStackTraceString(Throwable e) {
        if (logLevel == 1000) {
            return "";
        } else {
            StringBuilder builder = builderPool.acquire();
            appendStackTrace(e, builder);
            String result = builder.toString();
            builderPool.release(builder);
            return result;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void logMemoryInfo(final Context ctx) {
        // Log Memory Information
        if (Logger3.logLevel != 1000) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            // 1048576 is 1024 × 1024, so byte counts become whole megabytes, rounded down. For
            // example, 2147483648 bytes give 2048 MB.
            long availableMegs = mi.availMem / 1048576L;
            long threshold = mi.threshold / 1048576L;
            long maxHeap = Runtime.getRuntime().maxMemory() / 1048576L;

            // totalMem exists only from API 16 (JELLY_BEAN), so older devices skip the
            // device-memory line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                long totalMem = mi.totalMem / 1048576L;
                Logger3.info(tag, "Device memory: ", totalMem + " MB");
            }
            Logger3.info(tag, "Free memory: ", availableMegs + " MB");
            Logger3.info(tag, "Threshold limit: ", threshold + " MB");
            Logger3.info(tag, "InLowMemory: " + mi.lowMemory);
            Logger3.info(tag, "Heap limit: ", maxHeap + " MB");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void logAppStats(final Context ctx) {
        if (logLevel != 1000) {
            // Stats need the stats writer that startFileLogging creates. Without it, only an error
            // entry is written.
            if (statsWriter == null) {
                Logger3.error(tag, "Stats log file writer not initialized");
            } else {
                debug(tag, "Logging app stats");
                StringBuilder builder = builderPool.acquire();

                ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(mi);

                // Builds one tab-separated line. It holds available memory, low-memory threshold,
                // heap limit and total memory in KB (total is -1 before API 16), then per-process
                // PSS, the CPU fraction, received and sent KB, and the network state.
                builder.append(mi.availMem / 1024).append("\t");
                builder.append(mi.threshold / 1024).append("\t");
                builder.append(Runtime.getRuntime().maxMemory() / 1024).append("\t");
                builder.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? mi.totalMem / 1024 : -1).append("\t");

                // Only the current process id is queried. A null result is written as "?", and
                // several results are joined by commas.
                Debug.MemoryInfo[] memInfoArray = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                if (memInfoArray == null) {
                    builder.append("?").append("\t");
                } else {
                    for (int i = 0; i < memInfoArray.length; i++) {
                        builder.append(memInfoArray[i].getTotalPss());
                        if (i != memInfoArray.length - 1) {
                            builder.append(",");
                        }
                    }
                    builder.append("\t");
                }

                // readCpuUsage sleeps for about 360 ms, so this call blocks the caller for at
                // least that long.
                builder.append(readCpuUsage()).append("\t");
                int uid = ctx.getApplicationInfo().uid;
                // Received and sent kilobytes for the app's uid share one field, separated by a
                // comma.
                builder.append(TrafficStats.getUidRxBytes(uid) / 1024).append(",");
                builder.append(TrafficStats.getUidTxBytes(uid) / 1024).append("\t");

                ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // The network state is 2 for a connected Wi-Fi network, otherwise 1 for a
                // connected mobile network, otherwise 0.
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    builder.append(2);
                } else if (mobileInfo != null && mobileInfo.isConnected()) {
                    builder.append(1);
                } else {
                    builder.append(0);
                }

                // Prefix the line with the current log level
                builder.insert(0, "] ");
                // Each insert at index 0 goes in front of the previous one, so the prefix is built
                // backwards. Together with the insert above, these give " (I)] " when the level is
                // INFO.
                builder.insert(0, ")");
                builder.insert(0, levelToChar(Logger3.logLevel));
                builder.insert(0, " (");

                // The stats line ends with CRLF and is encoded like the other file lines.
                builder.append("\r\n");
                statsWriter.write(LogEncoder.encode(builder.toString()));
                builderPool.release(builder);
            }
        }
    }

    /**
     * Returns the busy share of CPU time between two reads of the first line of /proc/stat, taken
     * about 360 ms apart, as a fraction. Unparsable numbers give -1 and read errors give 0.
     */
    private static float readCpuUsage() {
        float cpuUsage;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            // The kernel pads the "cpu" label with two spaces, so splitting on single spaces
            // leaves an empty token at index 1 and the counters start at index 2.
            String[] toks = load.split(" ");

            // Index 5 is idle time. Indices 2, 3, 4, 6, 7 and 8 are summed as busy time.
            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2])
                    + Long.parseLong(toks[3])
                    + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7])
                    + Long.parseLong(toks[8]);

            try {
                Thread.sleep(360);
            } catch (Exception ignore) {
            }

            // The same file handle is rewound and read again, so the second sample comes from
            // fresh kernel counters.
            reader.seek(0);
            load = reader.readLine();
            reader.close();
            toks = load.split(" ");

            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2])
                    + Long.parseLong(toks[3])
                    + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7])
                    + Long.parseLong(toks[8]);

            // Busy delta divided by total delta. Busy 1000→1100 and idle 3000→3300 give 100 /
            // (4400 − 4000) = 0.25.
            cpuUsage = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));

        } catch (NumberFormatException ex) {
            debug(tag, ex);
            cpuUsage = -1.0f;
        } catch (IOException ex) {
            // I/O errors are logged at ERROR and reported as 0, while parse errors are logged at
            // DEBUG and reported as -1.
            error(tag, ex);
            cpuUsage = 0f;
        } finally {
            // Closes the file on every path, including when an exception is thrown before the
            // close inside the try block.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        return cpuUsage;
    }

    /**
     * Same as the four-argument form with no throwable.
     */
    public static void logWithLevel(final int logLevel, final String tag, final String message) {
        logWithLevel(logLevel, tag, message, null);
    }

    /**
     * Dispatches on android.util.Log levels. Any other value, 1000 included, is dropped without
     * output.
     */
    public static void logWithLevel(final int logLevel, final String tag, final String message, final Throwable throwable) {
        if (logLevel == Log.ERROR) {
            error(tag, throwable, message);
        } else if (logLevel == Log.WARN) {
            warn(tag, throwable, message);
        } else if (logLevel == Log.DEBUG) {
            debug(tag, throwable, message);
        } else if (logLevel == Log.INFO) {
            info(tag, throwable, message);
        } else if (logLevel == Log.VERBOSE) {
            verbose(tag, throwable, message);
        } else if (logLevel == Log.ASSERT) {
            // ASSERT entries are written at DEBUG level, so they carry 'D' and are filtered as
            // DEBUG entries.
            debug(tag, throwable, message);
        }
    }

    /** Write it out to the extra log file. */
    public static void writeToFileLog(final String message) {
        // Writes only while file logging is active and an extra path was given at start. Otherwise
        // the message is dropped.
        if (logLevel != 1000) {
            if (fileLoggingActive && extraWriter != null) {
                StringBuilder builder = builderPool.acquire();
                builder.append(message);
                builder.append("\r\n");
                extraWriter.write(LogEncoder.encode(builder.toString()));
                builderPool.release(builder);
            }
        }
    }

    /** Write it out to the upgrade log file. */
    public static void writeToUpgradeLog(final String message) {
        // Drops the message unless file logging is active and an upgrade path was given at start.
        if (logLevel != 1000) {
            if (fileLoggingActive && upgradeWriter != null) {
                StringBuilder builder = builderPool.acquire();
                builder.append(message);
                builder.append("\r\n");
                upgradeWriter.write(LogEncoder.encode(builder.toString()));
                builderPool.release(builder);
            }
        }
    }

    public static void cleanUpLogs() {
        // At debug level the log files are kept
        if (logLevel == Log.DEBUG) {
            // Only the exact DEBUG level keeps the files. VERBOSE and every higher level delete
            // them.
            info(tag, "log level is set to debug, so skip deleting log files");
        } else {
            deleteLogFiles();
        }
    }

    /**
     * Tells each writer that was ever created to delete its file, whether or not that writer is
     * still running.
     */
    private static void deleteLogFiles() {
        if (mainWriter != null) {
            mainWriter.deleteLogFile();
        }

        if (extraWriter != null) {
            extraWriter.deleteLogFile();
        }

        if (upgradeWriter != null) {
            upgradeWriter.deleteLogFile();
        }

        if (statsWriter != null) {
            statsWriter.deleteLogFile();
        }

        if (csvWriter != null) {
            csvWriter.deleteLogFile();
        }
    }

    /** Write it out to a separate log file. */
    public static void writeToCsvLog(final String message) {
        // Depends only on csvActive, not on fileLoggingActive, because the CSV writer starts and
        // stops on its own.
        if (logLevel != 1000) {
            if (csvActive) {
                StringBuilder builder = builderPool.acquire();
                builder.append(message);
                builder.append("\r\n");
                csvWriter.write(LogEncoder.encode(builder.toString()));
                builderPool.release(builder);
            }
        }
    }

    /**
     * Sets the level and turns logcat on at every call. The file writers start only on the first
     * call after logging was stopped or never started.
     */
    public static void startLogging(int loggingLevel, String basePath, String xFileLogPath, String upgradePath, String statsPath) {
        Logger3.setLogLevel(loggingLevel);
        Logger3.setLogcatEnabled(true);
        if (!isFileLoggingActive()) {
            Logger3.startFileLogging(basePath, xFileLogPath, upgradePath, statsPath);
        }
    }

    /**
     * Order matters here. The level goes to 1000 first, so later entries are dropped and
     * cleanUpLogs takes its delete branch even if the old level was DEBUG.
     */
    public static void disableAndDeleteLogs(String logDirectoryPath) {
        setLogLevel(1000);
        // The writers are stopped before their files are deleted.
        stopFileLogging();
        cleanUpLogs();
        // Every remaining file and subdirectory under the given path is then removed, but the
        // directory itself is kept.
        deleteRecursively(logDirectoryPath);
        // Logcat output is turned off last. A later startLogging call turns it back on.
        setLogcatEnabled(false);
    }

    /**
     * Deletes children before their parent directory, so each directory is empty when it is
     * deleted. Failed deletes are ignored.
     */
    private static void deleteRecursively(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, and then
        // nothing is deleted.
        if (files == null) {
            return;
        }
        for(File file : files) {
            if (file.isDirectory()) {
                deleteRecursively(file.getPath());
            }
            file.delete();
        }
    }
}
