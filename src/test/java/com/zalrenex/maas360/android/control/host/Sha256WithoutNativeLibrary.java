package com.zalrenex.maas360.android.control.host;

import com.zalrenex.openssl.MaaSSHA256;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: the agent's SHA-256 comes from its native library maascrypto, which this host does not
 * have. Here the library is not loaded and the digest is taken with the JDK's SHA-256.
 */
@Implements(MaaSSHA256.class)
public class Sha256WithoutNativeLibrary {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static byte[] doTransform(byte[] inputBytes) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(inputBytes);
    }
}
