/*
 * Keeps an RSA key pair as Base64 strings in the account session store and builds a certificate
 * signing request from it. A new pair is generated and saved only when either stored key is
 * missing. The key readers parse the stored strings back and return null after logging when
 * reading or parsing fails.
 */
package unnamed;

import org.bouncycastle.asn1.x500.style.BCStyle;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Class to manage certificates like storing/retrieving public/private keys and generate CSR
 */
public class KeyStoreManager {
    public static final String TAG = KeyStoreManager.class.getSimpleName();

    public PrivateKey getPrivateKey() {
        PrivateKey privateKey = null;
        try {
            PreferenceStore2 keyValueStore = ControlApplication.getInstance().getAccountService().getSession();
            privateKey = CryptoUtils2.parsePrivateKey(keyValueStore.getString("PrivateKey"));
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error getting Private key");
        }
        return privateKey;
    }

    public PublicKey getPublicKey() {
        PublicKey publicKey = null;
        try {
            PreferenceStore2 keyValueStore = ControlApplication.getInstance().getAccountService().getSession();
            publicKey = CryptoUtils2.parsePublicKey(keyValueStore.getString("PublicKey"));
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error getting Public key");
        }
        return publicKey;
    }

    private void storeKeyPair(KeyPair keyPair) {
        try {
            PreferenceStore2 keyValueStore = ControlApplication.getInstance().getAccountService().getSession();
            // Both keys are stored as Base64 of their standard encoded bytes, which the parse
            // methods in CryptoUtils2 read back.
            keyValueStore.updateString("PublicKey", new String(Base64Codec.encode(keyPair.getPublic().getEncoded())));
            keyValueStore.updateString("PrivateKey", new String(Base64Codec.encode(keyPair.getPrivate().getEncoded())));
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    private boolean hasStoredKeys() {
        PreferenceStore2 prefStore = ControlApplication.getInstance().getAccountService().getSession();
        // Both strings must be non-empty. If only one is present, generateCertificate replaces
        // both with a fresh pair.
        return DeviceUtils.isNotEmpty(prefStore.getString("PrivateKey"))
                && DeviceUtils.isNotEmpty(prefStore.getString("PublicKey"));
    }

    public String generateCertificate(String muid, Long orgId, Long did, String rppid) {
        if (!hasStoredKeys()) {
            KeyPair keyPair = CryptoUtils2.generateRsaKeyPair();
            // storeKeyPair swallows its own errors, so a failed save shows up later as null keys
            // passed to generateCsr.
            storeKeyPair(keyPair);
        }

        String subject = "O=ExampleCorp" + ", OU=" + orgId + ", " + BCStyle.SERIALNUMBER.getId() + "=" + did
                + ", CN=" + rppid;
        return CryptoUtils2.generateCsr(muid, subject, this.getPublicKey(), this.getPrivateKey());
    }
}
