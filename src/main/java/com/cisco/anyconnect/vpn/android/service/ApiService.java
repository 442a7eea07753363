/*
 * Wraps a VpnApiImpl and the importer object it creates so that every call into them runs one at a
 * time on a single background thread, each with a bounded wait. Callbacks coming back from them
 * are posted to the supplied Handler's thread instead of running on the caller's thread. The
 * constructor must follow a fixed order: it builds the API proxy and its callback proxy, then
 * initializes the API, and only after that succeeds does it create the importer callback proxy,
 * the importer and the importer's proxy. Callers use the proxies from getApi and getACImporter,
 * and call shutdown when finished to stop the worker thread.
 */
package com.cisco.anyconnect.vpn.android.service;

import static com.cisco.anyconnect.vpn.android.util.AppLog.Severity.DBG_ERROR;

import android.os.Handler;

import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.jni.VpnApiImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.ACImporter;
import unnamed.ACImporterCallback;
import unnamed.VpnApi;
import unnamed.VpnApiCallback;

class ApiService {

    private static final String ENTITY_NAME = "ApiService";
    /**
     * Evaluates to 20000 ms, the longest time any proxied call waits before giving up and
     * returning its default value.
     */
    private static final long API_TIMEOUT_MILLISECONDS = 20 * 1000; // 20 seconds
    
    private final VpnApi mApiProxy;
    private final ACImporter mACImporterProxy;

    private final ExecutorService mExecutorService;
    private VpnApiCallback mApiCallbackProxy;
    private final ACImporterCallback mACImporterCBProxy;
    
    /**
     * Every callback forwarded by PosterProxy runs on this Handler's thread; it is package-visible
     * so the nested proxy classes can reach it.
     */
    final Handler mHandler;
    
    // Exception class for Initialization Errors
    static class InitializationException extends Exception {
        private static final long serialVersionUID = 1L;
		
        public InitializationException(String msg) {
        	super(msg);
        }
    }

    // Invocation handler that posts each call to the handler's thread
    public static class PosterProxy implements InvocationHandler {
        final Object mTarget;
        final ApiService service;
        
        public PosterProxy(ApiService service, Object mTarget) {
			super();
        	this.service = service;
			this.mTarget = mTarget;
		}

		@Override
		public Object invoke(Object proxy, final Method method, final Object[] args) {
		    service.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        method.invoke(mTarget, args);
                    } catch (Exception e) {
                        AppLog.logDebugMessage(DBG_ERROR, ENTITY_NAME,
                                "Failed to invoke API Callback: " + method.getName());
                    }
                }
            });
          return null;
        }
    }
    
    // Invocation handler that runs each call on the single-thread executor and blocks for the result
    public static class SerializerProxy implements InvocationHandler {
        final Object mTarget;
        final ApiService service;
        
        public SerializerProxy(ApiService service, Object mTarget) {
            super();
            this.service = service;
            this.mTarget = mTarget;
        }

        @Override
        public Object invoke(Object proxy, final Method method, final Object[] args) {
            Callable<Object> task = new Callable<Object>() {
                @Override
                public Object call() throws IllegalAccessException, InvocationTargetException {
                    return method.invoke(mTarget, args);
                    
                }

            };
            
            // On a timeout or failure runTask returns this default, and null cannot be unboxed
            // into a primitive return type. Boolean methods therefore fall back to false and int
            // methods to 0. For example, initialize timing out yields false, which makes the
            // constructor throw.
            Object defReturnVal = null;
            if (method.getReturnType().equals(boolean.class)) {
                defReturnVal = false;
            } else if (method.getReturnType().equals(int.class)) {
                defReturnVal = 0;
            }
            
            return service.runTask(task, method.getName(), defReturnVal);
         }     
    }
    
    public ApiService(Handler handler, VpnApiCallback vpnApiCB, ACImporterCallback acImporterCB)
            throws InitializationException {
        mHandler = handler;
        mExecutorService = Executors.newSingleThreadExecutor();
                
        // Setup API Proxy
        VpnApi api = new VpnApiImpl();
        mApiProxy = (VpnApi) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class[] {
                VpnApi.class }, new SerializerProxy(this, api));

        mApiCallbackProxy = (VpnApiCallback) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class[] {
                VpnApiCallback.class }, new PosterProxy(this, vpnApiCB));
        
        // Initialize the API
        if (!mApiProxy.initialize(mApiCallbackProxy)){
            // Stop the worker thread before throwing, because no ApiService instance is returned
            // whose shutdown could be called later.
            mExecutorService.shutdown();
        	throw new InitializationException("Failed to initialize VpnApi");
        }
        
        // Now that the VpnApi is initialized, create the ACImporter and wrap it in a proxy
        mACImporterCBProxy = (ACImporterCallback) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class[] {
                ACImporterCallback.class }, new PosterProxy(this, acImporterCB));
        
        // Called on the unwrapped api rather than the proxy, so this call runs on the constructing
        // thread instead of the executor.
        ACImporter acImporter = api.createACImporter(mACImporterCBProxy);
        if (acImporter == null) {
            mExecutorService.shutdown();
        	throw new InitializationException("Failed to create ACImporter");
        }
        
        mACImporterProxy = (ACImporter) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class[] {
                ACImporter.class }, new SerializerProxy(this, acImporter));
        
    }

    private <T> T runTask(Callable<T> task, String taskId) {
        return runTask(task, taskId, API_TIMEOUT_MILLISECONDS, null);
    }

    final <T> T runTask(Callable<T> task, String taskId, T defReturnVal) {
        return runTask(task, taskId, API_TIMEOUT_MILLISECONDS, defReturnVal);
    }

    /**
     * A timeout does not cancel the task, so it keeps running on the worker thread and delays any
     * tasks queued behind it. Exceptions thrown by the target arrive wrapped in an
     * ExecutionException and are logged, and either way the default is returned.
     */
    private <T> T runTask(Callable<T> task, String taskId, long waitTimeInMs, T defReturnVal) {
        T ret = defReturnVal;

        try {
            Future<T> f = mExecutorService.submit(task);
            ret = f.get(waitTimeInMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException ex) {
            AppLog.logDebugMessage(DBG_ERROR, ENTITY_NAME, "Timed out executing task: " + taskId);
        } catch (Exception ex) {
            AppLog.logDebugMessage(DBG_ERROR, ENTITY_NAME, "Exception executing task:" + taskId, ex);
        }
        return ret;
    }
    
    public VpnApi getApi() {
    	return mApiProxy;
    }
    
    public ACImporter getACImporter() {
    	return mACImporterProxy;
    }
    
    /**
     * Queued tasks still finish, but later proxied calls are rejected at submit, and runTask logs
     * that rejection and returns the default.
     */
    public void shutdown() {
        mExecutorService.shutdown();
    }
 
}
