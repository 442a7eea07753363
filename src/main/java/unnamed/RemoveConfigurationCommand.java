/*
 * Builds the RemoveConfiguration request with one name arg holding the given config's profile
 * name. Replies are parsed by the inherited MdmXmlCommand logic.
 */
package unnamed;

import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Sends RemoveConfiguration named by profileName, the name AddConfigurationCommand sends and
 * ListConfigurationsCommand reads back.
 */
public class RemoveConfigurationCommand
	extends MdmXmlCommand
{
	
	private MaaS360VpnConfigForWork config;
		
	public RemoveConfigurationCommand( MaaS360VpnConfigForWork config )
	{
		super( null );
		
		this.config = config;
	}

	@Override
	protected void buildXml( Document document )
	{
		Element mdmElement = document.createElement( MDM );
		Element commandElement = document.createElement( COMMAND );
		commandElement.setAttribute( NAME, "RemoveConfiguration" );
		
		// profileName is read when toXml runs, not in the constructor, so config must be non-null
		// by then.
		Element nameArg = createArg( document, NAME, config.profileName );
		
		document.appendChild( mdmElement );
		mdmElement.appendChild( commandElement );
		
		commandElement.appendChild( nameArg );
	}
}
