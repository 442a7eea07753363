package com.zalrenex.maas360.android.webservices.resources.v10.apps;

import com.zalrenex.maas360.android.webservices.annotations.SerializedName;

/**
 * The ACTFiles element of an action request, which holds its Action element.
 */
public class ACTFiles {
	@SerializedName("Action")
	private Action action;

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
}
