package unnamed;

import android.app.IntentService;
import android.os.Bundle;
import android.util.Log;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class to upload to Amazon S3
 */
public class S3Uploader {

    private static Map<String, String> mimeTypes;

    static {
        mimeTypes = new HashMap<String, String>();
        mimeTypes.put("zip", "application/zip");
    }

    private static DateFormat dateFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss z",
            Locale.US);
    static {
        dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
    }

    private final String newline = "\n";
    /** Prefix of the destination object path inside the bucket. */
    private final String bucketPrefix = ControlApplication.getInstance().getString(R.string.amazon_dest_file_prefix);
    private final String aclHeader = "x-amz-acl";
    private final String storageClassHeader = "x-amz-storage-class";
    private final String aclValue = "bucket-owner-full-control";
    private final String reducedRedundancyValue = "REDUCED_REDUNDANCY";
    private final String endpoint = "https://s3.amazonaws.com";
    private final String defaultContentType = "application/octet-stream";
    private String authFormat = "AWS %s:%s";
    private final String logTag = DeviceUtils.getSimpleClassName(S3Uploader.class);

    /**
     * Find and return the mime type (if any! Otherwise get the octet stream
     * type) based on the given file name
     * @param fileName file name to add the content type to
     * @return mime type
     */
    private String lookupContentType(final String fileName) {
        final String mime = mimeTypes.get(fileName);
        return DeviceUtils.isNullOrEmpty(mime) ? defaultContentType : mime;
    }

    /**
     * Return the current time as a Http date string
     */
    private static String httpDateNow() {
        return dateFormat.format(new Date());
    }

    /**
     * Return the header line understood by Amazon ---
     * the key in lowercase followed by the value
     * @param key header name
     * @param value header value
     * @return formatted string, or an empty string if key or value is empty
     */
    private String canonicalAmzHeader(final String key, final String value) {
        return DeviceUtils.isNotEmpty(key)
                && DeviceUtils.isNotEmpty(value) ?
                key.toLowerCase() + ":" + value : "";
    }

    /**
     * Build request signature for Amazon
     */
    private String buildSignature(final String contentMd5,
            final String contentType, final String date,
            final String destUri, final String awsAccessKey,
            final String awsSecretKey,
            final Map<String, String> amazonHeaders) {
        final StringBuffer sb = new StringBuffer();
        sb.append("PUT").append(newline);

        sb.append(contentMd5).append(newline);
        sb.append(contentType).append(newline);
        sb.append(date).append(newline);

        final Set<String> headers = new TreeSet<String>(amazonHeaders.keySet());
        for (final String key : headers) {
            final String keyVal = canonicalAmzHeader(key,
                    amazonHeaders.get(key));
            if (DeviceUtils.isNotEmpty(keyVal))
            {
                sb.append(keyVal).append(newline);
            }
        }
        sb.append(destUri);

        Logger3.debug(logTag, new String[] {"Log upload signature ", sb.toString()});

        final String authSignature = hmacSha1Base64(awsSecretKey, sb
                .toString());
        return String.format(authFormat, awsAccessKey, authSignature);
    }

    /**
     * Compute Base64 encoded MD5 checksum of a file
     * @param sourceFilePath path of the source file
     * @return base 64 encoded value of the MD5 hash
     */
    String computeFileMd5(final String sourceFilePath) {
        FileInputStream fileInputStream = null;
        String base64 = "";
        try {
            final MessageDigest md5Digester = MessageDigest.getInstance("MD5");
            final File fileSpec = new File(sourceFilePath);
            fileInputStream = new FileInputStream(fileSpec);
            final int segmentSize = 1024;
            final byte[] segmentBuffer = new byte[segmentSize];
            int byteCount = fileInputStream.read(segmentBuffer);
            while (byteCount != -1) {
                md5Digester.update(segmentBuffer, 0, byteCount);
                byteCount = fileInputStream.read(segmentBuffer);
            }
            final byte[] digestBytes = md5Digester.digest();
            base64 = new String(Base64Codec.encode(digestBytes));
        } catch (final Exception e) {
            Logger3.error(logTag, e, "Error calculating file hash");
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (final IOException e) {
                Logger3.error(logTag, e, "Error closing file");
            }

        }
        return base64;
    }

    /**
     * Computes RFC 2104-compliant HMAC signature.
     *
     * @param key The signing key.
     * @param data The data to be signed.
     * @return The Base64-encoded RFC 2104-compliant HMAC signature.
     */
    String hmacSha1Base64(final String key, final String data) {
        final SecretKeySpec signingKey = new SecretKeySpec(
                key.getBytes(), "HmacSHA1");
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            final byte[] rawHmac = mac.doFinal(data.getBytes());
            final String encodedString = new String(Base64Codec.encode(rawHmac));
            Log.d(logTag, "Encoded string " + encodedString);
            return encodedString;
        }
        catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        catch (final InvalidKeyException e) {
            throw new RuntimeException(e);
        }
        catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Build object path on Amazon s3
     */
    private String buildObjectPath(final String destBucketName,
            final String fileName) {
        final StringBuffer sb = new StringBuffer();
        try {
            final String encodedPrefix = URLEncoder.encode(bucketPrefix + "/"
                    + fileName, "UTF-8");
            sb.append("/").append(destBucketName).append("/").append(
                    encodedPrefix);
        } catch (final Exception e) {
            Logger3.error(logTag, e);
        }
        return sb.toString();
    }

    /**
     * Returns amazon URL for given path; s3Url: the endpoint from the settings (S3EndpointUrl), empty for the default.
     */
    private String buildEndpointUrl(final String s3Url, final String objectPath) {
        return (DeviceUtils.isNullOrEmpty(s3Url) ? endpoint : s3Url) + objectPath;
    }

    /**
     * Upload given file to the bucket
     * @param filePath the file's path to be uploaded
     * @param fileName name of the file to be used in the destination
     * @param awsAccessKey access key for AWS
     * @param awsSecretKey secret code for AWS
     * @param destinationBucket the bucket name to upload to
     * @return true if the network request was submitted successfully
     */
    public boolean uploadFile(final String filePath, final String fileName, final String awsAccessKey,
                              final String awsSecretKey, final String destinationBucket, final Class<? extends IntentService> intentServiceClass) {

        boolean result = false;
        try {
            final Map<String, String> amazonHeaders = new HashMap<String, String>();
            final String md5 = computeFileMd5(filePath);
            if (DeviceUtils.isNullOrEmpty(md5)) {
                return false;
            }
            final String objectPath = buildObjectPath(destinationBucket, fileName);
            final String s3Url = ControlApplication.getInstance().getAccountService().getPreferenceStore().getString("S3EndpointUrl");
            final String url = buildEndpointUrl(s3Url, objectPath);
            final String date = httpDateNow();
            final String contentType = lookupContentType(DeviceUtils.getLastSegment(filePath));
            amazonHeaders.put(aclHeader, aclValue);
            amazonHeaders.put(storageClassHeader, reducedRedundancyValue);
            final String authentication = buildSignature(md5, contentType, date, objectPath, awsAccessKey, awsSecretKey, amazonHeaders);
            // Create a unique key
            final String key = FileUploadRequest.createFileUploadKey(filePath);

            // Create an intent to be fired when the request completes
            final UploadIntentNotifier responseListener = new UploadIntentNotifier(this, intentServiceClass);
            final Bundle bundle = new Bundle();
            bundle.putString("LocalFilePath", filePath);
            responseListener.extrasByRequest.put(key, bundle);

            // File upload request
            final ServerRequest fileUploadRequest = FileUploadRequest.createFileUploadRequest(key, url, responseListener, filePath, contentType);

            //Set headers
            fileUploadRequest.addHeader("Content-Type", contentType);
            fileUploadRequest.addHeader("Content-MD5", md5);
            fileUploadRequest.addHeader("Date", date);
            fileUploadRequest.addHeader("Authorization", authentication);
            for (final String name : amazonHeaders.keySet()) {
                final String value = amazonHeaders.get(name);
                fileUploadRequest.addHeader(name, value);
            }

            //Add timeouts
            fileUploadRequest.setTimeouts();
            //Submit to request manager
            result = HttpRequestQueue.getInstance().submit(fileUploadRequest, 0);

        } catch (final Exception e) {
            Logger3.error(logTag, e);
        }

        return result;
    }

}
