/*
 * Probes a list of URLs on a background thread, stopping at the first that answers HTTP 200, then
 * on the main thread compares that outcome with the stored last-known corporate-network flag. Only
 * when they differ does it save the new flag and broadcast a DEVICE_NETWORK_STATE_UPDATE event
 * through the detector's application. The detector supplies URL preparation, the stored flag and
 * the application.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import com.zalrenex.maas360.android.ipc.model.Event;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tries each URL from the list until one answers with HTTP 200 and broadcasts a change
 * of the corporate network state.
 */
class CorpNetworkDetectTask extends AsyncTask<String, Void, Boolean> {
    final NetworkStateService detector;

    CorpNetworkDetectTask(NetworkStateService detector) {
        this.detector = detector;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        return probeUrls(urls);
    }
    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }
    protected Boolean probeUrls(String... urls) {
        Logger3.info(NetworkStateService.TAG, "Performing Corp Network Detect check");

        Boolean status = false;
        HttpURLConnection urlConnection = null;

        for (String url : urls) {
            try {

                // Each entry goes through the detector before parsing; if the result is malformed,
                // new URL throws and the catch moves on to the next entry.
                url = detector.withHttpScheme(url);

                URL myUrl = new URL(url);
                // The previous attempt's connection is released before the next is opened, so at
                // most one stays open.
                if (null != urlConnection) {
                    urlConnection.disconnect();
                }
                urlConnection = (HttpURLConnection) myUrl.openConnection();
                urlConnection.setInstanceFollowRedirects(true);

                // Configure connection timeouts
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setUseCaches(false);

                // This call performs the request; a timeout or I/O error lands in the catch and
                // counts as a failed probe.
                int httpResponseCode = urlConnection.getResponseCode();

                // Redirects are followed, so the final code decides; any other code, such as 404,
                // moves on to the next URL.
                if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                    status = true;
                    break;
                }

            } catch (final Exception e) {
                continue;
            }
        }
        // With no URLs, or all of them failing, status stays false.
        if(null!=urlConnection){
            urlConnection.disconnect();
        }

        return status;
    }
    protected void handleResult(Boolean result) {
        Logger3.info(NetworkStateService.TAG, "Corp Network Detect Test completed, status: " + result);

        // The write and broadcast happen only on a change, so repeated identical results send
        // nothing.
        if (detector.wasLastKnownCorpNetwork() != result) {
            PreferenceStore2 accountManager = detector.application.getAccountService().getPreferenceStore();
            accountManager.updateBoolean("LAST_KNOWN_CORP_NETWORK_STATE", result);

            final Event eventName = Event.DEVICE_NETWORK_STATE_UPDATE;
            Intent broadcast = BroadcastIntents.createEventIntent(eventName);
            Logger3.info(NetworkStateService.TAG, "Sending event broadcast for SDK : ", eventName.toString());
            detector.application.sendBroadcast(broadcast);
        }
    }
}
