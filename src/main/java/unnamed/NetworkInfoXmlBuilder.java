/*
 * Builds an XML document for the key/value pairs inherited from AttributeHolder and returns it as
 * a String. createXmlString makes a root element named deviceData, whose type attribute comes from
 * getDataType, and adds one child per entry of attributes: the key is the element name and the
 * value is its text. The document is then serialized with an identity Transformer. The static
 * fields hold element-name strings, each built once at class load by CharCodeDecoder, plus
 * readable aliases that copy them. TAG, the logging tag, is set last in the static initializer.
 */
package unnamed;

class NetworkInfoXmlBuilder

extends unnamed.AttributeHolder

{
    /**
     * Logging tag for every Logger3 call in this class; it is assigned in the static block, so it
     * is set before any instance method can run.
     */
    private static final String TAG;

    public NetworkInfoXmlBuilder() {}

    /** The document as text (see createXmlString). */
    public String toXml() {
        return createXmlString();
    }

    public java.lang.String createXmlString()
    {
        unnamed.Logger3.debug(unnamed.NetworkInfoXmlBuilder.TAG, new java.lang.String[] { "Creating xml file" });
        // Stays null unless serialization reaches the String conversion below, so a configuration
        // or transform failure makes the method return null rather than throw.
        java.lang.Object obj = null;
        try
        {
            javax.xml.parsers.DocumentBuilderFactory fa = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            javax.xml.parsers.DocumentBuilder parser = fa.newDocumentBuilder();
            org.w3c.dom.Document doc = parser.newDocument();
            org.w3c.dom.Element myelement = doc.createElement("deviceData");
            myelement.setAttribute("type", getDataType());
            doc.appendChild(myelement);
            // Children follow whatever order attributes.keys() yields, so the element order in the
            // output is not sorted by this method.
            java.util.Enumeration<String> attrKeys = attributes.keys();
            while (true)
            {
                if (!attrKeys.hasMoreElements()) {
                    break;
                }

                // Each entry has its own try, so one bad entry is logged and skipped while the
                // rest are still added. For example, a key that is not a legal XML name makes
                // createElement throw a DOMException.
                try {
                    String tag = attrKeys.nextElement();
                    String value = attributes.get(tag);
                    org.w3c.dom.Element child = doc.createElement(tag);
                    child.appendChild(doc.createTextNode(value));
                    myelement.appendChild(child);
                } catch (Exception e) {
                    unnamed.Logger3.debug(unnamed.NetworkInfoXmlBuilder.TAG, e);
                }
            }

            // A Transformer made with no stylesheet copies the DOM unchanged into the byte stream,
            // including the XML declaration by default.
            try {
                javax.xml.transform.TransformerFactory factory = javax.xml.transform.TransformerFactory.newInstance();
                javax.xml.transform.Transformer transformer = factory.newTransformer();
                javax.xml.transform.dom.DOMSource source = new javax.xml.transform.dom.DOMSource(doc);
                java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
                javax.xml.transform.stream.StreamResult result = new javax.xml.transform.stream.StreamResult(os);
                transformer.transform(source, result);

                byte[] bdata = os.toByteArray();

                // The bytes are decoded with the platform default charset; this is the only place
                // obj becomes non-null.
                obj = new String(bdata);

                // This separate try keeps a logging failure from reaching the outer catch; obj is
                // already set, so the built string is still returned.
                try {
                    // The String array for the log call is only built when debug output is on.
                    if (unnamed.Logger3.isDebugEnabled()) {
                        unnamed.Logger3.debug(unnamed.NetworkInfoXmlBuilder.TAG, new java.lang.String[] { "Dynamic network : ", (String) obj });
                    }
                } catch (Exception e) {
                    unnamed.Logger3.debug(unnamed.NetworkInfoXmlBuilder.TAG, e);
                }
            } catch (Exception e) {
                unnamed.Logger3.debug(unnamed.NetworkInfoXmlBuilder.TAG, e);
            }
        }
        catch (javax.xml.parsers.ParserConfigurationException pce)
        {
            unnamed.Logger3.debug(unnamed.NetworkInfoXmlBuilder.TAG, pce);
        }
        return (String) obj;
    }
    
    public String getDataType()
    {
        return "NetworkInformationDynamicData";
    }
    
    /**
     * Each ENCODED_STRING field is the result of CharCodeDecoder.decode on its integer array and
     * is computed once during class initialization, in textual order.
     */
    public static final String ENCODED_STRING_1 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 99, 117, 114, 114, 101, 110, 116, 67, 97, 114, 114, 105, 101, 114 });
    public static final String ENCODED_STRING_2 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 114, 111, 97, 109, 105, 110, 103 });
    public static final String ENCODED_STRING_3 = unnamed.CharCodeDecoder.decode(new Integer[] { 105, 110, 116, 101, 114,
            110, 97, 116, 105, 111, 110, 97, 108, 68, 97, 116, 97, 82, 111, 97, 109, 105, 110, 103 });
    public static final String ENCODED_STRING_4 = unnamed.CharCodeDecoder.decode(
            new Integer[] { 99, 117, 114, 114, 101, 110, 116, 78, 101, 116, 119, 111, 114, 107, 84, 121, 112, 101 });
    public static final String ENCODED_STRING_5 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 99, 117, 114, 114, 101, 110, 116, 67, 97, 114, 114, 105, 101, 114, 77, 67, 67 });
    public static final String ENCODED_STRING_6 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 99, 117, 114, 114, 101, 110, 116, 67, 97, 114, 114, 105, 101, 114, 77, 78, 67 });
    public static final String ENCODED_STRING_7 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 97, 105, 114, 112, 108, 97, 110, 101, 77, 111, 100, 101 });
    public static final String ENCODED_STRING_8 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 119, 105, 102, 105, 69, 110, 97, 98, 108, 101, 100 });
    public static final String ENCODED_STRING_9 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 97, 110, 100, 114, 111, 105, 100, 87, 105, 102, 105, 72, 111, 115, 116, 110, 97, 109,
                    101 });
    public static final String ENCODED_STRING_10 = unnamed.CharCodeDecoder.decode(
            new Integer[] { 111, 112, 101, 110, 78, 101, 116, 119, 111, 114, 107, 78, 111, 116, 105, 102, 105, 99, 97,
                    116, 105, 111, 110 });
    public static final String ENCODED_STRING_11 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 110, 102, 99, 69, 110, 97, 98, 108, 101, 100 });
    public static final String ENCODED_STRING_12 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 117, 115, 101, 80, 97, 99, 107, 101, 116, 68, 97, 116, 97 });
    public static final String ENCODED_STRING_13 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 100, 97, 116, 97, 82, 111, 97, 109, 105, 110, 103 });
    public static final String ENCODED_STRING_14 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 117, 115, 101, 79, 110, 108, 121, 50, 71, 78, 101, 116, 119, 111, 114, 107, 115 });
    public static final String ENCODED_STRING_15 = unnamed.CharCodeDecoder
            .decode(new Integer[] { 108, 97, 116, 101, 115, 116, 73, 80, 65, 100, 100, 114, 101, 115, 115 });
    public static final String ENCODED_STRING_16 = unnamed.CharCodeDecoder.decode(
            new Integer[] { 108, 97, 115, 116, 67, 111, 110, 110, 101, 99, 116, 101, 100, 83, 83, 73, 68 });
    public static final String ENCODED_STRING_17 = unnamed.CharCodeDecoder.decode(new Integer[] { 108, 97, 115, 116, 87, 105,
            102, 105, 67, 111, 110, 110, 101, 99, 116, 101, 100, 84, 105, 109, 101 });

    /**
     * Element names of the entries, in the order of the encoded names above.
     */
    public static final String networkOperatorName = ENCODED_STRING_1;
    /**
     * Each alias must stay below the field it copies. Java rejects a simple-name forward reference
     * inside a static initializer, and these values are not compile-time constants, so they are
     * only available after the decode calls above have run.
     */
    public static final String networkOperatorCode = ENCODED_STRING_2;
    public static final String networkCode = ENCODED_STRING_3;
    public static final String roamingStatus = ENCODED_STRING_4;
    public static final String dataRoamingSetting = ENCODED_STRING_5;
    public static final String mobileDataState = ENCODED_STRING_6;
    public static final String dataRoamingState = ENCODED_STRING_7;
    public static final String networkType = ENCODED_STRING_8;
    public static final String airplaneModeSetting = ENCODED_STRING_9;
    public static final String wifiOnSetting = ENCODED_STRING_10;
    public static final String wifiHostname = ENCODED_STRING_11;
    public static final String wifiNotificationSetting = ENCODED_STRING_12;
    public static final String nfcState = ENCODED_STRING_13;
    public static final String preferredNetworkMode = ENCODED_STRING_14;
    public static final String ipAddress = ENCODED_STRING_15;
    public static final String wifiSsid = ENCODED_STRING_16;
    public static final String wifiLastConnectedDate = ENCODED_STRING_17;

    /**
     * Static initializers run in textual order, so this block runs after every decode and alias
     * assignment above.
     */
    static
    {
        // The tag is derived from the class object through DeviceUtils, so it follows the class if
        // the class is renamed.
        TAG = unnamed.DeviceUtils.getSimpleClassName(unnamed.NetworkInfoXmlBuilder.class);
    }
}
