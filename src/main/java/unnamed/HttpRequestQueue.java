/*
 * Schedules network request tasks, each on its own thread, through a process-wide singleton
 * holding three lists: running tasks, a normal FIFO queue and a background FIFO queue. Priority 2
 * tasks start at once. Other tasks are queued, and processQueue starts them, normal queue first,
 * only while the network is connected, the device is idle and no shutdown has begun, and only
 * while fewer than five tasks are running. Each task calls onRequestFinished when its run ends,
 * which frees its slot and refills from the queues. setNetworkConnected and setDeviceIdle restart
 * draining when conditions turn favourable, and shutdown cancels running tasks and discards the
 * instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Random;

public class HttpRequestQueue
{
    private static HttpRequestQueue instance;
    private static String logTag = DeviceUtils.getSimpleClassName(HttpRequestQueue.class);
    private ArrayList<NetworkRequestTask> activeRequests = new ArrayList<NetworkRequestTask>();
    private ArrayList<NetworkRequestTask> queuedRequests = new ArrayList<NetworkRequestTask>();
    private ArrayList<NetworkRequestTask> backgroundQueue = new ArrayList<NetworkRequestTask>();
    private boolean shuttingDown = false;
    /**
     * Both deviceIdle and networkConnected start false, so queued tasks wait until
     * setNetworkConnected(true) and setDeviceIdle(true) have both been called.
     */
    private boolean deviceIdle = false;
    private boolean networkConnected;

    private HttpRequestQueue()
    {
        shuttingDown = false;
        networkConnected = false;
    }

    /**
     * Lazily creates the shared instance. After resetInstance or shutdown, the next call builds a
     * fresh queue with empty lists and all flags back at their initial values.
     */
    public static synchronized HttpRequestQueue getInstance()
    {
        if(instance == null)
        {
            instance = new HttpRequestQueue();
        }

        return instance;
    }

    public static synchronized void resetInstance()
    {
        instance = null;
    }
    
    public boolean executeInternetTest(String key, DownloadListener downloadListener)
    {
    	Logger3.info(logTag, "executing internet test");
    	// A random query parameter makes each test URL distinct.
    	ServerRequest request = ServerRequest.createGetRequest(key, "http://internettest.example/?x=" + new Random().nextInt(), downloadListener);    	
    	// Dispatched directly with priority 2, so it skips submit's connectivity check and starts
    	// even while networkConnected is false. It always returns true.
    	dispatch(new NetworkRequestTask(request), 2);
    	return true;
    }

    /**
     * @param request network request
     * @param priority - 2 starts the request at once (only while the network is connected),
     *                   0 puts it in the background queue, any other value in the normal queue.
     *
     * @return whether the request was successfully submitted.
     */
    public boolean submit(ServerRequest request, int priority)
    {
    	boolean result = false;

        // This is checked before the null check, so a null request with priority 2 while
        // disconnected returns false without the error log.
        if(priority == 2 && !networkConnected)
        {
        	Logger3.debug(logTag, "network connection unavailable");
        }
        else if(request == null)
        {
            Logger3.error(logTag, "Request cannot be null");
        }
        else
        {
    		dispatch(new NetworkRequestTask(request), priority);
    		result = true;
        }

        return result;
    }

    private synchronized void dispatch(NetworkRequestTask requestTask, int priority)
    {
        // A priority 2 task counts toward processQueue's five-task limit but is not held back by
        // it. For example, with five queued tasks running, a priority 2 task makes six, and no
        // queued task starts until the count drops below five.
        if(priority == 2)
        {
        	activeRequests.add(requestTask);            	 
        	Thread t = new Thread(requestTask); 
            t.start();
        }
        else
        {
        	// Priority 0 goes to the background queue. Every other value except 2, including
        	// negatives, goes to the normal queue.
        	if(priority == 0)
        		backgroundQueue.add(requestTask);
        	else
        		queuedRequests.add(requestTask);

            Logger3.debug(logTag, "HTTP request added to queue");
            processQueue();
        }
    }

    /**
     * Takes from the head of the normal queue (FIFO), falling back to the background queue. It
     * checks neither the limit, the connection nor the idle state; callers go through
     * processQueue, which does.
     */
    private synchronized boolean startNextQueued()
    {
        NetworkRequestTask task = null;

        // Index 0 is the oldest entry in each list. The background queue is only used when the
        // normal queue is empty.
        if (!queuedRequests.isEmpty()) {
        	task = queuedRequests.get(0);
			queuedRequests.remove(0);
        } 
        else if (!backgroundQueue.isEmpty()) {
        	task = backgroundQueue.get(0);
			backgroundQueue.remove(0);
        }

        boolean result = false;
        if(task != null)
        {
        	activeRequests.add(task);        	            	
        	
        	Thread t = new Thread(task); 
            t.start();
            
            result = true;
        }
        return result;
    }

    /**
     * NetworkRequestTask.run calls this at the end of every run. Removing a task that
     * cancelRequest already removed does nothing. The freed slot lets processQueue start the next
     * queued task.
     */
    public synchronized void onRequestFinished(Runnable task)
    {
        activeRequests.remove(task);
        processQueue();
    }

    private synchronized void processQueue()
    {
        // All three conditions must hold. For example, with 3 active and 4 queued, the loop starts
        // 2 and stops at 5; with an empty queue, startNextQueued returns false and the loop ends
        // early.
        if(networkConnected && !shuttingDown && deviceIdle)
        {
            // At most 5 requests run at the same time
            while(activeRequests.size() < 5) 
            {
                boolean alive = startNextQueued();
                if(!alive)
                {
                    // Break out of loop.
                    break;
                }
            }
        }
        else
        {
            if(!networkConnected)
            {
                Logger3.debug(logTag, "Not downloading since network not connected");
            }
            else if(shuttingDown)
            {
                Logger3.debug(logTag, "Not downloading since we are shutting down");
            }
            else if(!deviceIdle)
            {
                Logger3.debug(logTag, "Not downloading since phone is not in idle state");
            }

        }
    }

    public synchronized void setNetworkConnected(boolean connected)
    {
        // Turning the connection on drains the queues. Turning it off only blocks further queue
        // starts and leaves running tasks alone.
        networkConnected = connected;
        if(networkConnected) // If connected, continue any downloads
        {
            processQueue();
        }
    }
    
    public boolean isNetworkConnected()
    {
    	return networkConnected;
    }

    public synchronized void setDeviceIdle(boolean idle)
    {
        // Only a change of state acts, so repeated calls with the same value do nothing.
        if(idle != deviceIdle)
        {
            deviceIdle = idle;
            if(deviceIdle) // Now idle: continue any queued downloads
            {
                processQueue();
            }
        }
    }

    public synchronized void shutdown()
    {
        Logger3.debug(logTag, "shutting down");
        // Running tasks get cancel(), and their threads are not joined. The shared clients are
        // then released and the singleton cleared, so getInstance afterwards returns a new queue.
        shuttingDown = true;
        
        for(int i = 0; i < activeRequests.size(); i++)
        {
            activeRequests.get(i).cancel();
        }
        
        HttpClientHolder.releaseSharedClient();
        HttpClientHolder.releaseHostCheckDisabledClient();
        resetInstance();
    }

    // Cancels the request with the given key if it is active or in either queue
    public synchronized boolean cancelRequest(String key)
    {
        // Matching here is exact and case-sensitive, unlike isRequestPending, and key must be
        // non-null. Only the first match is cancelled and removed, searching active, then normal,
        // then background.
        for(int i = 0; i < activeRequests.size(); i++)
        {
            NetworkRequestTask active = activeRequests.get(i);
            if(key.equals(active.getRequestName()))
            {
                active.cancel();
                activeRequests.remove(i);
                Logger3.info(logTag, "canceled active download: ", key);
                return true;
            }
        }

        for(int i = 0; i < queuedRequests.size(); i++)
        {
            NetworkRequestTask queuedTask = queuedRequests.get(i);
            if(key.equals(queuedTask.getRequestName()))
            {
                queuedTask.cancel();
                queuedRequests.remove(i);
                Logger3.info(logTag, "deleted queued download: ", key);
                return true;
            }
        }
        
        for(int i = 0; i < backgroundQueue.size(); i++)
        {
        	NetworkRequestTask queuedTask = backgroundQueue.get(i);
        	if(key.equals(queuedTask.getRequestName()))
        	{
        		queuedTask.cancel();
        		backgroundQueue.remove(i);
        		Logger3.info(logTag, "deleted queued download: ", key);
        		return true;
        	}
        }
        return false;
    }

    public synchronized boolean isRequestPending(String key) 
    {
        // Case-insensitive match across all three lists; for example, key 'Sync' finds a task
        // named 'sync'.
        for(int i = 0; i < activeRequests.size(); i++)
        {
            NetworkRequestTask active = activeRequests.get(i);
            if(key.equalsIgnoreCase(active.getRequestName()))
            {              
                return true;
            }
        }
        for(int i = 0; i < queuedRequests.size(); i++)
        {
        	 NetworkRequestTask queued = queuedRequests.get(i);
        	 if(key.equalsIgnoreCase(queued.getRequestName()))
             {              
                 return true;
             }
        }
        
        for(int i = 0; i < backgroundQueue.size(); i++)
        {
        	NetworkRequestTask queued = backgroundQueue.get(i);
        	if(key.equalsIgnoreCase(queued.getRequestName()))
             {              
                 return true;
             }
        }

        return false;
    }
}
