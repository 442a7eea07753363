/*
 * One entitlement whose ns, name and enabled values are read as XML attributes and exposed through
 * ServiceEntry. enabled is kept as text, and isEnabled reads it as a boolean.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth;

import com.zalrenex.maas360.android.webservices.annotations.Attribute;

import unnamed.ServiceEntry;

public class EntitlementImpl implements ServiceEntry {

	@Attribute
	private String ns;
	
	@Attribute
	private String name;
	
	@Attribute
	private String enabled; 
	
	private static final String TRUE = "true";

	@Override
	public String getNs() {
		return ns;
	}

	public void setNs(String ns) {
		this.ns = ns;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public boolean isEnabled() {
		// The check ignores case. true, TRUE and True count as enabled, while null, yes and 1 do
		// not.
		if (TRUE.equalsIgnoreCase(getEnabled())) {
			return true;
		} else
			return false;
	}

	@Override
	public String toString() {
		return "Entitlement [ns=" + ns + ", name=" + name + ", enabled="
				+ enabled + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same three fields that equals compares, so equal entitlements have the same
		// hash.
		result = prime * result + ((enabled == null) ? 0 : enabled.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((ns == null) ? 0 : ns.hashCode());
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
		if (getClass() != obj.getClass()) {
			return false;
		}
		EntitlementImpl other = (EntitlementImpl) obj;
		// This comparison is case-sensitive. Entitlements with enabled set to true and to TRUE
		// differ here, even though both report isEnabled.
		if (enabled == null) {
			if (other.enabled != null) {
				return false;
			}
		} else if (!enabled.equals(other.enabled)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (ns == null) {
			if (other.ns != null) {
				return false;
			}
		} else if (!ns.equals(other.ns)) {
			return false;
		}
		return true;
	}
	
	
	
}
