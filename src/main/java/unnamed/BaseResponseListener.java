package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The BaseResponseListener class implements the DownloadListener interface and encapsulates the functions that are common
 * to all responses, such as an error, a success or a cancellation.
 * 
 */
public abstract class BaseResponseListener implements DownloadListener
{

    /**
     * application object for this class
     */
    private ControlApplication app;
    public static final String EXTRAS = "EXTRAS";
    public static final String RESPONSE_DATA = "DATA";

    /**
     * Extras per request type; accessible to derived classes
     */
    public Map<String, Bundle> extrasByRequest = new HashMap<String, Bundle>();
    private String logTag = DeviceUtils.getSimpleClassName(BaseResponseListener.class);
    private Class targetClass;

    /**
     * Constructor 
     * 
     * @param app  the application object 
     * @param targetClass The target class to which the message is to be sent 
     */
    public BaseResponseListener(ControlApplication app, Class targetClass)
    {
        this.app = app;
        this.targetClass = targetClass;
    }

    /**
     * Prepare Intent. Derived responses may override this method
     * to add their own data to the Intent.
     * 
     * @param intent  the intent to be prepared
     */
    protected void prepareIntent(Intent intent)
    {
    }

    /**
     * Called when there was an error while downloading
     * 
     * @param requestType      type of request
     * @param errorCode   error code that was received
     */
    @Override
    public void onError(String requestType, int errorCode)
    {
        Intent intent = new Intent(app.getApplicationContext(), targetClass);
        intent.putExtra("RequestType", requestType);
        intent.putExtra("ErrorCode", errorCode);
        // since an error occurred, the request is marked as failed
        intent.putExtra("RequestSuceeded", false);
        intent.setAction(buildIntentAction(requestType));
        prepareIntent(intent);
        Bundle extras = extrasByRequest.get(requestType);
        if (extras != null)
        {
            intent.putExtra(EXTRAS, extras);
        }
        IntentLauncher.startServiceSafely(app.getApplicationContext(), intent);
        Logger3.warn(logTag, "Error downloading connection " + requestType, " " + errorCode);
    }

    /**
     * Called when the download was succesful. The request type and the data sent back are
     * bundled and sent as an intent to the target class
     * 
     * @param requestType          type of request
     * @param responseData         the data that was received
     * 
     */
    @Override
    public void onDataReceived(String requestType, byte[] responseData)
    {
        Intent intent = new Intent(app.getApplicationContext(), targetClass);
        intent.putExtra("RequestType", requestType);
        if(responseData != null)
        {
        	intent.putExtra(RESPONSE_DATA, new String(responseData));
        }
        else
        {
        	Logger3.info(logTag, "ResponseData is null for ", requestType);
        }
        intent.putExtra("RequestSuceeded", true);
        intent.setAction(buildIntentAction(requestType));
        prepareIntent(intent);
        Bundle extras = extrasByRequest.get(requestType);
        if (extras != null)
        {
            intent.putExtra(EXTRAS, extras);
        }
        IntentLauncher.startServiceSafely(app.getApplicationContext(), intent);
        Logger3.debug(logTag, new String[]
        { "Successful connection ", requestType });
        if(responseData != null)
        {
            if(!"ACTIONS_SYNCH_REQUEST".equals(requestType))
            {
            	Logger3.debug(logTag, new String[]{ "Response is ", new String(responseData)});
            }
        }
        else
        {
        	Logger3.debug(logTag, new String[]{ "Data is null, most likely a successful file download"});
        }
    }
  
    /**
     * Builds the Intent Action of the response.
     * It is implemented by the appropriate listener.
     * 
     * @param requestType  type of request
     * @return intent action
     */
    public abstract String buildIntentAction(String requestType);
    
    /**
     * Called to report the progress of a download. Does nothing in this class.
     * 
     * @param requestType     type of request
     * 
     */
    @Override
    public void onProgress(String requestType, int bytesRead, int totalToRead)
    {
        // Not implemented in this class. To be implemented in other classes as
        // needed
    }

    /**
     * Called when the download for this request ends abruptly
     * 
     * @param requestType         type of request
     * 
     */
    @Override
    public void onCancelled(String requestType)
    {
        Intent intent = new Intent(app.getApplicationContext(), targetClass);
        intent.putExtra("RequestType", requestType);
        intent.putExtra("ErrorCode", 1002);
        intent.putExtra("RequestSuceeded", false);
        intent.setAction(buildIntentAction(requestType));
        prepareIntent(intent);
        Bundle extras = extrasByRequest.get(requestType);
        
        if (extras != null)
        {
            intent.putExtra(EXTRAS, extras);
        }
        IntentLauncher.startServiceSafely(app.getApplicationContext(), intent);
        Logger3.debug(logTag, "canceled connection ", requestType);
    }
}
