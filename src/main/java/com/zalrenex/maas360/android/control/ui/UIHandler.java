/*
 * Base for handlers that dispatch UI messages. handleMessage logs each non-null message and passes
 * it to the subclass's processMessage, catching and logging any exception so it does not leave the
 * handler. Each handler carries a name and an activity set after construction.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.Logger3;
import unnamed.DeviceUtils;

public abstract class UIHandler extends Handler implements Parcelable
{    
    private Activity activity;
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    public Activity getActivity() {
        return activity;
    }
    
    private static final String LOG_TAG = DeviceUtils.getSimpleClassName(UIHandler.class);

    private String name;

    public UIHandler(String name)
    {
        // Handler's no-argument constructor binds to the calling thread's looper, so instances
        // must be created on a thread that has one.
        super();
        this.name = name;
    }

    public String getName2()
    {
        return name;
    }

    /** The handler's name (see getName2). */
    public String getName()
    {
        return getName2();
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        try
        {
            if (message != null)
            {
                Logger3.debug(getClass().getName(), "Received message  " + message.what);
                processMessage(message);
            }
            else
            {
                Logger3.debug(LOG_TAG, "Invalid message");
            }
        }
        catch (Exception caughtException)
        {
            Logger3.error(LOG_TAG, caughtException);
        }

    }

    public abstract void processMessage(Message message);

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes nothing, so parcelling keeps neither the name nor the activity.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

    }
}
