/*
 * Adapts the ReportStore log call to Logger3, passing level, tag and message through unchanged.
 */
package unnamed;

public class MaaS360LogWriter extends WorkplaceAppsSecurityPolicy implements ReportStore {

    @Override
    public void log(int aLevel, String aTag, String aMessage) {
        Logger3.logWithLevel(aLevel, aTag, aMessage);
    }

}
