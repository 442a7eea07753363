/*
 * Parses an identity certificate XML string into UserCert objects keyed by template id. The
 * platform argument picks which element name to collect. Each element's direct children fill the
 * certificate fields, matched by case-insensitive name. Errors are logged and the store built so
 * far is returned, so the result is never null.
 */
package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IdentityCertStore extends XmlDocumentBase {

    private static final String TAG = DeviceUtils.getSimpleClassName(ResponseStatus.class);
    private static final long serialVersionUID = 1L;

    /**
     * Maps template id to certificate. getUserCerts hands out this same map instance.
     */
    private Map<String, UserCert> userCerts = new HashMap<String, UserCert>();

    @Override
    public Element toXMLElement(Document parent) {
        return null;
    }

    public Map<String, UserCert> getUserCerts() {
        return userCerts;
    }

    public static IdentityCertStore parseIdentityCerts(String xmlData, String platform) {
        IdentityCertStore res = new IdentityCertStore();

        try {
            // An XML parsing error goes to the catch block and yields an empty store.
            Element rootNode = XmlDocumentBase.parseXML(xmlData).getDocumentElement();
            String identityTagOwner;
            // The manifest platform stores certificates in AppCert elements. Any other value, null
            // included, reads Identity elements.
            if ("manifest".equals(platform)) {
                identityTagOwner = "AppCert";
            } else {
                identityTagOwner = "Identity";
            }
            NodeList documentList = rootNode.getElementsByTagName(identityTagOwner);

            for (int i = 0; i < documentList.getLength(); i++) {
                Node currentNode = documentList.item(i);
                if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                UserCert userCert = new UserCert();
                NodeList userCertSetting = currentNode.getChildNodes();

                String templateId = "";
                // Only direct children are scanned. A child's text content includes all text
                // nested inside it.
                for (int j = 0; j < userCertSetting.getLength(); j++) {
                    Node settingItem = userCertSetting.item(j);
                    String currentName = settingItem.getNodeName();

                    if (currentName.equalsIgnoreCase("Template_Id")) {
                        templateId = settingItem.getTextContent();
                        userCert.setTemplateId(templateId);
                    }
                    if (currentName.equalsIgnoreCase("CertTemplateName")) {
                        userCert.setTemplateName(templateId);
                    }
                    if (currentName.equalsIgnoreCase("Certificate")) {
                        userCert.setCertificate(settingItem.getTextContent());
                    }
                    if (currentName.equalsIgnoreCase("CertificateName")) {
                        userCert.setCertificateName(settingItem.getTextContent());
                    }
                    if (currentName.equalsIgnoreCase("CertificatePassword")) {
                        userCert.setCertificatePassword(settingItem.getTextContent());
                    }
                }

                // Certificates without a non-empty Template_Id are dropped. A repeated id replaces
                // the earlier certificate.
                if (DeviceUtils.isNotEmpty(templateId)) {
                    res.userCerts.put(templateId, userCert);
                }
            }

        } catch (Exception ex) {
            Logger3.error(TAG, ex, "Error loading Identity Cert policies");
        }

        return res;

    }

}
