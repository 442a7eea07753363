package com.zalrenex.maas360.android.webservices.resources.v10.apps;

import com.zalrenex.maas360.android.webservices.annotations.Attribute;
import com.zalrenex.maas360.android.webservices.annotations.ImplicitValue;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;

/**
 * One parameter of an action: its Name attribute and, as its text, its value.
 */
@ImplicitValue("value")
public class Param {
	@Attribute
	@SerializedName("Name")
	private String name;

	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
