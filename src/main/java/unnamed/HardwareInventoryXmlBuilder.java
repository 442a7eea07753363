/*
 * Serializes device inventory attributes, inherited from AttributeHolder, into an XML record whose
 * root element is deviceData, with type HardwareInventoryDynamicData. The attribute keys are
 * public constants built at class load by CharCodeDecoder.UTF8, and callers store values under
 * them before calling buildXml. buildXml writes one child element per attribute, except for the
 * key equal to exchangeAccountsKey. The comma-separated value under that key is expanded into a
 * list of exchangeAccount elements. Errors while building or rendering are logged, and a failure
 * of the DOM builder or of the transform makes the result null.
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
import org.w3c.dom.Text;

class HardwareInventoryXmlBuilder extends AttributeHolder {

    /**
     * Tag to be used for logging
     */
    private static final String TAG = DeviceUtils.getSimpleClassName(HardwareInventoryXmlBuilder.class);

    /**
     * buildXml compares keys against this one with equals, and its attribute is the only one not
     * written as a single element.
     */
    public static final String exchangeAccountsKey;

    public static final String dataKeyFive;

    public static final String dataKeySix;

    public static final String dataKeySeven;
    public static final String dataKeyEight;


    public static final String dataKeyThree;
    public static final String dataKeyFour;

    public static final String dataKeyOne;

    public static final String dataKeyTwo;

    static {
        // Static initializers run in textual order, so this block must stay above the dataKeyA to
        // dataKeyI aliases. If it were moved below them, the aliases would copy null instead of
        // the built strings.
        dataKeyOne = CharCodeDecoder.UTF8(new Integer[] {new Integer(97), new Integer(118), new Integer(97), new Integer(105), new Integer(108), new Integer(97), new Integer(98), new Integer(108), new Integer(101), new Integer(73),
                new Integer(110), new Integer(116), new Integer(101), new Integer(114), new Integer(110), new Integer(97), new Integer(108), new Integer(83),
                new Integer(116), new Integer(111), new Integer(114), new Integer(97), new Integer(103), new Integer(101)});

        dataKeyTwo = CharCodeDecoder.UTF8(new Integer[] {new Integer(97), new Integer(118), new Integer(97), new Integer(105), new Integer(108), new Integer(97), new Integer(98), new Integer(108), new Integer(101), new Integer(69),
                new Integer(120), new Integer(116), new Integer(101), new Integer(114), new Integer(110), new Integer(97), new Integer(108), new Integer(83),
                new Integer(116), new Integer(111), new Integer(114), new Integer(97), new Integer(103), new Integer(101)});

        dataKeyThree = CharCodeDecoder.UTF8(new Integer[] {new Integer(98), new Integer(97), new Integer(116), new Integer(116), new Integer(101), new Integer(114), new Integer(121), new Integer(76),
                new Integer(101), new Integer(118), new Integer(101), new Integer(108)});

        dataKeyFour = CharCodeDecoder.UTF8(new Integer[] {new Integer(98), new Integer(97), new Integer(116), new Integer(116), new Integer(101), new Integer(114), new Integer(121), new Integer(67),
                new Integer(111), new Integer(110), new Integer(100), new Integer(105), new Integer(116), new Integer(105), new Integer(111), new Integer(110)});

        exchangeAccountsKey = CharCodeDecoder.UTF8(new Integer[] {new Integer(101), new Integer(120), new Integer(99), new Integer(104), new Integer(97), new Integer(110), new Integer(103),
                new Integer(101), new Integer(65), new Integer(99), new Integer(99), new Integer(111), new Integer(117), new Integer(110),
                new Integer(116), new Integer(115)});
        dataKeyFive = CharCodeDecoder.UTF8(new Integer[] {new Integer(106), new Integer(97), new Integer(118), new Integer(97), new Integer(82), new Integer(117), new Integer(110),
                new Integer(116), new Integer(105), new Integer(109), new Integer(101)});

        dataKeySix = CharCodeDecoder.UTF8(new Integer[] {new Integer(101), new Integer(108), new Integer(109), new Integer(65), new Integer(99), new Integer(116), new Integer(105),
                new Integer(118), new Integer(97), new Integer(116), new Integer(101), new Integer(100)});

        dataKeySeven = CharCodeDecoder.UTF8(new Integer[] {new Integer(97), new Integer(110), new Integer(100), new Integer(114), new Integer(111), new Integer(105), new Integer(100),
                new Integer(87), new Integer(111), new Integer(114), new Integer(107), new Integer(84), new Integer(121), new Integer(112), new Integer(101),
                new Integer(67), new Integer(111), new Integer(110), new Integer(102), new Integer(105), new Integer(103), new Integer(117), new Integer(114),
                new Integer(101), new Integer(100)});

        dataKeyEight = CharCodeDecoder.UTF8(new Integer[] {new Integer(97), new Integer(110), new Integer(100), new Integer(114), new Integer(111), new Integer(105), new Integer(100),
                new Integer(87), new Integer(111), new Integer(114), new Integer(107), new Integer(68), new Integer(101), new Integer(118), new Integer(105), new Integer(99), new Integer(101), new Integer(73), new Integer(100)});
    }

    /**
     * The keys as DeviceInfo names them, in declaration order: A to D are keys one to four, F to
     * I keys five to eight.
     */
    public static final String dataKeyA = dataKeyOne;
    /**
     * Each alias holds the same String reference as its numbered key, so the two are
     * interchangeable as attribute keys.
     */
    public static final String dataKeyB = dataKeyTwo;
    public static final String dataKeyC = dataKeyThree;
    public static final String dataKeyD = dataKeyFour;
    public static final String dataKeyF = dataKeyFive;
    public static final String dataKeyG = dataKeySix;
    public static final String dataKeyH = dataKeySeven;
    public static final String dataKeyI = dataKeyEight;

    public HardwareInventoryXmlBuilder() {
    }

    /**
     * Returns the serialized document, or null when no DOM builder can be configured or the
     * transform step fails. Children appear in the order the attributes enumeration yields them,
     * so the element order is not fixed by this method.
     */
    public String buildXml() {
        String xmlRecord = null;
        Logger3.debug(TAG, "Creating xml file");
        try {
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element root = doc.createElement("deviceData");

            root.setAttribute("type", getType());
            doc.appendChild(root);
            Enumeration<String> keys = attributes.keys();
            String key;
            String value;
            while (keys.hasMoreElements()) {

                try {
                    key = keys.nextElement();
                    // For example, a value of a,b gives one exchangeAccounts element with two
                    // exchangeAccount children, holding a and b. split drops trailing empty
                    // pieces, so a,b, also gives two children, while a,,b gives three, the middle
                    // one empty.
                    if (key.equals(exchangeAccountsKey)) {
                        value = attributes.get(key);
                        // A null or empty value under this key writes nothing at all, not even an
                        // empty exchangeAccounts wrapper.
                        if (value != null && !value.equals("")) {
                            String[] nbrs = value.split(",");
                            Element parentElement = doc.createElement("exchangeAccounts");
                            for (String nbr : nbrs) {
                                Element element = doc.createElement("exchangeAccount");
                                Text text = doc.createTextNode(nbr);
                                element.appendChild(text);
                                parentElement.appendChild(element);
                            }
                            // The wrapper is attached to the root only after all of its children
                            // are built, so an exception inside the loop drops the whole list
                            // instead of leaving a partial one.
                            root.appendChild(parentElement);
                        }
                    } else {
                        value = attributes.get(key);
                        // A key that is not a legal XML element name makes createElement throw a
                        // DOMException. The catch below logs it and moves on to the next key, so
                        // one bad entry does not stop the record.
                        Element element = doc.createElement(key);
                        Text text = doc.createTextNode(value);
                        element.appendChild(text);
                        root.appendChild(element);
                    }

                } catch (Exception e) {
                    Logger3.error(TAG, e);
                }

            }

            try {
                // Use a Transformer for output
                TransformerFactory tFactory = TransformerFactory.newInstance();
                Transformer transformer = tFactory.newTransformer();

                DOMSource source = new DOMSource(doc);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                StreamResult result = new StreamResult(bos);
                transformer.transform(source, result);
                // The bytes are turned back into text with the platform default charset.
                xmlRecord = new String(bos.toByteArray());

            } catch (Exception e) {
                Logger3.error(TAG, e);
                // xmlRecord is still null here, so a failed transform yields null.
                return xmlRecord;
            }

            try {
                // The whole record is logged only with debug logging on. A failure inside logging
                // is caught, so the built record is still returned.
                if (Logger3.isDebugEnabled()) {
                    Logger3.debug(TAG, "Data :", xmlRecord);
                }
            } catch (Exception e) {
                Logger3.error(TAG, e);
            }

        } catch (ParserConfigurationException e) {
            Logger3.error(TAG, e);
        }

        return xmlRecord;

    }

    /**
     * This fixed literal is written into the root's type attribute of every record this class
     * builds.
     */
    public String getType() {
        return "HardwareInventoryDynamicData";
    }

}
