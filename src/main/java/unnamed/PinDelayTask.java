/*
 * Delays passcode verification by about 10 ms on a background thread, then calls verifyPassword
 * from onPostExecute on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

/** Waits briefly on a background thread, then verifies the entered passcode.
 */
class PinDelayTask extends AsyncTask<Void, Void, Void> {
    
    final ContainerAuthActivity activity;

    PinDelayTask(ContainerAuthActivity containerAuthActivity) {
        activity = containerAuthActivity;
    }

    @Override
    protected Void doInBackground(Void... args) {
        try {
            // Any exception, including an interrupt, is swallowed so that verification still runs.
            Thread.sleep(10L);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        activity.verifyPassword();
    }

}
