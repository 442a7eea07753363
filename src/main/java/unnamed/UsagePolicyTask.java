package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.zalrenex.maas360.android.control.container.ui.DisplayUsagePolicyActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * AsyncTask to download usage policy.
 */
public class UsagePolicyTask extends AsyncTask<String, Void, String> {
    final DisplayUsagePolicyActivity activity;

    /**
     * Constructor.
     * 
     * @param activity DisplayUsagePolicyActivity instance associated with the
     *            task
     */
    public UsagePolicyTask(final DisplayUsagePolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(final String... params) {
        // Expects at least one parameter; only params[0] is used as the URL.
        return fetchUsagePolicy(params);
    }

    @Override
    protected void onPostExecute(final String result) {
        showUsagePolicy(result);
    }

    /**
     * Displays usage policy in a web page.
     * 
     * @param usagePolicy usage policy received from server.
     */
    protected void showUsagePolicy(final String usagePolicy) {

        // A null result means the fetch failed; the web view is left as it is.
        if (usagePolicy != null) {
            String data;
            try {
                // Base64 encoding keeps characters such as '#' and '%' in the HTML from being read
                // as URL syntax by loadData.
                data = Base64.encodeToString(usagePolicy.getBytes("UTF-8"), Base64.DEFAULT);
                DisplayUsagePolicyActivity.getWebView(activity).loadData(data, "text/html; charset=utf-8",
                        "base64");
            } catch (final UnsupportedEncodingException e) {
                // This is never expected to happen
                Logger3.error(DisplayUsagePolicyActivity.TAG, e,
                        "Unsupported Encoding Exception while decoding Usage Policy");
            }

        } else { // Error occurred in getting response
            Logger3.warn(DisplayUsagePolicyActivity.TAG, "Unable to get the usage Policy");

        }
    }

    /**
     * Fetches usage policy from server.
     * 
     * @param params URL of the usage policy
     * @return usage policy in html format
     */
    protected String fetchUsagePolicy(final String... params) {
        String toPinUseAsUrl;
        String policy = null;

        // Enforce valid URL
        toPinUseAsUrl = params[0];
        // guessUrl adds a scheme when the input has none.
        toPinUseAsUrl = URLUtil.guessUrl(toPinUseAsUrl);

        // Establish HTTP connection context
        final PoolingHttpClient httpClient = new PoolingHttpClient();
        final HttpUriRequest httpGet = buildRequest(toPinUseAsUrl);
        byte[] buffer = null;
        InputStream in = null;

        try {
            final HttpResponse httpResponse = httpClient.execute(httpGet);
            in = httpResponse.getEntity().getContent();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] chunk = new byte[4096];
            int count;
            // reading the response until the end of the stream
            while ((count = in.read(chunk, 0, chunk.length)) != -1) {
                out.write(chunk, 0, count);
            }
            buffer = out.toByteArray();
        } catch (final ClientProtocolException e) {
            Logger3.error(DisplayUsagePolicyActivity.TAG, "Protocol Error Fetching Usage Policy," + e);
        } catch (final IOException e) {
            Logger3.error(DisplayUsagePolicyActivity.TAG, "IO Error Fetching Usage Policy," + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    Logger3.warn(DisplayUsagePolicyActivity.TAG, "Unable to close the usage Policy stream");
                }
            }
        }

        if (buffer == null) {
            // nothing was fetched
            return null;
        }

        // Encryption is optional
        final String privateKey =
                ContainerContext.getInstance().getStatusHandler().getSettings().getEncryptionKey();

        // A non-empty key means the body is decrypted with the key's bytes in the platform default
        // charset. Otherwise it is decoded as text in that same default charset.
        if (!TextUtils.isEmpty(privateKey)) {
            // must be encrypted
            policy = activity.decryptPolicy(buffer, false, privateKey.getBytes(), true);

        } else {
            // must be plaintext
            policy = new String(buffer);
        }

        return policy;
    }

    private HttpUriRequest buildRequest(final String toPinUseAsUrl) {
        return new HttpGet(toPinUseAsUrl);
    }
}
