/*
 * Holds one APN definition read from policy, with a back-reference to the ApnEnforcer that built
 * it. Every field is a raw policy string that ApnEnforcer converts into carrier-table columns.
 */
package unnamed;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ApnProfile {
    final ApnEnforcer enforcer;
    public String name;
    public String apn;
    public String apnType;
    public String mcc;
    public String mnc;
    public String authType;
    public String user;
    public String password;
    public String proxy;
    public String port;
    public String server;
    public String mmsc;
    public String mmsProxy;
    public String mmsPort;

    public ApnProfile(ApnEnforcer enforcer) {
        this.enforcer = enforcer;
    }

    /**
     * Two profiles are equal when name, apn, mcc and mnc match, each compared with
     * DeviceUtils.equalsNullSafe; all other fields are ignored, and ApnEnforcer relies on this
     * when comparing policy states.
     */
    @Override
    public boolean equals(Object other) {
        boolean isEqual = false;
        if (other instanceof ApnProfile) {
            ApnProfile profile = (ApnProfile)other;
            isEqual = DeviceUtils.equalsNullSafe(profile.name, this.name) && DeviceUtils.equalsNullSafe(profile.apn, this.apn) && DeviceUtils.equalsNullSafe(profile.mcc, this.mcc) && DeviceUtils.equalsNullSafe(profile.mnc, this.mnc);
        }

        return isEqual;
    }

    /**
     * Hashes the same four fields that equals compares, so equal profiles hash alike.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);
        builder.append(this.name).append(this.apn).append(this.mcc).append(this.mnc);
        return builder.toHashCode();
    }
}
