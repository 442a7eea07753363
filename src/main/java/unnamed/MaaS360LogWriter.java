package unnamed;

public class MaaS360LogWriter extends BaseLogWriter implements ReportStore {

    @Override
    public void log(int aLevel, String aTag, String aMessage) {
        // Level, tag and message are passed unchanged to Logger3.
        Logger3.logMessage(aLevel, aTag, aMessage);
    }

}
