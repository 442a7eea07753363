/*
 * Runs SamsungPolicyHandler.enforceFirewallSettings on an AsyncTask worker thread; it takes no
 * input and returns null, so no result is reported.
 */
package unnamed;

import android.os.AsyncTask;

class BackgroundRunner extends AsyncTask<Void, Void, Void> {
private final SamsungPolicyHandler samsungPolicyHandler;

    BackgroundRunner(SamsungPolicyHandler samsungPolicyHandler){
        this.samsungPolicyHandler = samsungPolicyHandler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        samsungPolicyHandler.enforceFirewallSettings();
        return null;
    }
}
