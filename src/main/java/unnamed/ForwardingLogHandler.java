package unnamed;

/**
 * Passes every log call to Logger3 with level, tag and message unchanged.
 */
public class ForwardingLogHandler extends BaseLogHandler implements
            LogHandlerCallback
{

    @Override
    public void log(int level, String tag, String message)
    {
        Logger3.logMessage(level, tag, message);
    }

}
