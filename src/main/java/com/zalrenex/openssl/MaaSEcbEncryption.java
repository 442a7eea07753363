/*
 * Same thin front as the tweek-based variant but without a tweek: helpers forward input, a range,
 * a key and an output array to native encrypt and decrypt.
 */
package com.zalrenex.openssl;

public class MaaSEcbEncryption {

	static {
		// A failed load throws UnsatisfiedLinkError at class initialization.
		System.loadLibrary("maascrypto");
	}
	
	/**
	 * Public, non-final block size of 16 bytes exposed to callers.
	 */
	public static int blockSize = 16;
	
	public static void encryptRange(byte[] input, int beginIndex, int count, byte[] key, byte[] output) {		
		encrypt(input, beginIndex, count, key, output);
	}
		
	public static void encryptAll(byte[] input, byte[] key, byte[] output) {	
		// Example: a 32-byte input becomes encrypt(input, 0, 32, key, output); no padding or
		// length check against blockSize happens here.
		encrypt(input, 0, input.length, key, output);
	}
	
	public static void decryptAll(byte[] input, byte[] key, byte[] output) {		
		decrypt(input, 0, input.length, key, output);
	}

	public native static void encrypt(byte[] input, int beginIndex, int count, byte[] key, byte[] output);
	public native static void decrypt(byte[] input, int beginIndex, int count, byte[] key, byte[] output);
}
