/*
 * Holds one name/value string pair and compares by value, so two instances with the same name and
 * value match in hash-based collections such as HashSet; either field may be null.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device;

public class Property {
    public String name;
    public String value;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each field is folded in as 31 times the running result plus its hash, with null counting
        // as 0; for name "a" and a null value, 31*1+97=128, then 128*31+0=3968.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact classes are compared, so a subclass instance never equals a plain Property
        // even when both fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Property other = (Property) obj;
        // Two null names match each other; otherwise String.equals decides, and the same rule is
        // applied to value below.
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

}
