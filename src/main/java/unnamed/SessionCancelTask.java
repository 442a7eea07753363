/*
 * Tells the server, on a background thread, that a remote session was cancelled. It wraps the corp
 * id, device CSN and OTP in an InitToken serialised as JSON and posts it with messageType
 * SESSION_CANCELLED.
 */
package unnamed;

import com.google.gson.Gson;
import android.os.AsyncTask;

import com.zalrenex.maas360.android.control.lib.remotecontrol.InitToken;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to notify the server that the current session has been cancelled.
 */
public class SessionCancelTask extends AsyncTask {
    private static final String TAG = SessionCancelTask.class.getSimpleName();

    @Override
    protected Object doInBackground(Object[] params) {
        return cancelSession((String[]) params);
    }

    /**
     * The arguments are positional: corp id, device CSN, OTP, then the server base URL.
     * "/session/cancel/from/device" is appended to the base URL, and fewer than four arguments
     * throw an ArrayIndexOutOfBoundsException.
     */
    protected Void cancelSession(String... initTokens) {
        InitToken initToken = new InitToken();
        initToken.setCorpId(initTokens[0]);
        initToken.setDeviceCsn(initTokens[1]);
        initToken.setOtpNumber(initTokens[2]);
        Gson jsonHelper = new Gson();
        Map dataToSend = new HashMap();
        dataToSend.put("messageType", "SESSION_CANCELLED");
        dataToSend.put("requestJson", jsonHelper.toJson(initToken));
        HttpRequestClient finishRequest = new HttpRequestClient();
        String response = null;
        try {
            response = finishRequest.sendRequest(URI.create(initTokens[3] + "/session/cancel/from/device"), dataToSend, null);
            Logger3.debug(TAG, "Response for Cancel: ", response);
        } catch (IOException e) {
            Logger3.error(TAG, e);
        }
        return null;
    }
}
