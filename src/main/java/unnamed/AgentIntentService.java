/*
 * Base for intent services that send each incoming intent to one of three lifecycle hooks or, for
 * any other non-empty action, through a gate keyed on the AgentState given at construction.
 * Subclasses supply handleIntent and the three hooks. onHandleIntent runs on the IntentService
 * worker thread, logs memory use before and after, and catches every exception so a bad intent
 * does not end the service. An intent whose required status is not met is logged and dropped, or
 * for SECURE_DB_READY may be queued in BroadcastQueue.
 */
package unnamed;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

public abstract class AgentIntentService extends IntentService {
    private static final String TAG = DeviceUtils.getSimpleClassName(AgentIntentService.class);
    /**
     * Fixed per subclass; it selects which application status check dispatchIntent applies before
     * handleIntent runs.
     */
    private AgentState agentState;

    public AgentIntentService(String name, AgentState agentState) {
        super(name);
        this.agentState = agentState;
    }

    @Override
    public void onDestroy() {
        // Exceptions from the framework's teardown are logged and not rethrown.
        try {
            super.onDestroy();
        } catch (Exception e) {
            Logger3.error(TAG, e);

        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            DeviceUtils.logMemoryUsage(TAG, getApplicationContext());
            if (intent != null) {
                if (!DeviceUtils.isNullOrEmpty(intent.getAction())) {
                    // The three lifecycle actions bypass the state gate in dispatchIntent and run
                    // whatever the application status is.
                    if (intent.getAction().equals("ON_INITIALIZE")) {
                        onInitialize();
                    } else if (intent.getAction().equals("ON_UNINITIALIZE")) {
                        onUninitialize();
                    } else if (intent.getAction().equals("APP_RESET")) {
                        onAppReset();
                    } else {
                        dispatchIntent(intent);
                    }
                } else {
                    Logger3.info(TAG, "Received null action");
                }
            } else {
                Logger3.debug(TAG, "Null intent received");
            }
            DeviceUtils.logMemoryUsage(TAG, getApplicationContext());
        } catch (Exception e) {
            Logger3.error(TAG, e);
            // Besides the log line, the failure is also recorded as an error event.
            Logger3.logEventError(8, e);
        }
    }

    private void dispatchIntent(final Intent intent) {
        ControlApplication application = (ControlApplication) getApplication();
        String action = intent.getAction();
        // NONE passes every intent, ACTIVE and SECURE_DB_READY require isStatusTwo, and
        // AUTHENTICATED requires isStatusOne; any other combination is logged and the intent
        // dropped.
        if (agentState == AgentState.NONE) {
            handleIntent(intent);
        } else if (agentState == AgentState.ACTIVE && application.isStatusTwo()) {
            handleIntent(intent);
        } else if (agentState == AgentState.AUTHENTICATED && application.isStatusOne()) {
            handleIntent(intent);
        } else if (agentState == AgentState.SECURE_DB_READY && application.isStatusTwo()) {
            // Even with status two, SECURE_DB_READY waits until the profile repository reports the
            // app initialized and the primary policy is enabled.
            if(application.getProfileRepository().isAppInitialized() && CryptoUtils.isPrimaryPolicyEnabled()) {
                handleIntent(intent);
            } else {
                // Queue the intent; the callback starts the service with it again.
                BroadcastQueue.getInstance().enqueue(intent, new QueuedAction() {
                    @Override
                    public void execute(Context context) {
                        context.startService(intent);
                    }
                });
            }
        } else {
            Logger3.info(TAG, "Ignoring intent " + action + " Since agent state " + agentState + " doesn't match with current match ");
        }
    }


    protected abstract void handleIntent(Intent intent);

    protected abstract void onInitialize();

    protected abstract void onUninitialize();

    protected abstract void onAppReset();
}
