/*
 * Java side of a native logger that reads all log messages through a native handle. After
 * invalidate the handle is zero and getAllMessages throws.
 */
package com.cisco.anyconnect.vpn.jni;

import java.util.Arrays;
import java.util.List;

import unnamed.ACLogMessage;
import unnamed.IACLogger;

class ACLoggerImpl implements IACLogger
{
    private long loggerHandle;

    native ACLogMessage[] nativeGetAllMessages( long loggerHandle );
    native void    nativeInvalidate     ( long loggerHandle );

    @Override
    public List<ACLogMessage>  getAllMessages() throws Exception
    {
        // Zero marks an invalidated logger, so the native call is never made with a released
        // handle.
        if( 0 == loggerHandle ){ throw new Exception( "IACLogger has been invalidated." ); }

        ACLogMessage[] nativeMessages = nativeGetAllMessages( loggerHandle );

        // Arrays.asList gives a fixed-size list backed by the native array, so callers cannot add
        // or remove messages.
        return Arrays.asList( nativeMessages );
    }

    @Override
    public void  invalidate(){ nativeInvalidate( loggerHandle ); loggerHandle = 0; }
}
