/*
 * Runnable that creates a new SmimeTrustedCertCache and calls execute() on it each time it runs.
 */
package unnamed;

class DevicePolicyEnforcer$9 implements Runnable{

    DevicePolicyEnforcer$9(DevicePolicyEnforcer enforcer) {
        this.enforcer = enforcer;
    }

    final DevicePolicyEnforcer enforcer;
    @Override
    public void run() {
        new SmimeTrustedCertCache().execute();
    }
}
