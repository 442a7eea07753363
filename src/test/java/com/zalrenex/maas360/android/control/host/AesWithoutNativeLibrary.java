package com.zalrenex.maas360.android.control.host;

import com.zalrenex.openssl.MaaSCbcEncryption;
import com.zalrenex.openssl.MaaSEcbEncryption;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: the agent's AES block routines (its encrypted files, such as the stored persona policy)
 * come from its native library maascrypto, which this host does not have. Here the library is not
 * loaded and the blocks go through the JDK's AES without padding, with the given key (and, for CBC,
 * the given chaining vector); the callers pad and chain the blocks themselves.
 */
public final class AesWithoutNativeLibrary {
    private AesWithoutNativeLibrary() {
    }

    @Implements(MaaSCbcEncryption.class)
    public static class Cbc {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static void encrypt(byte[] input, int beginIndex, int count, byte[] key, byte[] tweek, byte[] output) {
            run("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, input, beginIndex, count, key, tweek, output);
        }

        @Implementation
        protected static void decrypt(byte[] input, int beginIndex, int count, byte[] key, byte[] tweek, byte[] output) {
            run("AES/CBC/NoPadding", Cipher.DECRYPT_MODE, input, beginIndex, count, key, tweek, output);
        }
    }

    @Implements(MaaSEcbEncryption.class)
    public static class Ecb {
        /** The class's own initializer without loading the library. */
        @Implementation
        protected static void __staticInitializer__() {
            MaaSEcbEncryption.blockSize = 16;
        }

        @Implementation
        protected static void encrypt(byte[] input, int beginIndex, int count, byte[] key, byte[] output) {
            run("AES/ECB/NoPadding", Cipher.ENCRYPT_MODE, input, beginIndex, count, key, null, output);
        }

        @Implementation
        protected static void decrypt(byte[] input, int beginIndex, int count, byte[] key, byte[] output) {
            run("AES/ECB/NoPadding", Cipher.DECRYPT_MODE, input, beginIndex, count, key, null, output);
        }
    }

    static void run(String transformation, int mode, byte[] input, int beginIndex, int count, byte[] key,
            byte[] iv, byte[] output) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            if (iv != null) {
                cipher.init(mode, keySpec, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, keySpec);
            }
            cipher.doFinal(input, beginIndex, count, output, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
