package com.zalrenex.maas360.android.webservices.resources.v10.apps;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;

import java.util.List;

/**
 * The actionParameters element of an action: its Param children, with no list parent.
 */
public class ActionParameters {
	@ListSerializationWithoutParent
	@SerializedName("Param")
	private List<Param> params;

	public List<Param> getParams() {
		return params;
	}

	public void setParams(List<Param> params) {
		this.params = params;
	}
}
