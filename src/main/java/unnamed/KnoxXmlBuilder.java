/*
 * Serializes the key-value attributes held by AttributeHolder into an XML string. The root is a
 * deviceData element whose type attribute comes from getRootName, with one child element per key
 * holding its value as text. The five public key constants are built at class load by
 * CharCodeDecoder from integer code arrays, and KnoxInfo uses them as element names. A key that
 * cannot become an element is logged and skipped, while a parser or transform failure leaves the
 * result null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class KnoxXmlBuilder extends AttributeHolder {
	private static final String logTag = DeviceUtils.getSimpleClassName(KnoxXmlBuilder.class);

	/**
	 * Decoded once during class initialization. Each decoded value becomes an element name, so it
	 * must be a legal XML name.
	 */
	public static final String KEY_KNOX_ENABLED = 
			CharCodeDecoder.decode(new Integer[] {Integer.valueOf(107), Integer.valueOf(110), Integer.valueOf(111),
				Integer.valueOf(120), Integer.valueOf(69), Integer.valueOf(110), Integer.valueOf(97), Integer.valueOf(98),
				Integer.valueOf(108), Integer.valueOf(101), Integer.valueOf(100), Integer.valueOf(83), Integer.valueOf(116),
				Integer.valueOf(97), Integer.valueOf(116), Integer.valueOf(117), Integer.valueOf(115)});

	public static final String KEY_PASSWORD_QUALITY=
			CharCodeDecoder.decode(new Integer[] {Integer.valueOf(107), Integer.valueOf(110), Integer.valueOf(111),
				Integer.valueOf(120), Integer.valueOf(80), Integer.valueOf(97), Integer.valueOf(115), Integer.valueOf(115),
				Integer.valueOf(119), Integer.valueOf(111), Integer.valueOf(114), Integer.valueOf(100), Integer.valueOf(81),
				Integer.valueOf(117), Integer.valueOf(97), Integer.valueOf(108), Integer.valueOf(105), Integer.valueOf(116),
				Integer.valueOf(121)});

	public static final String KEY_PASSWORD_LENGTH=
			CharCodeDecoder.decode(new Integer[] {Integer.valueOf(107), Integer.valueOf(110), Integer.valueOf(111),
				Integer.valueOf(120), Integer.valueOf(80), Integer.valueOf(97), Integer.valueOf(115), Integer.valueOf(115),
				Integer.valueOf(99), Integer.valueOf(111), Integer.valueOf(100), Integer.valueOf(101), Integer.valueOf(76),
				Integer.valueOf(101), Integer.valueOf(110), Integer.valueOf(103), Integer.valueOf(116),
				Integer.valueOf(104)});

	public static final String KEY_ATTESTATION_RESULT=
			CharCodeDecoder.decode(new Integer[] {Integer.valueOf(97), Integer.valueOf(116), Integer.valueOf(116),
				Integer.valueOf(101), Integer.valueOf(115), Integer.valueOf(116), Integer.valueOf(97), Integer.valueOf(116),
				Integer.valueOf(105), Integer.valueOf(111), Integer.valueOf(110), Integer.valueOf(82), Integer.valueOf(101),
				Integer.valueOf(115), Integer.valueOf(117), Integer.valueOf(108), Integer.valueOf(116)});

	public static final String KEY_EMPTY_ATTRIBUTE=
			CharCodeDecoder.decode(new Integer[] {Integer.valueOf(107), Integer.valueOf(110), Integer.valueOf(111),
				Integer.valueOf(120), Integer.valueOf(73), Integer.valueOf(100)});


	/**
	 * Used as the root's type attribute; the root tag itself is always deviceData.
	 */
	public String getRootName() {
		return "KnoxContainerAttributes";
	}

	public String toXmlString() {
		Logger3.debug(logTag, "Creating xml file");
		String xmlString = null;

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;

			builder = dbf.newDocumentBuilder();
			Document doc = builder.newDocument();

			// Adds device data tags
			Element element = doc.createElement("deviceData");
			element.setAttribute("type", getRootName());
			doc.appendChild(element);

			// Children are appended in whatever order attributes.keys() yields.
			Enumeration<String> keys = attributes.keys();

			while (keys.hasMoreElements()) {
				// createElement throws for a key that is not a valid XML name. That entry is
				// logged, and the loop goes on with the rest.
				try {
					String key = keys.nextElement();
					String value = attributes.get(key);

					Element child = doc.createElement(key);
					child.appendChild(doc.createTextNode(value));
					element.appendChild(child);
				} catch (Exception e) {
					Logger3.debug(logTag, e);
				}
			}

			try {
				// An identity transformer with default output settings copies the DOM into the
				// byte stream.
				Transformer transformer = TransformerFactory.newInstance()
						.newTransformer();
				DOMSource source = new DOMSource(doc);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				transformer.transform(source, new StreamResult(outputStream));
				// new String(byte[]) decodes with the platform default charset.
				xmlString = new String(outputStream.toByteArray());

				try {
					// The full document is logged only when debug logging is on.
					if (Logger3.isDebugEnabled()) {
						Logger3.debug(logTag, "Knox Information :",xmlString);
					}

				} catch (Exception e) {
					Logger3.error(logTag, e);
				}
			} catch (Exception e) {
				Logger3.error(logTag, e);
			}

		} catch (ParserConfigurationException e) {
			Logger3.error(logTag, e);
		}
		return xmlString;
	}
}
