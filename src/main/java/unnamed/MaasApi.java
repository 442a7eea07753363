/*
 * Builds signed GET requests for instance lookup calls. A request's base address is either the
 * configured central URL or one derived from the billing id. Each request gets Accept, date,
 * content digest, signature and platform headers. The signature is an HMAC over the method,
 * content digest, Accept value, timestamp and path.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpGet;

public class MaasApi {
    /** centralUrl: the customer lookup's base from the settings (MaasCentralUrl); empty for the default. */
    static String buildBaseUrl(String centralUrl, String billingId) {
        if (centralUrl != null && centralUrl.length() > 0) {
            return centralUrl;
        }
        // A null billing id or 01 selects the default host; any other id is placed in the host
        // name.
        if (billingId == null || "01".equals(billingId)) {
            return "https://central.mdm.example/api";
        }
        return String.format("https://central-%1$s.mdm.example/api", billingId);
    }

    public static String instanceDetailsPath(String appId) {
        return String.format("/device/1.0/getMaasInstanceDetails/%1$s/", appId);
    }

    public static String instanceForCustomerPath(String appId) {
        return String.format("/device/1.0/getMaasInstanceForCustomer/%1$s/", appId);
    }

    public static HttpGet createSignedRequest(String centralUrl, String billingId, String path, String accept){
        // Only the path, not the base address, goes into the signature.
        HttpGet request = new HttpGet(buildBaseUrl(centralUrl, billingId) + path);
        String currentDate = currentTimestamp();
        // No body is sent, so the content digest is empty.
        String content = md5Hex(null);

        request.addHeader("Accept", accept);
        request.addHeader("X-FBL-Date", currentDate);
        request.addHeader("X-FBL-Content", content);
        request.addHeader("X-FBL-Authorization",
                computeSignature(request.getMethod(), content, accept, currentDate, path, "YOUR_SIGNING_SECRET", "HmacSHA256"));
        request.addHeader("X-FBL-PlatformId", "5");
        return request;
    }

    static String currentTimestamp() {
        // The US locale keeps the timestamp format independent of the device locale; it includes
        // milliseconds and a numeric zone offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                Locale.US);
        return sdf.format(new Date());
    }

    static String md5Hex(String content) {
        try {
            String payload = "";
            // Null content skips hashing and returns an empty string; otherwise the MD5 digest of
            // the content bytes is Base64-encoded.
            if (content != null) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(content.getBytes());
                payload = new String(Base64Codec.encode(md.digest()));
            }
            return payload;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    // Signs the newline-joined request fields with the given key and MAC algorithm
    static String computeSignature(String method, String content, String accept, String currentDate, String uri, String secretKey, String algo) {
        // The field order must stay method, content, accept, date, path; changing it changes every
        // signature.
        String toSign = method + "\n" + content + "\n" + accept + "\n" + currentDate + "\n" + uri;
        return hmacSha256(secretKey, toSign, algo);
    }

    static String hmacSha256(String secretKey, String clearStr, String algo) {
        try {
            // Both the key spec and the MAC use the algorithm named by algo, and the raw MAC bytes
            // are Base64-encoded.
            SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), algo);
            Mac macObj = Mac.getInstance(algo);
            macObj.init(keySpec);
            byte[] signature = Base64Codec.encode(macObj.doFinal(clearStr.getBytes()));
            return new String(signature);
        } catch (Exception e) {
            // Any key or algorithm failure is rethrown unchecked, so request creation fails rather
            // than returning without the signature header.
            throw new RuntimeException(e);
        }
    }

    public static HttpGet createAllInstancesRequest(String url, String accept) {
        HttpGet request = new HttpGet(url);
        String currentDate = currentTimestamp();
        String content = md5Hex(null);
        // The signed path is fixed and does not depend on the url argument.
        String uri = "/device/1.0/getAllMaasInstanceDetails";
        String platformId = "5";
        String secretKey = "YOUR_SIGNING_SECRET";
        String algo = "HmacSHA256";

        if (request != null) {
            request.addHeader("Accept", accept);
            request.addHeader("X-FBL-Date", currentDate);
            request.addHeader("X-FBL-Content", content);
            request.addHeader("X-FBL-Authorization",
                    computeSignature(request.getMethod(), content, accept, currentDate, uri, secretKey, algo));
            request.addHeader("X-FBL-PlatformId", platformId);
        }
        return request;
    }
}
