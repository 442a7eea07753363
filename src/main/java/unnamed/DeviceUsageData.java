/*
 * Holds one day's usage record as plain fields, each with its own getter and setter and no logic
 * between them. Nothing checks or derives any value, so callers read back exactly what they set,
 * and the class keeps no other state.
 */
package unnamed;

/**
 * One day's data usage: the in-network and the roaming totals with their country and carrier.
 * A value never set stays null, so the XML leaves its element empty.
 */
public class DeviceUsageData {
    /**
     * Kept as the text given; no date format is parsed or checked here.
     */
    private String date;
    /**
     * Boxed Long rather than long, so null tells a count never set apart from a real 0; unboxing a
     * null getter result into a long throws NullPointerException.
     */
    private Long rx;
    private Long tx;
    private String country;
    private String carrier;
    /**
     * The roaming fields are stored apart from the in-network ones; no setter adds one to the
     * other.
     */
    private Long roamingRx;
    private Long roamingTx;
    private String roamingCountry;
    private String roamingCarrier;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getRx() {
        return rx;
    }

    public void setRx(Long rx) {
        this.rx = rx;
    }

    public Long getTx() {
        return tx;
    }

    public void setTx(Long tx) {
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

    public Long getRoamingRx() {
        return roamingRx;
    }

    public void setRoamingRx(Long roamingRx) {
        this.roamingRx = roamingRx;
    }

    public Long getRoamingTx() {
        return roamingTx;
    }

    public void setRoamingTx(Long roamingTx) {
        this.roamingTx = roamingTx;
    }

    public String getRoamingCountry() {
        return roamingCountry;
    }

    public void setRoamingCountry(String roamingCountry) {
        this.roamingCountry = roamingCountry;
    }

    public String getRoamingCarrier() {
        return roamingCarrier;
    }

    public void setRoamingCarrier(String roamingCarrier) {
        this.roamingCarrier = roamingCarrier;
    }
}
