package com.zalrenex.maas360.android.webservices.resources.v10;

import com.zalrenex.maas360.android.webservices.resources.v10.device.AbstractDevice;

/**
 * A device action sent to the server, whose reply is read from the "actionResponse" element.
 */
public abstract class ActionResponse extends AbstractDevice {

    private String actionID;
    private String actionStatus;

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }

    @Override
    protected String getXmlRootTag() {
        return "actionResponse";
    }
}
