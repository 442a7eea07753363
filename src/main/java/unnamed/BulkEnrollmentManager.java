/*
 * Receives a bulk enrollment result bundle, turns its JSON payload into an EnrollmentConfig, and
 * writes that config out as a small BulkEnrollment XML document. It stages the XML, the app secret
 * and sign-in identity in the private SharedPreferences file umc_bulk_enrollment_details, then
 * starts SplashActivity. The overridden lifecycle methods then act on that staged data: isReady
 * reports whether staged details exist, begin copies them into the storage manager's
 * PreferenceStore2 and wipes the staging file, and finish broadcasts an unenroll intent carrying
 * the stored secret. Readiness is cached in two fields that onResultReceived and isReady share.
 * isCleanupDone checks the active device admins listed by the application broadcaster.
 */
package unnamed;

import com.google.gson.Gson;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.receivers.Maas360SecondaryDeviceAdminReceiver;
import com.zalrenex.maas360.android.control.ui.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BulkEnrollmentManager extends PendingRetryScheduler implements ResultHandler {
    private static final String TAG = BulkEnrollmentManager.class.getSimpleName();

    /**
     * Only meaningful once cacheLoaded is true; together the two fields let isReady read storage
     * at most once until setEnrollmentCached changes them.
     */
    private boolean enrollmentCached = false;
    private boolean cacheLoaded = false;

    @Override
    public void onResultReceived(final Bundle bundle) {
        final String CUSTOM_DATA_STRING = bundle.getString("com.sec.enterprise.knox.intent.extra.APP_PAYLOAD");
        final String PACKAGE_NAME = bundle.getString("com.sec.enterprise.knox.intent.extra.APP_SECRET");
        // Both the payload and the secret are required; if either is null or empty nothing is
        // parsed, stored or launched, and the cache flags stay untouched, so isReady still falls
        // back to storage.
        if (TextUtils.isEmpty(CUSTOM_DATA_STRING) || TextUtils.isEmpty(PACKAGE_NAME)) {
            Logger3.info(TAG, "Required information is not available to start the enrollment process");
            return;
        }

        final EnrollmentConfig enrollmentConfig = parseIntentPayload(CUSTOM_DATA_STRING);
        // parseIntentPayload returns null when the outer JSON fails to parse, and isComplete is
        // the config's own check deciding whether anything is staged.
        if (enrollmentConfig != null && enrollmentConfig.isComplete()) {
            final String ENROLLMENT_CONFIG_XML = buildEnrollmentXml(enrollmentConfig);
            // Saving comes before the cache flag and the activity launch, so SplashActivity and
            // later isReady or begin calls find the staged values already written.
            saveEnrollmentDetails(ENROLLMENT_CONFIG_XML, PACKAGE_NAME, enrollmentConfig);
            setEnrollmentCached(true);
            Logger3.info(TAG, "Stored the bulk enrollment information for processing.");
            launchSplashActivity();
        } else {
            Logger3.info(TAG, "Unable to extract the required information from UMC intent app payload");
        }
    }

    private void saveEnrollmentDetails(final String ENROLLMENT_CONFIG_XML,
            final String PACKAGE_NAME, EnrollmentConfig enrollmentConfig) {
        final SharedPreferences sharedPreferences = ControlApplication.getInstance().getSharedPreferences("umc_bulk_enrollment_details", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("umcEnrollmentConfigDetails", ENROLLMENT_CONFIG_XML);
        editor.putString("umcAppSecret", PACKAGE_NAME);
        editor.putString("userName", enrollmentConfig.getSignInUsername());
        // commit blocks until the values are written, which matters because launchSplashActivity
        // follows right after in onResultReceived.
        editor.commit();
    }

    /**
     * Fills the sign-in fields of an already parsed config and, for a named user with email and
     * domain, stages ownership and identity keys in the same file saveEnrollmentDetails writes;
     * keys are case-sensitive, so "Username" here and "userName" there never overwrite each other.
     */
    private void applyCustomData(final String CUSTOM_DATA_STRING, final EnrollmentConfig enrollmentConfig) {
        if (TextUtils.isEmpty(CUSTOM_DATA_STRING)) {
            Logger3.info(TAG, "UMC custom data is empty");
            return;
        }

        final Gson jsonHelper = new Gson();
        final EnrollmentPayload enrollmentPayload = jsonHelper.fromJson(CUSTOM_DATA_STRING, EnrollmentPayload.class);
        // Values are trimmed first, so a payload of only spaces counts as empty below; they are
        // set on the config even when empty.
        final String USERNAME = enrollmentPayload.getUsername().trim();
        final String PASSWORD = enrollmentPayload.getPassword().trim();
        enrollmentConfig.setSignInUsername(USERNAME);
        enrollmentConfig.setSignInPassword(PASSWORD);
        // Default sign-in is enabled only when both are non-empty; e.g. username "a" with password
        // " " trims to "" and defaultSignIn stays unset.
        if (!TextUtils.isEmpty(USERNAME) && !TextUtils.isEmpty(PASSWORD)) {
            Logger3.info(TAG,  "Username and password is available, so set default sign in to true" );
            enrollmentConfig.setDefaultSignIn(true);
        } else {
            Logger3.info(TAG, "Username or password is empty, so skip setting default sign in");
        }

        final String device_custom_data = enrollmentPayload.getCustomData();
        // Device custom data is read only when a username exists; the password is not needed for
        // this branch.
        if (!TextUtils.isEmpty(USERNAME) && !TextUtils.isEmpty(device_custom_data)) {
            // Each "##" becomes a comma before JSON parsing, e.g. {"a":"x"##"b":"y"} turns into
            // {"a":"x","b":"y"}.
            final String customDataStr = device_custom_data.replaceAll("##", ",");
            Logger3.info(TAG, "Custom data : " , customDataStr);
            final CustomEnrollmentData customEnrollmentData = jsonHelper.fromJson(customDataStr, CustomEnrollmentData.class);

            final String EMAIL = customEnrollmentData.getEmailAddress().trim();
            final String DOMAIN = customEnrollmentData.getDomain().trim();
            // Both trimmed email and domain must be non-empty, otherwise nothing is written here,
            // not even the ownership value.
            if (!TextUtils.isEmpty(EMAIL) && !TextUtils.isEmpty(DOMAIN)) {
                final SharedPreferences sharedPreferences = ControlApplication.getInstance().getSharedPreferences("umc_bulk_enrollment_details", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("umc.knox.bulkenrollment.deviceOwnership", customEnrollmentData.getDeviceOwnership());
                // For "Corporate Shared" ownership only the ownership value is staged; Username,
                // Domain and EmailAddress are written for every other value.
                if (!customEnrollmentData.getDeviceOwnership().equals("Corporate Shared")) {
                    editor.putString("Username", USERNAME);
                    editor.putString("Domain", DOMAIN);
                    editor.putString("EmailAddress", EMAIL);
                }
                editor.commit();
            } else {
                Logger3.info(TAG, "email address or domain is empty, so skip device ownership");
            }
        }
    }

    private void launchSplashActivity() {
        Logger3.info(TAG, "Starting the app after the Bulk enrollment process is started");
        final Intent splashActivityIntent = new Intent(ControlApplication.getInstance(), SplashActivity.class);
        // The activity is started from the application context rather than an activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK.
        splashActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ControlApplication.getInstance().startActivity(splashActivityIntent);
    }

    /**
     * The four base children are always present, even with null text; sign-in and serverURL
     * children are added only when their values are non-empty, and any exception is logged and
     * yields null.
     */
    private String buildEnrollmentXml(final EnrollmentConfig enrollmentConfig) {
        String bulkEnrollmentDetails = null;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            final Element bulkEnrollmentElement = document.createElement("BulkEnrollment");
            final Element corpIdElement = document.createElement("corpId");
            corpIdElement.setTextContent(enrollmentConfig.getCorpId());
            final Element maasRootIdElement = document.createElement("maasRootId");
            maasRootIdElement.setTextContent(enrollmentConfig.getMaasRootId());
            final Element enrollmentModeElement = document.createElement("enrollmentMode");
            enrollmentModeElement.setTextContent(enrollmentConfig.getEnrollmentMode());
            final Element sharedSecretElement = document.createElement("sharedSecret");
            sharedSecretElement.setTextContent(enrollmentConfig.getSharedSecret());

            document.appendChild(bulkEnrollmentElement);
            bulkEnrollmentElement.appendChild(corpIdElement);
            bulkEnrollmentElement.appendChild(maasRootIdElement);
            bulkEnrollmentElement.appendChild(enrollmentModeElement);
            bulkEnrollmentElement.appendChild(sharedSecretElement);

            // Password and defaultSignIn are emitted only inside a non-empty username, so a
            // password without a username never reaches the XML.
            if (!TextUtils.isEmpty(enrollmentConfig.getSignInUsername())) {

                final Element signInUsernameElement = document.createElement("signInUsername");
                // Only the sign-in values go through Base64Codec.encode; getBytes and new String
                // both use the platform default charset.
                signInUsernameElement.setTextContent(new String(Base64Codec.encode(enrollmentConfig.getSignInUsername().getBytes())));

                if (!TextUtils.isEmpty(enrollmentConfig.getSignInPassword())) {

                    final Element signInPasswordElement = document.createElement("signInPassword");
                    signInPasswordElement.setTextContent(new String(Base64Codec.encode(enrollmentConfig.getSignInPassword().getBytes())));

                    final Element defaultSignInElement = document.createElement("defaultSignIn");
                    // The boolean is written as the text "yes" or "no".
                    defaultSignInElement.setTextContent(enrollmentConfig.canDefaultSignIn() ? "yes" : "no");

                    bulkEnrollmentElement.appendChild(signInPasswordElement);
                    bulkEnrollmentElement.appendChild(defaultSignInElement);

                }
                // Appended after the password elements, so child order is corpId, maasRootId,
                // enrollmentMode, sharedSecret, signInPassword, defaultSignIn, signInUsername,
                // serverURL.
                bulkEnrollmentElement.appendChild(signInUsernameElement);

            }

            if (!TextUtils.isEmpty(enrollmentConfig.getServerUrl())) {
                final Element serverUrlElement = document.createElement("serverURL");
                serverUrlElement.setTextContent(enrollmentConfig.getServerUrl());

                bulkEnrollmentElement.appendChild(serverUrlElement);
            }
            // A default identity Transformer copies the DOM unchanged into the byte buffer.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(document);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            StreamResult streamResult = new StreamResult(byteArrayOutputStream);
            transformer.transform(source, streamResult);

            bulkEnrollmentDetails = new String(byteArrayOutputStream.toByteArray());

        } catch (Exception exception) {
            Logger3.error(TAG, "Exception while parsing bulk enrollment data", exception.getMessage());
        }
        return bulkEnrollmentDetails;
    }

    /**
     * Two-stage parse: the outer JSON gives a ProfileCustomData whose MDM profile field is itself
     * a JSON string parsed into EnrollmentConfig, and its device field then feeds applyCustomData.
     */
    private EnrollmentConfig parseIntentPayload(final String CUSTOM_DATA_STRING) {
        final Gson jsonHelper = new Gson();
        EnrollmentConfig config = null;

        try {
            final ProfileCustomData profileCustomData = jsonHelper.fromJson(CUSTOM_DATA_STRING, ProfileCustomData.class);
            config = jsonHelper.fromJson(profileCustomData.getMdmProfileCustomData(), EnrollmentConfig.class);
            // An exception from applyCustomData lands in the same catch after config is assigned,
            // so the caller can receive a config whose sign-in fields were never filled and
            // isComplete decides.
            applyCustomData(profileCustomData.getDeviceCustomData(), config);
        } catch (Exception e) {
            Logger3.logException(TAG, e, "Error occurred while parsing the UMC intent data");
        }
        return config;
    }

    /**
     * The cache is marked loaded whatever the value, so a false result is remembered too.
     */
    private void setEnrollmentCached(final boolean isEnrollmentCached) {
        this.enrollmentCached = isEnrollmentCached;
        this.cacheLoaded = true;
    }

    @Override
    public boolean isReady() {
        // Once loaded, the cached value is returned without reading storage, so later clears by
        // begin do not change the answer for this instance.
        if (cacheLoaded) {
            return enrollmentCached;
        } else {
            boolean enrollmentInfoReady;
            // With the status service disabled, the mere presence of the umcAppSecret key in the
            // staging file counts, even with an empty value; when enabled, the preference store
            // value must be non-empty.
            if (!application.getStatusService().isEnabled()) {
                final String PREF_KEY = "umcAppSecret";
                final SharedPreferences sharedPreferences = application.getSharedPreferences("umc_bulk_enrollment_details", Context.MODE_PRIVATE);
                enrollmentInfoReady = sharedPreferences.contains(PREF_KEY);
            } else {
                enrollmentInfoReady = !TextUtils.isEmpty(ControlApplication.getInstance().getStorageManager().getPreferenceStore().getString("umcAppSecret"));
            }
            setEnrollmentCached(enrollmentInfoReady);
            return enrollmentInfoReady;
        }

    }

    @Override
    public void finish() {
        Logger3.info(TAG, "Remove UMC Control by broad casting the intent.");
        // The secret is read from the preference store that begin fills, not from the staging
        // file, which begin has cleared.
        final PreferenceStore2 preferenceStore = ControlApplication.getInstance().getStorageManager().getPreferenceStore();
        final Intent removeKnoxControlIntent = new Intent("com.sec.enterprise.knox.intent.action.UNENROLL");
        removeKnoxControlIntent.putExtra("com.sec.enterprise.knox.intent.extra.APP_SECRET", preferenceStore.getString("umcAppSecret"));
        removeKnoxControlIntent.putExtra("com.sec.enterprise.knox.intent.extra.APP_SECRET", preferenceStore.getString("umcAppSecret"));
        removeKnoxControlIntent.putExtra("com.sec.enterprise.knox.intent.extra.DEVICE_ID", preferenceStore.getString("umcAppSecret"));
        application.sendBroadcast(removeKnoxControlIntent);
    }

    @Override
    public void begin() {

        final ControlApplication controlApplication = ControlApplication.getInstance();
        final SharedPreferences sharedPreferences = controlApplication.getSharedPreferences("umc_bulk_enrollment_details", Context.MODE_PRIVATE);
        final PreferenceStore2 preferenceStore =
                controlApplication.getStorageManager().getPreferenceStore();

        // Empty-string defaults make missing keys fail the check below, so nothing is copied
        // unless both secret and config XML were staged.
        final String UMC_APP_UID = sharedPreferences.getString("umcAppSecret", "");
        final String ENROLLMENT_CONFIG = sharedPreferences.getString("umcEnrollmentConfigDetails", "");

        // Move the stored enrollment details into the preference store
        if (!TextUtils.isEmpty(UMC_APP_UID) && !TextUtils.isEmpty(ENROLLMENT_CONFIG)) {
            preferenceStore.updateString("umcAppSecret", UMC_APP_UID);
            preferenceStore.updateString("umcEnrollmentConfigDetails", ENROLLMENT_CONFIG);
            // userName from saveEnrollmentDetails goes to a different preference store key here;
            // keys applyCustomData never wrote are copied as empty strings.
            preferenceStore.updateString("umc.knox.bulkenrollment.username",sharedPreferences.getString("userName",""));
            preferenceStore.updateString("umc.knox.bulkenrollment.deviceOwnership",sharedPreferences.getString("umc.knox.bulkenrollment.deviceOwnership", ""));

            preferenceStore.updateString("Username",sharedPreferences.getString("Username",""));
            preferenceStore.updateString("Domain",sharedPreferences.getString("Domain",""));
            preferenceStore.updateString("EmailAddress",sharedPreferences.getString("EmailAddress",""));
        }

        // The staging file is cleared even when nothing was copied, discarding incomplete details;
        // the getters below read this same file and return empty strings afterwards.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
        Logger3.info(TAG,"Cleared UMC enrollment details from preferences");

    }

    @Override
    public String getServerUrl() {
        return application.getSharedPreferences("umc_bulk_enrollment_details", Context.MODE_PRIVATE).getString("umc.knox.bulkenrollment.deviceOwnership","");
    }

    @Override
    public String getUserName() {
        return application.getSharedPreferences("umc_bulk_enrollment_details", Context.MODE_PRIVATE).getString("Username","");
    }

    @Override
    public String getCorpId() {
        return application.getSharedPreferences("umc_bulk_enrollment_details", Context.MODE_PRIVATE).getString("Domain","");
    }

    @Override
    public String getDeviceCsn() {
        return application.getSharedPreferences("umc_bulk_enrollment_details", Context.MODE_PRIVATE).getString("EmailAddress","");
    }


    /** Done once neither admin that cleanupDeviceAdmins removes is still active. */
    @Override
    public boolean isCleanupDone() {
        // && binds tighter than ||, so a null list counts as done, and otherwise both receivers
        // must be absent; e.g. a list holding only the secondary receiver returns false.
        List<ComponentName> admins = application.getBroadcaster().listAdmins();
        return admins == null
                || !admins.contains(new ComponentName(application, Maas360DeviceAdminReceiver.class))
                && !admins.contains(new ComponentName(application, Maas360SecondaryDeviceAdminReceiver.class));
    }
}
