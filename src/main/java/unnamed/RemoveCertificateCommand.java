/*
 * Builds a RemoveCertificate command whose single id arg names the certificate to remove. The
 * inherited parseResult reads code, errorMessage and id from the reply.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RemoveCertificateCommand
	extends MdmXmlCommand
{
	/**
	 * Sent verbatim as the id arg text.
	 */
	private String certificateId;
	
	public RemoveCertificateCommand( String certificateId )
	{
		super( null );
		this.certificateId = certificateId;
	}
	
	@Override
	protected void buildXml( Document document )
	{
		Element mdmElement = document.createElement( MDM );
		Element commandElement = document.createElement( COMMAND );
		commandElement.setAttribute( NAME, "RemoveCertificate" );
		
		Element idArg = createArg( document, ID, certificateId );
		
		document.appendChild( mdmElement );
		mdmElement.appendChild( commandElement );
		
		commandElement.appendChild( idArg );
	}
}
