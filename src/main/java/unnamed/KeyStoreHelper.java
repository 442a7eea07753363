/*
 * Creates and reads RSA key pairs held in the Android key store. generateKeyPair(context, alias,
 * minutes) builds a generator spec whose self-signed certificate is named CN=alias and valid from
 * now for the given minutes, then has the "AndroidKeyStore" provider create and store the pair
 * under that alias. loadPrivateKeyEntry, also reached through getPrivateKeyEntry, later fetches
 * that alias and returns the entry only while its certificate is within its validity window; any
 * miss or failure yields null.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyChain;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {

    private static final String TAG = KeyStoreHelper.class.getSimpleName();

    /**
     * KitKat is also the level the KeyChain and spec calls below are marked for, so callers can
     * use this check before calling isBoundKeyAlgorithm.
     */
    public static boolean supportsKeyChainBinding() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isBoundKeyAlgorithm(String keyAlgorithm) {
        return KeyChain.isBoundKeyAlgorithm(keyAlgorithm);
    }

    /**
     * Initializing with the spec makes the provider store the new pair under the spec's alias, so
     * the pair can later be found by loadPrivateKeyEntry.
     */
    private static KeyPair generateKeyPair(KeyPairGeneratorSpec spec) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(spec);
        return generator.generateKeyPair();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static KeyPairGeneratorSpec buildKeyPairSpec(Context context, String alias, int expiresInMinutes) {
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // Zero or negative minutes are clamped to 0, so the end date equals the start date; for 60
        // the end is one hour after the start.
        end.add(Calendar.MINUTE, (expiresInMinutes <= 0) ? 0 : expiresInMinutes);

        return new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
    }

    public static KeyPair generateKeyPair(Context context, String alias, int expiresInMinutes) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        return generateKeyPair(buildKeyPairSpec(context, alias, expiresInMinutes));
    }

    public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String alias) {
        return loadPrivateKeyEntry(alias);
    }

    public static KeyStore.PrivateKeyEntry loadPrivateKeyEntry(String selfSignedCertAlias) {
        KeyStore.PrivateKeyEntry privateKeyEntry = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android key store needs no stream or password, so it is loaded with null before
            // any entry can be read.
            keyStore.load(null);
            KeyStore.Entry entry = keyStore.getEntry(selfSignedCertAlias, null);
            if (entry == null || ! (entry instanceof KeyStore.PrivateKeyEntry)) {
                Logger3.info(TAG, "No alias found for keystore alias in keystore.");
            } else {
                privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                X509Certificate certificate = (X509Certificate) privateKeyEntry.getCertificate();
                // checkValidity throws when the certificate is expired or not yet valid; the catch
                // below turns that into a null result, so an expired alias looks the same to
                // callers as a missing one.
                certificate.checkValidity();
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception in getting private key from keystore");
            // Reset because the entry may already have been assigned before checkValidity threw.
            privateKeyEntry = null;
        }
        return privateKeyEntry;
    }
}
