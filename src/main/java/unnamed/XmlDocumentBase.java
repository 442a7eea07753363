package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base of the objects that the server's XML documents are read into, and that can write
 * themselves back as an element of a document.
 */
public abstract class XmlDocumentBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Builds this object's element in the given document (the caller appends it).
     */
    public abstract Element toXMLElement(Document doc);

    public static Document parseXML(String xml)
            throws ParserConfigurationException, SAXException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }

    public static Document parseXML(InputStream in)
            throws ParserConfigurationException, SAXException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }
}
