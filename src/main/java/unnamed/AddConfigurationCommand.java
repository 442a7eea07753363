/*
 * Builds the AddConfiguration command XML from a VPN configuration. Required args are name,
 * server, logonMode and freezeUpdates. Username, password and ClientCertID are added only when
 * their conditions hold, and exactly one of allowedApps or disallowedApps is added. Optional args
 * are created first as possibly-null elements and appended afterwards in a fixed order.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AddConfigurationCommand
	extends MdmXmlCommand
{
	
	private MaaS360VpnConfigForWork config;

	public AddConfigurationCommand( MaaS360VpnConfigForWork config )
	{
		super( null );
		
		this.config = config;
	}
	
	@Override
	protected void buildXml( Document document )
	{
		Element mdmElement = document.createElement( MDM );
		Element commandElement = document.createElement( COMMAND );
		commandElement.setAttribute( NAME, "AddConfiguration" );
		
		// Add name argument
		Element nameArg = createArg( document, NAME, config.profileName );
		
		Element serverArg = createArg( document, SERVER, config.serverAddress);
		
		// Starts empty, so any encryption type other than WEB or NATIVE still produces a logonMode
		// arg, with empty text.
		String logonModeValue = "";
		
		switch(config.encryptionType)
		{
			case WEB:
				logonModeValue = "weblogon";
				break;
				
			case NATIVE:
				logonModeValue = "native";
				break;
				
			default:
				break;
		}
		
		Element logonModeArg = createArg( document, LOGON_MODE, logonModeValue );
		
		Element usernameArg = null;
		Element passwordArg = null;
		
		// Credentials are sent only for PASSWORD or BOTH auth. authMethod must be non-null,
		// because equals is called on it. Each credential is skipped on its own when null or
		// empty.
		if(config.authMethod.equals(CredentialType.PASSWORD)
				|| config.authMethod.equals(CredentialType.BOTH))
		{
			String username = config.username;
			String password = config.loginPassword;
			
			// Add username as arg if it is not null or empty
			if(!TextUtils.isEmpty(username))
			{
				usernameArg = createArg( document, USERNAME, username );
			}
			
			// Add password as arg if it is not null or empty
			if(!TextUtils.isEmpty(password))
			{
				passwordArg = createArg( document, PASSWORD, password);
			}
		}
		
		Element clientCertArg = null;
		String certIdForVpn = null;
		
		// ClientCertID is considered only when caCertificate is non-empty, so a set clientCertId
		// is ignored when there is no CA certificate.
		if(!TextUtils.isEmpty(config.caCertificate))
		{
			certIdForVpn = config.clientCertId;
			
			// Add certificate argument
			if(!TextUtils.isEmpty(certIdForVpn))
			{
				Logger3.info( TAG, "Cert id for vpn is ", certIdForVpn );
				clientCertArg = createArg( document, CLIENT_CERT_ID, certIdForVpn );
			}
			else
			{
				Logger3.info( TAG, "Cert id is empty." );
			}
		}
		
		Element freezeUpdates = createArg(document, FREEZE_UPDATES, config.realm2 );
		
		Element allowedApps = null;
		Element disallowedApps = null;
		
		// A host of "App Level" (any case) sends group as allowedApps. Any other host sends
		// certificate as disallowedApps, falling back to EMPTY_STRING so that arg always carries
		// text.
		if ( "App Level".equalsIgnoreCase( config.host ) ) {
			allowedApps = createArg( document, ALLOWED_APPS, config.group );
		} else {
			// add disallowedApps with non empty values
			if (!TextUtils.isEmpty( config.certificate ) ) {
				disallowedApps = createArg( document, DISALLOWED_APPS, config.certificate );
			} else {
				disallowedApps = createArg( document, DISALLOWED_APPS, EMPTY_STRING );
			}
		}
		
		// Null args were skipped when building. The output order is name, server, logonMode,
		// username, password, ClientCertID, freezeUpdates, then the one app-list arg.
		document.appendChild(mdmElement);
		mdmElement.appendChild(commandElement);
		
		commandElement.appendChild(nameArg);
		commandElement.appendChild(serverArg);
		commandElement.appendChild(logonModeArg);
		
		if(usernameArg != null)
		{
			commandElement.appendChild(usernameArg);
		}
		
		if(passwordArg != null)
		{
			commandElement.appendChild(passwordArg);
		}
		
		if(clientCertArg != null)
		{
			commandElement.appendChild(clientCertArg);
		}
		
		commandElement.appendChild(freezeUpdates);
		
		if( allowedApps != null ) {
			commandElement.appendChild( allowedApps );
		}
		
		if( disallowedApps != null ) {
			commandElement.appendChild( disallowedApps );
		}
		
	}
	
}
