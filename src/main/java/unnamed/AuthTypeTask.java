package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.resources.v10.user.GetUserDetails;

/**
 * Async task to retrieve authentication type configured for the user.
 * 
 */
public class AuthTypeTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = AuthTypeTask.class.getSimpleName();

    private AuthTypeCallback callback;

    public AuthTypeTask(AuthTypeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background fetch starts.
        callback.showLoading();
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchAuthType(params);
    }

    @Override
    protected void onPostExecute(String authType) {
        deliverResult(authType);
    }

    /**
     * Retrieves authentication type.
     * <p/>
     * GetUserDetails webservice is invoked to retrieve user attributes. This
     * method returns the value for configured authentication type attribute.
     *
     * @return authentication type configured for the user
     */
    protected String fetchAuthType(final Void... params) {
        // Returned when the call fails or returns null.
        String authType = "UNKNOWN";
        Logger3.info(TAG, "Webservice call to get User Details");
        final ComponentFactory webservices = ContainerContext.getInstance()
                .getReportHandler();
        final PrefsStore appConfigService = ContainerContext.getInstance()
                .getAuthHandler();
        final String sessionID = appConfigService.getSessionId();
        final String toPinId = appConfigService
                .getUserId();
        final String billingID = appConfigService.getToken();

        final GetUserDetails getUserRequest = new GetUserDetails(sessionID, toPinId);
        getUserRequest.setBillingId(billingID);

        final AuthProvider<WebServiceRequest> converter = ContainerContext.getInstance()
                .getReportHandler()
                .createConverter();
        // The request goes through the converter, and the converted object is what gets executed.
        final GetUserDetails getUserDetailsReuest = (GetUserDetails) converter.convert(getUserRequest);
        final GetUserDetails result = webservices.getWebserviceExecutor().execute(getUserDetailsReuest);
        if (result != null && result.isRequestSuccessful()) {
            // Whatever the server returns is passed on as is, including null or empty.
            authType = result.getAuthType();
        } else {
            Logger3.error(TAG, "Get User Details Webservice did not succeed");

            if (result != null) {
                Logger3.error(TAG, "HttpStatus:" + result.getHttpStatusCode());
                Logger3.error(TAG, "ErrorCode:" + result.getErrorCode());
                Logger3.error(TAG, "Error Description:", result.getErrorDescription());
            }
        }

        return authType;
    }

    /**
     * Delivers result.
     * <p/>
     * The fetched authType is delivered on the UI thread.
     *
     * @param authType the auth type retrived
     */
    protected void deliverResult(String authType) {
        super.onPostExecute(authType);

        // handle AuthTypes as integers in string
        if (!TextUtils.isEmpty(authType)) {
            // Numeric codes map "0" to LOCAL and "1" to AD. Any other value, including "UNKNOWN",
            // passes through unchanged.
            if ("0".equals(authType)) {
                authType = "LOCAL";
            } else if ("1".equals(authType)) {
                authType = "AD";
            }
        }
        Logger3.info(TAG, "AuthType received: ", authType);

        // Runs on the UI thread, since it is called from onPostExecute.
        callback.onAuthTypeReceived(authType);
    }
}
