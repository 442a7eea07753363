/*
 * A workplace-account policy that reports false for workplace-account authentication while the
 * container's app handler is disabled, rechecked on every call, and otherwise defers to the
 * superclass.
 */
package unnamed;

public class GuardedPolicyFlag extends WorkplaceAccountPolicy implements DlpStore
{
	@Override
	public void log(int level, String tag, String msg) {
		Logger3.logWithLevel(level, tag, msg);
	}

    @Override
    public boolean isAuthenticateUsingWorkplaceAccount() {
		if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) return false;
        return super.isAuthenticateUsingWorkplaceAccount();
    }
}
