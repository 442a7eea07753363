// Stand-in for com.bigfix.engine.ics.aidl.ServiceBridge, the client side of another app's AIDL
// service (the traveler / ICS engine), which cannot be had here. The real bridge binds to that
// app and waits up to the timeout for its reply; here no such app can answer, so the call returns
// null (no reply), which callers already handle as "no response".
package com.bigfix.engine.ics.aidl;

import android.content.Context;

public class ServiceBridge {

    /**
     * Sends the request and blocks for at most timeoutMillis. Returns the reply, or null when the
     * other app does not answer.
     */
    public ICSResponse sendCommand(Context context, ICSRequest request, long timeoutMillis) {
        return null;
    }
}
