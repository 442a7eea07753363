package com.cisco.anyconnect.vpn.android.util;

/**
 * Byte related utility functions.
 * 
 */
public class ByteUtils {

	private static final String ENTITY_NAME = "ByteUtils";

	private ByteUtils() {
		throw new IllegalAccessError("ByteUtils class cannot be instantiated");
	}

	/**
	 * Utility call to create a hex String out of a byte array. Same as:
	 * bytesToHexString(bytes, "")
	 * 
	 * @param bytes
	 *            byte array
	 * @return String of bytes in hex format or null if bytes is null
	 */
	public static String bytesToHexString(byte[] bytes) {
		return bytesToHexString(bytes, "");
	}

	/**
	 * Utility call to create a hex String out of a byte array. Each two digits
	 * will be separated by the supplied fragment.<br>
	 * Same as bytesToHexString(byte[]) if fragment is null.
	 * 
	 * @param bytes
	 *            byte array
	 * @param fragment
	 *            String fragment to separate two blocks of hex digits.
	 * @return String of bytes in hex format or null if bytes is null
	 */
	public static String bytesToHexString(byte[] bytes, String fragment) {
		if (bytes == null) {
			return null;
		}
		int fragmentLen = (fragment == null) ? 0 : fragment.length();

		// calculate fragment length as 2*fragment
		StringBuffer b = new StringBuffer(bytes.length * (fragmentLen * 2));
		for (int i = 0; i < bytes.length; i++) {

			// The separator goes between bytes and never before the first one. With ":", the bytes
			// {0x0A, 0xFF} give "0A:FF".
			if (i != 0 && fragmentLen != 0) {
				b.append(fragment);
			}

			// Masking maps negative bytes to 0..255, so -1 gives "ff" rather than "ffffffff".
			String hexVal = Integer.toHexString(bytes[i] & 0xFF);
			hexVal = hexVal.toUpperCase();
			// Single digits are padded: 10 gives "A", which becomes "0A".
			if (hexVal.length() < 2) {
				b.append("0");
			}
			b.append(hexVal);
		}
		return b.toString();
	}

	/**
	 * Returns null for null input, odd length or a non-hex pair. For example, "0AFF" gives {10,
	 * -1}.
	 */
	public static byte[] hexStringToBytes(String hexString) {

		byte[] bytes = null;
		if (hexString == null) {
			// null input yields null
		} else if ((hexString.length() % 2) != 0) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "uneven # of bytes");
		} else {
			try {
				bytes = new byte[hexString.length() / 2];
				for (int i = 0; i < bytes.length; i++) {
					int startByte = i * 2;
					int endByte = startByte + 2;

					String byteHex = hexString.substring(startByte, endByte);
					// A pair parses to 0..255, and the cast wraps values above 127: "FF" is 255,
					// which becomes -1.
					bytes[i] = (byte) Integer.valueOf(byteHex, 16).intValue();
				}
			} catch (Exception e) {
				// Any parse failure discards the partly filled array.
				bytes = null;
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "got exception parsing '" + hexString
						+ "': " + e.getMessage());
			}
		}
		return bytes;
	}
}
