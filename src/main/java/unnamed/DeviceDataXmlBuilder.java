/*
 * Serializes a set of device attributes into an XML string whose root is a deviceData element
 * carrying a fixed type attribute. Each key in the inherited attributes table becomes one child
 * element, and ordinary keys hold their stored value as text. Five reserved keys instead get
 * nested content from lists or a map that callers supply through the setters. That content appears
 * only if the matching key is also present in the attributes table and the setter ran before
 * toXml. The finished DOM tree is written out through a default Transformer and returned as text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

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

/**
 * Extends AttributeHolder, whose attributes table decides which top-level elements exist. The list
 * and map fields below only add nested content under the reserved keys that table already
 * contains.
 */
class DeviceDataXmlBuilder extends AttributeHolder
{
	/**
	 * Each entry becomes a sourcePathKey child under the sourcePathsKey element. A null or empty
	 * list leaves that element empty.
	 */
	private ArrayList<String> sourcePaths;
	/**
	 * Each entry becomes a modulePathKey child under the modulePathsKey element, following the
	 * same rules as sourcePaths.
	 */
	private ArrayList<String> modulePaths;
	/**
	 * Each entry becomes a child element named by its key, with its value as text, under the
	 * extraPropertiesKey element. Keys must be legal XML element names, or createElement throws
	 * and that whole attribute is skipped.
	 */
	private Map<String,String> extraProperties;
	/**
	 * Each entry becomes a fileNameKey child under the fileNamesKey element.
	 */
	private ArrayList<String> fileNames;
	/**
	 * Each entry becomes a processNameKey child under the processNamesKey element.
	 */
	private ArrayList<String> processNames;
	
	/**
	 * Every constant in this block is a name decoded from character codes once, during class
	 * initialization. toXml matches attribute keys against some of them with equals, so a key must
	 * be exactly the same string to take a special branch.
	 */
	public static final  String attributeKey1 = CharCodeDecoder.decode(new Integer[]{106, 97, 105, 108, 66, 114, 111, 107, 101, 110, 82, 111, 111, 116, 101, 100});
	public static final  String attributeKey2 = CharCodeDecoder.decode(new Integer[]{98, 97, 99, 107, 103, 114, 111, 117, 110, 100, 68, 97, 116, 97});
	public static final  String attributeKey3 = CharCodeDecoder.decode(new Integer[]{97, 117, 116, 111, 83, 121, 110, 99, 69, 110, 97, 98, 108, 101, 100});
	public static final  String attributeKey4 = CharCodeDecoder.decode(new Integer[]{97, 117, 116, 111, 109, 97, 116, 105, 99, 68, 97, 116, 97, 66, 97, 99, 107, 117, 112, 69, 110, 97, 98, 108, 101, 100});
	public static final  String attributeKey5 = CharCodeDecoder.decode(new Integer[]{97, 117, 116, 111, 109, 97, 116, 105, 99, 82, 101, 115, 116, 111, 114, 101});
	public static final  String attributeKey6 = CharCodeDecoder.decode(new Integer[]{105, 115, 82, 101, 109, 111, 116, 101, 87, 105, 112, 101, 83, 117, 112, 112, 111, 114, 116, 101, 100});
	public static final  String attributeKey7 = CharCodeDecoder.decode(new Integer[]{97, 108, 108, 111, 119, 78, 111, 110, 77, 97, 114, 107, 101, 116, 65, 112, 112, 115});
	public static final  String attributeKey8 = CharCodeDecoder.decode(new Integer[]{109, 105, 110, 105, 109, 117, 109, 80, 97, 115, 115, 119, 111, 114, 100, 76, 101, 110, 103, 116, 104});
	public static final  String attributeKey9 = CharCodeDecoder.decode(new Integer[]{112, 97, 115, 115, 119, 111, 114, 100, 81, 117, 97, 108, 105, 116, 121});
	public static final  String attributeKey10 = CharCodeDecoder.decode(new Integer[]{100, 101, 118, 105, 99, 101, 80, 97, 115, 115, 99, 111, 100, 101, 83, 116, 97, 116, 117, 115});
	public static final  String attributeKey11 = CharCodeDecoder.decode(new Integer[]{109, 97, 120, 105, 109, 117, 109, 84, 105, 109, 101, 84, 111, 76, 111, 99, 107});
	public static final  String attributeKey12 = CharCodeDecoder.decode(new Integer[]{109, 97, 120, 105, 109, 117, 109, 70, 97, 105, 108, 101, 100, 65, 116, 116, 101, 109, 112, 116, 115, 84, 111, 87, 105, 112, 101});
	public static final  String attributeKey13 = CharCodeDecoder.decode(new Integer[]{99, 97, 109, 101, 114, 97, 80, 114, 101, 115, 101, 110, 116});
	public static final  String attributeKey14 = CharCodeDecoder.decode(new Integer[]{103, 112, 115, 80, 114, 101, 115, 101, 110, 116});
	public static final  String attributeKey15 = CharCodeDecoder.decode(new Integer[]{98, 108, 117, 101, 116, 111, 111, 116, 104, 69, 110, 97, 98, 108, 101, 100});
	/**
	 * Paired with fileNameKey on the next line: the plural constant is the container's key, the
	 * singular one names each child.
	 */
	public static final  String fileNamesKey = CharCodeDecoder.decode(new Integer[]{111, 116, 104, 101, 114, 68, 77, 65, 112, 112, 115});
	public static final  String fileNameKey = CharCodeDecoder.decode(new Integer[]{111, 116, 104, 101, 114, 68, 77, 65, 112, 112});
	public static final  String attributeKey18 = CharCodeDecoder.decode(new Integer[]{109, 100, 109, 80, 111, 108, 105, 99, 121, 78, 97, 109, 101});
	public static final  String attributeKey19 = CharCodeDecoder.decode(new Integer[]{112, 111, 108, 105, 99, 121, 86, 101, 114, 115, 105, 111, 110});
	public static final  String attributeKey20 = CharCodeDecoder.decode(new Integer[]{108, 97, 115, 116, 80, 111, 108, 105, 99, 121, 85, 112, 100, 97, 116, 101, 68, 97, 116, 101, 84, 105, 109, 101});
	public static final  String attributeKey21 = CharCodeDecoder.decode(new Integer[]{112, 111, 108, 105, 99, 121, 67, 111, 109, 112, 108, 105, 97, 110, 99, 101, 83, 116, 97, 116, 101});
	/**
	 * Paired with processNameKey the same way: container key first, then the name of each child
	 * element.
	 */
	public static final  String processNamesKey = CharCodeDecoder.decode(new Integer[]{111, 111, 99, 82, 101, 97, 115, 111, 110, 115});
	public static final  String processNameKey = CharCodeDecoder.decode(new Integer[]{111, 111, 99, 82, 101, 97, 115, 111, 110});
	public static final  String attributeKey24 = CharCodeDecoder.decode(new Integer[]{101, 110, 99, 114, 121, 112, 116, 105, 111, 110, 83, 116, 97, 116, 117, 115});
	public static final  String attributeKey25 = CharCodeDecoder.decode(new Integer[]{117, 115, 101, 86, 105, 115, 105, 98, 108, 101, 80, 97, 116, 116, 101, 114, 110});
	public static final  String attributeKey26 = CharCodeDecoder.decode(new Integer[]{117, 115, 101, 84, 97, 99, 116, 105, 108, 101, 70, 101, 101, 100, 98, 97, 99, 107});
	public static final  String attributeKey27 = CharCodeDecoder.decode(new Integer[]{118, 105, 115, 105, 98, 108, 101, 80, 97, 115, 115, 119, 111, 114, 100, 115});
	public static final  String attributeKey28 = CharCodeDecoder.decode(new Integer[]{97, 108, 108, 111, 119, 85, 115, 98, 68, 101, 98, 117, 103, 103, 105, 110, 103});
	public static final  String attributeKey29 = CharCodeDecoder.decode(new Integer[]{115, 116, 97, 121, 65, 119, 97, 107, 101, 79, 110, 67, 104, 97, 114, 103, 105, 110, 103});
	public static final  String attributeKey30 = CharCodeDecoder.decode(new Integer[]{97, 108, 108, 111, 119, 77, 111, 99, 107, 76, 111, 99, 97, 116, 105, 111, 110, 115});
	public static final  String attributeKey31 = CharCodeDecoder.decode(new Integer[]{109, 97, 120, 80, 97, 115, 115, 99, 111, 100, 101, 65, 103, 101});
	public static final  String attributeKey32 = CharCodeDecoder.decode(new Integer[]{112, 97, 115, 115, 99, 111, 100, 101, 72, 105, 115, 116, 111, 114, 121});
	public static final  String attributeKey33 = CharCodeDecoder.decode(new Integer[]{110, 117, 109, 67, 111, 109, 112, 108, 101, 120, 67, 104, 97, 114, 115});
	public static final  String attributeKey34 = CharCodeDecoder.decode(new Integer[]{112, 114, 105, 109, 97, 114, 121, 71, 111, 111, 103, 108, 101, 65, 99, 99, 111, 117, 110, 116});
	public static final  String attributeKey35 = CharCodeDecoder.decode(new Integer[]{99, 50, 100, 109, 115, 116, 97, 116, 117, 115});
	/**
	 * Paired with modulePathKey: container key, then the name of each child element.
	 */
	public static final  String modulePathsKey = CharCodeDecoder.decode(new Integer[]{99, 111, 110, 102, 105, 103, 117, 114, 101, 100, 83, 101, 116, 116, 105, 110, 103, 115});
	public static final  String modulePathKey = CharCodeDecoder.decode(new Integer[]{99, 111, 110, 102, 105, 103, 117, 114, 101, 100, 83, 101, 116, 116, 105, 110, 103});
	/**
	 * Declared before its container key sourcePathsKey; the order of declaration has no effect on
	 * how they are used.
	 */
	public static final  String sourcePathKey = CharCodeDecoder.decode(new Integer[]{102, 97, 105, 108, 101, 100, 83, 101, 116, 116, 105, 110, 103});
	public static final  String sourcePathsKey = CharCodeDecoder.decode(new Integer[]{102, 97, 105, 108, 101, 100, 83, 101, 116, 116, 105, 110, 103, 115});
	public static final  String attributeKey40 = CharCodeDecoder.decode(new Integer[]{115, 117, 112, 112, 111, 114, 116, 101, 100, 68, 101, 118, 105, 99, 101, 77, 97, 110, 97, 103, 101, 114, 115});
	public static final  String attributeKey41 = CharCodeDecoder.decode(new Integer[]{97, 112, 112, 78, 97, 109, 101});
	public static final  String attributeKey42 = CharCodeDecoder.decode(new Integer[]{97, 110, 100, 114, 111, 105, 100, 77, 97, 115, 116, 101, 114, 75, 101, 121, 86, 117, 108, 110, 101, 114, 97, 98, 105, 108, 105, 116, 121});
	public static final  String attributeKey43 = CharCodeDecoder.decode(new Integer[]{105, 115, 82, 101, 115, 116, 114, 105, 99, 116, 101, 100, 65, 112, 112, 73, 110, 115, 116, 97, 108, 108, 101, 100});
	public static final  String attributeKey44 = CharCodeDecoder.decode(new Integer[]{105, 115, 82, 101, 113, 117, 105, 114, 101, 100, 65, 112, 112, 77, 105, 115, 115, 105, 110, 103});
	public static final  String attributeKey45 = CharCodeDecoder.decode(new Integer[]{97, 100, 118, 97, 110, 99, 101, 82, 111, 111, 116, 68, 101, 116, 101, 99, 116, 105, 111, 110});
	/**
	 * The only reserved key backed by a map rather than a list; toXml handles it differently from
	 * the other four.
	 */
	public static final  String extraPropertiesKey = CharCodeDecoder.decode(new Integer[]{97, 100, 118, 97, 110, 99, 101, 100, 83, 101, 99, 117, 114, 105, 116, 121, 83, 101, 116, 116, 105, 110, 103, 115});
	public static final  String attributeKey47 = CharCodeDecoder.decode(new Integer[]{108, 97, 115, 116, 82, 105, 115, 107, 65, 115, 115, 101, 115, 115, 109, 101, 110, 116, 68, 97, 116, 101});
	public static final  String attributeKey48 = CharCodeDecoder.decode(new Integer[]{109, 97, 108, 119, 97, 114, 101, 68, 101, 116, 101, 99, 116, 101, 100});
	public static final  String attributeKey49 = CharCodeDecoder.decode(new Integer[]{119, 105, 102, 105, 83, 101, 99, 117, 114, 105, 116, 121, 76, 101, 118, 101, 108});
	public static final  String attributeKey50 = CharCodeDecoder.decode(new Integer[]{97, 108, 108, 111, 119, 79, 110, 108, 121, 65, 110, 100, 114, 111, 105, 100, 65, 112, 112, 77, 97, 114, 107, 101, 116, 65, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 115});
	public static final  String attributeKey51 = CharCodeDecoder.decode(new Integer[]{115, 117, 115, 112, 105, 99, 105, 111, 117, 115, 83, 121, 115, 116, 101, 109, 67, 111, 110, 102, 105, 103});
	public static final  String attributeKey52 = CharCodeDecoder.decode(new Integer[]{111, 115, 86, 101, 114, 115, 105, 111, 110, 83, 116, 97, 116, 117, 115});
	public static final  String attributeKey53 = CharCodeDecoder.decode(new Integer[]{99, 111, 110, 102, 105, 103, 85, 112, 100, 97, 116, 101, 83, 116, 97, 116, 117, 115});
	public static final  String attributeKey54 = CharCodeDecoder.decode(new Integer[]{112, 97, 115, 115, 119, 111, 114, 100, 69, 120, 112, 105, 114, 121, 83, 116, 97, 116, 117, 115});
	public static final  String attributeKey55 = CharCodeDecoder.decode(new Integer[]{110, 97, 116, 105, 118, 101, 69, 109, 97, 105, 108, 65, 99, 116, 105, 118, 101, 83, 121, 110, 99, 73, 100});
	public static final  String attributeKey56 = CharCodeDecoder.decode(new Integer[]{105, 115, 67, 101, 114, 116, 80, 105, 110, 110, 105, 110, 103, 69, 110, 97, 98, 108, 101, 100});
	public static final  String attributeKey57 = CharCodeDecoder.decode(new Integer[]{116, 111, 115, 115});
	public static final  String attributeKey58 = CharCodeDecoder.decode(new Integer[]{99, 97, 109, 83, 116, 97, 116, 117, 115});
	
	/**
	 * Keeps the caller's list by reference, so changes made to it before toXml runs show up in the
	 * output. Null yields an empty fileNamesKey element.
	 */
	public void setFileNames (ArrayList<String> fileNames)
	{
		this.fileNames = fileNames;
	}
	
	/**
	 * Same reference semantics as setFileNames, applied to the processNamesKey children.
	 */
	public void setProcessNames (ArrayList<String>processNames)
	{
		this.processNames = processNames;
	}
	
	/**
	 * Same reference semantics, applied to the sourcePathsKey children.
	 */
	public void setSourcePaths(ArrayList<String>sourcePaths)
	{
		this.sourcePaths = sourcePaths;
	}
	
	/**
	 * Same reference semantics, applied to the modulePathsKey children.
	 */
	public void setModulePaths(ArrayList<String>modulePaths)
	{
		this.modulePaths = modulePaths;
	}
	
	/**
	 * Stores the map by reference. Its iteration order decides the order of the child elements.
	 */
	public void setExtraProperties(Map<String,String> extraProperties)
	{
		this.extraProperties = extraProperties;
	}
	
	/**
	 * Written as the type attribute of the root element on each toXml call.
	 */
	public String getType() 
	{
		return "Security&Compliance";
	}

	
	/**
	 * Generates a complete xml document from the object
	 * @return xml as string.
	 */
	public String toXml()
	{
		Logger3.debug("XML HELPER", new String[]{"Creating xml file"});
		
    	// Stays null unless serialization finishes, so a parser-setup or transform failure makes
    	// toXml return null.
    	String result = null;
    	Element element = null;
    	Element rootElement = null;
    	// Reused for every list or map child; each use creates a new element, so reuse carries no
    	// data across.
    	Element elem = null;
    	ByteArrayOutputStream outStr = null;
        
        
		try
		{
			// A new factory and an empty Document are created per call, so no DOM state is shared
			// between calls.
			DocumentBuilderFactory  documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder        documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document                theDocument = documentBuilder.newDocument();
			// Every element built below is appended under this single root.
			rootElement = theDocument.createElement("deviceData");
			rootElement.setAttribute("type", getType());
			theDocument.appendChild(rootElement);
						
			// Elements appear in the order the attributes table enumerates its keys; nothing here
			// sorts them.
			Enumeration<String> enumeration = this.attributes.keys();
    		while (enumeration.hasMoreElements())
    		{
    			// The per-attribute try means one failing key is logged and skipped while the
    			// remaining keys are still written. For example, a name that is illegal as an XML
    			// element name makes createElement throw.
    			try
    			{
 		    		String name = enumeration.nextElement();
 		    		// The element is named by the attribute key itself, before any branch is
 		    		// chosen.
 		    		element = theDocument.createElement(name);
 		    		
 		    		// Worked example: with fileNames set to the list a, b, this branch emits a
 		    		// fileNamesKey element holding two fileNameKey children with text a and b. The
 		    		// attribute's own stored value is not written.
 		    		if (name.equals(fileNamesKey))
 		    		{
 		    			if (fileNames != null && fileNames.size() != 0)
 		    			{
 		    				for (String value : fileNames)
 		    				{
 		    					elem = theDocument.createElement(fileNameKey);
 		    					Text text = theDocument.createTextNode(value);
 		    					elem.appendChild(text);
 		    					element.appendChild(elem);
 		    				}
 		    				rootElement.appendChild(element);
 		    				// Skips the generic text step at the end of the loop, so the list
 		    				// replaces the attribute's value rather than adding to it.
 		    				continue;
 		    			}
 		    			else
 		    			{
 		    				// With no list set, an empty container element is still emitted for
 		    				// the key.
 		    				rootElement.appendChild(element);
 		    				continue;
 		    			}
 		    		}
 		    		
 		    		// Same pattern as the fileNamesKey branch, but driven by modulePaths.
 		    		if (name.equals(modulePathsKey))
 		    		{
 		    			if (modulePaths != null && modulePaths.size() != 0)
 		    			{
 		    				for (String value : modulePaths)
 		    				{
 		    					elem = theDocument.createElement(modulePathKey);
 		    					Text text = theDocument.createTextNode(value);
 		    					elem.appendChild(text);
 		    					element.appendChild(elem);
 		    				}
 		    				rootElement.appendChild(element);
 		    				continue;
 		    			}
 		    			else
 		    			{
 		    				rootElement.appendChild(element);
 		    				continue;
 		    			}
 		    		}
 		    		
 		    		// Same pattern again, driven by sourcePaths.
 		    		if (name.equals(sourcePathsKey))
 		    		{
 		    			if (sourcePaths != null && sourcePaths.size() != 0)
 		    			{
 		    				for (String value : sourcePaths)
 		    				{
 		    					elem = theDocument.createElement(sourcePathKey);
 		    					Text text = theDocument.createTextNode(value);
 		    					elem.appendChild(text);
 		    					element.appendChild(elem);
 		    				}
 		    				rootElement.appendChild(element);
 		    				continue;
 		    			}
 		    			else
 		    			{
 		    				rootElement.appendChild(element);
 		    				continue;
 		    			}
 		    		}
 		    		
 		    		// Same pattern again, driven by processNames.
 		    		if (name.equals(processNamesKey))
 		    		{
 		    			if (processNames != null && processNames.size() != 0)
 		    			{
 		    				for (String value : processNames)
 		    				{
 		    					elem = theDocument.createElement(processNameKey);
 		    					Text text = theDocument.createTextNode(value);
 		    					elem.appendChild(text);
 		    					element.appendChild(elem);
 		    				}
 		    				rootElement.appendChild(element);
 		    				continue;
 		    			}
 		    			else
 		    			{
 		    				rootElement.appendChild(element);
 		    				continue;
 		    			}
 		    		}
 		    		
 		    		// Unlike the four list branches, a non-empty map does not continue. Control
 		    		// falls through to the generic step, so this element ends up with the map's
 		    		// child elements followed by the attribute's own value as a trailing text
 		    		// node.
 		    		if (name.equals(extraPropertiesKey))
 		    		{
 		    			if (extraProperties != null && !extraProperties.isEmpty())
 		    			{
 		    				for (String key : extraProperties.keySet())
 		    				{
 		    					// The map key is used directly as a tag name. Because the
 		    					// container is only appended to the root later, a throw here
 		    					// leaves the whole extraPropertiesKey element out.
 		    					elem = theDocument.createElement(key);
 		    					Text text = theDocument.createTextNode(extraProperties.get(key));
 		    					elem.appendChild(text);
 		    					
 		    					element.appendChild(elem);
 		    				}
 		    			}else
 		    			{
 		    				// A null or empty map yields an empty element, and the attribute's own
 		    				// value is not written.
 		    				rootElement.appendChild(element);
 		    				continue;
 		    			}
 		    		}
 		    		
 		    		// Ordinary keys end here, with the stored value as the element's only text
 		    		// child. The serializer escapes characters such as < and & in text nodes, so
 		    		// values need no pre-escaping.
 		    		Text text = theDocument.createTextNode(this.attributes.get(name));
					element.appendChild(text);
					rootElement.appendChild(element);
	    				
    			}catch (Exception e)
    			{
    	      			// Logs the failure and moves on to the next key. Any element built for
    	      			// this key is discarded if it was not yet appended.
    	      			Logger3.error("XML HELPER", e,"Exception :");
    			}
    		}
			
    		//Write xml to a stream
    		try
    		{
    			// A default identity transform with no output properties set, so the document is
    			// written unindented.
    			TransformerFactory transformerFactory = TransformerFactory.newInstance();
    			Transformer transformer = transformerFactory.newTransformer();
    			DOMSource domsource = new DOMSource(theDocument);
    			// An in-memory buffer; nothing is written to disk, and the bytes are decoded into
    			// the returned string below.
    			outStr = new ByteArrayOutputStream();
                
    			StreamResult streamresult = new StreamResult(outStr);
    			// If this throws, the empty catch below swallows it, result stays null, and the
    			// caller gets null.
    			transformer.transform(domsource, streamresult);

    			// The bytes are decoded as UTF-8, the transformer's default output encoding.
    			result = new String(outStr.toByteArray(), "UTF-8");

	    		// The whole XML text is passed to the logger only when debug logging is on.
	    		if (Logger3.isDebugEnabled())
                	Logger3.debug("XML HELPER", new String[]{"XML :",
	    				 result});
    		}catch (Exception e) {
    		}    		
		}catch (ParserConfigurationException e) {
			
		}       	
		// Returns null when document setup or serialization failed. Per-attribute failures only
		// remove that element and still yield a string.
		return result;
	}
}
