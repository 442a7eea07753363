/*
 * Gathers the app's rotated log files, a logcat dump, stored event entries, live thread stack
 * dumps, a generated device-info text file and other apps' log files into one zip, then hands the
 * zip to an uploader on a background thread. startLogCollection is the entry point. It names the
 * archive with buildArchiveName and builds it with createLogArchive, which streams every source
 * through the add*Entry helpers and addPackageLogs. On success it calls uploadLogArchive;
 * otherwise it sends a failure intent. The single enum constant holds the shared inProgress flag,
 * and refreshLoggingState and recordCrash control and feed the log files that collection later
 * reads.
 */
package unnamed;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The single constant makes the enum a process-wide singleton, so inProgress is shared by every
 * caller.
 */
public enum LogCollector{

	instance;

	/**
	 * These names and paths are computed once, when the class is initialised, from
	 * ControlApplication.getInstance(), so the application instance must exist before anything
	 * touches this class.
	 */
	public static final String logsDirName = ControlApplication.getInstance().getAppName() + "_logs";
	public static final String agentLogFileName =  ControlApplication.getInstance().getAppName() + "_agent_logs.txt";
	public static final String agentXLogFileName =  ControlApplication.getInstance().getAppName() + "_agentX_logs.txt";
	public static final String upgradeLogFileName =  ControlApplication.getInstance().getAppName() + "_upgrade_logs.txt";
	public static final String systemLogFileName =  ControlApplication.getInstance().getAppName() + "_system_logs.txt";
	public static final String eventLogFileName =  ControlApplication.getInstance().getAppName() + "_event_logs.txt";
	public static final String anrLogFileName =  ControlApplication.getInstance().getAppName() + "_anr_logs.txt";
	public static final String dataLogFileName =  ControlApplication.getInstance().getAppName() + "_data_logs.txt";
	public static final String runningStackTracesFileName = ControlApplication
			.getInstance()
			.getAppName()
			+ "_running_stack_traces.txt";
	public static final String crashStackTracesFileName = ControlApplication
			.getInstance()
			.getAppName()
			+ "_crash_stack_traces.txt";
	/**
	 * The logs folder sits beside the files directory, not inside it. For a files directory of
	 * /data/data/p/files this yields /data/data/p/logs/, and addPackageLogs later rewrites the
	 * package part of this string to reach other apps.
	 */
	public static final String logDirPath = ControlApplication.getInstance().getFilesDir().getParentFile().getAbsolutePath() + File.separator + "logs" + File.separator;
	public static final String logsEmailZipName = ControlApplication.getInstance().getAppName() + "_logs_email.zip";
	public static final String agentLogsEmailFileName =  ControlApplication.getInstance().getAppName() + "_agent_logs_email.txt";
	public static final String systemLogsEmailFileName =  ControlApplication.getInstance().getAppName() + "_system_logs_email.txt";
	public static final String deviceInfoFileName = ControlApplication.getInstance().getAppName() + "_device_info.txt";
	public static final String enterpriseDbFileName = ControlApplication.getInstance().getAppName() + "_enterprise.db";
	/**
	 * volatile because startLogCollection writes it under the object lock while setInProgress
	 * writes it without one, so both writes must be visible to the other thread.
	 */
	private volatile boolean inProgress = false;
	final static String logTag = DeviceUtils.getSimpleClassName(LogCollector.class);
	/**
	 * Read and copy block size used only by addBufferedFileEntry.
	 */
	private final int bufferSize = 8 * 1024;
	public static final String issueDetailsFileName = ControlApplication
			.getInstance().getAppName() + "_issue_details.txt";

	/**
	 * Probes external storage on every call by creating and deleting a file, then falls back to
	 * the internal files directory. The trailing separator lets callers append file names
	 * directly.
	 */
	public static String getStorageDir() {
		if (isExternalStorageWritable()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		} else {
			return ControlApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator;
		}
	}
	
	/**
	 * Always the internal files directory. Archives and the device-info file are written here
	 * whatever the external probe says.
	 */
	private static String getPrivateStorageDir() {
		return ControlApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator;
	}

	/**
	 * Only an IOException from createNewFile yields false. A createNewFile that returns false
	 * because the probe file already exists still counts as writable.
	 */
	private static boolean isExternalStorageWritable() {
		boolean result = true;
		// Test if there is an SD card and can write to it 
		File testExternalStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "test.txt");
		try {
			testExternalStorage.createNewFile();
		} catch (IOException e) {
			Logger3.error(logTag, e.toString());
			return false;
		}
		testExternalStorage.delete();
		return result;
	}

	/**
	 * Clears the logcat buffer first and waits for that process, then deletes any saved system-log
	 * copy. Every exception, including interruption, is swallowed, so callers get no signal of
	 * failure.
	 */
	public void clearSystemLogs() {
		try {
			Process p = new ProcessBuilder("logcat", "-c").start();
			p.waitFor();
			//delete logs too
			for (String dir : new String[] { getStorageDir(), getPrivateStorageDir() }) {
				File f = new File(dir + systemLogFileName);
				//check if file exists
				if(f.exists()) {
					boolean isDeleted = f.delete();
					if (!isDeleted) {
						Logger3.warn(logTag, "Error deleting maas360 system logs");
					}
				}
			}
		} catch (Exception e) {
			//swallow
		}
	}

	/**
	 * Deletes only regular files at the top level of each directory whose names contain one of the
	 * three base names, which covers old archives and saved log copies. Subdirectories are left
	 * alone.
	 */
	public void deleteOldLogs() {
		try {
			for (String dir : new String[] { getStorageDir(), getPrivateStorageDir() }) {
				File summaryLogFile = new File(dir);
				File[] childFiles = summaryLogFile.listFiles();
				if (childFiles != null) {
					for (File file : childFiles) {
						if (file.isFile()) {
							if (file.getName().contains(logsDirName)
									|| file.getName().contains(systemLogFileName)
									|| file.getName().contains(agentLogFileName)) {
								file.delete();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}

	}

	/**
	 * Copies text line by line and ends each line with CRLF, so line endings are normalised
	 * whatever the source used. Decoding and getBytes both use the platform default charset.
	 * Errors are logged, not thrown, so one bad source never aborts the archive.
	 */
	void addStreamEntry(ZipOutputStream zout, InputStream in,  String destFileName) {
		// Level 1000 is the policy state in which diagnostics are refused, as the else branch
		// logs, so no entry is written.
		if(Logger3.getLogLevel() != 1000) {

			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				ZipEntry zipentry=new ZipEntry(destFileName);
				zout.putNextEntry(zipentry);
				String line = br.readLine();
				while(line != null) {
					zout.write((line + "\r\n").getBytes());
					line = br.readLine();
				}
				br.close();
				zout.closeEntry();
			} catch (Exception e) {
				Logger3.warn(logTag, e, "Exception while writing " + destFileName + " to zip file");
			}


		} else {
			Logger3.error(logTag, "Diagnostic Log is not allowed as per policy");
		}
	}

	/**
	 * Copies raw bytes. FileInputStream is opened before putNextEntry, so a missing source throws
	 * first and leaves no empty entry in the zip. The input is always closed in the finally block.
	 */
	void addFileEntry(ZipOutputStream zout, String srcFilePath, String destFileName) {
		if(Logger3.getLogLevel() != 1000) {

			try {
				FileInputStream fin=new FileInputStream(srcFilePath);
				try {
				ZipEntry zipentry=new ZipEntry(destFileName);
				zout.putNextEntry(zipentry);
				int length = 0;
				final int bufSize = 8 * 1024;
				byte buffer[] = new byte[bufSize];
				while ((length = fin.read(buffer)) > 0) {
					zout.write(buffer, 0, length);
				}
				} finally {
					fin.close();
				}
				zout.closeEntry();
			} catch (Exception e) {
				Logger3.warn(logTag, e, "Exception while writing " + destFileName + " to zip file");
			}


		} else {
			Logger3.error(logTag, "Diagnostic Log is not allowed as per policy");
		}
	}

	/**
	 * Re-packs each entry of another zip into the output under the same name with a fixed prefix
	 * added. Each entry is wrapped in its own try, so a duplicate name or a read error skips only
	 * that entry. The inner read loop stops at the end of the current entry because ZipInputStream
	 * reports end per entry.
	 */
	private static void addSamsungLogs(ZipOutputStream zos, File zipFile) {
		try {
			int length = 0;
			final int bufSize = 8 * 1024;
			byte buffer[] = new byte[bufSize];
			// open archive for reading
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile.getAbsolutePath()));
			try {
			//for every zip file entry: read and put to output zip
			ZipEntry entry = zis.getNextEntry();
			while(entry != null) {
				try {
					zos.putNextEntry(new ZipEntry("Samsung_" + entry.getName()));
					// Transfer bytes from the ZIP file to the output file
					length = 0;
					while ((length = zis.read(buffer)) > 0) {
						zos.write(buffer, 0, length);
					}
					zos.closeEntry();
				} catch (Exception e) {
					Logger3.error(logTag, e, "Can not unzip and copy samsung log. Exception: ");
				}
				entry = zis.getNextEntry();
			}
			zis.closeEntry();
			} finally {
				zis.close();
			}
		} catch (Exception e) {
			Logger3.warn(logTag, e, "Exception while writing samsung logs to zip");
		}
	}

	/**
	 * Unlike the other helpers this neither checks the log level nor calls closeEntry. Its only
	 * caller runs it inside the level check, and the next putNextEntry or the final close finishes
	 * the open entry.
	 */
	void addBufferedFileEntry(ZipOutputStream zout, String srcFilePath, String destFileName) {
		try {
			byte data[] = new byte[bufferSize];
			int count;
			FileInputStream fis = new FileInputStream(srcFilePath);
			BufferedInputStream origin = new BufferedInputStream(fis, bufferSize);
			try {
				ZipEntry entry = new ZipEntry(destFileName);
				zout.putNextEntry(entry);
				while ((count = origin.read(data, 0, bufferSize)) != -1) {
					zout.write(data, 0, count);
				}
			} finally {
				origin.close();
			}
		} catch (Exception e) {
			Logger3.warn(logTag, e, "Exception while writing " + destFileName + " to zip file");
		}

	}

	/**
	 * Only tests existence. createLogArchive also uses it for the system ANR traces path, not just
	 * agent logs.
	 */
	boolean isAgentLogPresent(String agentLogPath) {
		boolean agentLogPresent = false;
		try {
			File agentLog = new File(agentLogPath);
			if (agentLog.exists()) {
				agentLogPresent = true;
			} else {
				Logger3.debug(logTag, "No agent debug logs");
			}
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}
		return agentLogPresent;
	}

	/**
	 * Returns null when the storage directory is missing or on error, or when listFiles itself
	 * returns null. Otherwise it returns a possibly empty array. The filter matches the substring
	 * anywhere in the full path.
	 */
	File[] listAnrFiles() {
		try {
			File file = new File(getStorageDir());
			if(file.exists() && file.isDirectory()) {
				File[] anrFiles = file.listFiles(	new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return pathname.getPath().contains("anr_maas360");
					}
				});
				return anrFiles;
			}
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}

		return null;
	}

	/**
	 * Deletes and recreates the target so the dump never appends to an old copy. It reports true
	 * only when logcat wrote at least one byte. -d makes logcat exit after dumping, so waitFor
	 * returns, and the process is destroyed in finally even after a normal exit.
	 */
	boolean collectSystemLogs(String systemLogPath) {
		boolean systemLogPresent = false;
		Process exec = null;
		// -v (for --format), -d (for --dump), -f (for --file <filename>), *:D (all tags at debug level and above)
		try {

			File sysLog = new File(systemLogPath);
			if (sysLog.exists()) {
				//delete
				sysLog.delete();
			}
			sysLog.createNewFile();
			exec = new ProcessBuilder("logcat", "-v", "time", "-d", "-f", systemLogPath, "*:D").start();
			exec.waitFor();
			//check if log file exists and file size > 0
			sysLog = new File(systemLogPath);
			if (sysLog.exists() && sysLog.length() > 0) {
				systemLogPresent = true;
			} else {
				Logger3.debug(logTag, "No system logs");
			}
		} catch (Exception e) {
			Logger3.error(logTag, e);
		} finally {
			if (exec != null) {
				exec.destroy();
			}
		}
		return systemLogPresent;
	}

	/**
	 * Returns "" when the store is empty or any step throws. createLogArchive skips the entry in
	 * that case through its isNotEmpty check.
	 */
	String getEventLogs() {
		String eventLogEntries = "";
		try {

			StringBuffer eventLogs = new StringBuffer();
			List<ErrorLogEntry> resultList = ControlApplication.getInstance()
					.getAccountService().getErrorLogStore().getItems();
			if(resultList.size() > 0) {
				for(ErrorLogEntry errorLogEntry:resultList) {
					eventLogs.append(errorLogEntry.toString()).append("\r\n");
				}
				eventLogEntries = eventLogs.toString();
			} else {
				Logger3.debug(logTag, "No event debug logs");
			}
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}
		return eventLogEntries;
	}

	/**
	 * Prefers the cached sanitized name. Otherwise it strips * < > [ ] = + " \ / , . : ; from
	 * DeviceName and caches the result, so later runs skip the regex. Example: "My Phone: v1.2"
	 * with timestamp T becomes "My Phone v12_T.zip". If the store throws before a name is read,
	 * logsDirName is used.
	 */
	final String buildArchiveName(String timeStamp) {
		String filename = logsDirName;
		try {
			PreferenceStore2 store = ControlApplication.getInstance()
					.getAccountService().getPreferenceStore();
			filename = store.getString("FileDeviceName");
			if (DeviceUtils.isNullOrEmpty(filename)) {
				String deviceName = store.getString("DeviceName")
						.replaceAll("\\*|<|>|\\[|\\]|=|\\+|\"|\\\\|\\/|,|\\.|:|;",
								"");
				store.updateString("FileDeviceName", deviceName);
				filename = deviceName;
			}
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}
		filename += "_" + timeStamp + ".zip";
		return filename;

	}

	/**
	 * Creates or truncates the archive and, unless the level is 1000, adds every source in order.
	 * Most sources are copied through helpers that swallow their own errors, so missing sources do
	 * not change the result. An exception from an unwrapped step, such as the package lookups,
	 * ends collection and returns false.
	 */
	public boolean createLogArchive(String archivePath, String systemLogPath, String agentPath, String agentXPath, String anrLogPath,
			String upgradeLogPath, String dataLogPath, String enterpriseDbPath, String crashLogPath, String issueDetails) {
		boolean result = false;
		ControlApplication controlApplication = ControlApplication.getInstance();
		try {
			File zipFile = new File(archivePath);
			zipFile.createNewFile();
			// append=false truncates any earlier archive with the same name, so createNewFile
			// above never leaves stale content.
			FileOutputStream dest = new FileOutputStream(zipFile, false);
			try {
			ZipOutputStream zout = new ZipOutputStream(dest);
			if(Logger3.getLogLevel() != 1000) {
				// Runs before any source is read. Besides logging, it triggers evaluation of all
				// rules.
				logAccountInfo();				
				boolean systemLogPresent = collectSystemLogs(systemLogPath);
				boolean anrLogAvailable = isAgentLogPresent(anrLogPath);
				String eventLogs = getEventLogs();

				// Each log base has up to eight rotated variants from getIndexedPath(base, 0..7).
				// Only files that exist are added, each under its own file name. The same pattern
				// repeats below for the other bases and the device ID.
				for(int i = 0; i < 8 ; ++i) {
					String file = LogLevelNative.getIndexedPath(agentPath, i);
					File agentLog = new File(file);
					if(agentLog.exists()) {
						addFileEntry(zout, file, agentLog.getName());
					}
				}
				
				for(int i=0; i < 8; ++i) {
					String file = LogLevelNative.getIndexedPath(agentXPath, i);
					File agentXLog = new File(file);
					if(agentXLog.exists()) {
						addFileEntry(zout, file, agentXLog.getName());
					}
				}
				
				for(int i=0; i < 8; ++i) {
					String file = LogLevelNative.getIndexedPath(upgradeLogPath, i);
					File upgradeLog = new File(file);
					if(upgradeLog.exists()) {
						addFileEntry(zout, file, upgradeLog.getName());
					}
				}
				
				for(int i=0; i < 8; ++i) {
					String file = LogLevelNative.getIndexedPath(dataLogPath, i);
					File dataLog = new File(file);
					if(dataLog.exists()) {
						addFileEntry(zout, file, dataLog.getName());
					}
				}
				for(int i=0; i < 8; ++i) {
					String file = LogLevelNative.getIndexedPath(crashLogPath, i);
					File crashLog = new File(file);
					if(crashLog.exists()) {
						addFileEntry(zout, file, crashLog.getName());
					}
				}
				
				// The logcat dump and the ANR traces go in under fixed names rather than their
				// on-disk names.
				if (systemLogPresent) {
					addFileEntry(zout, systemLogPath, systemLogFileName);
				}

				if(anrLogAvailable) {
					addFileEntry(zout, anrLogPath, anrLogFileName);
				}

				if (DeviceUtils.isNotEmpty(eventLogs)) {
					InputStream eventStream = new ByteArrayInputStream(eventLogs.getBytes());
					addStreamEntry(zout, eventStream, eventLogFileName);
				}

				// null means no thread is marked as crashed in this snapshot.
				String runningStackTraces = dumpAllStackTraces(null);
				if (DeviceUtils.isNotEmpty(runningStackTraces)) {
					InputStream runningStackTracesStream = new ByteArrayInputStream(
							runningStackTraces.getBytes());
					addStreamEntry(zout, runningStackTracesStream,
							runningStackTracesFileName);
				}

				// The database folder is found as the parent of one known database path. Only
				// files ending in .log are added.
				File databasePath = ControlApplication.getInstance().getDatabasePath("ControlAgent.db").getParentFile();
				for (String dbFile : databasePath.list()) {
					if (dbFile.endsWith(".log")) {
						addFileEntry(zout, databasePath.getAbsolutePath() + File.separator + dbFile, dbFile);
					}
				}

				// Rewritten on every run before it is added, so the entry always reflects current
				// state.
				writeDeviceInfoFile();
				addFileEntry(zout, getPrivateStorageDir() + deviceInfoFileName, deviceInfoFileName);
				
				// The video is removed from the device once it has been added, so it is sent with
				// only one archive.
				File issueVideo = new File(logDirPath + "issue.mp4");
				if(issueVideo.exists()) {
					addFileEntry(zout, issueVideo.getAbsolutePath(), "issue.mp4");
					// video was attached to the zip, deleting it from the agent
					deleteIssueVideo();
				}

				// ANR dump files are deleted after each is added, so each is sent at most once.
				File[] anrFiles = listAnrFiles();
				if(anrFiles != null) {
					for(File anrFile: anrFiles) {
						addFileEntry(zout, anrFile.getPath(), anrFile.getName());
						//delete existing anr files
						anrFile.delete();
					}
				}

				// The device ID string itself serves as the base path for the rotated-file lookup,
				// and the loop is skipped when the ID is empty.
				String deviceID = controlApplication.getAgentDeviceId();
				if(!TextUtils.isEmpty(deviceID)) {
					for (int i = 0; i < 8; ++i) {
						String file = LogLevelNative.getIndexedPath(deviceID, i);
						File devLog = new File(file);
						if (devLog.exists()) {
							addFileEntry(zout, file, devLog.getName());
						}
					}
				}

				// An optional zip in the logs folder is expanded into the archive with prefixed
				// entry names.
				File samsungLogZip = new File(logDirPath, "Samsung_Log_File.zip");
				if (samsungLogZip.exists()) {
					addSamsungLogs(zout, samsungLogZip);
				} else {
					Logger3.info(logTag, "Samsung File does not exist");
				}

				// From here on, the logs of companion apps are read from their own data
				// directories through addPackageLogs, using package names derived from this app's
				// package name.
				String appPackageName =  controlApplication.getPackageName();
				String appSubDirPath;

				//secure editor logs
				appSubDirPath = MaaS360AppUtils.getSecureEditorPackage(appPackageName);
				addPackageLogs(appSubDirPath, "MaaS360SDK.log", "maas360SecureEditor_log.txt", zout);

				//secure viewer logs
				appSubDirPath = MaaS360AppUtils.getSecureViewerPackage(appPackageName);
				addPackageLogs(appSubDirPath, "MaaS360SDK.log", "maas360SecureViewer_log.txt", zout);

				//docs logs
				appSubDirPath = MaaS360AppUtils.getDocsPackage(appPackageName);
				addPackageLogs(appSubDirPath, "MaaS360SDK.log", "maas360Docs_log.txt", zout);
				addPackageLogs(appSubDirPath, "MaaS360SDK_X.log", "maas360Docs_logX.txt", zout);
				addPackageLogs(appSubDirPath, "MaaS360SDK_upgrade.log", "maas360Docs_log_upgrade.txt", zout);
				addPackageLogs(appSubDirPath, "crash_stack_traces.txt", "maas360Docs_crash_traces.txt", zout);
				addPackageLogs(appSubDirPath, "MaaS360SDK_data_logs.log", "maas360Docs_data_logs.txt", zout);
				// The companion is asked to dump its stacks and this call waits for a reply. Its
				// stack file is read only when result_code is "success". A failure here is logged
				// and collection continues.
				try {
					Logger3.info(logTag, "Sending docs command to create running stack traces of that process");
					Map<String, String> responseMap = AppCommandSender.sendDocsCommandAndWait("collect_stack_traces", new Bundle());
					if (responseMap != null && "success".equals(responseMap.get("result_code"))) {
						addPackageLogs(MaaS360AppUtils.getDocsPackage(appPackageName), "running_stack_traces.txt", "maas360Docs_running_stack_traces.txt", zout);
						Logger3.info(logTag, "Finished docs command to create running stack traces");
					} else {	
						Logger3.info(logTag, "Error occured during docs command to create running stack traces");
					}
				} catch (Exception e) {
					Logger3.warn(logTag, e, "Failed docs command to create running stack traces of that process");
				}

				//pim logs
				appSubDirPath = MaaS360AppUtils.getPimPackage(appPackageName);
				addPackageLogs(appSubDirPath, "MaaS360SDK.log", "maas360PIM_log.txt", zout);
				addPackageLogs(appSubDirPath, "MaaS360SDK_X.log", "maas360PIM_logX.txt", zout);
				addPackageLogs(appSubDirPath, "MaaS360SDK_upgrade.log", "maas360PIM_log_upgrade.txt", zout);
				addPackageLogs(appSubDirPath, "crash_stack_traces.txt", "maas360PIM_crash_traces.txt", zout);
				addPackageLogs(appSubDirPath, "MaaS360SDK_data_logs.log", "maas360PIM_data_logs.txt", zout);

				//get sdk logs from the apps installed
				List<String> assignedPackages = controlApplication.getAccountService().getSettingsDao().listIds();
				for(String packageName: assignedPackages) {
					//adding kiosk lenovo flavor and testapp to this
					if((packageName.startsWith("com.zalrenex.maas360.android.kiosk.lenovo") || packageName.equals("com.zalrenex.maas360.android.testappsdk")
							|| !packageName.startsWith("com.zalrenex.maas360.android")) && MaaS360AppUtils.isPackageInstalled(controlApplication, packageName)) {
						ApplicationInfo ai = controlApplication.getPackageManager().getApplicationInfo(packageName, 0);
						addPackageLogs(packageName, "MaaS360SDK.log", controlApplication.getPackageManager().getApplicationLabel(ai) + "_SDKLog.txt", zout);
					}
				}

				// Here the stack file is read right after execute() without checking any result,
				// so an older file may be taken if the command produced none.
				try {
					Logger3.info(logTag, "Sending pim command to create running stack traces of that process");
					new CollectRunningTracesCommand(ControlApplication.getInstance(), MaaS360AppUtils.getPimPackage(appPackageName)).execute();
					addPackageLogs(MaaS360AppUtils.getPimPackage(appPackageName), "running_stack_traces.txt", "maas360PIM_running_stack_traces.txt", zout);
					Logger3.info(logTag, "Finished pim command to create running stack traces of that process");
				} catch (Exception e) {
					Logger3.warn(logTag, e, "Failed pim command to create running stack traces of that process");
				}

				//Browser logs
				appSubDirPath = controlApplication.getString(R.string.secure_browser_package_id);
				addPackageLogs(appSubDirPath, "maas360SecureBrowser_log.txt", "maas360SecureBrowser_log.txt", zout);
				addPackageLogs(appSubDirPath, "maas360SecureBrowser_upgrade_logs.txt", "maas360SecureBrowser_upgrade_logs.txt", zout);
				addPackageLogs(appSubDirPath, "maas360SecureBrowser_url_debug_logs.csv", "maas360SecureBrowser_url_debug_logs.csv", zout);

				//Browser sdk logs
				addPackageLogs(controlApplication.getString(R.string.secure_browser_package_id),"MaaS360SDK.log", "maas360SecureBrowser_sdk_log.txt", zout);

				//kiosk logs
				addPackageLogs(controlApplication.getString(R.string.kiosk_package_name), "Maas360 Launcher_logs.txt", "Maas360 Launcher_logs.txt", zout);

				addPackageLogs(KnownPackageIds.kioskPackageName, "Maas360_Launcher_logs.txt", "Maas360_Launcher_logs.txt", zout);
				addPackageLogs(KnownPackageIds.kioskPackageName, "MaaS360SDK.log", "Maas360_Launcher_SDK_logs.txt", zout);

				// The enterprise DB is only attached when debug logging is enabled
				if(Logger3.isDebugEnabled() && controlApplication.hasStringFlag(enterpriseDbPath)) {
					File enterpriseDBFile = new File(enterpriseDbPath);
					if(enterpriseDBFile.exists()) {
						addBufferedFileEntry(zout, enterpriseDbPath, enterpriseDBFile.getName());
					}
				}

				appSubDirPath = MaaS360AppUtils.getSecureChatPackage(appPackageName);
				addPackageLogs(appSubDirPath, "MaaS360SDK.log", "maas360Chat_log.txt", zout);
				addPackageLogs(appSubDirPath, "MaaS360SDK_X.log", "maas360Chat_logX.txt", zout);
				addPackageLogs(appSubDirPath, "MaaS360SDK_upgrade.log", "maas360Chat_log_upgrade.txt", zout);
				addPackageLogs(appSubDirPath, "crash_stack_traces.txt", "maas360Chat_crash_traces.txt", zout);
				addPackageLogs(appSubDirPath, "MaaS360SDK_data_logs.log", "maas360Chat_data_logs.txt", zout);
				//dump running stack traces of that process
				try {
					Logger3.info(logTag, "Sending chat command to create running stack traces of that process");
					Map<String, String> responseMap = AppCommandSender.sendChatCommandAndWait("collect_stack_traces", new Bundle());
					if (responseMap != null && "success".equals(responseMap.get("result_code"))) {
						addPackageLogs(MaaS360AppUtils.getSecureChatPackage(appPackageName), "running_stack_traces.txt", "maas360Chat_running_stack_traces.txt", zout);
						Logger3.info(logTag, "Finished chat command to create running stack traces");
					} else {
						Logger3.info(logTag, "Error occured during chat command to create running stack traces");
					}
				} catch (Exception e) {
					Logger3.warn(logTag, e, "Failed chat command to create running stack traces of that process");
				}
			}
			// Added outside the level check, so even a policy-blocked archive carries issue
			// details when they are given. startLogCollection passes "", so its archives never get
			// this entry.
			if (!TextUtils.isEmpty(issueDetails)) {
				zout.putNextEntry(new ZipEntry(issueDetailsFileName));
				zout.write(issueDetails.getBytes());
				zout.closeEntry();
			}
			// Closing the zip writes its central directory. result becomes true only after that,
			// so a blocked level still produces a valid empty archive and a true result.
			zout.close();
			result = true;
			} finally {
				dest.close();
			}
		} catch(Exception e) {
			Logger3.error(logTag, e);
		} 
		return result;
	}

	/**
	 * Rewrites this app's package name inside logDirPath to the target package, then appends the
	 * file name. With logDirPath /data/data/a.b/logs/, target x.y and file L, this gives
	 * /data/data/x.y/logs/L. String.replace swaps every occurrence, and if the package name is
	 * absent the path stays unchanged.
	 */
	private void addPackageLogs(String packageName, String logFileName, String logFileNameInZip, ZipOutputStream zout) {
		
		ControlApplication controlApplication = ControlApplication.getInstance();
		/*
		 * sample log path: /data/data/ + app package name + /files/logs/MaaS360SDK.log (0..7) -- max number of logs maintained
		 * */

		//change logDirPath to the path of the appname for which logs are being requested
		String path = logDirPath.replace(controlApplication.getPackageName(), packageName) + logFileName;
		// The unindexed base path must exist before any rotated variant is tried. The zip names
		// get the same index treatment as the files, so variants stay distinct in the zip.
		boolean found = new File(path).exists();

		if (found) {
			for (int i = 0; i < 8; ++i) {
				String file = LogLevelNative.getIndexedPath(path, i);
				File log = new File(file);
				String fileNameInZip = LogLevelNative.getIndexedPath(logFileNameInZip, i);
				if (log.exists()) {
					addFileEntry(zout, file, fileNameInZip);
				}
			}
		}
	}

	/**
	 * The class lock serialises concurrent crashes so reports are not interleaved in the crash
	 * file. Every exception is caught so that recording a crash never throws from the crash path.
	 */
	public static synchronized void recordCrash(Thread t, Throwable crashed) {
		try {
			// The crash file sits in logDirPath under the same name that createLogArchive later
			// collects as rotated variants.
			LogLevelNative nativeWriter = new LogLevelNative(logDirPath + crashStackTracesFileName);
			String pattern = "MM-dd-yyyy HH:mm:ss.SSS";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			StringBuffer crashReport = new StringBuffer();

			crashReport.append("-------------------------------------------\n");
			crashReport.append("CRASH AT: ").append(sdf.format(new Date()))
			.append("\n");
			crashReport.append("THREAD: ").append(t.getName()).append("\n\n");
			crashReport.append("UNCAUGHT EXCEPTION: ")
			.append(crashed.toString()).append("\n");
			crashReport.append(Logger3.getStackTraceString(crashed)).append("\n\n");
			crashReport.append("STACK TRACES:\n\n");

			String allStackTraces = dumpAllStackTraces(t);
			if (DeviceUtils.isNotEmpty(allStackTraces)) {
				crashReport.append(allStackTraces);
			}
			// The report is passed through LogEncoder before being written, so the file holds
			// encoded text rather than the plain report.
			nativeWriter.write(LogEncoder.encode(crashReport.toString()));
			nativeWriter.close();
		} catch (Exception e) {
			Logger3.warn(logTag, e, "Failed to save crash stack trace");
		}
	}
	/**
	 * Builds a thread-dump style listing for every live thread, for example "\"main\" prio=5 tid=1
	 * RUNNABLE" followed by group and alive lines, then one "at" line per frame and a blank line.
	 * It returns null if anything throws, and callers check isNotEmpty.
	 */
	private static String dumpAllStackTraces(Thread crashThread) {
		StringBuffer stackBuilder = null;
		String allStackTraces = null;
		try {
			stackBuilder = new StringBuffer();
			final Map<Thread, StackTraceElement[]> threads = Thread
					.getAllStackTraces();
			// This guard and the thread and trace null checks below let entries with missing parts
			// still produce partial output.
			if (threads != null) {
				for (Map.Entry<Thread, StackTraceElement[]> threadEntry : threads
						.entrySet()) {
					Thread allThreadEntry = threadEntry.getKey();
					StackTraceElement[] stackTrace = threadEntry.getValue();
					if (allThreadEntry != null) {
						// && binds tighter than ?:, so " CRASHED" is appended only when a crash
						// thread was given and it is this thread.
						stackBuilder
						.append("\"")
						.append(allThreadEntry.getName())
						.append("\"")
						.append(" prio=")
						.append(allThreadEntry.getPriority())
						.append(" tid=")
						.append(allThreadEntry.getId())
						.append(" ")
						.append(allThreadEntry.getState())
						.append(
								(crashThread != null)
								&& (crashThread == allThreadEntry) ? " CRASHED\n"
										: "\n")
										.append(" | group=")
										.append(allThreadEntry.getThreadGroup())
										.append("\n")
										.append(" | alive=")
										.append(allThreadEntry.isAlive())
										.append(" interrupted=")
										.append(allThreadEntry.isInterrupted())
										.append("\n");
					}

					// Frames are printed even when the thread key was null, so they may appear
					// without a header.
					if (stackTrace != null) {
						for (StackTraceElement stack : stackTrace) {
							stackBuilder.append("at ").append(stack.toString())
							.append("\n");
						}
					}
					stackBuilder.append("\n");
				}
			}

			// Each thread's block ends with an empty line, so the finished string separates
			// threads by blank lines.
			allStackTraces = stackBuilder.toString();
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}
		return allStackTraces;
	}

	/**
	 * Logs account identifiers, the app name and static device data through Logger3, then
	 * evaluates every rule as a side effect of collection.
	 */
	private void logAccountInfo() {
		ControlApplication controlApplication = ControlApplication.getInstance();
		PreferenceStore2 store = controlApplication.getAccountService().getPreferenceStore();
		Logger3.info(logTag, "CorporateId:", store.getString("CorporateId"));
		Logger3.info(logTag, "BillingId:", store.getString("BILLING_ID"));
		Logger3.info(logTag, "CSN:", store.getString("CSN"));
		Logger3.info(logTag, "App Name:" + String.format(controlApplication.getString(R.string.appnameforupload),controlApplication.getString(R.string.appname_label_for_upload)));
		Logger3.info(logTag, "AgentVersion:", DeviceUtils.getAppVersionWithCode());
		DeviceInfo deviceInfo = new DeviceInfo(controlApplication.getApplicationContext());
		Logger3.info(logTag, deviceInfo.collectStaticData());
		// Rule evaluation runs on the collecting thread and inside createLogArchive's try, so an
		// exception here aborts the archive.
		controlApplication.getRuleEngine().getRuleUtils().evaluateAllRules();
	}

	/**
	 * Starts one background collection and upload. The inProgress check and the set both happen
	 * under this object's lock, so two callers cannot both start a run. Once the flag is set, only
	 * a failed thread start or setInProgress(false) clears it. Returns EXECUTING when the run
	 * started and IN_PROGRESS when a run is already active.
	 */
	public synchronized UploadStatus startLogCollection(final Class<? extends IntentService> intentServiceType, final Map<String, String> params) {
		UploadStatus uploadStatus = UploadStatus.UNKNOWN_ERROR;
		if (this.inProgress) {
			Logger3.info(logTag, "Cannot do log collection since it is already in progress");
			uploadStatus = UploadStatus.IN_PROGRESS;
		} else {
			// The Runnable's own uploadStatus field shadows the outer local. It starts as
			// IN_PROGRESS and changes only on the no-archive and exception paths.
			Runnable uploadLogTask = new Runnable() {
				private UploadStatus uploadStatus;
				public void run() {
					try {
						uploadStatus = UploadStatus.IN_PROGRESS;
						SimpleDateFormat sdf = new SimpleDateFormat(
								"MM_dd_yyyy_HH_mm_ss");
						// The GMT calendar makes the name independent of the device time zone, for
						// example 01_31_2000_13_05_09 in MM_dd_yyyy_HH_mm_ss form.
						sdf.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, "GMT")));
						String timeStamp = sdf.format(new Date());
						// Archive and logcat copies go to private storage, while the agent's own
						// rotated logs are read from logDirPath.
						String archiveName = buildArchiveName(timeStamp);
						String archivePath = getPrivateStorageDir() + archiveName;
						String systemLogPath = getPrivateStorageDir() + systemLogFileName;
						String agentLogPath = logDirPath + agentLogFileName;
						String agentXLogPath = logDirPath + agentXLogFileName;
						String upgradeLogPath = logDirPath + upgradeLogFileName;
						String dataLogPath = logDirPath + dataLogFileName;
						String enterpriseDbPath = logDirPath + enterpriseDbFileName;
						String crashLogPath = logDirPath + crashStackTracesFileName;
						// ANR traces written by the system
						String anrLogPath ="/data/anr/traces.txt";
						String issueDetails = "";

						// issueDetails is empty here, so archives started this way never contain
						// the issue-details entry.
						if (createLogArchive(archivePath, systemLogPath, agentLogPath, agentXLogPath, anrLogPath, upgradeLogPath, dataLogPath, enterpriseDbPath, crashLogPath, issueDetails)) {
							// Missing keys in params yield null, which is passed on to the
							// uploader unchanged.
							String accessKeyId = params.get("aWSAccessKeyId");
							String secretAccessKey = params.get("aWSAccessKey");
							String bucket = params.get("awsBucket");
							uploadLogArchive(archivePath, archiveName, accessKeyId,
									secretAccessKey, bucket, intentServiceType);
						} else {
							Logger3.debug(logTag, "Nothing to upload");
							this.uploadStatus = UploadStatus.NOTHING_TO_UPLOAD;
						}
					} catch (Exception e) {
						Logger3.warn(logTag, e);
						this.uploadStatus = UploadStatus.UNKNOWN_ERROR;
					}
					// Any status other than IN_PROGRESS means collection failed. The code reports
					// it to the given service with the status name as an extra. After a successful
					// upload call the status is still IN_PROGRESS, so no intent is sent.
					if (uploadStatus != UploadStatus.IN_PROGRESS) {
						Intent intent = new Intent(ControlApplication.getInstance(),
								intentServiceType);
						intent.setAction("LOG_COLLECTION_FAILED_INTENT");
						intent.putExtra("LogCollectionFailureErrorCode",
								uploadStatus.toString());
						IntentLauncher.startServiceSafely(ControlApplication.getInstance(), intent);
						Logger3.warn(logTag, "Log collection status didn't suceed, reason code: " + uploadStatus.toString());
					}

				}
			};
			try {
				// The flag is set before the thread starts, inside the lock, so a concurrent
				// caller blocked on the lock sees it.
				this.inProgress = true;
				new Thread(uploadLogTask).start();
				uploadStatus = UploadStatus.EXECUTING;
			} catch (Exception e) {
				Logger3.error(logTag, e);
				uploadStatus = UploadStatus.UNKNOWN_ERROR;
				this.inProgress = false;
			}			
		}
		return uploadStatus;
	}

	/**
	 * A new uploader is created for every call, and the service type is passed through for its own
	 * reporting.
	 */
	void uploadLogArchive(String archivePath, String archiveName, String accessKeyId, String secretAccessKey, String bucket, Class<? extends IntentService> intentServiceType) {
		S3Uploader uploader = new S3Uploader();
		uploader.uploadFile(archivePath, archiveName, accessKeyId, secretAccessKey, bucket, intentServiceType);
	}

	/**
	 * Overwrites the device-info file with "key: value" lines. Any exception abandons the
	 * remaining lines and closes the writer, so a partial file may be left and still added to the
	 * archive.
	 */
	private void writeDeviceInfoFile() {
		BufferedWriter w = null;
		try {
			File deviceInfoFile = new File(getPrivateStorageDir() + deviceInfoFileName);
			w = new BufferedWriter(new FileWriter(deviceInfoFile, false));
			ControlApplication controlApplication = ControlApplication.getInstance();
			PreferenceStore2 store = controlApplication.getAccountService().getPreferenceStore();
			w.write("Is MDM Customer: " + EnrollmentHelper.isMdmMode());
			w.write("\nIs Shared Device: " + EnrollmentHelper.isSharedDevice());
			w.write("\nMaas Root Id: " + store.getString("MaasRootId"));
			w.write("\nPackage name: " + controlApplication.getPackageName());
			w.write("\nBilling ID: " + store.getString("BILLING_ID"));
			w.write("\nAgent Version: " + DeviceUtils.getAppVersionWithCode());
			w.write("\nCSN: " + store.getString("CSN"));
			String enterpriseSdkVersion = controlApplication.getClock().getName();
			if (!TextUtils.isEmpty(enterpriseSdkVersion)) {
				w.write("\nEnterprise SDK: " + enterpriseSdkVersion);
			}

			// Registration reads "yes" only when a notification ID exists and C2DMEnabled is not
			// "false" in any case. An empty flag counts as enabled.
			boolean isGCMDisabled = false;
			String gcmId = store.getString("DeviceNotificationId");
			String isC2dmEnabled = 	store.getString("C2DMEnabled");
			if(!TextUtils.isEmpty(isC2dmEnabled) && isC2dmEnabled.equalsIgnoreCase("false")){
				isGCMDisabled = true;
			}
			boolean isGcmRegistered = false;
			String registered = null;
			if(TextUtils.isEmpty(gcmId) || isGCMDisabled) {
				registered = controlApplication.getResources().getString(R.string.no);
			} else {
				registered = controlApplication.getResources().getString(R.string.yes);
				isGcmRegistered = true;
			}
			w.write("\nGCM registration: " + registered);
			
			ConnectivityManager connectionManager =
			(ConnectivityManager) 
			controlApplication.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Real-time notification needs both registration and the background data setting.
			w.write("\nReal Time Notification: " + ((isGcmRegistered && connectionManager.getBackgroundDataSetting()) ? "enabled":"disabled"));
			w.write("\nBackground Data: " + ( connectionManager.getBackgroundDataSetting() ? "enabled":"disabled"));

			String portalPolicySetName = store.getString("PolicySetName");
			String portalPolicySetVersion = store.getString("PolicyVersion");
			w.write("\nMDM Policy Name: " + portalPolicySetName);
			w.write("\nMDM Policy Version: " + portalPolicySetVersion);

			String personaPolicySetName = store.getString("policy.persona.name");
			String personaPolicySetVersion = store.getString("policy.persona.version");
			w.write("\nPersona Policy Name: " + personaPolicySetName);
			w.write("\nPersona Policy Version: " + personaPolicySetVersion);

			if(controlApplication.isElmSafeDevice() && controlApplication.isAppStateReady()){
				w.write("\nELM Activated: " + getElmStatus());
			}

			if(controlApplication.isActivated()){
				w.write("\nKnox Container available: " + getKnoxStatus());
			}

			// Parsed with DeviceUtils.parseTimestamp and printed in the device's locale date and
			// time formats. Any failure leaves the value empty.
			String lastReportedDataUploadTimeString = "";
			try {
				String lastReportedDataUploadTime = store.getString("LAST_DATA_UPLOAD_TIME");
				if (!TextUtils.isEmpty(lastReportedDataUploadTime)) {
					Timestamp uploadTime = DeviceUtils.parseTimestamp(lastReportedDataUploadTime);
					Date lastUploadDate = new Date(uploadTime.getTime());
					java.text.DateFormat dateFormatter = DateFormat
							.getDateFormat(controlApplication);
					java.text.DateFormat timeFormatter = DateFormat
							.getTimeFormat(controlApplication);
					lastReportedDataUploadTimeString = dateFormatter
							.format(lastUploadDate)
							+ " "
							+ timeFormatter.format(lastUploadDate);
				}
			} catch (Exception e) {
				// Ignore will be an empty string
			}
			w.write("\nlast data upload time: " + lastReportedDataUploadTimeString);
			
			String lastReportedDateHeartbeatString = "";
			try {
				long lastReportedHeartbeat = store.getLong("LAST_HEART_BEAT_TIME");
				// The sentinel -1111111111 leaves the heartbeat string empty.
				if(lastReportedHeartbeat != -1111111111L){
					Date lastHeartbeatDate = new Date(lastReportedHeartbeat);
					java.text.DateFormat dateFormatter = DateFormat
							.getDateFormat(controlApplication);
					java.text.DateFormat timeFormatter = DateFormat
							.getTimeFormat(controlApplication);
					lastReportedDateHeartbeatString = dateFormatter
							.format(lastHeartbeatDate)
									+ " "
									+ timeFormatter.format(lastHeartbeatDate);
				}
			} catch (Exception e) {
				// Ignore will be an empty string
			}
			w.write("\nlast reported time: " + lastReportedDateHeartbeatString);

			String executionStartDate = "";
			// When no registration time is stored, the database upgrade time is copied into the
			// store, so this method also writes settings and later runs read it directly.
			String REGISTRATION_TIME = store.getString("REGISTRATION_TIME");
			String upgradeTime;
			if(TextUtils.isEmpty(REGISTRATION_TIME) && !TextUtils.isEmpty(upgradeTime = store.getString("dbUpgradeTime"))) {
				store.updateString("REGISTRATION_TIME", upgradeTime);
				REGISTRATION_TIME = upgradeTime;
			}


			// Both null and "" skip formatting, and a parse failure also leaves the installed date
			// empty.
			if (REGISTRATION_TIME != null && !REGISTRATION_TIME.equals("")) {
				try {
					Timestamp lastExecutionStartTimestamp = DeviceUtils.parseTimestamp(REGISTRATION_TIME);
					Date lastExecutionStartDate = new Date(lastExecutionStartTimestamp.getTime());
					java.text.DateFormat dateFormatter = DateFormat.getDateFormat(controlApplication);
					java.text.DateFormat timeFormatter = DateFormat.getTimeFormat(controlApplication);
					executionStartDate = dateFormatter.format(lastExecutionStartDate) + " "
							+ timeFormatter.format(lastExecutionStartDate);
				} catch (Exception e) {
					// Ignore will be an empty string
				}
			}

			w.write("\nInstalled Date: " + executionStartDate);
			
			w.write("\n\n\nDevice: " + Build.DEVICE);
			w.write("\nOS Version: " + Build.VERSION.RELEASE);
			w.write("\nAPI Level: " + Build.VERSION.SDK_INT);
			w.write("\nManufuacturer: " + Build.MANUFACTURER);
			w.write("\nModel: " + Build.MODEL);
			w.write("\nBoard: " + Build.BOARD);
			w.write("\nBootloader: " + Build.BOOTLOADER);
			w.write("\nBrand: " + Build.BRAND);
			w.write("\nCPU_ABI: " + Build.CPU_ABI);
			w.write("\nCPU_ABI2: " + Build.CPU_ABI2);
			w.write("\nDisplay: " + Build.DISPLAY);
			w.write("\nFingerprint: " + Build.FINGERPRINT);
			w.write("\nHardware: " + Build.HARDWARE);
			w.write("\nHost: " + Build.HOST);
			w.write("\nProduct: " + Build.PRODUCT);
			w.write("\nTags: " + Build.TAGS);
			w.write("\nVM Runtime: " + getVmRuntime());
			w.write("\nTimeZone: " + DeviceUtils.getTimeZoneDescription());
			w.write("\nLocale: " + Locale.getDefault());

			// Each installed package is written as its label followed by "versionName
			// (versionCode)".
			List<PackageInfo> installedApps =  controlApplication.getPolicyStore().getInstalledPackages();
			if (installedApps != null && !installedApps.isEmpty()) {
				w.write("\n\nWorkplace apps:");
				for (PackageInfo packageInfo : installedApps) {
					String packageName = packageInfo.applicationInfo.loadLabel(controlApplication.getPackageManager()).toString();
					String versionInfo = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
					w.write("\n" + packageName + " "+ versionInfo);
				}
			}
			// On success the writer is flushed and closed here; the catch path closes it quietly
			// on failure.
			w.flush();
			w.close();
		} catch (Exception e) {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e1) {
				}
			}
		}

	}

	/**
	 * Checks in order: boot class path containing libart.jar means ART. Otherwise the two
	 * persist.sys.dalvik.vm.lib properties are read by reflection and mapped, libdvm.so to Dalvik
	 * and libart.so or libartd.so to ART. Failing that, a java.vm.version starting with "1." means
	 * Dalvik. Everything else, errors included, yields "Unknown".
	 */
	public static String getVmRuntime() {
		String vmRuntime = "";
		try {
			String bootClassPath = System.getProperty("java.boot.class.path");
			if (!TextUtils.isEmpty(bootClassPath)
					&& bootClassPath.contains("libart.jar")) {
				vmRuntime = "ART";
			} else {
				Class<?> systemPropertyClass = Class
						.forName("android.os.SystemProperties");
				Method method = systemPropertyClass.getMethod("get",
						String.class, String.class);
				if (method == null) {
					Logger3.error(logTag, "get method not found in ",
							systemPropertyClass.getName());
					vmRuntime = "Unknown";
				} else {
					// get is static, so passing the Class object as the receiver is ignored by
					// reflection.
					String vmlib = (String) method.invoke(systemPropertyClass,
							"persist.sys.dalvik.vm.lib", "");
					if (TextUtils.isEmpty(vmlib)) {
						vmlib = (String) method.invoke(systemPropertyClass,
								"persist.sys.dalvik.vm.lib.1", "");
					}

					if (!TextUtils.isEmpty(vmlib)) {
						if (vmlib.equalsIgnoreCase("libdvm.so")) {
							vmRuntime = "Dalvik";
						} else if (vmlib.equalsIgnoreCase("libart.so")
								|| vmlib.equalsIgnoreCase("libartd.so")) {
							vmRuntime = "ART";
						} else {
							Logger3.warn(logTag, "Unknown VM ", vmlib);
							vmRuntime = "Unknown";
						}
					} else {
						// Fall back to the java.vm.version system property
						String vmVersion = System.getProperty("java.vm.version");
						if (!TextUtils.isEmpty(vmVersion) && vmVersion.startsWith("1.")) {
							// VM version in Dalvik VM is 1.XXX
							vmRuntime = "Dalvik";
						} else {
							vmRuntime = "Unknown";
						}
					}
				}
			}
		} catch (Exception e) {
			Logger3.error(logTag, e);
			vmRuntime = "Unknown";
		}

		return vmRuntime;
	}

	/**
	 * Unsynchronized setter; together with the volatile flag it lets the code finishing an upload
	 * clear the flag from another thread.
	 */
	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}

	/**
	 * "Yes" only when the application's state equals ELM_SUCCESS, otherwise "No".
	 */
	public static String getElmStatus(){

		ControlApplication controlApplication = ControlApplication.getInstance();
		if(ElmKeyState.ELM_SUCCESS.equals(controlApplication.getElmState())){
			return "Yes";
		}
		return "No";
	}

	/**
	 * Returns "Yes" exactly when isOnline() is true.
	 */
	private String getKnoxStatus(){
		ControlApplication controlApplication = ControlApplication.getInstance();
		if(controlApplication.isOnline()){
			return "Yes";
		}
		return "No";
	}

	/**
	 * Fixed path in logDirPath; a failed delete is ignored.
	 */
	private void deleteIssueVideo() {
		new File(LogCollector.logDirPath + "issue.mp4").delete();
	}

	/**
	 * Order: stop the logger and delete its files, then old archives and copies in storage, then
	 * the logcat buffer and its saved copies.
	 */
	private void clearAllLogs() {
		Logger3.disableAndDeleteLogs(LogCollector.logDirPath);
		deleteOldLogs();
		//deleting android system logs here if the diagnostics policy is toggled
		clearSystemLogs();
	}

	/**
	 * The four paths are the same bases that createLogArchive reads back as rotated files.
	 */
	private void configureLogging(int logLevel) {
		Logger3.startLogging(logLevel,
				logDirPath + agentLogFileName, logDirPath + agentXLogFileName, logDirPath + upgradeLogFileName, logDirPath + dataLogFileName);
	}

	/**
	 * Decides from stored settings whether file logging runs and at which level, and clears all
	 * logs when it may not run.
	 */
	public void refreshLoggingState() {
		AppSettings sth = ContainerContext.getInstance().getStatusHandler();
		ControlApplication controlApplication = ControlApplication.getInstance();
		boolean isLogAllowed;
		int logLevel;
		PreferenceStore2 store = controlApplication.getAccountService().getPreferenceStore();

		// The sentinel -1111111111 means the stored flag is unset, so the status handler's log
		// settings decide. Otherwise only a stored 1 allows logging.
		isLogAllowed = store.getInt("isLogAllowed") == -1111111111 ?
					sth.getLogSettings().isLogAllowed() : store.getInt("isLogAllowed") == 1;

		int writeLogsToFile = store.getInt("writeLogsToFile");
		int overrideLogLevel = store.getInt("logging.enableLogs.Override");		
		// An override of 0 or the sentinel is ignored. The level is then 3 when writeLogsToFile is
		// 1 or the app is debuggable, else 4. Example: override 0, writeLogsToFile 0, not
		// debuggable gives 4.
		if (overrideLogLevel == 0 || overrideLogLevel == -1111111111) {
			logLevel = writeLogsToFile == 1 || controlApplication.isDebuggable() ? 3 : 4;
		} else {
			logLevel = overrideLogLevel;
		}

		// A level below 4 starts logging even when logging is not allowed. For example, override 2
		// always configures logging, while level 4 without permission wipes every log.
		if(isLogAllowed || logLevel < 4) {
			configureLogging(logLevel);
		} else {
			clearAllLogs();
		}		
	}
}
