/*
 * Builds the ListCertificates request and parses its reply into certificates on an F5Response.
 * MdmXmlCommand.toXml calls buildXml to make the request, and parseResponse walks down to each
 * result element and hands it to parseResult here. A result named certificates is read child by
 * child. For each child, parseCertificate fills one F5Certificate from its param elements through
 * parseCertificateParam and then adds it to the response.
 */
package unnamed;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ListCertificatesCommand
	extends MdmXmlCommand
{
	private static final String logTag = ListConfigurationsCommand.class.getSimpleName();

	public ListCertificatesCommand()
	{
		// A null namespace makes every parser.require call skip the namespace check, so only event
		// types and tag names are matched.
		super( null );
	}
	
	@Override
	protected void buildXml( Document document )
	{
		Element mdmElement = document.createElement( MDM );
		Element commandElement = document.createElement( COMMAND );
		commandElement.setAttribute( NAME, "ListCertificates" );
		
		document.appendChild( mdmElement );
		mdmElement.appendChild( commandElement );
	}
	

	/**
	 * Unlike the base version, an id result is ignored here. A result with an unhandled name is
	 * skipped.
	 */
	@Override
	protected void parseResult( XmlPullParser parser, F5Response response )
		throws IOException, XmlPullParserException
	{
		parser.require( XmlPullParser.START_TAG, namespace, RESULT );
		String name = parser.getAttributeValue( null, NAME );
		if( CODE.equals( name ) )
		{
			response.setCode( readText( parser ) );
		}
		else if( ERROR_MESSAGE.equals( name ) )
		{
			response.setErrorMessage( readText( parser ) );
		}
		else if( "certificates".equals( name ) )
		{
			// The loop stops on the end tag of the certificates result itself, which is where the
			// closing require on RESULT expects the parser to be. An XmlPullParserException from
			// one certificate is logged, and the loop goes on to the next event.
			while( XmlPullParser.END_TAG != parser.next() )
			{
				if( XmlPullParser.START_TAG != parser.getEventType())
				{
					continue;
				}
				try
				{
					parseCertificate( parser, response );
				}
				catch ( XmlPullParserException ex )
				{
					Logger3.error(logTag, ex, "No certs");
				}
			}
		}
		else
		{
			skipElement( parser );
		}
		
		
		parser.require(XmlPullParser.END_TAG, namespace, RESULT);
	}

	private void parseCertificate( XmlPullParser parser, F5Response response ) 
		throws IOException, XmlPullParserException
	{
		F5Certificate certificate = new F5Certificate();
		parser.require( XmlPullParser.START_TAG, namespace, "certificate" );
		while( XmlPullParser.END_TAG != parser.next() )
		{
			if( XmlPullParser.START_TAG != parser.getEventType() )
			{
				continue;
			}
			
			parseCertificateParam( parser, certificate );
		}
		parser.require( XmlPullParser.END_TAG, namespace, "certificate" );
		
		// The certificate is added only after its closing tag has been checked, so a certificate
		// whose parsing throws never reaches the response.
		response.addCertificate( certificate );
	}

	private void parseCertificateParam( XmlPullParser parser,
			F5Certificate certificate ) 
				throws IOException, XmlPullParserException
	{
		parser.require( XmlPullParser.START_TAG, namespace, "param" );
		String name = parser.getAttributeValue( null, NAME);
		if( ID.equals( name ) )
		{
			certificate.setId( readText( parser ) );
		}
		else if( NAME.equals( name ) )
		{
			certificate.setName( readText( parser ) );
		}
				
		parser.require( XmlPullParser.END_TAG, namespace, "param" );

	}
}
