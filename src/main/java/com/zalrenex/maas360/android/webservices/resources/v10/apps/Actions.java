package com.zalrenex.maas360.android.webservices.resources.v10.apps;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;

import java.util.List;

/**
 * The Actions element of an app list manifest: its ActionReq children, with no list parent.
 */
public class Actions {
	@ListSerializationWithoutParent
	@SerializedName("ActionReq")
	private List<ActionReq> actionReqList;

	public List<ActionReq> getActionReqList() {
		return actionReqList;
	}

	public void setActionReqList(List<ActionReq> actionReqList) {
		this.actionReqList = actionReqList;
	}
}
