/*
 * Runs ChangeNotifier.addSdkAppItem for one package name in an AsyncTask, so the work stays off
 * the thread that starts it.
 */
package unnamed;

import android.os.AsyncTask;

class AddAppItemTask extends AsyncTask<Void, Void, Void> {

    private final String packageName;

    AddAppItemTask(final String packageName) {
        super();
        this.packageName = packageName;
    }

    @Override
    protected Void doInBackground(final Void... params) {

        ChangeNotifier.addSdkAppItem(packageName);
        return null;
    }
}
