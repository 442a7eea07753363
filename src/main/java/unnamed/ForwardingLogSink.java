package unnamed;

/**
 * Passes every log call to Logger3 with level, tag and message unchanged.
 */
public class ForwardingLogSink extends BaseLogSink implements
            LogSinkCallback
{

    @Override
    public void log(int level, String tag, String message)
    {
        Logger3.logMessage(level, tag, message);
    }

}
