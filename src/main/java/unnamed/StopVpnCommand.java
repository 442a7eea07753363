/*
 * Builds a StopVPN command with no args, a single command element under the mdm root; replies go
 * through the inherited parser.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StopVpnCommand
	extends MdmXmlCommand
{
	
	public StopVpnCommand()
	{
		super( null );
	}
		
	@Override		
	protected void buildXml( Document document )
	{
		Element mdmElement = document.createElement( MDM );
		Element commandElement = document.createElement( COMMAND );
		commandElement.setAttribute( NAME, "StopVPN" );
	
		document.appendChild( mdmElement );
		mdmElement.appendChild( commandElement );
	}
}
