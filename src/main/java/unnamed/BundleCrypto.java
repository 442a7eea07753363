/*
 * Encrypts and decrypts, in place, the String and byte[] values of an Android Bundle, and renders
 * a Bundle as text with password values masked. Both crypto methods read their key from the
 * account service's RecordStore, under the record named by MaaS360AppUtils.getPimPackage for this
 * app's package name. Values of other types pass through both methods untouched. Failures are
 * handled per key: the failing entry becomes an empty String and the loop goes on to the next key.
 */
package unnamed;

import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.HashSet;

public class BundleCrypto {
    private static final String CLASS_TAG = BundleCrypto.class.getSimpleName();

    /**
     * Encrypts each String value with encryptWithKey and each byte[] value with encryptBytes,
     * writing the result back under the same key. The key string is read once, before the loop.
     */
    public static final void encryptBundle(Bundle bundle) {

        ControlApplication controlApplication = ControlApplication.getInstance();
        RecordStore errorStore = controlApplication.getAccountService().getRecordStore();

        // Iterates over a copy of the key set so the puts inside the loop never modify the set
        // being walked.
        HashSet<String> keyset = new HashSet<String>(bundle.keySet());
        String encKey = errorStore.getRecord(MaaS360AppUtils.getPimPackage(controlApplication.getPackageName()));
        // iterate through the bundle
        for (String key : keyset) {

            Object value = bundle.get(key);
            try {
                if (value instanceof String) {
                    bundle.putString(key,
                            CryptoUtils3.encryptWithKey((String) value, encKey));
                } else if (value instanceof byte[]) {
                    byte[] data = (byte[]) bundle.get(key);
                    bundle.putByteArray(
                            key,
                            CryptoUtils3.encryptBytes(data, encKey));
                }
            } catch (Exception e) {
                // Any exception replaces the entry with an empty String, even when the value was a
                // byte[], so one bad value does not stop the remaining keys.
                bundle.putString(key, "");
                Logger3.warn(CLASS_TAG, e, "Encryption failed");
            }

        }
    }

    /**
     * Decrypts in place the String and byte[] values that encryptBundle encrypted; other types are
     * left unchanged.
     */
    public static void decryptBundle(Bundle bundle) {
        ControlApplication controlApplication = ControlApplication.getInstance();
        RecordStore errorStore = controlApplication.getAccountService().getRecordStore();

        HashSet<String> keyset = new HashSet<String>(bundle.keySet());

        for (String key : keyset) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                String encryptedValue = (String) value;

                try {
                    // The key record is looked up again for every value rather than once before
                    // the loop.
                    bundle.putString(key, CryptoUtils3.decryptWithKey(
                            encryptedValue, errorStore.getRecord(MaaS360AppUtils.getPimPackage(controlApplication
                                    .getPackageName()))));
                } catch (Exception e) {
                    bundle.putString(key, "");
                    Logger3.warn(CLASS_TAG, e, "Decryption failed");
                }
            } else if (value instanceof byte[]) {
                try {
                    // byte[] values use a different path from Strings: the key string goes through
                    // toHex then fromHex, and the data is decrypted with AES/ECB/PKCS5Padding and
                    // a null third argument.
                    bundle.putByteArray(key, CryptoUtils3.decryptWithTransform((byte[]) value,
                            CryptoUtils3.fromHex(CryptoUtils3.toHex(errorStore.getRecord(MaaS360AppUtils
                                    .getPimPackage(controlApplication.getPackageName())))), null, "AES/ECB/PKCS5Padding"));
                } catch (Exception e) {
                    bundle.putString(key, "");
                    Logger3.warn(CLASS_TAG, e, "Decryption failed");
                }
            }
        }

    }

    /**
     * Builds text of the form [[key:value][key:value]] in key-set order. For example, a bundle
     * holding user="u1" and password="x" gives [[user:u1][password:******]] when user is iterated
     * first.
     */
    public static final String bundleToString(Bundle bundle) {
        StringBuffer bundleString = new StringBuffer();
        bundleString.append("[");
        //Iterates through all of the keyset
        for (String key : bundle.keySet()) {
            bundleString.append("[");
            Object value = bundle.get(key);
            bundleString.append(key);
            bundleString.append(":");
            // Keys named password or certpassword are masked whatever type their value has.
            if("password".equals(key) ||
                    "certpassword".equals(key)) {
                bundleString.append("******");
            }  else if (value instanceof String) {
                bundleString.append((String) value);
            } else if (value instanceof Boolean) {
                bundleString.append(String.valueOf(value));
            } else if (value instanceof Integer) {
                bundleString.append(String.valueOf(value));
            } else if (value instanceof Long) {
                bundleString.append(String.valueOf(value));
            } else if (value instanceof byte[]) {
                byte[] data = (byte[]) value;
                // Bytes are decoded with the platform default charset.
                bundleString.append(new String(data));
            } else {
                // A null value also lands here, since instanceof is false for null; types such as
                // Double or Bundle are not rendered.
                bundleString.append("Unsupported Type");
            }

            bundleString.append("]");
        }

        bundleString.append("]");

        return bundleString.toString();

    }
}
