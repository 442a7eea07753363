/*
 * Keeps HttpRequestQueue's connected and device-idle flags in line with the device's networks and
 * call state, and tracks roaming and corporate Wi-Fi. A connectivity change first records the
 * active Wi-Fi SSID and starts corporate detection, or clears a stored corporate state.
 * refreshConnectivity then sets the queue flag, tests the internet when a network is only
 * connecting, checks roaming and connects MQTT. When connected, a C2DM reachability probe and a
 * pending mail retry follow. runInternetTest and onInternetTestResult share a synchronized flag so
 * one test runs at a time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceAttributeIntentHandler;
import com.zalrenex.maas360.android.ipc.model.Event;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Tracks connectivity, roaming, phone idle state and corporate network detection for
 * HttpRequestQueue.
 */
public class NetworkStateService extends PendingRetryScheduler implements BooleanStateListener 
{

    static final String     TAG          = NetworkStateService.class.getSimpleName();

    /**
     * Last roaming state seen by checkRoaming. A network collection is requested only when it
     * flips.
     */
    private boolean         roaming;
    /**
     * Guarded by this object's lock through runInternetTest and onInternetTestResult. It is true
     * from the start of a test until its result arrives.
     */
    private boolean         internetTestRunning;
    /**
     * The running corporate-network check, kept so that a newer detection can cancel it.
     */
    private AsyncTask<String, Void, Boolean> corpCheckTask;   
   
    public NetworkStateService() 
    {
        Logger3.debug(TAG, "Network service created");
        internetTestRunning = false;
    }

    @Override
    public void start() {
        // Obtains the queue singleton before any state is pushed into it.
        HttpRequestQueue.getInstance();
        // Startup passes true so that a network still connecting triggers an internet test.
        // Corporate detection runs only when Wi-Fi is already connected.
        refreshConnectivity(true);
        updatePhoneIdleState();

        if(isWifiConnected())
        {
            detectCorpNetwork();
        }
    }

    /**
     * Empty, so onStop and onDisable have no effect in this class.
     */
    @Override
    public void stop() {
    }

    /**
     * Checks the active data connection and updates the states in
     * {@link HttpRequestQueue}
     * 
     * @param runTest whether to start an internet test while a connection is being established
     */
    @Override
    public void refreshConnectivity(boolean runTest) 
    {
        // Scans all networks and stops at the first connected one; connecting matters only when
        // none is connected. Example: Wi-Fi connecting and mobile disconnected give dataEnabled
        // false and connecting true, so with runTest an internet test starts.
        boolean dataEnabled = false;
        boolean connecting = false;

        ConnectivityManager conMgr = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) 
        {
            NetworkInfo[] ni = conMgr.getAllNetworkInfo();
            if (ni != null) 
            {
                for (NetworkInfo netInfo : ni) 
                {
                    if (netInfo.isConnected())
                    {
                        dataEnabled = true;
                        break;
                    }
                    else if (netInfo.isConnectedOrConnecting()) 
                    {
                        connecting = true;
                    }
                }
            }
        }
        // Set on every call, to false when no network is connected or no manager is available.
        HttpRequestQueue.getInstance().setNetworkConnected(dataEnabled);
        Logger3.info(TAG, "data connection is ", dataEnabled ? "" : "NOT ", "detected");

        if (!dataEnabled && connecting && runTest) 
        {
            Logger3.info(TAG, "CONNECTING state detected");
            runInternetTest();
        }
        if (dataEnabled) 
        {
            // Roaming and MQTT are handled only with a connected network, and MQTT connects only
            // while its service is enabled.
            checkRoaming();

            if(application.getMqttService().isEnabled())
            {
                MqttConnectionManager.getInstance(application).connect();
            }
            
        }
    }

    /**
     * The flag turns repeat calls into no-ops until onInternetTestResult clears it. The result
     * comes back through the InternetTestIntentHandler built with this service.
     */
    public synchronized void runInternetTest()
    {
        if (internetTestRunning)
        {
            Logger3.info(TAG, "internet test is already in progress");
            return;
        }
        internetTestRunning = true;
        HttpRequestQueue.getInstance().executeInternetTest("INTERNET_TEST",
                new InternetTestIntentHandler(this));
    }

    @Override
    public void onConnectivityChange(Intent intent) {
        Logger3.debug(TAG, "connectivity change event");
        // Used only for logging here; handleWifiChange reads the same extra for the Wi-Fi work.
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        
        // Add code to get latest active wifi details and update in preference store
        handleWifiChange(intent);
        
        if (networkInfo != null) 
        {
            Logger3.debug(TAG, networkInfo.toString());
        }
        // Wi-Fi handling runs before this refresh. The queue flag set here then decides whether
        // the probe and mail retry happen.
        refreshConnectivity(true);
        if (HttpRequestQueue.getInstance().isNetworkConnected()) 
        {
            Logger3.debug(TAG, "Checking C2DM server reachability");
            // The probe blocks the calling thread for up to 60 seconds while it connects.
            checkC2dmReachability();

            // retry last action
            retryPendingMailAction();
        }
    }

    /**
     * Tests for service on Google c2dm servers
     */
    public void checkC2dmReachability()
    {
        // The socket is closed only after a successful connect. Failures are logged by exception
        // type and not rethrown.
        Socket socket = new Socket();
        try
        {
            socket.connect(new InetSocketAddress("mtalk.google.com", 5228), 60 * 1000);
            Logger3.info(TAG, "C2DM Server connected:" + socket.isConnected());
            if (socket.isConnected()) 
            {
                socket.close();
            }
        }
        catch (UnknownHostException e) 
        {
            Logger3.warn(TAG, "C2DM Server unknown host name");
        }
        catch (IOException e) 
        {
            Logger3.warn(TAG, "C2DM server not reachable");
        } 
        catch (Exception e) 
        {
            Logger3.error(TAG, e, "C2DM reachability check failed");
        } 
    }

    /**
     * Retries a pending mail server action, if any.
     */
    private void retryPendingMailAction()
    {
        // Starts ActionIntentHandler with the stored name as the intent action. An empty or
        // missing name does nothing, and the stored name is not cleared here.
        String pendingActionName = application.getAccountService().getPreferenceStore()
                .getString("pendingEnqueueMailServerAction.actionName");
        if (!TextUtils.isEmpty(pendingActionName)) 
        {
            Logger3.info(TAG, "Retry pending mail server action: ", pendingActionName);
            Intent actionIntent = new Intent(application, ActionIntentHandler.class);
            actionIntent.setAction(pendingActionName);
            application.startService(actionIntent);
        }
    }
    
    /**
     * Only Wi-Fi events matter, matched by type name ignoring case. On connect, the configured
     * network whose status is CURRENT supplies the SSID, which is stored with the current time and
     * starts corporate detection; with no CURRENT entry nothing is stored. On disconnect, a stored
     * corporate state of true is reset to false and a DEVICE_NETWORK_STATE_UPDATE broadcast is
     * sent.
     */
    private void handleWifiChange(Intent intent)
    {
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if(networkInfo != null)
        {
            String networkType = networkInfo.getTypeName();
            if(networkType.toLowerCase().equals("wifi"))
            {
                if(networkInfo.isConnected())
                {
                    WifiConfiguration activeWifiConfig = null;
                    ControlApplication controlApplication = getControlApplication();
                    
                    WifiManager wManager = (WifiManager) controlApplication.getSystemService(Context.WIFI_SERVICE);
                    List<WifiConfiguration> configurations = wManager.getConfiguredNetworks();
                    if(configurations != null)
                    {
                        for(WifiConfiguration config : configurations)
                        {
                            if(config != null && config.status ==  WifiConfiguration.Status.CURRENT)
                            {
                                activeWifiConfig= config;
                                break;
                            }
                        }
                        if(activeWifiConfig != null)
                        {
                            String activeSSID = activeWifiConfig.SSID;
                            // Drops the surrounding quotes when the SSID is quoted:
                            // "\"Office\"" becomes "Office".
                            if (activeSSID.length() >= 2 && activeSSID.startsWith("\"") && activeSSID.endsWith("\""))
                            {
                                activeSSID = activeSSID.substring(1, activeSSID.length()-1); // remove quotes from " "value"
                            }
                            PreferenceStore2 preferenceStore = controlApplication.getAccountService().getPreferenceStore();
                            preferenceStore.updateString("LastUsedSSID", activeSSID);                            
                            String lastUsedDate = DeviceUtils.formatTimestamp(new Timestamp(System.currentTimeMillis()));
                            preferenceStore.updateString("LastWifiDate", lastUsedDate);
                            Logger3.debug(TAG, "active wifi configuration :"+activeSSID + " Time :"+lastUsedDate);
                            
                            // Detect corp network as new wifi network connected.
                            detectCorpNetwork();
                        }
                    }
                }
                else
                {
                    // If connection not active check whether previous state was corp wifi or not.
                    // If it is corp network then broadcast event as we lost corp network.
                    if(wasLastKnownCorpNetwork())
                    {
                        // On disconnect reset to false.
                        application.getAccountService().getPreferenceStore().updateBoolean(
                                                              "LAST_KNOWN_CORP_NETWORK_STATE", false);
                        // send intent broadcast for SDK
                        Event event = Event.DEVICE_NETWORK_STATE_UPDATE;
                        Intent intentSDK = BroadcastIntents.createEventIntent(event);
                        Logger3.info(TAG, "Sending event broadcast for SDK : ", event.toString());
                        application.sendBroadcast(intentSDK);
                    }
                }
            }
        }
    }

    /**
     * Checks the roaming status and requests a network collection
     * when it changes.
     */
    private void checkRoaming() 
    {
        // Only "yes" counts as roaming; null or any other value counts as not roaming. A
        // collection is requested only on a change: a false state followed by "yes" requests once
        // and sets true, and a further "yes" requests nothing.
        NetworkInfoCollector checker = new NetworkInfoCollector();
        String isRoaming = checker.getRoamingStatus();
        if (isRoaming != null && isRoaming.equals("yes")) 
        {
            if(!roaming)
            {
                //change from false to true
                requestNetworkCollection();
            }
            roaming = true;
        }
        else
        {
            if(roaming)
            {
                //change from true to false
                requestNetworkCollection();
            }
            roaming =  false;
        }
        
        Logger3.info(TAG, "isRoaming=", isRoaming);
    }
    
    /**
     * requests network collection to update the roaming status immediately
     */
    private void requestNetworkCollection()
    {
        Intent deviceAttrIntent = new Intent(application, DeviceAttributeIntentHandler.class);
        deviceAttrIntent.setAction("NETWORK_COLLECTION_INTENT");
        deviceAttrIntent.putExtra("high_priority_network_info", true);
        IntentLauncher.startServiceSafely(application, deviceAttrIntent);
    }

    /**
     * @return roaming status
     */
    @Override
    public boolean isRoaming() {
        return roaming;
    }

    @Override
    public synchronized void onInternetTestResult(Intent intent)
    {
        boolean value = false;
        // The flag is cleared before the null check, so a result without DATA still allows the
        // next test.
        internetTestRunning = false;

        String serverResponse = intent.getStringExtra("DATA");
        if (serverResponse == null)
        {
            return;
        }

        // Only an exact match of the expected response, trailing newline included, marks the
        // network connected. Anything else rechecks the networks with runTest false, so a failed
        // test cannot start another one.
        if (serverResponse.equals("1234567890\n"))
        {
            value = true;
            HttpRequestQueue.getInstance().setNetworkConnected(true);
        }
        else
        {
            Logger3.debug(TAG, "May be we missed some network events during test, just see if we have a good connection or not");
            refreshConnectivity(false);
        }
        Logger3.info(TAG, "internet test ", value ? "succeeded" : "failed");
    }

    /**
     * Reads the phone call state.
     * 
     * @return true if idle, false otherwise
     */
    public boolean isPhoneIdle() 
    {
        // Any state other than CALL_STATE_IDLE, such as ringing or off-hook, counts as not idle.
        int phoneState = ((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
        Logger3.info(TAG, "Phone state "+phoneState);
        return (phoneState == TelephonyManager.CALL_STATE_IDLE);
    }

    /**
     * sets the download schedulers idle state
     */
    @Override
    public void updatePhoneIdleState() 
    {
        // The queue's idle flag changes only when this method is called.
        boolean idle = isPhoneIdle();
        Logger3.info(TAG, "Setting phone idle state to " + idle);
        HttpRequestQueue.getInstance().setDeviceIdle(idle);
    }

    @Override
    public boolean hasActiveNetwork()
    {
        // True as soon as any network reports connected, and false for a null or empty list.
        // Unlike refreshConnectivity, it changes no state.
        boolean ret = false;
        ConnectivityManager CM = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNets = CM.getAllNetworkInfo();
        Logger3.debug(TAG, "Executing connectivity test");
        if (allNets != null && allNets.length > 0)
        {
            for (int i = 0; i < allNets.length; i++)
            {
                NetworkInfo info = allNets[i];
                if (info.isConnected())
                {
                    ret = true;
                    Logger3.debug(TAG, "Found active network ", info.getTypeName());
                    break;
                }
            }
        }
        return ret;
    }
    
    @Override
    public boolean isWifiConnected()
    {
        // Checks only the Wi-Fi network type. Any exception, such as from a missing Wi-Fi entry,
        // is logged and false is returned.
        boolean ret = false;
        try
        {
            ConnectivityManager CM = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);            
            NetworkInfo activeNet = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            Logger3.debug(TAG, "Executing Wifi connectivity test.");
            
            if(activeNet.isConnected()){
                ret = true;
                Logger3.debug(TAG, "Found active network ", activeNet.getTypeName());
            }
            else
            {
                ret = false;
            }
           
        }
        catch(Exception e)
        {
            Logger3.warn(TAG, e.getMessage());
        }
        
        return ret;
        
    }
    
    @Override
    public boolean wasLastKnownCorpNetwork()
    {
        // Defaults to false when the flag was never written.
        PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
        return preferenceStore.getBoolean(
                                        "LAST_KNOWN_CORP_NETWORK_STATE",
                                        false);
    }
    
    /**
     * Both policy checks run, and either a disabled policy or an empty server list sets the skip.
     * On skip, a stored true state is reset and broadcast. Otherwise any running check is
     * cancelled with interruption and a new CorpNetworkDetectTask receives the servers as its
     * arguments.
     */
    @Override
    public void detectCorpNetwork()
    {
        // If corp network detect is not enabled via policy, do not perform check.
        boolean shouldSkipCheck = false;
        List<String> corpServers;
        
        if(!application.getProfileProvider().getCorporatePolicy().isDetectCorporateNetwork())
        {
            Logger3.info(TAG, "Not performing corp network detect check as Corp Network Detect is disabled in policy.");
            shouldSkipCheck = true;
        }
        corpServers = application.getProfileProvider().getCorporatePolicy().getCorporateServers();
        if(corpServers.size() <= 0)
        {
            Logger3.info(TAG, "Not performing corp network detect check as Corp Network Detect servers list is empty.");
            shouldSkipCheck = true;
        }
        if(shouldSkipCheck)
        {
            // If corp network state is true and corp network detect becomes false
            // we need to reset state to false.
            if(wasLastKnownCorpNetwork())
            {
                application.getAccountService().getPreferenceStore().updateBoolean(
                                                                "LAST_KNOWN_CORP_NETWORK_STATE", false);
                // send intent broadcast for SDK
                Event event = Event.DEVICE_NETWORK_STATE_UPDATE;
                Intent intentSDK = BroadcastIntents.createEventIntent(event);
                Logger3.info(TAG, "Sending event broadcast for SDK : ", event.toString());
                application.sendBroadcast(intentSDK);
            }
            return;
        }
        else
        {
            // Kick off a background task to detect corp network
            if(corpCheckTask != null)
            {
                // Cancelling keeps a single check in flight, and AsyncTask does not run
                // onPostExecute for a cancelled task.
                corpCheckTask.cancel(true);
                corpCheckTask = null;
            }

            String[] servers = corpServers.toArray(new String[corpServers.size()]);
            corpCheckTask = new CorpNetworkDetectTask(this);
            corpCheckTask.execute(servers);

        }
        
        
    }

    String withHttpScheme(String url) 
    {
        if (url == null) 
        {
            return null;
        }
        String lowercaseUrl = url.toLowerCase();

        if (lowercaseUrl.startsWith("http://") || lowercaseUrl.startsWith("https://")) 
        {
            return url;
        }
        else
        {
            return "http://" + url;
        }
    }

    /* BooleanStateListener's generic hooks, on this service's members. */
    @Override
    public void onIntent(Intent intent) {
        // Any generic intent is handled as a connectivity change.
        onConnectivityChange(intent);
    }

    @Override
    public void setState(boolean state) {
        // Writes the queue flag directly, without scanning networks.
        HttpRequestQueue.getInstance().setNetworkConnected(state);
    }

    @Override
    public boolean isState() {
        return HttpRequestQueue.getInstance().isNetworkConnected();
    }

    @Override
    public void onEnable() {
        refreshConnectivity(true);
    }

    @Override
    public void onDisable(Intent intent) {
        // Ignores the intent; stop does nothing in this class.
        stop();
    }

    @Override
    public void onStart() {
        start();
    }

    @Override
    public void onStop() {
        stop();
    }

    @Override
    public boolean isEnabled() {
        // isEnabled, isActive and isReady all scan the networks now rather than read stored state.
        return hasActiveNetwork();
    }

    @Override
    public boolean isActive() {
        return hasActiveNetwork();
    }

    @Override
    public boolean isReady() {
        return hasActiveNetwork();
    }

    @Override
    public void onReset() {
        // Delegates to the inherited cancelAll.
        cancelAll();
    }

}
