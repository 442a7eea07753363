/*
 * Runs download Runnables on their own threads, at most MAX_TRANSFERS at once, and keeps the rest
 * in a first-in, first-out pending list. enqueue adds a task and tries to start work. Each started
 * task must report back through onTaskFinished, which frees its slot and starts the next pending
 * tasks. Every change to both lists happens under this object's lock.
 */
package unnamed;

import java.util.ArrayList;

public class DownloadManager {

	private static final String LOG_TAG = DeviceUtils.getSimpleClassName(DownloadManager.class);

	/**
	 * Created on the first getInstance call. The constructor is public, so a manager built
	 * directly keeps its own separate lists.
	 */
	private static DownloadManager instance;

	public static final int MAX_TRANSFERS = 3;

	public static final int MAX_PENDING = 8;

	/**
	 * Tasks whose threads have started and that have not yet called onTaskFinished; its size is
	 * what limits new starts.
	 */
	private ArrayList<Runnable> activeTasks;
	private ArrayList<Runnable> pendingTasks;

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public DownloadManager() {
		activeTasks = new ArrayList<Runnable>();
		pendingTasks = new ArrayList<Runnable>();
	}

	/**
	 * Remove Task from Pending transfers
	 */
	public synchronized void removePending(ImageDownloadRequest task){
		// The task is matched with equals and only searched in the pending list, so a task that
		// has already started keeps running.
		if (pendingTasks != null && !pendingTasks.isEmpty()){
			if (pendingTasks.contains(task)){
				pendingTasks.remove(task);
			}
		}
	}

	/**
	 * Enqueue the task in pendingTasks and start pending tasks
	 * while fewer than MAX_PENDING tasks are active.
	 */
	public synchronized void enqueue(ImageDownloadRequest runnable) {

		pendingTasks.add(runnable);

		if (activeTasks.size() < MAX_PENDING) {
			startNextTasks();
		}

	}

	/**
	 * Start the Downloads of pendingTasks
	 */
	private void startNextTasks(){
		synchronized (this) {
			Runnable currentTask = null;
			if (!pendingTasks.isEmpty()) {
				// allowedTasks is the number of free slots. Example: with 2 active and 4 pending,
				// allowedTasks is 1 and startCount is 1. With 0 active and 2 pending, startCount
				// is 2.
				int allowedTasks = MAX_TRANSFERS - activeTasks.size();
				int startCount = pendingTasks.size() > allowedTasks
						? allowedTasks : pendingTasks.size();
				for (int i = 0; i < startCount; i++) {
					// The oldest entry is taken from index 0 each time, which keeps pending tasks
					// in the order they were enqueued.
					currentTask = pendingTasks.get(0);
					pendingTasks.remove(0);
					activeTasks.add(currentTask);

					new Thread(currentTask).start();
				}
			}
		}
	}

	/**
	 * Call this once per started task. If a task never calls it, its slot stays taken and fewer
	 * transfers can start.
	 */
	public synchronized void onTaskFinished(Runnable runnable) {

		activeTasks.remove(runnable);
		startNextTasks();

	}
}
