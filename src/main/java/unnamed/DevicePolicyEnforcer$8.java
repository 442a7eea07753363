/*
 * Runnable that creates a new AppConfigDownloadTask and calls execute() on it each time it runs.
 */
package unnamed;

class DevicePolicyEnforcer$8 implements Runnable{

    DevicePolicyEnforcer$8(DevicePolicyEnforcer enforcer) {
        this.enforcer=enforcer;
    }

    final DevicePolicyEnforcer enforcer;
    @Override
    public void run() {
        new AppConfigDownloadTask().execute();
    }
}
