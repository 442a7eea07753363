/*
 * Fetches cellular data usage for one device and holds the parsed reply: the plan name, billing
 * cycle start, days left in the cycle, and a list of per-period usage records. The endpoint
 * carries the billing ID and device ID, with any extra query text appended, and no request body is
 * built. equals and hashCode combine the inherited state with the four reply fields. The nested
 * CellularDataUsage compares its seven fields the same way, so two replies are equal only when
 * every record matches in order.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device;

import org.apache.http.HttpEntity;
import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;

import java.util.List;

import unnamed.QueryParams;

public class CellularDataUsageDetails extends AbstractDevice{
	
	/**
	 * No-argument constructor, leaving every field null until set.
	 */
	public CellularDataUsageDetails() {
	}

	/**
	 * Root element name expected when parsing the reply.
	 */
	private static final String TAG_XML_RESPONSE_CELLUAR_USAGE_DETAILS = "cellularDataUsageDetails";
	private static final String REQUEST_TYPE = "CELUSG";
	/**
	 * Reply values are kept as the strings received; nothing here parses dates or numbers, so 30
	 * and 030 compare as different.
	 */
	private String planName;
	/**
	 * Kept as text; no date format is applied or checked.
	 */
	private String billingStartDate;
	private String daysRemainingBillingCycle;
	/**
	 * Marked to serialise as repeated items without a wrapping list element.
	 */
	@ListSerializationWithoutParent
	private List<CellularDataUsage> cellularDataUsageLists;
	/**
	 * @return the  planName
	 */
	public String getPlanName() {
		return planName;
	}
	/**
	 * @param planName the planName to set
	 */
	public void setPlanName(String planName) {
		this.planName = planName;
	}
	/**
	 * @return the  billingStartDate
	 */
	public String getBillingStartDate() {
		return billingStartDate;
	}
	/**
	 * @param billingStartDate the billingStartDate to set
	 */
	public void setBillingStartDate(String billingStartDate) {
		this.billingStartDate = billingStartDate;
	}
	/**
	 * @return the  daysRemainingBillingCycle
	 */
	public String getDaysRemainingBillingCycle() {
		return daysRemainingBillingCycle;
	}
	/**
	 * @param daysRemainingBillingCycle the daysRemainingBillingCycle to set
	 */
	public void setDaysRemainingBillingCycle(String daysRemainingBillingCycle) {
		this.daysRemainingBillingCycle = daysRemainingBillingCycle;
	}
	/**
	 * @return the  cellularDataUsageLists
	 */
	public List<CellularDataUsage> getCellularDataUsageLists() {
		return cellularDataUsageLists;
	}
	/**
	 * @param cellularDataUsageLists the cellularDataUsageLists to set
	 */
	public void setCellularDataUsageLists(
			List<CellularDataUsage> cellularDataUsageLists) {
		this.cellularDataUsageLists = cellularDataUsageLists;
	}

	@Override
	public HttpEntity buildRequestEntity() {
		// Returns null: this request sends no body.
		return null;
	}

	@Override
	protected String getXmlRootTag() {
		return TAG_XML_RESPONSE_CELLUAR_USAGE_DETAILS;
	}

	@Override
	public String getEndPointWithQuery(String baseUrl,
			QueryParams additionalParams) {
		// Billing ID 1234 and device ID D1 give baseUrl +
		// /device-apis/devices/1.0/cellularDataUsage/1234?deviceId=D1; the values are concatenated
		// without URL encoding.
		String endPoint = baseUrl + "/device-apis/devices/1.0/cellularDataUsage/" + getBillingId() + "?deviceId=" + getDeviceId();
		if (additionalParams != null) {
			// Appended directly with no separator added here; whatever toQueryString returns
			// follows the deviceId value unchanged.
			endPoint += additionalParams.toQueryString();
		}
		return endPoint;	
	}
	@Override
	public int hashCode() {
		// A 31-multiplier hash seeded with the inherited hash; fields are mixed in a fixed order,
		// and a null field contributes 0. Any field added to equals must be added here too, or
		// equal objects could hash differently.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((billingStartDate == null) ? 0 : billingStartDate.hashCode());
		result = prime
				* result
				+ ((cellularDataUsageLists == null) ? 0
						: cellularDataUsageLists.hashCode());
		result = prime
				* result
				+ ((daysRemainingBillingCycle == null) ? 0
						: daysRemainingBillingCycle.hashCode());
		result = prime * result
				+ ((planName == null) ? 0 : planName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The inherited comparison runs first, so state held in the superclass must also match.
		if (!super.equals(obj))
			return false;
		// Exact class match: a subclass instance is never equal to this one, even with the same
		// fields.
		if (getClass() != obj.getClass())
			return false;
		CellularDataUsageDetails other = (CellularDataUsageDetails) obj;
		if (billingStartDate == null) {
			if (other.billingStartDate != null)
				return false;
		} else if (!billingStartDate.equals(other.billingStartDate))
			return false;
		// List equality is element by element in order, using CellularDataUsage.equals.
		if (cellularDataUsageLists == null) {
			if (other.cellularDataUsageLists != null)
				return false;
		} else if (!cellularDataUsageLists.equals(other.cellularDataUsageLists))
			return false;
		if (daysRemainingBillingCycle == null) {
			if (other.daysRemainingBillingCycle != null)
				return false;
		} else if (!daysRemainingBillingCycle
				.equals(other.daysRemainingBillingCycle))
			return false;
		if (planName == null) {
			if (other.planName != null)
				return false;
		} else if (!planName.equals(other.planName))
			return false;
		// Reached only when all four fields and the inherited state match.
		return true;
	}
	@Override
	public String getRequestType() {
		// Fixed request type CELUSG identifying this call.
		return REQUEST_TYPE;
	}

	/**
	 * One usage period: in-network and roaming limits, usage and percentages, all kept as received
	 * strings. Its equals and hashCode cover all seven fields, which lets the outer list
	 * comparison work.
	 */
	public static class CellularDataUsage {

		/**
		 * Leaves all seven fields null, and equals treats two fresh instances as equal.
		 */
		public CellularDataUsage() {
		}

		private String period;
		private String inNetworkUsageLimit;
		private String inNetworkUsage;
		private String inNetworkUsagePercentage;
		private String roamingNetworkUsageLimit;
		private String roamingNetworkUsage;
		private String roamingUsagePercentage;

		/**
		 * @return the inNetworkUsagePercentage
		 */
		public String getInNetworkUsagePercentage() {
			return inNetworkUsagePercentage;
		}

		/**
		 * @param inNetworkUsagePercentage
		 *            the inNetworkUsagePercentage to set
		 */
		public void setInNetworkUsagePercentage(String inNetworkUsagePercentage) {
			this.inNetworkUsagePercentage = inNetworkUsagePercentage;
		}

		/**
		 * @return the roamingUsagePercentage
		 */
		public String getRoamingUsagePercentage() {
			return roamingUsagePercentage;
		}

		/**
		 * @param roamingUsagePercentage
		 *            the roamingUsagePercentage to set
		 */
		public void setRoamingUsagePercentage(String roamingUsagePercentage) {
			this.roamingUsagePercentage = roamingUsagePercentage;
		}

		/**
		 * @return the period
		 */
		public String getPeriod() {
			return period;
		}

		/**
		 * @param period
		 *            the period to set
		 */
		public void setPeriod(String period) {
			this.period = period;
		}

		/**
		 * @return the inNetworkUsageLimit
		 */
		public String getInNetworkUsageLimit() {
			return inNetworkUsageLimit;
		}

		/**
		 * @param inNetworkUsageLimit
		 *            the inNetworkUsageLimit to set
		 */
		public void setInNetworkUsageLimit(String inNetworkUsageLimit) {
			this.inNetworkUsageLimit = inNetworkUsageLimit;
		}

		/**
		 * @return the inNetworkUsage
		 */
		public String getInNetworkUsage() {
			return inNetworkUsage;
		}

		/**
		 * @param inNetworkUsage
		 *            the inNetworkUsage to set
		 */
		public void setInNetworkUsage(String inNetworkUsage) {
			this.inNetworkUsage = inNetworkUsage;
		}

		/**
		 * @return the roamingNetworkUsageLimit
		 */
		public String getRoamingNetworkUsageLimit() {
			return roamingNetworkUsageLimit;
		}

		/**
		 * @param roamingNetworkUsageLimit
		 *            the roamingNetworkUsageLimit to set
		 */
		public void setRoamingNetworkUsageLimit(String roamingNetworkUsageLimit) {
			this.roamingNetworkUsageLimit = roamingNetworkUsageLimit;
		}

		/**
		 * @return the roamingNetworkUsage
		 */
		public String getRoamingNetworkUsage() {
			return roamingNetworkUsage;
		}

		/**
		 * @param roamingNetworkUsage
		 *            the roamingNetworkUsage to set
		 */
		public void setRoamingNetworkUsage(String roamingNetworkUsage) {
			this.roamingNetworkUsage = roamingNetworkUsage;
		}

		@Override
		public int hashCode() {
			// Seeded with 1 rather than an inherited hash, since this class extends only Object.
			// Each of the seven fields is mixed in alphabetical order, with nulls counted as 0.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((inNetworkUsage == null) ? 0 : inNetworkUsage.hashCode());
			result = prime
					* result
					+ ((inNetworkUsageLimit == null) ? 0 : inNetworkUsageLimit
							.hashCode());
			result = prime
					* result
					+ ((inNetworkUsagePercentage == null) ? 0
							: inNetworkUsagePercentage.hashCode());
			result = prime * result + ((period == null) ? 0 : period.hashCode());
			result = prime
					* result
					+ ((roamingNetworkUsage == null) ? 0 : roamingNetworkUsage
							.hashCode());
			result = prime
					* result
					+ ((roamingNetworkUsageLimit == null) ? 0
							: roamingNetworkUsageLimit.hashCode());
			result = prime
					* result
					+ ((roamingUsagePercentage == null) ? 0 : roamingUsagePercentage
							.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			// Null is rejected before getClass is called on obj.
			if (obj == null)
				return false;
			// Exact class match, so a subclass is never equal to a plain CellularDataUsage.
			if (getClass() != obj.getClass())
				return false;
			CellularDataUsage other = (CellularDataUsage) obj;
			// Each field pair is equal when both are null or both hold equal strings, and the
			// first mismatch returns false.
			if (inNetworkUsage == null) {
				if (other.inNetworkUsage != null)
					return false;
			} else if (!inNetworkUsage.equals(other.inNetworkUsage))
				return false;
			if (inNetworkUsageLimit == null) {
				if (other.inNetworkUsageLimit != null)
					return false;
			} else if (!inNetworkUsageLimit.equals(other.inNetworkUsageLimit))
				return false;
			if (inNetworkUsagePercentage == null) {
				if (other.inNetworkUsagePercentage != null)
					return false;
			} else if (!inNetworkUsagePercentage
					.equals(other.inNetworkUsagePercentage))
				return false;
			if (period == null) {
				if (other.period != null)
					return false;
			} else if (!period.equals(other.period))
				return false;
			if (roamingNetworkUsage == null) {
				if (other.roamingNetworkUsage != null)
					return false;
			} else if (!roamingNetworkUsage.equals(other.roamingNetworkUsage))
				return false;
			if (roamingNetworkUsageLimit == null) {
				if (other.roamingNetworkUsageLimit != null)
					return false;
			} else if (!roamingNetworkUsageLimit
					.equals(other.roamingNetworkUsageLimit))
				return false;
			if (roamingUsagePercentage == null) {
				if (other.roamingUsagePercentage != null)
					return false;
			} else if (!roamingUsagePercentage
					.equals(other.roamingUsagePercentage))
				return false;
			// Reached only when all seven fields match.
			return true;
		}
	}

}
