/*
 * Tracks mobile data usage from the TrafficStats counters and turns the feature on or off from
 * action requests in the entry store. The running counter lives in the TaskQueue's current slot.
 * updateMobileUsage compares fresh OS readings with it, enqueues DataUsageModel records through
 * sendUsageRecord and starts a new counter through recordUsage. updateTimers sets up repeating
 * intents to TEMIntentHandler and keeps each PendingIntent through putPendingIntent. The on/off
 * state is saved as the string "true" or "false" under TEM_ENABLED, and isTemEnabled reads it
 * back.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.services.intenthandlers.TEMIntentHandler;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TemDataUsageTask extends PendingRetryScheduler implements CertificateService{

    private static String TAG = DeviceUtils
            .getSimpleClassName(TemDataUsageTask.class);

    /**
     * The feature counts as on when any entry of the first TEM action type has TemEnabled equal to
     * "yes", ignoring case. Only a change of state writes the preference and sends ON_INITIALIZE
     * or ON_UNINITIALIZE; an unchanged state writes nothing. Any exception is logged and
     * swallowed.
     */
    @Override
    public void syncTemState() {
        try {
            ManagerProvider provider = this.application
                    .getAccountService();
            PreferenceStore2 preferenceStore = provider.getPreferenceStore();

            EntryStore store = provider.getEntryStore();

            // Only TEM_ACTION_TYPES[0] is consulted; a null or empty result leaves the feature
            // off.
            List<ActionRequestData> requests = store
                    .getEntries(TEM_ACTION_TYPES[0]);
            boolean isTemOn = false;
            if (null != requests && requests.size() > 0) {
                for (ActionRequestData request : requests) {
                    if (null != request.actionParams
                            && !request.actionParams.isEmpty()) {
                        String value = request.actionParams.get("TemEnabled");
                        if (null != value && value.equalsIgnoreCase("yes")) {
                            isTemOn = true;
                            break;
                        }
                    }
                }
            }
            if(!isTemEnabled() && isTemOn){
                preferenceStore.updateString("TEM_ENABLED",
                        Boolean.toString(isTemOn));
                Logger3.debug(TAG, "TEM has been enabled");
                Intent intent = new Intent(this.application, TEMIntentHandler.class);
                intent.setAction("ON_INITIALIZE");
                IntentLauncher.startServiceSafely(application, intent);
            }else if(isTemEnabled() && !isTemOn){
                preferenceStore.updateString("TEM_ENABLED",
                        Boolean.toString(isTemOn));
                Logger3.debug(TAG, "TEM has been disabled");
                Intent intent = new Intent(this.application, TEMIntentHandler.class);
                intent.setAction("ON_UNINITIALIZE");
                IntentLauncher.startServiceSafely(application, intent);
            }

            // Runs whether or not the state changed, as long as nothing threw earlier.
            ChangeNotifier.updateDataUsageItem();
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    /**
     * Uses the same scan as syncTemState but always writes the result and sends no intent, so no
     * initialize or uninitialize step runs.
     */
    @Override
    public void refreshTemStatus() {
        try {
            ManagerProvider provider = this.application
                    .getAccountService();
            PreferenceStore2 preferenceStore = provider.getPreferenceStore();

            EntryStore store = this.application
                    .getAccountService().getEntryStore();

            List<ActionRequestData> requests = store
                    .getEntries(TEM_ACTION_TYPES[0]);
            boolean isTemOn = false;
            if (null != requests && requests.size() > 0) {
                for (ActionRequestData request : requests) {
                    if (null != request.actionParams
                            && !request.actionParams.isEmpty()) {
                        String value = request.actionParams.get("TemEnabled");
                        if (null != value && value.equalsIgnoreCase("yes")) {
                            isTemOn = true;
                            break;
                        }
                    }
                }
            }
            Logger3.debug(TAG,"TEM Enabled:",Boolean.toString(isTemOn));
            preferenceStore.updateString("TEM_ENABLED",
                    Boolean.toString(isTemOn));

        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    /**
     * Re-arms the usage refresh and data collection timers, refreshes the contacts service, then
     * schedules a daily GMT_DAY_CHANGE_EVENT.
     */
    @Override
    public void updateTimers() {
        Logger3.debug(TAG, "Updating TEM Timers");
        scheduleDataUsageRefresh();
        scheduleDataCollection();
        application.getContactsService().refresh();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Setting the hour to 24 on a lenient GMT calendar rolls over to 00:00 of the next day;
        // for example, 15:20 GMT schedules the next midnight GMT, repeating every 86400000 ms.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // repeats once a day
        PendingIntent intent = IntentLauncher.scheduleServiceAction(this.application,
                calendar.getTimeInMillis(), 86400000L,
                "GMT_DAY_CHANGE_EVENT",
                TEMIntentHandler.class);

        // A null PendingIntent is simply not stored.
        if (intent != null) {
            this.putPendingIntent("GMT_DAY_CHANGE_EVENT", intent);
        }
    }

    /**
     * Passes false as the fallback, so a missing or unparsable preference counts as disabled.
     */
    @Override
    public boolean isTemEnabled() {
        ManagerProvider provider = this.application
                .getAccountService();
        PreferenceStore2 preferenceStore = provider.getPreferenceStore();
        String temEnabled = preferenceStore
                .getString("TEM_ENABLED");
        return DeviceUtils.parseBooleanOr(temEnabled, false);
    }

    @Override
    public boolean hasPendingTasks() {
        TaskQueue queue = application.getAccountService()
                .getTaskQueue();
        return queue.hasPending();
    }

    /**
     * Replaces the current counter with a new one built from the fresh OS readings and the given
     * start values; with isUpdate false, the fresh readings are used as the start values instead.
     * The timestamp string is passed for both time fields.
     */
    @Override
    public void recordUsage(boolean isUpdate, long rxParam, long txParam) {
        TaskQueue taskQueue = application.getAccountService()
                .getTaskQueue();
        String gmtTimeStamp = DeviceUtils
                .formatCurrentGmtTime("yyyy-MM-dd HH:mm:ss");
        // TrafficStats returns -1 on devices where these counters are not supported, and that
        // value flows into the counter as it is.
        Long rx = TrafficStats.getMobileRxBytes();
        Long tx = TrafficStats.getMobileTxBytes();

        if (!isUpdate) {
            rxParam = rx;
            txParam = tx;
        }
        NetworkInfoCollector networkInfoCollector = new NetworkInfoCollector();
        String networkId = networkInfoCollector.getNetworkOperatorCode();
        String operatorName = networkInfoCollector
                .getNetworkOperatorName();
        String roamingStatus = networkInfoCollector.isRoaming() ? "ROAMING"
                : "IN_NETWORK";
        // With no mobile connection, the new counter replaces the current one only when
        // taskQueue.indexOf returns 0 for it.
        if(isNetworkConnected()) {
            taskQueue.setCurrent(new MobileDataCounter(gmtTimeStamp,
                    rxParam, txParam, rx, tx, roamingStatus, networkId,
                    operatorName, gmtTimeStamp));
        } else {
            Logger3.debug(TAG, "Mobile Network Not Connected. Resetting only Rx/Tx values of the counter");
            MobileDataCounter counter = new MobileDataCounter(gmtTimeStamp,
                    rxParam, txParam, rx, tx, roamingStatus, networkId,
                    operatorName, gmtTimeStamp);
            if(taskQueue.indexOf(counter) == 0) {
                taskQueue.setCurrent(counter);
            }
        }
    }

    /**
     * Synchronized, so concurrent calls, such as one from a timer and one from a connectivity
     * change, cannot start two counters from the same readings.
     */
    @Override
    public synchronized void updateMobileUsage(String action) {
        TaskQueue taskQueue = application.getAccountService()
                .getTaskQueue();
        MobileDataCounter counter = taskQueue.getCurrent();
        long newCounterRx;
        long newCounterTx;
        long diff;
        try {
            newCounterRx = TrafficStats.getMobileRxBytes();
            newCounterTx = TrafficStats.getMobileTxBytes();
            // Both readings at zero, or a RuntimeException, leave the counter untouched, and the
            // next call tries again.
            if(newCounterRx == 0 && newCounterTx == 0) {
                return ;
            }
        } catch (RuntimeException e) {
            Logger3.warn(TAG, e, "RuntimeException while trying to collect traffic stats. Will retry in next cycle.");
            return ;
        }
        // Bytes used since the counter started, in both directions. Example: start 1000/500 and
        // new 800000/400000 give 799000 + 399500 = 1198500.
        diff = newCounterRx - counter.getStartRx() + newCounterTx
                - counter.getStartTx();
        PreferenceStore2 prefStore = this.application.getAccountService()
                .getPreferenceStore();

        long savedRx = prefStore
                .getLong("tem.dataUsage.rxBeforeReset");
        long savedTx = prefStore
                .getLong("tem.dataUsage.txBeforeReset");

        // When both new readings have climbed back to the saved pre-reset values while the counter
        // started below them, the current values become the new saved marks and a new counter
        // starts without sending a record.
        if (newCounterRx >= savedRx && counter.getStartRx() < savedRx
                && newCounterTx >= savedTx && counter.getStartTx() < savedTx) {
            prefStore.putLong("tem.dataUsage.txBeforeReset",
                    counter.getCurrentTx());
            prefStore.putLong("tem.dataUsage.rxBeforeReset",
                    counter.getCurrentRx());
            recordUsage(true, newCounterRx, newCounterTx);
        } else if (newCounterRx >= counter.getCurrentRx()
                && newCounterTx >= counter.getCurrentTx()) {
            // With both readings not below the last ones, growth over 1048576 bytes is sent at
            // once along with the usage XML. With the 1198500 example, this branch sends a record,
            // starts a new counter and enqueues the usage info.
            if (diff > 1024 * 1024) {
                Logger3.debug(TAG,
                        "Usage exceeded 1MB. Uploading high priority Device Usage Data message");
                counter.setCurrentRx(newCounterRx);
                counter.setCurrentTx(newCounterTx);
                sendUsageRecord(counter);
                recordUsage(true, newCounterRx, newCounterTx);
                sendUsageInfo();
            } else {
                counter.setCurrentRx(newCounterRx);
                counter.setCurrentTx(newCounterTx);
                String currentGmtTime = DeviceUtils
                        .formatCurrentGmtTime("yyyy-MM-dd HH:mm:ss");
                counter.setUpdateTime(currentGmtTime);
                taskQueue.indexOf(counter);
                // Smaller growth only updates the counter, unless a day change, collection timer
                // or connectivity action asks for a record and a new counter.
                if (null != action
                        && (action.equals("GMT_DAY_CHANGE_EVENT")
                        || action.equals("TEM_COLLECT_DATA_USAGE_INTENT")
                        || action
                        .equals(ConnectivityManager.CONNECTIVITY_ACTION))) {
                    sendUsageRecord(counter);
                    recordUsage(true, newCounterRx, newCounterTx);
                }
            }
        } else {
            // Any reading below its last value is taken as an OS counter reset: the last values
            // are saved as marks, the period so far is reported, and a new counter starts from the
            // fresh readings.
            prefStore.putLong("tem.dataUsage.txBeforeReset",
                    counter.getCurrentTx());
            prefStore.putLong("tem.dataUsage.rxBeforeReset",
                    counter.getCurrentRx());
            Logger3.debug(TAG, "Traffic Stats Mobile Counter got reset");
            sendUsageRecord(counter);
            recordUsage(true, newCounterRx, newCounterTx);
        }
    }

    /**
     * Reads the network info from the "networkInfo" extra; a missing extra only logs and makes no
     * update.
     */
    @Override
    public void handleConnectivityChange(Intent intent) {
        Logger3.debug(TAG, "Connectivity change event");
        NetworkInfo mNetworkInfo = intent.getParcelableExtra("networkInfo");
        if (mNetworkInfo != null) {
            Logger3.debug(TAG,"Type: ",mNetworkInfo.getTypeName()," State:",mNetworkInfo.getState().toString());
        }
        // Type names starting with "mobile", after trim and lowercase, trigger an update; the
        // broadcast's own action is passed along, so CONNECTIVITY_ACTION can force a record for
        // small changes.
        if(mNetworkInfo != null && mNetworkInfo.getTypeName().trim().toLowerCase().startsWith("mobile")) {
            Logger3.debug(TAG,
                    "Change in Mobile Network Connection detected. Hence updating mobile data usage statistics");
            updateMobileUsage(intent.getAction());
        }
    }

    /**
     * Null or empty XML is skipped; otherwise it is queued for upload as DATA_USAGE_INFO, and any
     * exception is logged and swallowed.
     */
    @Override
    public synchronized void sendUsageInfo() {
        try {
            DeviceUsageXmlBuilder deviceUsageXmlBuilder = new DeviceUsageXmlBuilder();
            String deviceUsageMessage = deviceUsageXmlBuilder.getUsageXml();
            if (!TextUtils.isEmpty(deviceUsageMessage)) {
                Logger3.debug(TAG,
                        "Writing TEM Device Usage Data message with normal priority:",
                        deviceUsageMessage);
                enqueueEvent("DATA_USAGE_INFO", deviceUsageMessage);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    public void sendUsageRecord(MobileDataCounter counter) {
        TaskQueue taskQueue = application.getAccountService()
                .getTaskQueue();
        String gmtTime = DeviceUtils
                .formatCurrentGmtTime("yyyy-MM-dd HH:mm:ss");

        // Usage is the current minus the start values in each direction, stamped from the
        // counter's start time to now with type MOBILE, so the current values must be updated
        // before calling.
        DataUsageModel currentDataUsageModel = new DataUsageModel(
                counter.getStartTime(), gmtTime, counter.getUsageGroup(),
                counter.getCurrentRx() - counter.getStartRx(),
                counter.getCurrentTx() - counter.getStartTx(),
                counter.getCountry(), counter.getCarrier(), "MOBILE", null);

        taskQueue.enqueue(currentDataUsageModel);
    }

    @Override
    public void clearTasks() {
        this.application.getAccountService().getTaskQueue()
                .clear();
    }

    @Override
    public void resetContactsService() {
        application.getContactsService().reset();
    }

    /**
     * A null mobile NetworkInfo counts as not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) application
                .getSystemService("connectivity");
        NetworkInfo mNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }

    private void enqueueEvent(String type, String payload) {
        application.getAccountService().getUploadQueue()
                .enqueue(new UploadMessage(type, payload));
    }

    /**
     * The default is 900 seconds from config, multiplied to 900000 ms. A policy value other than
     * -1 is used as milliseconds instead, and an enabled status override other than -1, in
     * seconds, replaces both. The current elapsed-realtime is passed as the start time.
     */
    private void scheduleDataUsageRefresh() {

        long collectionFrequency = application.getDeviceRegistry().getConfigStore()
                .getIntSetting("UPDATE_PLC", "TEM_MOBILE_COUNTER_REFRESH_INTERVAL", 900) * 1000;

        DeviceStatus policy = null;
        if (application.getDeviceRegistry().getPolicyContainer() != null) {
            policy = application.getDeviceRegistry().getPolicyContainer().getPolicy();
        }
        long repeatTime = policy != null ? policy.getTemDataCollectionMillis() : -1L;
        repeatTime = (repeatTime == -1) ? collectionFrequency : repeatTime;
        AppSettings schedulerHost = ContainerContext.getInstance().getStatusHandler();
        if (schedulerHost.getSettings().isEnabled()) {
            int override = schedulerHost.getOverride().getValue();
            if (override != -1) { //The status has been overridden
                repeatTime = (override * 1000);
            }
        }
        Logger3.debug(TAG, "Updating TEM Data Counter Refresh Timer to :" +repeatTime);

        PendingIntent pendingIntent = IntentLauncher.scheduleAction(this.application,
                SystemClock.elapsedRealtime(), repeatTime,
                "TEM_UPDATE_DATA_USAGE_INTENT", TEMIntentHandler.class);
        if (pendingIntent != null) {
            this.putPendingIntent("TEM_UPDATE_DATA_USAGE_INTENT", pendingIntent);
        }
    }

    /**
     * The default is 14400 seconds from config, which is 14400000 ms. A policy upload interval
     * other than -1 is scaled by 0.9, so 3600000 becomes 3240000, and an enabled override other
     * than -1 replaces it in seconds.
     */
    private void scheduleDataCollection() {
        long collectionFrequency = application.getDeviceRegistry().getConfigStore()
                .getIntSetting("DATA_COLLECTION_PLC", "TEM_DATA_COLLECTION_INTERVAL", 14400) * 1000;

        DeviceStatus policy = null;
        if (application.getDeviceRegistry().getPolicyContainer() != null) {
            policy = application.getDeviceRegistry().getPolicyContainer().getPolicy();
        }
        long repeatTime = policy != null ? policy.getTemDataUploadMillis() : -1L;

        repeatTime = repeatTime != -1 ? (long)(repeatTime * 0.9) : collectionFrequency;
        AppSettings schedulerHost = ContainerContext.getInstance().getStatusHandler();
        if (schedulerHost.getSettings().isEnabled()) {
            int override = schedulerHost.getOverride().getValue();
            if (override != -1) { //The status has been overridden
                repeatTime = (override * 1000);
            }
        }
        Logger3.debug(TAG, "Updating TEM Data Message Creation Timer to :" + repeatTime);

        PendingIntent pendingIntent = IntentLauncher.scheduleAction(this.application,
                SystemClock.elapsedRealtime(), repeatTime,
                "TEM_COLLECT_DATA_USAGE_INTENT", TEMIntentHandler.class);
        if (pendingIntent != null) {
            this.putPendingIntent("TEM_COLLECT_DATA_USAGE_INTENT", pendingIntent);
        }
    }
}
