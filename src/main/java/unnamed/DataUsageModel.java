/*
 * Plain data holder for one usage record, with no logic beyond toString. startTime, endTime and
 * interfaceName have no setters, so only the full constructor sets them; the empty constructor
 * leaves every string null and rx and tx zero.
 */
package unnamed;

/**
 * One mobile data usage record: rx/tx bytes used between two GMT times under a usage group
 * (IN_NETWORK or ROAMING), country, carrier and network interface. Daily totals read back from the
 * store carry the day in date instead of the times.
 */
public class DataUsageModel {

    private String startTime;
    private String endTime;
    private String usageGroup;
    /**
     * rx and tx are long, so byte counts beyond int's range of about 2.1 billion still fit.
     */
    private long rx;
    private long tx;
    private String country;
    private String carrier;
    private String interfaceName;
    /**
     * date has a setter like the counters, group, country and carrier, so a daily total can be
     * built empty and filled in field by field.
     */
    private String date;

    public DataUsageModel() {
    }

    public DataUsageModel(String startTime, String endTime, String usageGroup, long rx, long tx,
            String country, String carrier, String interfaceName, String date) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.usageGroup = usageGroup;
        this.rx = rx;
        this.tx = tx;
        this.country = country;
        this.carrier = carrier;
        this.interfaceName = interfaceName;
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getUsageGroup() {
        return usageGroup;
    }

    public void setUsageGroup(String usageGroup) {
        this.usageGroup = usageGroup;
    }

    public long getRx() {
        return rx;
    }

    public void setRx(long rx) {
        this.rx = rx;
    }

    public long getTx() {
        return tx;
    }

    public void setTx(long tx) {
        this.tx = tx;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Lists every field, with null ones shown as the text null, for logging.
        return "DataUsageModel [startTime=" + startTime + ", endTime=" + endTime + ", usageGroup="
                + usageGroup + ", rx=" + rx + ", tx=" + tx + ", country=" + country + ", carrier="
                + carrier + ", interfaceName=" + interfaceName + ", date=" + date + "]";
    }
}
