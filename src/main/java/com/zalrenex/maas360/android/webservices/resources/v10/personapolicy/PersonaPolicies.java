package com.zalrenex.maas360.android.webservices.resources.v10.personapolicy;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.util.List;

import unnamed.AuthToken;
import unnamed.QueryParams;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

/**
 * The persona policies that apply to this device, as XML: one "policy" element per policy, and
 * the details of the chosen policy when the server sends them along.
 */
public class PersonaPolicies extends AbstractWebserviceResource {

    private static final String REQUEST_TYPE = "PERPLS";
    private static final String ROOT_TAG = "policies";

    /**
     * The policy elements sit directly under the root with no wrapping list element.
     */
    @ListSerializationWithoutParent
    private List<PersonaPolicy> policy;

    private PersonaPolicyDetails policyDetails;

    public List<PersonaPolicy> getPolicies() {
        return policy;
    }

    public void setPolicy(List<PersonaPolicy> policy) {
        this.policy = policy;
    }

    public PersonaPolicyDetails getPolicyDetails() {
        return policyDetails;
    }

    public void setPolicyDetails(PersonaPolicyDetails policyDetails) {
        this.policyDetails = policyDetails;
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
        return baseUrl + "/policy-apis/policies/1.0/getPersonaPolicies/" + getBillingId();
    }

    @Override
    public String getAcceptsHeader() {
        return "application/xml";
    }

    @Override
    protected String getXmlRootTag() {
        return ROOT_TAG;
    }

    @Override
    public XmlParser getPojofier() {
        return new XmlObjectParser();
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }
}
