/*
 * Shared base for authentication requests that post an XML body to the customer authenticate
 * endpoint and then store what the response returns. buildRequestEntity puts the common billing,
 * platform, app ID and app version elements inside a child element that the subclass supplies. The
 * subclass adds its own elements through appendElementsToChild. Once the response fields are
 * filled, handleTokenPersistence stores the token through the subclass's storeToken. It then
 * passes groups, user group bits, entitlements and any refresh token to the token manager or the
 * refresh resource. The setters must therefore be called before the request is built, and the
 * response must be read before persistence runs.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.auth;

import org.apache.http.entity.StringEntity;
import org.apache.http.HttpEntity;
import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.refresh.RefreshAuthTokenResource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AuthToken;
import unnamed.AuthTokenImpl;
import unnamed.DebugFlags;
import unnamed.Logger3;
import unnamed.QueryParams;
import unnamed.ServiceEntry;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

public abstract class AuthResource extends AbstractWebserviceResource {

    protected static final String TAG_XML_ROOT = "authRequest";
    protected static final String TAG_XML_BILLING_ID = "billingID";
    protected static final String TAG_XML_RESPONSE_AUTH_ROOT = "authResponse";
    protected static final String TAG_XML_RESPONSE_AUTH_TOKEN = "authToken";
    protected static final String TAG_XML_RESPONSE_ERROR_CODE = "errorCode";
    protected static final String TAG_XML_RESPONSE_ERROR_DESC = "errorDesc";
    protected static final String TAG_XML_PLATFORM_ID = "platformID";
    protected static final String TAG_XML_APP_ID = "appID";
    protected static final String TAG_XML_APP_VERSION = "appVersion";
    protected static final String TAG_XML_APP_ACCESS_KEY = "appAccessKey";

    /**
     * Filled from the authToken element of the response. handleTokenPersistence wraps it in an
     * AuthTokenImpl.
     */
    @SerializedName("authToken")
    private String authTokenString;

    private String appVersion, platformID, appID, appAccessKey;
    
    /**
     * Raw response strings: groups is a comma-separated list, and userGroupBits is passed on as
     * one trimmed string.
     */
    private String groups, userGroupBits;
    
    /**
     * Filled from the custEntitlements element. Its entries become the token manager's namespaces.
     */
    @SerializedName("custEntitlements")
    private CustomerEntitlements customEntitlements;
    
    /**
     * Optional. When it is null, a refresh token in the response is not stored.
     */
    private RefreshAuthTokenResource refreshAuthResource;
    
    private String refreshToken;
    
    private static final String LOGGER_NAME = "AuthResource";

    public String getAppAccessKey() {
        return appAccessKey;
    }

    public void setAppAccessKey(String appAccessKey) {
        this.appAccessKey = appAccessKey;
    }

    public String getAppId() {
        return appID;
    }

    public void setAppId(String appId) {
        this.appID = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPlatformID() {
        return platformID;
    }

    public void setPlatformID(String platformID) {
        this.platformID = platformID;
    }

    @Override
    public HttpEntity buildRequestEntity() {
        // Stays null if any of the caught exceptions occurs, so the caller gets null instead of an
        // exception.
        HttpEntity requestEntity = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            Element rootElem = doc.createElement(TAG_XML_ROOT);
            doc.appendChild(rootElem);
            // The child is filled first and is attached to the root only after the subclass has
            // appended its elements.
            final Element child = getChildAuthElem(doc);

            // The common elements have a fixed order: billingID, platformID, appID, appVersion.
            // The subclass elements follow them.
            final Element billingIdElem = doc.createElement(TAG_XML_BILLING_ID);
            billingIdElem.appendChild(doc.createTextNode(getBillingId()));
            child.appendChild(billingIdElem);

            final Element platformIdElem = doc.createElement(TAG_XML_PLATFORM_ID);
            platformIdElem.appendChild(doc.createTextNode(platformID));
            child.appendChild(platformIdElem);

            final Element appIdElem = doc.createElement(TAG_XML_APP_ID);
            appIdElem.appendChild(doc.createTextNode(appID));
            child.appendChild(appIdElem);

            final Element appVersionElem = doc.createElement(TAG_XML_APP_VERSION);
            appVersionElem.appendChild(doc.createTextNode(appVersion));
            child.appendChild(appVersionElem);

            appendElementsToChild(doc, child);
            rootElem.appendChild(child);

            // A default Transformer writes the DOM into the byte buffer as XML text without
            // changing it.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(doc);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(baos);
            transformer.transform(source, result);
            final String content = new String(baos.toByteArray());

            // The serialized text is given to the entity with the UTF-8 charset.
            requestEntity = new StringEntity(content, "UTF-8");
        } catch (ParserConfigurationException ex) {
            // Failures are logged only when web service debugging is on. Otherwise they pass
            // silently.
            if (DebugFlags.isWSDebugEnabled()) {
                Logger3.debug(LOGGER_NAME, ex, ex.getLocalizedMessage());
            }
        } catch (TransformerConfigurationException ex) {
            if (DebugFlags.isWSDebugEnabled()) {
                Logger3.debug(LOGGER_NAME, ex, ex.getLocalizedMessage());
            }
        } catch (TransformerException ex) {
            if (DebugFlags.isWSDebugEnabled()) {
                Logger3.debug(LOGGER_NAME, ex, ex.getLocalizedMessage());
            }
        } catch (UnsupportedCharsetException ex) {
            if (DebugFlags.isWSDebugEnabled()) {
                Logger3.debug(LOGGER_NAME, ex, ex.getLocalizedMessage());
            }
        }
        return requestEntity;
    }

    /**
     * Returns the element that wraps every request field and names the auth type, such as adAuth
     * or maaS360DeviceAuth.
     */
    protected abstract Element getChildAuthElem(Document doc);

    public String getAuthTokenString() {
        return authTokenString;
    }

    public void setAuthTokenString(String authTokenString) {
        this.authTokenString = authTokenString;
    }
    
    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Adds the subclass's own elements after the common ones. The second parameter receives the
     * child element, not the root.
     */
    protected abstract void appendElementsToChild(Document doc, Element rootElem);
    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams params) {
        // With billing ID 123 and params giving x=1, the URL ends in customer/123/?x=1. Without
        // params it ends in customer/123/.
        String url = baseUrl + "/auth-apis/auth/2.0/authenticate/customer/" + getBillingId() + "/";

        if (params != null) {
            url += "?" + params.toQueryString();
        }

        return url;
    }

    @Override
    public String getContentTypeHeader() {
        return "application/xml";
    }

    @Override
    public String getAcceptsHeader() {
        return "application/xml";
    }

    @Override
    protected String getXmlRootTag() {
        return TAG_XML_RESPONSE_AUTH_ROOT;
    }

    /**
     * Decides where the parsed token is kept in the token manager. Each subclass picks its own
     * slot.
     */
    protected abstract void storeToken(AuthToken token);

    /**
     * Does nothing unless isRequestSuccessful() reports success. On success, the token is stored
     * first, and then groups, group bits, entitlements and the refresh token are passed on.
     */
    public void handleTokenPersistence() {
        if (isRequestSuccessful()) {
            AuthTokenImpl token = new AuthTokenImpl();
            token.setToken(authTokenString);
            token.validate();
            storeToken(token);
            
            // Trimming first lets a value made only of spaces count as empty below, so it logs a
            // message instead of setting empty permissions.
            if(groups!=null) {
                groups = groups.trim();
            }
            if (!TextUtils.isEmpty(groups)) {
            	groups = groups.trim();
				// Splitting on commas and the spaces around them turns "a , b,a" into a, b, a, and
				// the set then keeps a and b once each.
				String []groupArray = groups.split("\\s*,\\s*");
				final Set<String> groupSet = new HashSet<String>(Arrays.asList(groupArray));
				authTokenManager.setPermissions(groupSet);	
			} else {
				Logger3.debug(LOGGER_NAME, "No group data found");
			}
									
			// Trimmed the same way, so blank group bits log a message and leave the hardware ID
			// unchanged.
			if(userGroupBits!=null) {
			    userGroupBits = userGroupBits.trim();
			}
			
			if (!TextUtils.isEmpty(userGroupBits)) {
				userGroupBits = userGroupBits.trim();
				authTokenManager.setHardwareId(userGroupBits);
			} else {
				Logger3.debug(LOGGER_NAME, "No user group data found");
			}
			// The wrapper or its list may be missing. In that case the namespaces are left as they
			// were.
			if(customEntitlements != null && customEntitlements.getEntitlements()!=null) {
				
				// Copying into a HashSet drops entries that are equal by ns, name and enabled.
				final HashSet<ServiceEntry> entitlements = new HashSet<ServiceEntry>();
				for(ServiceEntry entitlement : customEntitlements.getEntitlements()) {
					entitlements.add(entitlement);
				}
			
				authTokenManager.setNamespaces(entitlements);
			}
			
			/*
			 * Store refresh token if available
			 */
			if(!TextUtils.isEmpty(refreshToken) && (getRefreshAuthResource() != null)) {
				// Refresh token present, store
				getRefreshAuthResource().storeRefreshToken(refreshToken);
			}
        }
    }

    @Override
    public XmlParser getPojofier() {
        // Each call returns a new parser instance.
        return new XmlObjectParser();
    }

    /**
     * @return the groups
     */
    public String getGroups() {
        return groups;
    }

    /**
     * @param groups the groups to set
     */
    public void setGroups(String groups) {
        this.groups = groups;
    }

	/**
	 * @return the userGroupsBitString
	 */
	public String getUserGroupBits() {
		return userGroupBits;
	}


	/**
	 * @param userGroupsBitString the userGroupsBitString to set
	 */
	public void setUserGroupBits(String userGroupsBitString) {
		this.userGroupBits = userGroupsBitString;
	}

    /**
	 * @return the customEntitlements
	 */
	public CustomerEntitlements getCustomEntitlements() {
		return customEntitlements;
	}

	/**
	 * @param customEntitlements the customEntitlements to set
	 */
	public void setCustomEntitlements(CustomerEntitlements customEntitlements) {
		this.customEntitlements = customEntitlements;
	}

	public RefreshAuthTokenResource getRefreshAuthResource() {
        return refreshAuthResource;
    }

    public void setRefreshAuthResource(RefreshAuthTokenResource refreshAuthResource) {
        this.refreshAuthResource = refreshAuthResource;
    }

    @Override
	public String toString() {
		// The refresh token and the refresh resource are not included in this text.
		return "AuthResource [authTokenString=" + authTokenString
				+ ", appVersion=" + appVersion + ", platformID=" + platformID
				+ ", appID=" + appID + ", appAccesskey=" + appAccessKey
				+ ", groups=" + groups + ", userGroupBits=" + userGroupBits + ", customEntitlements="+customEntitlements + "]";
	}


}
