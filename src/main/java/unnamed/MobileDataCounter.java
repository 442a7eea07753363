/*
 * Holds one counter snapshot. The start values, usage group, country and carrier are fixed at
 * construction, while only the current rx/tx counts and the update time have setters, so one
 * object is refreshed in place. The bytes moved since the start are current minus start for each
 * direction: for example, rx started at 1,000 and now at 4,500 gives 3,500 bytes.
 */
package unnamed;

/**
 * The running mobile traffic counter: the system rx/tx byte counts when the counter started and
 * when it was last read, with the usage group (IN_NETWORK or ROAMING), country and carrier it is
 * counted under. Times are GMT "yyyy-MM-dd HH:mm:ss" strings.
 */
public class MobileDataCounter {

    /**
     * No setter, so the start time stays what the constructor was given.
     */
    private String startTime;
    /**
     * Baselines that later readings are compared against; they never change after construction.
     */
    private long startRx;
    private long startTx;
    private long currentRx;
    private long currentTx;
    private String usageGroup;
    private String country;
    private String carrier;
    /**
     * Changed separately from the counts through setUpdateTime.
     */
    private String updateTime;

    public MobileDataCounter(String startTime, long startRx, long startTx, long currentRx,
            long currentTx, String usageGroup, String country, String carrier, String updateTime) {
        this.startTime = startTime;
        this.startRx = startRx;
        this.startTx = startTx;
        this.currentRx = currentRx;
        this.currentTx = currentTx;
        this.usageGroup = usageGroup;
        this.country = country;
        this.carrier = carrier;
        this.updateTime = updateTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getStartRx() {
        return startRx;
    }

    public long getStartTx() {
        return startTx;
    }

    public long getCurrentRx() {
        return currentRx;
    }

    /**
     * Does not touch updateTime; a caller that refreshes the counts must set that as well.
     */
    public void setCurrentRx(long currentRx) {
        this.currentRx = currentRx;
    }

    public long getCurrentTx() {
        return currentTx;
    }

    public void setCurrentTx(long currentTx) {
        this.currentTx = currentTx;
    }

    public String getUsageGroup() {
        return usageGroup;
    }

    public String getCountry() {
        return country;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Prints all nine fields, for logging.
        return "MobileDataCounter [startTime=" + startTime + ", startRx=" + startRx + ", startTx="
                + startTx + ", currentRx=" + currentRx + ", currentTx=" + currentTx
                + ", usageGroup=" + usageGroup + ", country=" + country + ", carrier=" + carrier
                + ", updateTime=" + updateTime + "]";
    }
}
