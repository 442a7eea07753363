/*
 * Runnable that creates a new PendingRequestTask and calls execute() on it each time it runs.
 */
package unnamed;

class DevicePolicyEnforcer$7 implements Runnable{

    DevicePolicyEnforcer$7(DevicePolicyEnforcer enforcer) {
        this.enforcer=enforcer;
    }

    final DevicePolicyEnforcer enforcer;
    @Override
    public void run() {
        new PendingRequestTask().execute();
    }

}
