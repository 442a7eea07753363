/*
 * Hashes strings with the native doTransform and renders the result bytes as a String or as
 * Base64.
 */
package com.zalrenex.openssl;

import android.util.Base64;

public class MaaSSHA256 {

	static {
		System.loadLibrary("maascrypto");
	}
	
	public static String hashToString(String inputString) {	
		// getBytes and new String both use the platform default charset, so bytes invalid in it
		// become replacement characters.
		return new String(doTransform(inputString.getBytes()));
	}
	
	public static String hashToBase64(String inputString) {	
		// NO_PADDING drops trailing '=': 32 bytes encode to 43 characters, not 44; without NO_WRAP
		// the output also ends in a line break.
		return Base64.encodeToString(doTransform(inputString.getBytes()), Base64.NO_PADDING);
	}

	private static native byte[] doTransform(byte[] inputBytes);

}
