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

}
