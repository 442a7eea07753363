/*
 * Builds the XML command strings sent to an agent. The configure and set-policies commands are
 * assembled as DOM trees and serialized with an identity Transformer. The set-user-configuration,
 * certificate, wipe and get-policies commands come from fixed strings or String.format templates
 * with HTML-encoded attribute values. Both DOM builders attach an empty Policies element to their
 * tree and then pass it to appendPolicies, which fills it from a DeviceSecuritySettings and the
 * profile's extra attributes. booleanToFlag supplies the '1'/'0' values used throughout. Two
 * lookups walk a comma-separated feature value to find the first installed package and report its
 * name or version.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class AgentCommandXml
{
    private static final String logTag = DeviceUtils.getSimpleClassName(AgentCommandXml.class);

    /**
     * Returns the serialized Configure command, or null if building or serializing throws.
     * Serializer errors and any other exception are logged at debug level.
     */
    public static String buildConfigureCommand(MailAccountProfile mailProfile, PolicyDetails details)
    {
        String result = null;
        try
        {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            // Each call creates a fresh empty Document. Every element below is created from it,
            // and appendPolicies relies on that when it appends to the Policies element.
            Document xmlDocument = docBuilder.newDocument();

            // Tree shape is AgentCommands > Command(type=configure) > Configure. Configure's
            // children are ClientCert, Policies and SMIMECerts, in the order of the appendChild
            // calls further down.
            Element agentCommands = xmlDocument.createElement("AgentCommands");
            Element maas360Command = xmlDocument.createElement("Command");
            maas360Command.setAttribute("type", "configure");
            
            Element configure = xmlDocument.createElement("Configure");
            // Attribute values are taken from the profile fields exactly as paired here. The
            // serializer escapes quotes, ampersands and angle brackets in attribute values, so
            // unlike the String.format builders no htmlEncode is needed.
            configure.setAttribute("correlationid", mailProfile.displayName);
            configure.setAttribute("userid", mailProfile.description);
            configure.setAttribute("email", mailProfile.serverAddress);
            configure.setAttribute("password", mailProfile.domain);
            configure.setAttribute("domain", mailProfile.emailAddress);
            configure.setAttribute("server", mailProfile.profileKey);
            configure.setAttribute("deviceid", mailProfile.label);
            configure.setAttribute("devicetype", mailProfile.token);
            // String concatenation writes the boolean as 'true' or 'false' and the int in decimal.
            // For example, active=true and retryCount=3 give allowanyservercert='true' and
            // autostart='3', not the '1'/'0' flags used elsewhere.
            configure.setAttribute("allowanyservercert" , "" + mailProfile.active);
            configure.setAttribute("autostart" , "" + mailProfile.retryCount);

            // ClientCert is always attached. Only when mailProfile.server is non-empty does it get
            // text and Configure get certpassword; otherwise it is serialized as an empty element.
            Element clientCert = xmlDocument.createElement("ClientCert");
            Element smimeCertsElement = xmlDocument.createElement("SMIMECerts");
            // deleteexistingcerts is set even when neither Certificate child is added below, so an
            // empty SMIMECerts is still sent.
            smimeCertsElement.setAttribute("deleteexistingcerts", "1");
            if (DeviceUtils.isNotEmpty(mailProfile.server))
            {
                configure.setAttribute("certpassword", details.getSecond());
                Text clientCertText = xmlDocument.createTextNode(details.getFirst());
                clientCert.appendChild(clientCertText);
            }

            // Encryption certificate. It needs both a name (mode) and data (the fifth value), is
            // marked canencrypt=1 and cansign=0, and uses the third value as its password.
            if (DeviceUtils.isNotEmpty(mailProfile.mode) && DeviceUtils.isNotEmpty(details.getFifth()))
            {
                Element smimeCertElement = xmlDocument.createElement("Certificate");
                smimeCertElement.setAttribute("certname", mailProfile.mode);
                smimeCertElement.setAttribute("isactive", "1");
                smimeCertElement.setAttribute("canencrypt", "1");
                smimeCertElement.setAttribute("cansign", "0");
                smimeCertElement.setAttribute("certpassword", details.getThird());
                Text clientCertText = xmlDocument.createTextNode(details.getFifth());
                smimeCertElement.appendChild(clientCertText);
                smimeCertsElement.appendChild(smimeCertElement);
            }

            // Signing certificate. It needs category and the sixth value, has the reverse flags of
            // the one above, and uses the fourth value as its password. If both conditions hold,
            // SMIMECerts gets two Certificate children, with the encryption one first.
            if(DeviceUtils.isNotEmpty(mailProfile.category) && DeviceUtils.isNotEmpty(details.getSixth()))
            {
                Element smimeCertElement = xmlDocument.createElement("Certificate");
                smimeCertElement.setAttribute("certname", mailProfile.category);
                smimeCertElement.setAttribute("isactive", "1");
                smimeCertElement.setAttribute("canencrypt", "0");
                smimeCertElement.setAttribute("cansign", "1");
                smimeCertElement.setAttribute("certpassword", details.getFourth());
                Text clientCertText = xmlDocument.createTextNode(details.getSixth());
                smimeCertElement.appendChild(clientCertText);
                smimeCertsElement.appendChild(smimeCertElement);
            }
            
            // Created empty and attached to the tree before appendPolicies fills it. DOM appends
            // work by reference, so entries added after attachment still appear in the serialized
            // output.
            Element policies = xmlDocument.createElement("Policies");

            configure.appendChild(clientCert);
            configure.appendChild(policies);
            configure.appendChild(smimeCertsElement);
            maas360Command.appendChild(configure);
            agentCommands.appendChild(maas360Command);
            xmlDocument.appendChild(agentCommands);            
            // Settings come from the application's registry (primary state), not from a parameter.
            // buildSetPoliciesCommand takes them from its caller instead.
            DeviceSecuritySettings settings = 
            		ControlApplication.getInstance().getDeviceRegistry().getPrimaryState().getExchangeAccountPolicy();
            appendPolicies(settings, mailProfile, xmlDocument, policies);
            
            try
            {
                // Identity transform of the whole Document into an in-memory byte buffer. A
                // failure here is logged and leaves result null even though the tree was fully
                // built.
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(xmlDocument);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                StreamResult streamResult = new StreamResult(output);

                transformer.transform(source, streamResult);
                result = new String(output.toByteArray());
            }
            catch(Exception e)
            {
                Logger3.debug(logTag, e);
            }
        }
        catch(Exception e)
        {
            Logger3.debug(logTag, e);
        }
        return result;
    }

    /**
     * Text-built command. userid is HTML-encoded into a single-quoted attribute.
     */
    public static String buildSetUserConfigurationCommand(MailAccountProfile profile)
    {
        // A null label on the caller's profile is replaced with a fixed value, and the change
        // stays on the object after return. The label does not appear in this command's text.
        if(profile.label == null)
        {
            profile.label = "UnitTestID";
        }
        // The userid attribute comes from profile.description and the password attribute from
        // profile.domain, which is HTML-encoded too, so neither value can end its single-quoted
        // attribute early. DisableReconfiguration is always '1'. The spaces between elements are
        // kept in the output.
        String setUserCert = String
                                  .format(
                                     "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='setuserconfiguration'>"
                                           + "<SetUserConfiguration userid='%s' password='%s'>" + " <Policy name='DisableReconfiguration'"
                                           + " value='1'/>" + " </SetUserConfiguration>" + "</Command></AgentCommands>", TextUtils.htmlEncode(profile.description),
                                     TextUtils.htmlEncode(profile.domain));
        return setUserCert;
    }

    /**
     * isStart true returns the prolog and the opening tags down to SMIMECerts with
     * deleteexistingcerts='1'. false returns the matching closing tags in reverse order.
     * Certificate fragments, such as those from buildCertificateXml, placed between the two form
     * one well-formed command.
     */
    public static String smimeCertsTag(boolean isStart) 
    {
    	if (isStart)
    	{
    	return "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='setuserconfiguration'>" +
            "<SetUserConfiguration>" +
            "<SMIMECerts deleteexistingcerts='1'>";
    	}
    	else
    	{
    	return "</SMIMECerts></SetUserConfiguration></Command></AgentCommands>";
    	}
    }

    /**
     * Returns one Certificate fragment with no prolog. Name and password are HTML-encoded; the other
     * arguments are inserted verbatim, so canEncrypt and canSign should already be flag strings,
     * e.g. from booleanToFlag.
     */
    public static String buildCertificateXml(MailAccountProfile profile, String certName, String canEncrypt, String canSign,
                                            String certPassword, String certData)
    {
        // Same null-label default as the other text builders; the label is not used in this
        // fragment.
        if(profile.label == null)
        {
            profile.label = "UnitTestID";
        }
        // Arguments fill the placeholders in order: name, canencrypt, cansign, certpassword, then
        // certData as the element text. For example, canEncrypt '1' with canSign '0' describes an
        // encryption-only certificate, like the DOM builder's first Certificate.
        String certificate = String
                                  .format(
                                     "<Certificate name='%s' isactive='1' canencrypt='%s' cansign='%s' certpassword='%s'>" + 
                                     "%s" +
                                     "</Certificate>", 
                                     TextUtils.htmlEncode(certName), canEncrypt, canSign, TextUtils.htmlEncode(certPassword), certData);
        return certificate;                                 
    }

    /**
     * Client cert data becomes element text, inserted verbatim, and its password an HTML-encoded attribute.
     */
    public static String buildClientCertConfiguration(MailAccountProfile profile, PolicyDetails details)
    {
        if(profile.label == null)
        {
            profile.label = "UnitTestID";
        }
        // The first placeholder takes the HTML-encoded second value as the password attribute. The
        // second takes the first value as ClientCert text, matching where the DOM builder puts
        // certpassword and ClientCert text.
        String setUserCert = String
                                  .format(
                                     "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='setuserconfiguration'>"
                                           + "<SetUserConfiguration certpassword='%s'>" + " <ClientCert>%s</ClientCert>"
                                           + " <Policy name='DisableReconfiguration'" + " value='1'/>" + " </SetUserConfiguration>"
                                           + "</Command></AgentCommands>", TextUtils.htmlEncode(details.getSecond()), details.getFirst());
        return setUserCert;
    }
        
    /**
     * Constant command in the same AgentCommands/Command envelope as the others, with type 'wipe'
     * and an empty Wipe element.
     */
    public static String buildWipeCommand()
    {
        return "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='wipe'><Wipe></Wipe></Command></AgentCommands>";
    }

    /**
     * Constant command with type 'getpolicies' and an empty GetPolicies element; it takes no
     * input.
     */
    public static String buildGetPoliciesCommand()
    {
        return "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='getpolicies'><GetPolicies>"
                                          + "</GetPolicies></Command></AgentCommands>";
    }

    /**
     * Every on/off policy value uses this encoding: true gives '1' and false gives '0'.
     */
    public static String booleanToFlag(boolean value)
    {
        return value ? "1" : "0";
    }
    
    /**
     * Reads a comma-separated list of package names from the feature service and tries them left
     * to right. It returns the packageName of the first one that resolves. A name that is not
     * installed throws NameNotFoundException, which is logged, and the loop moves on. For example,
     * value 'a,b' with only b installed returns b's package name. Names are not trimmed, so ' b'
     * is looked up with its leading space. An empty feature value, or no name resolving, gives an
     * empty string.
     */
    public static String getTouchdownPackageName(){
    	String tdPkgName = ControlApplication.getInstance().getFeatureService().evaluateFeatureForResult("supportedTouchdownemails");
    	
    	if(DeviceUtils.isNotEmpty(tdPkgName)){
    		String[] pkgNames = tdPkgName.split(",");
    		for(int i = 0; i < pkgNames.length; i++){
    			try {
    				PackageInfo p = ControlApplication.getInstance().getAccountProvider().
    						requirePackageInfo(pkgNames[i]);
    				if(p !=null){
    					return p.packageName;
    				}
    			
    			} catch (PackageManager.NameNotFoundException e) {
    				Logger3.debug(logTag, e.getMessage());
    			}
    		}
    	}
    	return "";
    }
    
    /**
     * Same search as getTouchdownPackageName, but it returns the versionName of the first package
     * that resolves. Each method evaluates the feature on its own, so the two results describe the
     * same package only if the list and installed packages don't change between the calls.
     */
    public static String getTouchdownVersionName(){
    	String tdPkgName = ControlApplication.getInstance().getFeatureService().evaluateFeatureForResult("supportedTouchdownemails");
    	
    	if(DeviceUtils.isNotEmpty(tdPkgName)){
    		String[] pkgNames = tdPkgName.split(",");
    		for(int i = 0; i < pkgNames.length; i++){
    			try {
    				PackageInfo p = ControlApplication.getInstance().getAccountProvider().
    						requirePackageInfo(pkgNames[i]);
    				if(p !=null){
    					return p.versionName;
    				}
    			
    			} catch (PackageManager.NameNotFoundException e) {
    				Logger3.debug(logTag, e.getMessage());
    			}
    		}
    	}
    	return "";
    }

    /**
     * Same DOM-and-transform pipeline as buildConfigureCommand, with settings passed in by the
     * caller. The tree is AgentCommands > Command(type=setpolicies) > SetPolicies > Policies. It
     * returns null if building or serializing throws, and the serialized XML is also written to
     * the debug log.
     */
    public static String buildSetPoliciesCommand(DeviceSecuritySettings settings, MailAccountProfile mailProfile)
    {
        String result = null;
        try
        {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document xmlDocument = docBuilder.newDocument();

            Element agentCommands = xmlDocument.createElement("AgentCommands");
            Element maas360Command = xmlDocument.createElement("Command");
            maas360Command.setAttribute("type", "setpolicies");

            Element setPolicies = xmlDocument.createElement("SetPolicies");
            Element policies = xmlDocument.createElement("Policies");
            setPolicies.appendChild(policies);

            maas360Command.appendChild(setPolicies);
            agentCommands.appendChild(maas360Command);
            xmlDocument.appendChild(agentCommands);
            // Policies is already in the tree, and appendPolicies fills it in place.
            appendPolicies(settings, mailProfile, xmlDocument, policies);

            try
            {
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(xmlDocument);

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                StreamResult streamResult = new StreamResult(os);

                transformer.transform(source, streamResult);

                result = new String(os.toByteArray());
                Logger3.debug(logTag, "Policies XML", result);
            }
            catch(Exception e)
            {
                Logger3.debug(logTag, e);
            }  
        }
        catch(Exception e)
        {
            Logger3.debug(logTag, e);
        }
        return result;
    }

    /**
     * Appends Policy children with name and value attributes to policies, in a fixed order. Reset
     * and PIN suppression come first, then the passcode block only when enforcePasscode is set,
     * then fixed and settings-derived entries, and finally one entry per profile attribute.
     * policies must have been created from xmlDocument, because DOM rejects appending nodes owned
     * by a different document. Nothing here catches exceptions; the calling builders' catch blocks
     * handle them.
     */
    public static void appendPolicies(DeviceSecuritySettings settings, MailAccountProfile mailProfile, Document xmlDocument,
                                     Element policies)
    {
        // add policies
        Element resetPolicies = xmlDocument.createElement("Policy");
        // Emitted ahead of every other policy, with an empty value.
        resetPolicies.setAttribute("name", "ResetPolicies");
        resetPolicies.setAttribute("value", "");

        Element suppressTouchdownPasscode = xmlDocument.createElement("Policy");
        suppressTouchdownPasscode.setAttribute("name", "SuppressApplicationPIN");
        suppressTouchdownPasscode.setAttribute("value", booleanToFlag(settings.suppressTouchdownPasscode));

        policies.appendChild(resetPolicies);
        policies.appendChild(suppressTouchdownPasscode);

        // With enforcePasscode false, none of the passcode entries below are written, not even
        // DevicePasswordEnabled. Inside the block, DevicePasswordEnabled is therefore always '1'.
        if(settings.enforcePasscode)
        {
            Element devicePasswordEnabled = xmlDocument.createElement("Policy");
            devicePasswordEnabled.setAttribute("name", "DevicePasswordEnabled");
            devicePasswordEnabled.setAttribute("value", booleanToFlag(settings.enforcePasscode));
            policies.appendChild(devicePasswordEnabled);

            // Add each configured policy; -1 leaves it out
            if(settings.minPasscodeLength != -1)
            {
                Element minDevicePasswordLength = xmlDocument.createElement("Policy");
                minDevicePasswordLength.setAttribute("name", "MinDevicePasswordLength");
                minDevicePasswordLength.setAttribute("value", "" + settings.minPasscodeLength);
                policies.appendChild(minDevicePasswordLength);
            }
            
            // Both ALPHANUMERIC and COMPLEX quality require alphanumeric passwords. Any other
            // quality writes nothing here rather than a '0' entry.
            if(settings.passcodeQuality == PasscodeQuality.ALPHANUMERIC
                  || settings.passcodeQuality == PasscodeQuality.COMPLEX)
            {
                Element alphaNumericDevicePasswordRequired = xmlDocument.createElement("Policy");
                alphaNumericDevicePasswordRequired.setAttribute("name", "AlphaNumericDevicePasswordRequired");
                alphaNumericDevicePasswordRequired.setAttribute("value", "1");
                policies.appendChild(alphaNumericDevicePasswordRequired);
                
            }
            
            // Only COMPLEX carries a complex-character minimum, and -1 still suppresses it. For
            // example, COMPLEX with minComplexCharLength 2 writes value '2', while ALPHANUMERIC
            // with 2 writes nothing.
            if((settings.passcodeQuality == PasscodeQuality.COMPLEX) &&  (settings.minComplexCharLength != -1))
            {
                Element minDevicePasswordComplexCharacters = xmlDocument.createElement("Policy");
                minDevicePasswordComplexCharacters.setAttribute("name", "MinDevicePasswordComplexCharacters");
                minDevicePasswordComplexCharacters.setAttribute("value", "" + settings.minComplexCharLength);
                policies.appendChild(minDevicePasswordComplexCharacters);
            }

            if(settings.maxPasscodeAge != -1)
            {
                Element devicePasswordExpirationDays = xmlDocument.createElement("Policy");
                devicePasswordExpirationDays.setAttribute("name", "DevicePasswordExpirationDays");
                devicePasswordExpirationDays.setAttribute("value", "" + settings.maxPasscodeAge);
                policies.appendChild(devicePasswordExpirationDays);
            }

            if(settings.idleAutoLockTime != -1)
            {
                Element maxInactivityTimeDeviceLock = xmlDocument.createElement("Policy");
                maxInactivityTimeDeviceLock.setAttribute("name", "MaxInactivityTimeDeviceLock");
                maxInactivityTimeDeviceLock.setAttribute("value", "" + settings.idleAutoLockTime);
                policies.appendChild(maxInactivityTimeDeviceLock);
            }

            if(settings.passcodeHistory != -1)
            {
                Element devicePasswordHistoryCount = xmlDocument.createElement("Policy");
                devicePasswordHistoryCount.setAttribute("name", "DevicePasswordHistoryCount");
                devicePasswordHistoryCount.setAttribute("value", "" + settings.passcodeHistory);
                policies.appendChild(devicePasswordHistoryCount);
            }

            if(settings.maxFailedPasscodeAttempts != -1)
            {
                Element maxDevicePasswordFailedAttempts = xmlDocument.createElement("Policy");
                maxDevicePasswordFailedAttempts.setAttribute("name", "MaxDevicePasswordFailedAttempts");
                maxDevicePasswordFailedAttempts.setAttribute("value", "" + settings.maxFailedPasscodeAttempts);
                policies.appendChild(maxDevicePasswordFailedAttempts);
            }
        }
        
                   
        // These four entries are always '1', regardless of settings.
        Element disableReconfig = xmlDocument.createElement("Policy");
        disableReconfig.setAttribute("name", "DisableReconfiguration");
        disableReconfig.setAttribute("value", "1");
        policies.appendChild(disableReconfig);
		Element disableCleanup = xmlDocument.createElement("Policy");
		disableCleanup.setAttribute("name", "DisableCleanup");
		disableCleanup.setAttribute("value", "1");
		policies.appendChild(disableCleanup);
        
		Element disableDatabaseBackup = xmlDocument.createElement("Policy");
        disableDatabaseBackup.setAttribute("name", "DisableDatabaseBackup");
        disableDatabaseBackup.setAttribute("value", "1");
        policies.appendChild(disableDatabaseBackup);
        
		Element disableSettingsBackup = xmlDocument.createElement("Policy");
        disableSettingsBackup.setAttribute("name", "DisableSettingsBackup");
        disableSettingsBackup.setAttribute("value", "1");
        policies.appendChild(disableSettingsBackup);
        
        // Inverted flag: allowBackupEmail true gives '0' and false gives '1'. It is used for both
        // backup policies below.
        String backupFlag = booleanToFlag(!settings.allowBackupEmail);

        Element allowBackupEmailSaveToStorageCard = xmlDocument.createElement("Policy");
        allowBackupEmailSaveToStorageCard.setAttribute("name", "DisableDatabaseBackup");
        allowBackupEmailSaveToStorageCard.setAttribute("value", backupFlag);
        policies.appendChild(allowBackupEmailSaveToStorageCard);

        Element allowBackupSettings = xmlDocument.createElement("Policy");
        allowBackupSettings.setAttribute("name", "DisableSettingsBackup");
        allowBackupSettings.setAttribute("value", backupFlag);
        policies.appendChild(allowBackupSettings);

        Element requireDeviceEncryption = xmlDocument.createElement("Policy");
        requireDeviceEncryption.setAttribute("name", "RequireDeviceEncryption");
        requireDeviceEncryption.setAttribute("value", booleanToFlag(settings.encryptEmail));
        policies.appendChild(requireDeviceEncryption);

        Element requireStorageCardEncryption = xmlDocument.createElement("Policy");
        requireStorageCardEncryption.setAttribute("name", "RequireStorageCardEncryption");
        requireStorageCardEncryption.setAttribute("value", booleanToFlag(settings.encryptAttachments));
        policies.appendChild(requireStorageCardEncryption);

        Element allowCopyToPhoneBook = xmlDocument.createElement("Policy");
        allowCopyToPhoneBook.setAttribute("name", "DisableCopyToPhoneBook");
        allowCopyToPhoneBook.setAttribute("value", booleanToFlag(settings.disableCopyToPhoneBook));
        policies.appendChild(allowCopyToPhoneBook);

        Element allowCopy = xmlDocument.createElement("Policy");
        allowCopy.setAttribute("name", "DisableCopyPaste");
        allowCopy.setAttribute("value", booleanToFlag(settings.disableCopyPaste));
        policies.appendChild(allowCopy);
       

        Element allowSend = xmlDocument.createElement("Policy");
        allowSend.setAttribute("name", "AllowHTMLEmail");
        allowSend.setAttribute("value", booleanToFlag(settings.allowHtmlEmail));
        policies.appendChild(allowSend);

        Element MaxEmailBodyTruncationSize = xmlDocument.createElement("Policy");
        MaxEmailBodyTruncationSize.setAttribute("name", "MaxEmailBodyTruncationSize");
        // Written on every call as the decimal value of maxEmailSize, with no sentinel check.
        MaxEmailBodyTruncationSize.setAttribute("value", "" + settings.maxEmailSize);
        policies.appendChild(MaxEmailBodyTruncationSize);

        // The value is the enum constant's ordinal, so it depends on AgeLimit's declaration order,
        // and reordering its constants changes what is sent. INVALID leaves the policy out; the
        // calendar filter below follows the same rule.
        if(settings.maxEmailAge != AgeLimit.INVALID)
        {
            Element MaxEmailAgeFilter = xmlDocument.createElement("Policy");
            MaxEmailAgeFilter.setAttribute("name", "MaxEmailAgeFilter");
            MaxEmailAgeFilter.setAttribute("value", "" + settings.maxEmailAge.ordinal());
            policies.appendChild(MaxEmailAgeFilter);
        }

        if(settings.maxCalendarAge != AgeLimit.INVALID)
        {
            Element MaxCalendarAgeFilter = xmlDocument.createElement("Policy");
            MaxCalendarAgeFilter.setAttribute("name", "MaxCalendarAgeFilter");
            MaxCalendarAgeFilter.setAttribute("value", "" + settings.maxCalendarAge.ordinal());
            policies.appendChild(MaxCalendarAgeFilter);
        }

        Element allowAttachments = xmlDocument.createElement("Policy");
        allowAttachments.setAttribute("name", "AttachmentsEnabled");
        allowAttachments.setAttribute("value", booleanToFlag(settings.allowAttachments));
        policies.appendChild(allowAttachments);

        Element maxAttachmentSize = xmlDocument.createElement("Policy");
        maxAttachmentSize.setAttribute("name", "MaxAttachmentSize");
        maxAttachmentSize.setAttribute("value", "" + settings.maxAttachmentSize);
        policies.appendChild(maxAttachmentSize);

        // Only a non-null, non-empty signature produces a SetSignature entry.
        if((settings.signature != null) && !settings.signature.equals(""))
        {
            Element setSignature = xmlDocument.createElement("Policy");
            setSignature.setAttribute("name", "SetSignature");
            setSignature.setAttribute("value", "" + settings.signature);
            policies.appendChild(setSignature);
        }

        Element allowModifyDeviceSignature = xmlDocument.createElement("Policy");
        allowModifyDeviceSignature.setAttribute("name", "DisableChangeSignature");
        // Inverted flag: allowUserToModifySignature true gives DisableChangeSignature '0'.
        allowModifyDeviceSignature.setAttribute("value", booleanToFlag(!settings.allowUserToModifySignature));
        policies.appendChild(allowModifyDeviceSignature);

        Element allowManualSyncWhenRoaming = xmlDocument.createElement("Policy");
        allowManualSyncWhenRoaming.setAttribute("name", "RequireManualSyncWhenRoaming");
        allowManualSyncWhenRoaming.setAttribute("value", booleanToFlag(settings.manualSyncWhenRoaming));
        policies.appendChild(allowManualSyncWhenRoaming);
       
        // One inverted flag is shared by the four widget policies. enableTouchDownWidgets true
        // gives '0' for all four, and false gives '1'.
        String enableTDWidgetDisableFlag = "1";
        if (settings.enableTouchDownWidgets)
        {
        	enableTDWidgetDisableFlag = "0";
        }
        Element disableEmailWidget = xmlDocument.createElement("Policy");
        disableEmailWidget.setAttribute("name", "DisableEmailWidget");
        disableEmailWidget.setAttribute("value", enableTDWidgetDisableFlag);
        policies.appendChild(disableEmailWidget);
 
        Element disableCalendarWidget = xmlDocument.createElement("Policy");
        disableCalendarWidget.setAttribute("name", "DisableCalendarWidget");
        disableCalendarWidget.setAttribute("value", enableTDWidgetDisableFlag);
        policies.appendChild(disableCalendarWidget);

        Element disableTaskWidget = xmlDocument.createElement("Policy");
        disableTaskWidget.setAttribute("name", "DisableTaskWidget");
        disableTaskWidget.setAttribute("value", enableTDWidgetDisableFlag);
        policies.appendChild(disableTaskWidget);

        Element disableUniversalWidget = xmlDocument.createElement("Policy");
        disableUniversalWidget.setAttribute("name", "DisableUniversalWidget");
        disableUniversalWidget.setAttribute("value", enableTDWidgetDisableFlag);
        policies.appendChild(disableUniversalWidget);
        
                
        Element advancePolicies = xmlDocument.createElement("Policy");
	    //add advance policies
        if(mailProfile.attributes != null){
        	// Profile attributes come after every built-in policy, one Policy per map entry in the
        	// map's iteration order, with the key as name and the mapped value as value. A null
        	// attributes map adds nothing.
        	for(String key : mailProfile.attributes.keySet()){
        		advancePolicies = xmlDocument.createElement("Policy");
        		advancePolicies.setAttribute("name", key);
        		advancePolicies.setAttribute("value", mailProfile.attributes.get(key));
	            policies.appendChild(advancePolicies);
        	}
        }
    }
}
