/*
 * Computes MD5 or SHA-1 digests of files and renders them as lowercase hex. digestFile opens the
 * file and hands the stream to digestStream, which feeds it to a MessageDigest in 8192-byte chunks
 * and closes it. A missing file, a read error or an unknown algorithm all yield null, and toHex
 * passes null through, so md5 and sha1 can return null and callers must check for it.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigests {

    static byte[] sharedBuffer = null;

    private static String logTag = FileDigests.class.getSimpleName();

    /**
     * Converts the bytes to a lowercase hex string, or returns null for null input.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Each byte becomes exactly two characters, so this capacity avoids regrowth.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, then low nibble: byte 0xA7 (-89) gives (0xA7 & 0xF0) >> 4 = 10 ->
            // 'a' and 0xA7 & 0x0F = 7 -> '7', so "a7"; masking after int promotion drops the
            // sign-extended bits.
            sb.append("0123456789abcdef".charAt((b & 0xF0) >> 4)).append(
                    "0123456789abcdef".charAt(b & 0x0F));
        }
        return sb.toString();
    }

    public static String md5OfPath(String path) {
        return md5(new File(path));
    }

    public static String md5(File f) {
        byte[] md5 = digestFile(f, "MD5");
        return toHex(md5);
    }

    public static String sha1(File f) {
        byte[] digest = digestFile(f, "SHA-1");
        return toHex(digest);
    }

    public static byte[] digestFile(File f, String algorithm) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            // A missing or unopenable file returns null before any digest is attempted.
            return null;
        }

        // digestStream closes the stream, also when reading fails.
        return digestStream(fis, algorithm);
    }

    private static byte[] digestStream(InputStream is, String algorithm) {

        try {
            byte[] buffer = new byte[8192];
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            int numRead = 0;
            // Reads until end of stream (-1); a zero-length read adds nothing to the digest.
            while (numRead != -1) {
                numRead = is.read(buffer);
                if (numRead > 0) {
                    messageDigest.update(buffer, 0, numRead);
                }
            }
            is.close();
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            // The error is logged and control falls through to the final return null; an
            // IOException returns null without logging.
            Logger3.error(logTag, e, "NoSuchAlgorithmException");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // Nothing more can be done if closing fails.
            }
        }
        return null;
    }
}
