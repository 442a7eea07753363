/*
 * Posts installed app bundles with their versions to the device risk-rating endpoint and holds the
 * parsed reply in deviceSoftwareList. Callers fill appsToQuery, mapping bundle id to version,
 * before buildRequestEntity runs. That method turns each entry into a deviceSoftware element under
 * a deviceSoftwares root and serializes the tree with the JDK transformer. The same
 * deviceSoftwares tag is returned as the XML root tag, and XmlObjectParser is supplied as the
 * parser.
 */
package com.zalrenex.maas360.android.webservices.resources.v10.application;

import org.apache.http.entity.StringEntity;
import org.apache.http.HttpEntity;
import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;
import com.zalrenex.maas360.android.webservices.resources.v10.AbstractWebserviceResource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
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
import unnamed.DebugFlags;
import unnamed.Logger3;
import unnamed.QueryParams;
import unnamed.XmlObjectParser;
import unnamed.XmlParser;

public class RiskRating extends AbstractWebserviceResource {

	private static final String DEVICE_SOFTWARES = "deviceSoftwares";
	private static final String REQUEST_TYPE = "RSKRAT";
	private static final String logger = RiskRating.class.getSimpleName();
	/**
	 * Holds the parsed response entries; it is separate from appsToQuery, which only feeds the
	 * request body.
	 */
	@ListSerializationWithoutParent
	@SerializedName("deviceSoftware")
	private List<DeviceSoftware> deviceSoftwareList;

	/**
	 * Keys are bundle ids and values are versions, written into the body in HashMap iteration
	 * order, which is unspecified. It starts as an empty map, so an unset query gives a body with
	 * only the root element; setAppsToQuery must not be given null, or entrySet in
	 * buildRequestEntity throws NullPointerException.
	 */
	private Map<String, String> appsToQuery = new HashMap<String, String>();

	public List<DeviceSoftware> getDeviceSoftwareList() {
		return this.deviceSoftwareList;
	}

	public void setDeviceSoftwareList(List<DeviceSoftware> deviceSoftwareList) {
		this.deviceSoftwareList = deviceSoftwareList;
	}


	@Override
	public XmlParser getPojofier() {
		return new XmlObjectParser();
	}

	@Override
	public String getEndPointWithQuery(String baseUrl, QueryParams queryParams) {
		StringBuilder builder = new StringBuilder(baseUrl);
		// With base "B" and billing id "77", this yields
		// "B/device-apis/devices/1.0/getRiskRating/77/", ending in a slash.
		builder.append("/").append("device-apis/devices").append("/")
				.append("1.0").append("/").append("getRiskRating")
				.append("/").append(this.getBillingId()).append("/");
		if (queryParams != null) {
			builder.append("?").append(queryParams.toQueryString());
		}
		return builder.toString();
	}

	@Override
	public AuthToken getAuthToken() {
		return this.authTokenManager.getAuthToken();
	}

	@Override
	public String getAcceptsHeader() {
		return "application/xml";
	}

	@Override
	public String getContentTypeHeader() {
		return "application/xml";
	}

	@Override
	public Map<String, String> getExtraPOSTRequestHeaders() {
		// A new map holds the two POST headers, WSClient set to DEVICE and platformId set to 5.
		Map<String, String> extraRequestHeaders = new HashMap<String, String>();
		extraRequestHeaders.put("WSClient",
				"DEVICE");
		extraRequestHeaders.put("platformId",
				"5");
		return extraRequestHeaders;
	}

	@Override
	public HttpEntity buildRequestEntity() {
		StringEntity entity = null;
		String xmlStringDeviceSoftware = null;

        try {
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder documentBuilder;
            documentBuilder = documentFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            Element rootElement = document.createElement(DEVICE_SOFTWARES);
            document.appendChild(rootElement);
            Set<Entry<String, String>> entrySet = this.getAppsToQuery()
                    .entrySet();
            for (Entry<String, String> entry : entrySet) {
                Element deviceSoftware = document
                        .createElement("deviceSoftware");
                Element bundleId = document.createElement("bundleId");
                bundleId.appendChild(document.createTextNode(entry.getKey()));
                deviceSoftware.appendChild(bundleId);
                Element bundleVersion = document.createElement("bundleVersion");
                bundleVersion
                        .appendChild(document.createTextNode(entry.getValue()));
                deviceSoftware.appendChild(bundleVersion);
                rootElement.appendChild(deviceSoftware);
            }

            TransformerFactory transformerFactory = TransformerFactory
                    .newInstance();
            Transformer transformer;

            // newTransformer with no stylesheet gives an identity transform, which copies the DOM
            // to the output stream unchanged.
            transformer = transformerFactory.newTransformer();

            DOMSource domSource = new DOMSource(document);
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            StreamResult streamResult = new StreamResult(byteArrayOS);
            transformer.transform(domSource, streamResult);
            // The bytes are decoded with the platform default charset and then encoded as UTF-8 by
            // the StringEntity.
            xmlStringDeviceSoftware = new String(byteArrayOS.toByteArray());
            entity = new StringEntity(xmlStringDeviceSoftware,
                    "UTF-8");

        } catch (ParserConfigurationException e1) {
            if (DebugFlags.isWSDebugEnabled()) {
                Logger3.debug(logger, e1, e1.getLocalizedMessage());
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
		return entity;
	}

	public Map<String, String> getAppsToQuery() {
		return this.appsToQuery;
	}

	public void setAppsToQuery(Map<String, String> appsToQuery) {
		this.appsToQuery = appsToQuery;
	}

	@Override
	protected String getXmlRootTag() {
		// Uses the same deviceSoftwares tag as the request body's root.
		return DEVICE_SOFTWARES;
	}

	@Override
	public String getRequestType() {
		return REQUEST_TYPE;
	}

}
