/*
 * Collects data-usage records from the account service's task queue, merges them into one
 * DeviceUsageData per date, and turns the result into an XML string. getUsageXml calls
 * aggregateUsage, which refills the static usageById map and then calls buildUsageXml, which reads
 * nothing but that map, so the map must be filled before the build step runs. Each date becomes
 * one usage element holding in-network and roaming figures, with empty text wherever a value is
 * missing. The result is null when there are no records or when building or writing the document
 * throws.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeviceUsageXmlBuilder {
	
	/**
	 * The element names and the platform value below are each produced once, at class load, by
	 * CharCodeDecoder.decode from an integer array.
	 */
	private static final String rootElementName = CharCodeDecoder.decode(new Integer[]{100,101,118,105,99,101,85,115,97,103,101,68,97,116,97});
	private static final String usagesElementName = CharCodeDecoder.decode(new Integer[]{68,97,116,97,85,115,97,103,101,115});
	private static final String usageElementName = CharCodeDecoder.decode(new Integer[]{68,97,116,97,85,115,97,103,101});
	private static final String idElementName = CharCodeDecoder.decode(new Integer[]{100,97,116,101});
	private static final String platformElementName = CharCodeDecoder.decode(new Integer[]{112,108,97,116,102,111,114,109});
	private static final String inBytesElementName = CharCodeDecoder.decode(new Integer[]{114,120,100,97,116,97});
	private static final String outBytesElementName = CharCodeDecoder.decode(new Integer[]{116,120,100,97,116,97});
	private static final String inStartElementName = CharCodeDecoder.decode(new Integer[]{99,111,117,110,116,114,121});
	private static final String inEndElementName = CharCodeDecoder.decode(new Integer[]{99,97,114,114,105,101,114});
	private static final String roamBytesElementName = CharCodeDecoder.decode(new Integer[]{114,111,97,109,105,110,103,114,120,100,97,116,97});
	private static final String roamOutBytesElementName = CharCodeDecoder.decode(new Integer[]{114,111,97,109,105,110,103,116,120,100,97,116,97});
	private static final String roamStartElementName = CharCodeDecoder.decode(new Integer[]{114,111,97,109,105,110,103,99,111,117,110,116,114,121});
	private static final String roamEndElementName = CharCodeDecoder.decode(new Integer[]{114,111,97,109,105,110,103,99,97,114,114,105,101,114});
	private static final String platformValue = CharCodeDecoder.decode(new Integer[]{65,110,100,114,111,105,100});
	
	private static String logTag = DeviceUtils.getSimpleClassName(DeviceUsageXmlBuilder.class);
	/**
	 * Static, so every instance shares one map; it is keyed by the record's date string and holds
	 * one merged DeviceUsageData per date.
	 */
	private static Map<String, DeviceUsageData> usageById = new HashMap<String, DeviceUsageData>();
	private ControlApplication controlApplication;
	
	/**
	 * Captures the ControlApplication singleton once; each later getUsageXml call reaches the task
	 * queue through this reference.
	 */
	public DeviceUsageXmlBuilder() {
		controlApplication = ControlApplication.getInstance();
	}

	/**
	 * Get Device Usage XML
	 * @return XML with device usage data
	 */
	public String getUsageXml() {
		return aggregateUsage();
	}
	
	private String aggregateUsage() {
		// Clearing is required because the map is static: without it, dates from an earlier call
		// would reappear in this XML.
		usageById.clear();
		
		DeviceUsageData data = null;
		List<DataUsageModel> usages = controlApplication.getAccountService().getTaskQueue().getTasks();
		
		for(DataUsageModel usage : usages) {
			// Looking up by date merges records. For example, a record dated d1 in group
			// IN_NETWORK with rx 10 and another dated d1 in group ROAMING with rx 5 end up in one
			// object with rx 10 and roaming rx 5, giving one usage element.
			data = usageById.get(usage.getDate());
			if(data == null) {
				data = new DeviceUsageData();
			}
			
			data.setDate(usage.getDate());
			
			// A record whose group is empty or matches neither literal still leaves an entry
			// holding only its date, written later with empty value elements. A second record with
			// the same date and group calls the same setters again with its own values.
			if(DeviceUtils.isNotEmpty(usage.getUsageGroup()) && usage.getUsageGroup().equals("IN_NETWORK")) {
				data.setRx(usage.getRx());
				data.setTx(usage.getTx());
				data.setCountry(usage.getCountry());
				data.setCarrier(usage.getCarrier());
			} else  if(DeviceUtils.isNotEmpty(usage.getUsageGroup()) && usage.getUsageGroup().equals("ROAMING")) {
				data.setRoamingRx(usage.getRx());
				data.setRoamingTx(usage.getTx());
				data.setRoamingCountry(usage.getCountry());
				data.setRoamingCarrier(usage.getCarrier());
			}
			
			// Needed to store newly created objects; for an existing one it stores the same
			// instance again.
			usageById.put(usage.getDate(), data);
		}
		
		return buildUsageXml();
	}

	private String buildUsageXml() {
		String usageXml = null;
		// No records means no document at all, so the caller gets null rather than an empty
		// container.
		if(usageById.size() == 0)
			return null;
		
		try {
			Logger3.debug(logTag, "Creating TEM Devic Usage Data XML");
			DocumentBuilderFactory dBFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dBFactory.newDocumentBuilder();
			 
			// root elements
			Document doc = dBuilder.newDocument();
			Element rootElement = doc.createElement(rootElementName);
			// The type attribute is always the fixed value DATA_USAGE_INFO.
			rootElement.setAttribute("type", "DATA_USAGE_INFO");
			doc.appendChild(rootElement);
	 
			// usage elements
			Element usagesElement = doc.createElement(usagesElementName);
			rootElement.appendChild(usagesElement);
			
			DeviceUsageData usageData = null; 
			
			// HashMap iteration order is not tied to the dates, so usage elements are not sorted
			// and their order can differ between runs.
			for(Map.Entry<String, DeviceUsageData> usageEntry : usageById.entrySet()) {
				usageData = usageEntry.getValue();
				
				Element usageElement = doc.createElement(usageElementName);
				 
				Element idElement = doc.createElement(idElementName);
				idElement.appendChild(doc.createTextNode(usageData.getDate()));
				usageElement.appendChild(idElement);
				
				Element platformElement = doc.createElement(platformElementName);
				platformElement.appendChild(doc.createTextNode(platformValue));
				usageElement.appendChild(platformElement);
				
				// A null value becomes an empty string, so the element is always present; the same
				// variable is reused for all four in-network fields.
				String inNetworkVal = usageData.getRx() != null ? usageData.getRx().toString() : "";
				Element inBytesElement = doc.createElement(inBytesElementName);
				inBytesElement.appendChild(doc.createTextNode(inNetworkVal));
				usageElement.appendChild(inBytesElement);
				inNetworkVal = usageData.getTx() != null ? usageData.getTx().toString() : "";
				Element outBytesElement = doc.createElement(outBytesElementName);
				outBytesElement.appendChild(doc.createTextNode(inNetworkVal));
				usageElement.appendChild(outBytesElement);
				inNetworkVal = usageData.getCountry() != null ? usageData.getCountry() : "";
				Element inStartElement = doc.createElement(inStartElementName);
				inStartElement.appendChild(doc.createTextNode(inNetworkVal));
				usageElement.appendChild(inStartElement);
				inNetworkVal = usageData.getCarrier() != null ? usageData.getCarrier() : "";
				Element inEndElement = doc.createElement(inEndElementName);
				inEndElement.appendChild(doc.createTextNode(inNetworkVal));
				usageElement.appendChild(inEndElement);
				 
				// Roaming fields follow the same pattern, each null becoming an empty element.
				String roamingNetworkVal = usageData.getRoamingRx() != null ? usageData.getRoamingRx().toString() : "";
				Element roamBytesElement = doc.createElement(roamBytesElementName);
				roamBytesElement.appendChild(doc.createTextNode(roamingNetworkVal));
				usageElement.appendChild(roamBytesElement);
				roamingNetworkVal = usageData.getRoamingTx() != null ? usageData.getRoamingTx().toString() : "";
				Element roamOutBytesElement = doc.createElement(roamOutBytesElementName);
				roamOutBytesElement.appendChild(doc.createTextNode(roamingNetworkVal));
				usageElement.appendChild(roamOutBytesElement);
				 
				roamingNetworkVal = usageData.getRoamingCountry() != null ? usageData.getRoamingCountry() : "";
				Element roamStartElement = doc.createElement(roamStartElementName);
				roamStartElement.appendChild(doc.createTextNode(roamingNetworkVal));
				usageElement.appendChild(roamStartElement);
				roamingNetworkVal = usageData.getRoamingCarrier() != null ? usageData.getRoamingCarrier() : "";
				Element roamEndElement = doc.createElement(roamEndElementName);
				roamEndElement.appendChild(doc.createTextNode(roamingNetworkVal));
				usageElement.appendChild(roamEndElement);
				
				usagesElement.appendChild(usageElement);
			}
			
			// Write output to string from Document Object using Transformer
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// A default Transformer copies the whole DOM into the in-memory byte stream.
			Source source = new DOMSource(doc);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Result result = new StreamResult(outputStream);
			transformer.transform(source, result);

			// The bytes are decoded with the platform default charset.
			usageXml = new String(outputStream.toByteArray());
			
			Logger3.debug(logTag, "Device Usage Data", usageXml);
		} catch (ParserConfigurationException  pce) {
			// Configuration failures are only logged; usageXml stays null and is returned.
			Logger3.error(logTag, pce);
		} catch (Exception e) {
			// Any other failure, including during transformation, is likewise logged and yields
			// null.
			Logger3.error(logTag, e);
		}

		// Holds the XML text on success, or null after an exception.
		return usageXml;
	}	
}
