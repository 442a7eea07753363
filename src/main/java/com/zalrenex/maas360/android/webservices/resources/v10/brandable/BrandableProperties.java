/*
 * Requests the customer's branding elements for the device's current locale and maps the XML reply
 * into a list of BrandableProperty items. buildRequestEntity serialises a fixed branding query,
 * with one category and two element names, into a UTF-8 string entity. The response is read with a
 * fresh XmlObjectParser starting at the properties root tag. Requests carry the device auth token,
 * and both send and accept application/xml.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.brandable;

import org.apache.http.entity.StringEntity;
import org.apache.http.HttpEntity;
import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.Locale;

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
import unnamed.DebugFlags;
import unnamed.Logger3;
import unnamed.QueryParams;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

public class BrandableProperties extends AbstractWebserviceResource {

    /**
     * Tag passed to the debug logger, taken from the class's simple name.
     */
    private static final String logger = BrandableProperties.class.getSimpleName();
    private static final String REQUEST_TYPE = "BRDELE";

    /**
     * Filled from the response; the annotations name each entry property and mark the list as
     * having no wrapping element of its own.
     */
    @ListSerializationWithoutParent
    @SerializedName("property")
    List<BrandableProperty> propertyList;
    
    public BrandableProperties() {
    }

    /**
     * @return the propertyList
     */
    public List<BrandableProperty> getPropertyList() {
        return propertyList;
    }

    /**
     * @param propertyList
     *            the propertyList to set
     */
    public void setPropertyList(List<BrandableProperty> propertyList) {
        this.propertyList = propertyList;
    }

    @Override
    public XmlParser getPojofier() {
        // A new parser is created on each call, so no parser state carries over between responses.
        return new XmlObjectParser();
    }

    @Override
    public String getEndPointWithQuery(String baseUrl, QueryParams additionalParams) {
        // The locale's string form ends the path: billing ID 1234 with a default locale of English
        // (United States) gives .../getAllBrandingElements/1234/en_US. additionalParams is not
        // used.
        return baseUrl + "/device-apis/devices/1.0/getAllBrandingElements/" + getBillingId() +"/" + Locale.getDefault();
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
        return "properties";
    }

    @Override
    public AuthToken getAuthToken() {
        return authTokenManager.getAuthToken();
    }

    /**
     * Exposes the protected root tag publicly for parsing.
     */
    public String getXmlRootTagForParsing() {
        return getXmlRootTag();
    }

    @Override
    public String getRequestType() {
        return REQUEST_TYPE;
    }

    /**
     * Produces a branding element that holds a categories element with one categoryName and an
     * elements element with two elementName entries. Every value is fixed, so each call yields the
     * same body. If the parser or transformer cannot be set up or run, or the charset is rejected,
     * the exception is logged only when web-service debugging is on, and null is returned.
     */
    @Override
    public HttpEntity buildRequestEntity() {
        DocumentBuilderFactory dbf = null;
        DocumentBuilder db = null;
        Document d = null;
        Element elemRoot = null;

        Element elemCategories = null;
        Element elemCategory = null;
        Element elemElements = null;
        Element elemElement = null;

        Transformer transformer = null;
        DOMSource source = null;
        ByteArrayOutputStream baos = null;
        StreamResult streamResult = null;
        String string = null;
        StringEntity textRequestEntity = null;

        try {
            dbf = DocumentBuilderFactory.newInstance();
            db = dbf.newDocumentBuilder();
            d = db.newDocument();

            elemRoot = d.createElement("branding");
            d.appendChild(elemRoot);

            elemCategories = d.createElement("categories");
            elemRoot.appendChild(elemCategories);

            elemCategory = d.createElement("categoryName");
            elemCategory.appendChild(d.createTextNode("EBEC_ANDROID_MDM_CONFIGURATION"));
            elemCategories.appendChild(elemCategory);

            elemElements = d.createElement("elements");
            elemRoot.appendChild(elemElements);

            // The same variable is reused, but each createElement call makes a new node, so both
            // element names end up under elements.
            elemElement = d.createElement("elementName");
            elemElement.appendChild(d.createTextNode("supportContactEmail"));
            elemElements.appendChild(elemElement);

            elemElement = d.createElement("elementName");
            elemElement.appendChild(d.createTextNode("supportContactNumber"));
            elemElements.appendChild(elemElement);

            transformer = TransformerFactory.newInstance().newTransformer();
            source = new DOMSource(d);
            baos = new ByteArrayOutputStream();
            streamResult = new StreamResult(baos);
            transformer.transform(source, streamResult);

            // The bytes are decoded with the platform's default charset before StringEntity
            // re-encodes them as UTF-8.
            byte[] buf = baos.toByteArray();
            string = new String(buf);

            textRequestEntity = new StringEntity(string, "UTF-8");
        } catch (ParserConfigurationException e) {
            if (DebugFlags.isWSDebugEnabled()) {
                Logger3.debug(logger, e, e.getLocalizedMessage());
            }
        } catch (TransformerConfigurationException e) {
            if (DebugFlags.isWSDebugEnabled()) {
                Logger3.debug(logger, e, e.getLocalizedMessage());
            }
        } catch (TransformerException e) {
            if (DebugFlags.isWSDebugEnabled()) {
                Logger3.debug(logger, e, e.getLocalizedMessage());
            }
        } catch (UnsupportedCharsetException e) {
            if (DebugFlags.isWSDebugEnabled()) {
                Logger3.debug(logger, e, e.getLocalizedMessage());
            }
        }
        // Still null when any caught exception occurred, so callers must handle a missing body.
        return textRequestEntity;
    }
}
