/*
 * Holds the entitlement list read from the response. Equality and hashing depend only on that
 * list.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;

import java.util.List;

public class CustomerEntitlements {
	/**
	 * May be null when the response has no entitlements. AuthResource checks for that before
	 * copying.
	 */
	@ListSerializationWithoutParent
	private List<EntitlementImpl> entitlements;

	public List<EntitlementImpl> getEntitlements() {
		return entitlements;
	}

	public void  setEntitlements(List<EntitlementImpl>  entitlements) {
		this.entitlements = entitlements;
	}

	@Override
	public String toString() {
		return "CustomEntitlements [entitlements=" + entitlements + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null list hashes to 31, which is 31 times 1 plus 0. Otherwise the list's own hash is
		// added to 31.
		result = prime * result
				+ ((entitlements == null) ? 0 : entitlements.hashCode());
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
		CustomerEntitlements other = (CustomerEntitlements) obj;
		// Two wrappers with null lists are equal. A null list never equals a non-null one.
		if (entitlements == null) {
			if (other.entitlements != null) {
				return false;
			}
		} else if (!entitlements.equals(other.entitlements)) {
			return false;
		}
		return true;
	}
	
	
}
