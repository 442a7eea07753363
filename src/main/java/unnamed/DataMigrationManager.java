package unnamed;

import android.os.AsyncTask;

/**
 * Starts data migration in a background task.
 */
public class DataMigrationManager {
	final String TAG = DeviceUtils
			.getSimpleClassName(DataMigrationManager.class);

	// outstanding data migration task
	private DataMigrationTask migrationTask;

	// flag to indicate if data migration is in progress
	boolean inProgress;

	/**
	 * Starts a new data migration task unless one is already in progress.
	 * Always returns true.
	 */
	public boolean startDataMigration() {
		// cancel all existing work
		if (!inProgress) {
			// cancel(true) only requests a stop, so the old task's background work may briefly
			// overlap with the new one.
			cancelExistingMigration();
			// An AsyncTask instance can run only once, so each start needs a new one.
			migrationTask = new DataMigrationTask(this);
			migrationTask.execute();
			DataMigrator.refreshSplashActivity();
		} else {
			Logger3.info(TAG,
					new String[] { "Data migration already in progress" });
		}
		return true;
	}

	/**
	 * Cancels any oustanding tasks
	 */
	private void cancelExistingMigration() {
		try {
			if (migrationTask != null) {
				if (migrationTask.getStatus() != AsyncTask.Status.FINISHED) {
					migrationTask.cancel(true);
					Logger3.debug(
							TAG,
							new String[] { "Interuppted existing data migration task" });
				}
				// The reference is cleared even for finished tasks, and on error too.
				migrationTask = null;
			}
		} catch (Exception ex) {
			Logger3.debug(TAG, new String[] { "Error cancelling task ",
					ex.getMessage() });
			migrationTask = null;
		}

	}

}
