/*
 * Holds the compliance attributes that the XML reader fills from the reply's repeated attribute
 * elements.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.device;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;

import java.util.List;

/**
 * The complianceAttributes element of a security compliance reply: its attribute children.
 */
public class ComplianceAttributes {
    /**
     * Each attribute element sits straight under complianceAttributes with no wrapping list
     * element; nothing initialises the list, so it stays null if none was read.
     */
    @ListSerializationWithoutParent
    @SerializedName("attribute")
    private List<ComplianceAttribute> attributeList;

    public List<ComplianceAttribute> getAttributeList() {
        return attributeList;
    }

    public void setAttributeList(List<ComplianceAttribute> attributeList) {
        this.attributeList = attributeList;
    }
}
