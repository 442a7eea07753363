/*
 * Builds the XML for an AddCertificate command from a VPN configuration's certificate name,
 * keystore data and password, each sent as a named arg element. MdmXmlCommand.toXml creates the
 * empty document, calls buildXml here and serializes the result, and the base class parses the
 * reply.
 */
package unnamed;

import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AddCertificateCommand
	extends MdmXmlCommand
{
	
	private MaaS360VpnConfigForWork config;
	
	public AddCertificateCommand( MaaS360VpnConfigForWork config )
	{
		// A null namespace makes every parser.require in the base class skip the namespace check
		// and match on element names only.
		super( null );
		
		this.config = config;
	}

	// Construct the XML elements for a command that adds a certificate
	// with its name, keystore and keystore password
	@Override
	protected void buildXml( Document document )
	{
		Element mdmElement = document.createElement( MDM );
		Element commandElement = document.createElement( COMMAND );
		commandElement.setAttribute(NAME, "AddCertificate");
		
		Element nameArg = createArg(document, NAME, config.certificateName );
		Element keystoreArg = createArg(document, KEYSTORE, config.certificateData );
		Element passwordArg = createArg(document, PASSWORD, config.certificatePassword );
		
		// The root is attached before its children, and the three args are appended in a fixed
		// order: name, keystore, then password.
		document.appendChild(mdmElement);
		mdmElement.appendChild(commandElement);
		
		commandElement.appendChild(nameArg);
		commandElement.appendChild(keystoreArg);
		commandElement.appendChild(passwordArg);
		
	}
	
}
