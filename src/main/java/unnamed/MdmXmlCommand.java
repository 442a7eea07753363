/*
 * Base for MDM XML commands: it turns a subclass's DOM request into a string and parses a reply
 * string into an F5Response. toXml creates an empty Document, lets the subclass fill it through
 * buildXml, and serializes it. parseResponse pulls through the mdm root, passes each response
 * element to parseResponseBody, and that passes each result element to parseResult, which
 * subclasses may override. skipElement and readText are shared cursor helpers, and both leave the
 * parser on an element's end tag.
 */
package unnamed;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class MdmXmlCommand
	implements MdmCommand
{
	public static final String RESULT = "result";
	public static final String CODE = "code";
	public static final String ERROR_MESSAGE = "errorMessage";
	
	public static final String FREEZE_UPDATES = "freezeUpdates";
	public static final String ALLOWED_APPS = "allowedApps";
	public static final String DISALLOWED_APPS = "disallowedApps";
		
	public static final String TAG = MdmXmlCommand.class.getSimpleName();
	
	public static final String MDM = "mdm";
	
	public static final String ARG = "arg";
	public static final String COMMAND = "command";
	
	public static final String EMPTY_STRING = " ";

	public static final String NAME = "name";
	public static final String KEYSTORE = "keystore";
	public static final String PASSWORD = "password";
	public static final String LOGON_MODE = "logonMode";
	public static final String SERVER = "server";
	public static final String CLIENT_CERT_ID = "ClientCertID";
	public static final String ID = "id";
	public static final String RESPONSE = "response";
	public static final String USERNAME = "username";
	public static final String FIPS_MODE = "fipsMode";
	
	/**
	 * Passed to every parser.require; when it is null, the namespace is not compared and only the
	 * tag name is.
	 */
	protected String namespace;
	
	public MdmXmlCommand( String namespace )
	{
		this.namespace = namespace;
	}
	
	@Override
	public final String toXml()
	{
		String status = null;
		DocumentBuilderFactory documentBuilderFactory = null;
		DocumentBuilder documentBuilder = null;
		Document document = null;

		try
		{
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.newDocument();

			this.buildXml(document);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(document);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			// The default Transformer settings are used, and the bytes become a String in the
			// platform default charset. On either caught exception the method logs and returns
			// null instead of throwing.
			transformer.transform(source, result);

			status = new String(baos.toByteArray());
			
		}
		catch (ParserConfigurationException e)
		{
			Logger3.error( TAG, e, "Parse Configuration Exception in getXML" );
			status = null;
		}
		catch (TransformerException e)
		{
			Logger3.error( TAG, e, "Transformer Exception in getXML" );
			status = null;
		}

		return status;
	}
	
	@Override
	public final F5Response parseResponse( String xml )
	{
		F5Response response = new F5Response();

		XmlPullParser parser = Xml.newPullParser();
		try
		{
			// Namespace processing is off, so tag names are matched exactly as written, including
			// any prefix.
			parser.setFeature( XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// The bytes come from the platform default charset, and a null encoding lets the
			// parser detect it. xml must not be null, since getBytes on null throws a
			// NullPointerException that the catches below do not handle.
			parser.setInput( new ByteArrayInputStream( xml.getBytes() ), null );
			
			parser.nextTag();
			// nextTag moves to the first start tag. If that is not mdm, require throws and the
			// response is returned with nothing set.
			parser.require( XmlPullParser.START_TAG, namespace, MDM );
			
			while( XmlPullParser.END_TAG != parser.next() )
			{			
				if( parser.getEventType() != XmlPullParser.START_TAG )
				{
					continue;
				}
				
				String name = parser.getName();
				if( RESPONSE.equals(name) )
				{
					parseResponseBody( parser, response );
				}
				else
				{
					skipElement(parser);
				}
			}
		}
		catch( XmlPullParserException e )
		{	
			// A parsing error stops the walk, but any fields already set on the response are kept
			// and the response is still returned.
			Logger3.error( TAG, e, "XML Pull Parser Exception in parseResponseXML" );
		}
		catch( IOException e )
		{
			Logger3.error( TAG, e, "IO Exception in parseResponseXML" );
		}
		
		return response;
	}
	
	protected void parseResponseBody( XmlPullParser parser, F5Response response ) 
		throws IOException, XmlPullParserException
	{
		parser.require( XmlPullParser.START_TAG, namespace, RESPONSE );
		while( XmlPullParser.END_TAG != parser.next() )
		{
			if( XmlPullParser.START_TAG != parser.getEventType() )
			{
				continue;
			}
			
			// Every start tag inside response is treated as a result. Any other tag fails the
			// require in parseResult and ends parsing through the catch in parseResponse.
			parseResult( parser, response );
		}
		parser.require( XmlPullParser.END_TAG, namespace, RESPONSE );
	}
	
	
	
	/**
	 * Only code, errorMessage and id are stored. A result with any other name is skipped.
	 */
	protected void parseResult( XmlPullParser parser, F5Response response)
			throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, namespace, RESULT);
		String name = parser.getAttributeValue(null, NAME);
		if ( CODE.equals(name) )
		{
			response.setCode( readText(parser) );
		}
		else if ( ERROR_MESSAGE.equals(name) )
		{
			response.setErrorMessage( readText(parser) );
		}
		else if ( ID.equals( name ) )
		{
			response.setId( readText(parser) );
		}
		else
		{
			skipElement(parser);
		}

		parser.require(XmlPullParser.END_TAG, namespace, RESULT);
	}

	/**
	 * Subclasses append their single root element to the empty document, since a DOM Document
	 * rejects a second element child.
	 */
	protected abstract void buildXml( Document document );

	/**
	 * Returns an arg element with a name attribute and the value as its text, for subclasses to
	 * append under their command element.
	 */
	protected Element createArg( Document document, String name, String value )
	{
		Element arg = document.createElement( ARG );
		arg.setAttribute( NAME, name );
		arg.appendChild( document.createTextNode( value ) );
		
		return arg;
	}
	
	protected void skipElement(XmlPullParser parser)
			throws IOException, XmlPullParserException
	{
		if (parser.getEventType() != XmlPullParser.START_TAG)
		{
			throw new IllegalStateException();
		}
		// Counts nesting from the current start tag and stops on the matching end tag. For an
		// element a holding one empty child b, depth reaches 2 at b's start, 1 at b's end and 0 at
		// a's end, leaving the parser on a's end tag.
		int depth = 1;
		while (depth != 0) {
			switch( parser.next() )
			{
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	protected String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException
	{
		String result = "";
		// If the element has text, the text is kept and nextTag moves on to the end tag. If the
		// element is empty, next has already returned the end tag, so an empty element yields an
		// empty string and the parser ends on the end tag either way.
		if ( XmlPullParser.TEXT == parser.next() )
		{
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}
	
}
