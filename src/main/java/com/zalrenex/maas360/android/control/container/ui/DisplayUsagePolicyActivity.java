package com.zalrenex.maas360.android.control.container.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ContainerContext;
import unnamed.DeviceState;
import unnamed.LayoutResources3;
import unnamed.Logger3;
import unnamed.MaasStore;
import unnamed.UsagePolicyTask;
import unnamed.ViewIds2;

/**
 * On resume of this activity an async task is invoked which fetches and
 * decrypts the usage policy, or the policy URL is loaded into the web view
 */
public class DisplayUsagePolicyActivity extends Activity {

    public static WebView getWebView(DisplayUsagePolicyActivity activity) {
        return activity.webView;
    }

    public static final String TAG = DisplayUsagePolicyActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources3.usage_policy_layout);
        webView = (WebView) findViewById(ViewIds2.web_view_usage_policy);

    }

    private WebView webView = null;

    @Override
    protected void onResume() {
        super.onResume();
        boolean isClientDataAvailable;

        DeviceState controlProfHandler = ContainerContext.getInstance().getStatusHandler();

        // check status of client data webservice call
        final MaasStore license = controlProfHandler.getLicense();

        final String policyURL = controlProfHandler.getAccountInfo().getPolicyUrl();
        isClientDataAvailable = license.hasClientData() && !TextUtils.isEmpty(policyURL);

        if (isClientDataAvailable) {
            // fetch and decrypt policy
            fetchPolicy(policyURL);

        } else {
            // client data not available display policy from url anyway
            final String usagePolicy_url = ContainerContext.getInstance().getAuthHandler()
                    .getString("AcceptableUsageUrl");
            if (!TextUtils.isEmpty(usagePolicy_url)) {
                loadPolicyUrl(usagePolicy_url);
            } 
        }

    }

    /**
     * Loads the usage policy from the given URL into the web view.
     */
    private void loadPolicyUrl(String url) {
        webView.loadUrl(URLUtil.guessUrl(url));

    }

    private void fetchPolicy(String url) {
        UsagePolicyTask usagePolicyTask = new UsagePolicyTask(this);
        usagePolicyTask.execute(url);
    }

    /**
     * Encrypts the policy with the client secret when isDecrypted is set,
     * otherwise decrypts it and unzips the result if it is compressed.
     *
     * @return the resulting text, an empty string for empty input, or null on error
     */
    public String decryptPolicy(byte[] policyToDecript, boolean isDecrypted,
            byte[] clientSecret, boolean isCompreesed) {
        ByteArrayInputStream dataInputStream = null;
        InputStreamReader reader = null;
        StringWriter results = null;
        if (policyToDecript == null || policyToDecript.length == 0) {
            return "";
        }

        try {
            SecretKeySpec k = new SecretKeySpec(clientSecret, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            if (isDecrypted) {
                cipher.init(Cipher.ENCRYPT_MODE, k);
                final byte[] decryptedTextBytes = cipher.doFinal(policyToDecript,
                        0, policyToDecript.length);
                return new String(decryptedTextBytes);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, k);
                final byte[] decryptedTextBytes = cipher.doFinal(policyToDecript,
                        0, policyToDecript.length);
                String value;
                if (isCompreesed) {
                    // if decrypted data is in zip file then we have to read zip
                    // file
                    dataInputStream = new ByteArrayInputStream(decryptedTextBytes);
                    GZIPInputStream inputStream = new GZIPInputStream(dataInputStream);
                    reader = new InputStreamReader(inputStream, "UTF-8");
                    results = new StringWriter();
                    char[] buff = new char[1024];
                    int nch;
                    while ((nch = reader.read(buff)) > 0) {
                        results.write(buff, 0, nch);
                    }
                    value = results.toString();
                } else {
                    value = new String(decryptedTextBytes);
                }
                return value;
            }

        } catch (NoSuchAlgorithmException e) {
            Logger3.error(TAG, e, "Error decrypting: " + policyToDecript);
        } catch (NoSuchPaddingException e) {
            Logger3.error(TAG, e, "Error decrypting: " + policyToDecript);
        } catch (InvalidKeyException e) {
            Logger3.error(TAG, e, "Error decrypting: " + policyToDecript);
        } catch (IllegalBlockSizeException e) {
            Logger3.error(TAG, e, "Error decrypting: " + policyToDecript);
        } catch (BadPaddingException e) {
            Logger3.error(TAG, e, "Error decrypting: " + policyToDecript);
        } catch (IOException e) {
            Logger3.error(TAG, e, "Error decrypting: " + policyToDecript);
        } finally {
            try {
                // close all streams
                if (reader != null) {
                    reader.close();
                }
                if (results != null) {
                    results.close();
                }
            } catch (IOException e) {
                Logger3.warn(TAG, "Error closing zip streams");
            }
        }
        return null;

    }

}
