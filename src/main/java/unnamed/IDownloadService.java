/*
 * Declares the operations a download service offers its clients: registering a task by path, tag
 * and state, acting on batches of tasks by id array (submit, start, pause, stop, retry, cancel,
 * delete, update), listing task fields and ids by category, filtering and querying tasks, and
 * decrypting a byte payload. Some methods declare RemoteException, Android's checked exception for
 * failed binder calls; others do not.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Extending IInterface requires implementations to supply asBinder(), the binder object behind the
 * interface.
 */
public interface IDownloadService extends IInterface {
    int registerTask(String path, String tag, int state);

    void submitTasks(String[] taskIds);

    boolean isTaskActive(String[] taskIds) throws RemoteException;

    boolean hasTasks(String[] taskIds) throws RemoteException;

    void cancelTasks(String[] taskIds) throws RemoteException;

    void clearAll() throws RemoteException;

    void shutdown() throws RemoteException;

    void pauseTasks(String[] taskIds) throws RemoteException;

    void startTasks(String[] taskIds) throws RemoteException;

    void stopTasks(String[] taskIds) throws RemoteException;

    void deleteTasks(String[] taskIds) throws RemoteException;

    void retryTasks(String[] taskIds) throws RemoteException;

    String[] queryTasks(String status, String path, int type) throws RemoteException;

    String[] getTaskNames();

    String[] getTaskUrls();

    String[] getTaskLabels();

    String[] getTaskStates();

    String[] getTaskTags();

    String[] getWaitingIds();

    String[] getQueuedIds();

    String[] getActiveIds();

    String[] getRunningIds();

    String[] getStoppedIds();

    String[] getFailedIds() throws RemoteException;

    String[] getPendingIds() throws RemoteException;

    String[] getCompletedIds() throws RemoteException;

    String[] getErrorIds() throws RemoteException;

    String[] filterTasks(String[] label) throws RemoteException;

    void updateTasks(String[] taskIds, String[] options) throws RemoteException;

    byte[] decryptPayload(byte[] data);

    String[] getTaskIds();
    String[] getTasksByTag(String tag);

    String[] getTaskPaths();
}
