/*
 * Builds the ListConfigurations request and parses its reply into VPN configurations on an
 * F5Response. MdmXmlCommand.toXml calls buildXml for the request, and parseResponse passes each
 * result element to parseResult here. A result named configurations holds configuration elements.
 * For each one, parseConfiguration creates an F5VpnConfiguration, lets parseConfigurationParam
 * copy each recognised param into it as text, and then adds it to the response.
 */
package unnamed;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ListConfigurationsCommand
	extends MdmXmlCommand
{
	private static final String logTag = ListConfigurationsCommand.class.getSimpleName();

	public ListConfigurationsCommand()
	{
		super( null );
	}
	
	@Override
	protected void buildXml( Document document )
	{
		Element mdmElement = document.createElement( MDM );
		Element commandElement = document.createElement( COMMAND );
		// The request is a single command element named ListConfigurations inside the mdm root,
		// with no arg children.
		commandElement.setAttribute( NAME, "ListConfigurations" );
		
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
		else if( "configurations".equals( name ) )
		{
			while( XmlPullParser.END_TAG != parser.next() )
			{
				if( XmlPullParser.START_TAG != parser.getEventType())
				{
					continue;
				}
				try
				{
					// An XmlPullParserException from one configuration is logged and the loop
					// keeps reading, so configurations already added stay in the response.
					parseConfiguration( parser, response );
				}
				catch ( XmlPullParserException ex )
				{
					Logger3.error(logTag, ex, "No configurations");
				}
			}
		}
		else
		{
			skipElement( parser );
		}
		
		
		parser.require(XmlPullParser.END_TAG, namespace, RESULT);
	}

	private void parseConfiguration( XmlPullParser parser, F5Response response ) 
		throws IOException, XmlPullParserException
	{
		F5VpnConfiguration configuration = new F5VpnConfiguration();
		parser.require( XmlPullParser.START_TAG, namespace, "configuration" );
		while( XmlPullParser.END_TAG != parser.next() )
		{
			if( XmlPullParser.START_TAG != parser.getEventType() )
			{
				continue;
			}
			
			parseConfigurationParam( parser, configuration );
		}
		parser.require( XmlPullParser.END_TAG, namespace, "configuration" );
		
		// Adding happens after the closing configuration tag is checked, so a configuration
		// reaches the response only once all of its params were read.
		response.addConfiguration( configuration );
	}

	private void parseConfigurationParam( XmlPullParser parser,
			F5VpnConfiguration configuration ) 
				throws IOException, XmlPullParserException
	{
		parser.require( XmlPullParser.START_TAG, namespace, "param" );
		String name = parser.getAttributeValue( null, NAME);
		// Each value goes to its setter as the raw string from readText. An empty param gives an
		// empty string, and values such as fipsMode or freezeUpdates are not converted here.
		if( ID.equals( name ) )
		{
			configuration.setId( readText( parser ) );
		}
		else if( NAME.equals( name ) )
		{
			configuration.setName( readText( parser ) );
		}
		else if( SERVER.equals( name ) )
		{
			configuration.setServer( readText( parser ) );
		}
		else if( LOGON_MODE.equals( name ) )
		{
			configuration.setLogonMode( readText( parser ) );
		}
		else if( USERNAME.equals( name ) )
		{
			configuration.setUsername( readText( parser ) );
		}
		else if( FIPS_MODE.equals( name ) )
		{
			configuration.setFipsMode( readText( parser ) );
		}
		else if( CLIENT_CERT_ID.equals( name ) )
		{
			configuration.setClientCertId( readText( parser ) );
		}
		else if ( FREEZE_UPDATES.equals( name ) )
		{
			configuration.setFreezeUpdates( readText( parser ) );
		}
		else if ( ALLOWED_APPS.equals( name ) )
		{
			configuration.setAllowedApps( readText( parser ) );
		}
		else if ( DISALLOWED_APPS.equals( name ) )
		{
			configuration.setDisallowedApps( readText( parser ) );
		}
				
		// readText leaves the parser on the param end tag both for text content and for an empty
		// param, and this check relies on that.
		parser.require( XmlPullParser.END_TAG, namespace, "param" );

	}
}
