package com.zalrenex.maas360.android.webservices.resources.v10.apps;

import com.zalrenex.maas360.android.webservices.annotations.Attribute;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;

/**
 * Version maps to an XML attribute. actionParameters carries no serialization annotation, so it
 * follows the serializer's handling of unannotated fields.
 */
public class Action {
	private ActionParameters	actionParameters;

	@Attribute
	@SerializedName("Version")
	private String				version;

	/**
	 * @return the actionParameters
	 */
	public ActionParameters getActionParameters() {
		return actionParameters;
	}

	/**
	 * @param actionParameters
	 *            the actionParameters to set
	 */
	public void setActionParameters(ActionParameters actionParameters) {
		this.actionParameters = actionParameters;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

}
