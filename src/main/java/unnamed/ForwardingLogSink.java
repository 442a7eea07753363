package unnamed;

/**
 * Passes every log call to Logger3 with level, tag and message unchanged.
 */
public class ForwardingLogSink extends AuthPolicy implements
            AuthStore
{

    @Override
    public void log(int level, String tag, String message)
    {
        Logger3.logWithLevel(level, tag, message);
    }

    /*
     * The defaults a reset leaves until the payload sets a value: no requirement, so 0 each.
     */

    @Override
    protected int getDefaultMaxPinAgeDays() {
        return 0;
    }

    @Override
    protected int getDefaultIdleTimeEnterpriseDlp() {
        return 0;
    }

    @Override
    protected int getDefaultMinLength() {
        return 0;
    }

    @Override
    protected int getDefaultMaxFailedAttempts() {
        return 0;
    }

    @Override
    protected int getDefaultMinComplexChars() {
        return 0;
    }

    @Override
    protected int getDefaultHistory() {
        return 0;
    }

    @Override
    protected int getDefaultOfflineAuthTime() {
        return 0;
    }

}
