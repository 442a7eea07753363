/*
 * Thin Java front to native encrypt and decrypt routines that take input, a key, a tweek array and
 * a caller-supplied output array. The helpers forward arguments unchanged; the All variants cover
 * the whole input from index 0.
 */
package com.zalrenex.openssl;

public class MaaSCbcEncryption {

	static {
		// Runs at class initialization; if the library cannot be loaded, UnsatisfiedLinkError is
		// thrown and the class is unusable.
		System.loadLibrary("maascrypto");
	}
	
	public static void encryptRange(byte[] input, int beginIndex, int count, byte[] key, byte[] tweek, byte[] output) {		
		// Ranges and array sizes are not checked on the Java side.
		encrypt(input, beginIndex, count, key, tweek, output);
	}
		
	public static void encryptAll(byte[] input, byte[] key, byte[] tweek, byte[] output) {		
		encrypt(input, 0, input.length, key, tweek, output);
	}
	
	public static void decryptAll(byte[] input, byte[] key, byte[] tweek, byte[] output) {		
		// Decryption exists only for the whole array, from 0 to input.length.
		decrypt(input, 0, input.length, key, tweek, output);
	}
	
	public native static void encrypt(byte[] input, int beginIndex, int count, byte[] key, byte[] tweek, byte[] output);
	public native static void decrypt(byte[] input, int beginIndex, int count, byte[] key, byte[] tweek, byte[] output);
	
}
