/*
 * Holds one policy entry as the list request returns it. Each field comes in through its setter
 * and goes out through its getter, with no checks or conversion in between.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.personapolicy;

/**
 * One entry of the persona policy list: its id, version, type and priority (the lowest number
 * wins), whether it is the default policy ("Yes"), and where and when it applies.
 */
public class PersonaPolicy {

    private String policyId;
    private String policyName;
    private int version;
    private String type;
    /**
     * This int stays 0 when no priority arrives, and under the lowest-wins rule 0 sorts ahead of
     * any positive priority.
     */
    private int priority;
    /**
     * The flag is kept as text, not a boolean, so a check must compare strings; it stays null when
     * never set.
     */
    private String isDefault;
    private Applicability applicability;

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public Applicability getApplicability() {
        return applicability;
    }

    public void setApplicability(Applicability applicability) {
        this.applicability = applicability;
    }

    @Override
    public String toString() {
        // Applicability is left out, so a logged entry shows no time windows, and a string field
        // that was never set prints as null.
        return "PersonaPolicy [policyId=" + policyId + ", policyName=" + policyName + ", version=" + version
                + ", type=" + type + ", priority=" + priority + ", isDefault=" + isDefault + "]";
    }
}
