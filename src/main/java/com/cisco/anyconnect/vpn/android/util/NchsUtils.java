package com.cisco.anyconnect.vpn.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cisco.android.nchs.NetworkComponentHostService;
import com.cisco.android.nchs.aidl.INetworkComponentHostService;
import com.cisco.android.nchs.aidl.NCHSReturnCode;
import com.cisco.android.nchs.aidl.NCHSReturnCodeParcel;
import com.cisco.android.nchs.aidl.NCHSState;
import com.cisco.android.nchs.aidl.NativeComponentInfo;
import com.cisco.android.nchs.permissions.Prerequisites;

/**
 * Static helpers around the NCHS AIDL interface. Remote failures and non-completed return codes
 * are logged and turned into a default result rather than thrown.
 */
public final class NchsUtils
{
    private final static String ENTITY_NAME = "NchsUtils";

    private NchsUtils()
    {
        // only class methods, should never be instantiated
        throw new IllegalAccessError("this class cannot be instantiated");
    }

    /**
     * check if the given package is currently registered with NCHS.
     * @param nchs the NCHS service
     * @param packageName the package name to check
     * @return true if it is installed, and false otherwise
     */
    public static boolean isNativeComponentInstalled(
            INetworkComponentHostService nchs, String packageName)
    {
        // Null arguments are treated as a caller error and throw. A RemoteException is only logged
        // and yields false.
        if (nchs == null || packageName == null)
            throw new IllegalArgumentException("Unexpected null inputs");

        boolean ret = false;
        try
        {
            NCHSReturnCodeParcel ab = nchs.IsNetworkComponentInstalled(packageName);
            // Only RESULT_OPERATION_COMPLETED counts as installed. Every other code, error codes
            // included, reads as not installed.
            if (NCHSReturnCode.RESULT_OPERATION_COMPLETED == ab.getCode())
                ret = true;
        }
        catch(RemoteException e)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Remote Exception occurred in NCHS aidl call.", e);
        }

        return ret;
    }

    /**
     * ask NCHS if this device is supported
     * @param nchs the NCHS service
     * @return true if the device is supported, false otherwise
     */
    public static boolean isDeviceSupported(
            INetworkComponentHostService nchs)
    {
        if (nchs == null)
            throw new IllegalArgumentException("Unexpected null inputs");

        boolean ret = false;
        try
        {
            NCHSReturnCodeParcel ab = nchs.IsDeviceSupported();
            // Same rule as the install check: any code other than RESULT_OPERATION_COMPLETED, or a
            // RemoteException, reports the device as unsupported.
            if (NCHSReturnCode.RESULT_OPERATION_COMPLETED == ab.getCode())
                ret = true;
        }
        catch(RemoteException e)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Remote Exception occurred in NCHS aidl call.", e);
        }

        return ret;
    }

    /**
     * trigger NCHS to adjust the displaying of notifications related to this calling app
     * @param nchs the NCHS service
     * @param context application context
     * @param text the text to be displayed in the notification
     * @param show true for display, false for no display.
     * 
     */
    public static void SetDisplayNotification(
            INetworkComponentHostService nchs,
            Context context, 
            String text, 
            boolean show)
    {
        // Unlike the two query methods, a null service here is only logged, and the call does
        // nothing.
        if (nchs == null)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Unexpected null NCHS");
        }

        else
        {
            try
            {
                // The caller's own package name tells NCHS which app's notification to change.
                NCHSReturnCodeParcel rc = nchs.SetDisplayNotifications(
                                                context.getPackageName(), 
                                                text, 
                                                show);
                NCHSReturnCode code = rc.getCode();
                if (NCHSReturnCode.RESULT_OPERATION_COMPLETED != code)
                {
                    AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, 
                        "failed to SetDisplayNotifications: " + code);
                }
            }
            catch (RemoteException e)
            {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, 
                    "got RemoteException trying to SetDisplayNotifications", e);
            }
        }
    }

    /**
     * bind to NCHS and ask it to shut down
     * @param context application context
     * @param scid the value passed along with the shutdown request
     * 
     */
    public static void ShutdownService(
            final Context context, 
            final String scid)
    {
        if (context == null)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "ShutdownService: no context");
        }

        else
        {
            // The connection is used for a single request. Every path through both callbacks
            // unbinds it, so the binding does not outlive the shutdown attempt.
            ServiceConnection sc = new ServiceConnection()
            {
                public void onServiceConnected(ComponentName className, IBinder service)
                {
                    INetworkComponentHostService nchs = INetworkComponentHostService.Stub.asInterface(service);
                    if (nchs == null)
                    {
                        AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "failed to get NCHS interface.");
                        // Unbind even when no interface is obtained, or the binding would stay
                        // open with nothing left to use it.
                        context.unbindService(this);
                    }

                    else
                    {
                        try
                        {
                            NCHSReturnCodeParcel rc = nchs.ShutdownService(
                                                context.getPackageName(), 
                                                scid);
                            NCHSReturnCode code = rc.getCode();
                            if (NCHSReturnCode.RESULT_OPERATION_COMPLETED != code)
                            {
                                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, 
                                    "failed to shutdown NCHS: " + code);
                            }
                        }
                        catch (RemoteException e)
                        {
                            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, 
                                "got RemoteException trying to shutdown NCHS", e);
                        }
                        finally
                        {
                            // Runs whether the call completed, returned an error code or threw, so
                            // the unbind happens exactly once on this path.
                            context.unbindService(this);
                        }
                    }
                }
                
                // Unbinding here drops the binding after the connection is lost instead of leaving
                // it registered.
                public void onServiceDisconnected(ComponentName className)
                {
                    AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "lost NCHS service");
                    context.unbindService(this);
                }
            };
                        
            // tries to start the NCHS "if not already started"
            Intent intent = new Intent(context, NetworkComponentHostService.class);
            // On a false return neither callback runs, so no shutdown request is sent and there is
            // nothing to unbind.
            if (!context.bindService(intent, sc, Context.BIND_AUTO_CREATE))
            {
                AppLog.logDebugMessage(AppLog.Severity.DBG_WARN, ENTITY_NAME, "failed to bind to NCHS service");
            }
        }
    }

    /**
     * private helper method for AdjustVpnNotificationDisplay
     * @param cxt       the application context
     * @param nchs      the INetworkComponentHostService
     * @return          the NCHSState
     */
    private static NCHSState getNativeComponentState( Context cxt,
            INetworkComponentHostService nchs )
    {
        // get my state
        String packageName = cxt.getPackageName();
        try
        {
            // The first registered component whose package name equals the caller's decides the
            // state.
            NativeComponentInfo[] nci = nchs.GetAllComponentInfo();
            for (NativeComponentInfo n: nci)
            {
                if (n.getPackageName().equals(packageName))
                {
                    return n.getState();
                }
            }
        }
        catch ( RemoteException rx )
        {
            AppLog.logDebugMessage( AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                rx.toString() );
        }

        // this should never happen
        AppLog.logDebugMessage( AppLog.Severity.DBG_ERROR, ENTITY_NAME,
            "Did not find NativeComponentInfo for " + packageName );
        // Both a missing entry and a RemoteException fall back to IDLE.
        // AdjustVpnNotificationDisplay then hides the text unless neverIdle is set.
        return NCHSState.IDLE;
    }

    /**
     * This static method adjusts the NCHS "notification" to be visible or not
     * depending on our state.
     *
     * if ACTIVE, and if we have AVF privileges, hide "AnyConnect" in the
     * notification panel.
     *
     * if IDLE, and if neverIdle is not set, hide it as well.
     *
     * Otherwise show "AnyConnect" in the notification panel.
     *
     * @param cxt   the application context
     * @param nchs  the AIDL conduit
     * @param perm  which permission level do we have
     * @param neverIdle if true, show the "AnyConnect" in the notification list while IDLE
     */
    public static void AdjustVpnNotificationDisplay( Context cxt,
            INetworkComponentHostService nchs, Prerequisites.Permissions perm, boolean neverIdle )
    {
        if (nchs == null)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Unexpected null NCHS");
        }
        else
        {
            // The same text is passed for both hide and show, so only the flag differs between the
            // branches.
            final String s = "AnyConnect";
            NCHSState me = getNativeComponentState( cxt, nchs );
            // ACTIVE with HAVE_AVF_PRIVS hides the text, and IDLE without neverIdle hides it.
            // Everything else shows it, including ACTIVE without AVF privileges, IDLE with
            // neverIdle, and any other state.
            if ( NCHSState.ACTIVE == me &&
                    Prerequisites.Permissions.HAVE_AVF_PRIVS == perm)
            {
                // active with AVF privileges, hide our notification text
                SetDisplayNotification(nchs, cxt, s, false);
            }
            else
            if ( NCHSState.IDLE == me && !neverIdle )
            {
                // idle and neverIdle not set, hide our notification text
                SetDisplayNotification(nchs, cxt, s, false);
            }
            else
            {
                // otherwise, show our notification text
                SetDisplayNotification(nchs, cxt, s, true);
            }
        }
    }
}
