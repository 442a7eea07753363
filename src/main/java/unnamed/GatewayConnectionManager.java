/*
 * Connects client apps to an enterprise gateway and reports the outcome of each attempt back to
 * those apps. A connect request first records the calling package on the gateway's stored row and
 * enrolls a device certificate if none is stored. It then loads gateway details from the stored
 * row or a webservice, picks credentials (workplace account, cached, another active row's, or a
 * user prompt), and POSTs an encrypted authentication request whose returned tokens are saved on
 * the row. Every outcome ends in sendStatusBroadcast, which resets the row for non-connected
 * states and sends each registered package an event carrying the guid encrypted for that package.
 * Store access is wrapped in Binder.clearCallingIdentity/restoreCallingIdentity so it runs under
 * this process's identity rather than the IPC caller's.
 */
package unnamed;

import org.apache.http.entity.StringEntity;
import org.apache.http.HttpResponse;
import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.ui.MaaS360GatewayAuthActivity;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.webservices.resources.v10.gateway.CertCSRDetails;
import com.zalrenex.maas360.android.webservices.resources.v10.gateway.DeviceCertDetails;
import com.zalrenex.maas360.android.webservices.resources.v10.gateway.GatewayDetails;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Process-wide singleton reached through getInstance. It keeps no per-connection state in fields;
 * each gateway's state lives in its row in the gateway store, keyed by guid.
 */
public class GatewayConnectionManager {
    static final String TAG = GatewayConnectionManager.class.getSimpleName();
    /**
     * volatile is required for the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile GatewayConnectionManager instance;

    /**
     * Stays null until the first getGatewayDao call, then is reused. Code in this class reaches
     * the store through that getter and not through this field.
     */
    private ContentStore gatewayDao;

    /**
     * Resolved once, when the singleton is constructed, and used for the whole process lifetime.
     */
    ControlApplication controlApplication = ControlApplication.getInstance();
    /**
     * Holds one record per app package name. sendStatusBroadcast uses that record as the key
     * material for encrypting the guid it sends to that package, and skips packages without one.
     */
    private RecordStore gatewayRepository = controlApplication.getAccountService()
            .getRecordStore();

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private GatewayConnectionManager() {
        super();
    }

    /**
     * The first null check avoids locking once the instance exists. The second, inside the class
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static GatewayConnectionManager getInstance() {
        if (instance == null) {
            synchronized (GatewayConnectionManager.class) {
                if (instance == null) {
                    instance = new GatewayConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Always runs the full enroll, fetch and authenticate path, even when the row already says
     * CONNECTED; connectOrReuse is the variant that short-circuits. The package is saved before
     * anything else so that failure broadcasts, which pass a null package and look up the stored
     * list, also reach this caller.
     */
    public void connect(final String guid, final String appPackageName) {
        saveAppPackage(guid, appPackageName);

        // With no network, nothing is started: the failure is written and broadcast on the calling
        // thread.
        if (!controlApplication.getStateStore().hasNetwork()) {
            // No internet access
            Logger3.info(TAG, "Authentication with gateway failed for id: " + guid + " with error: No network connection");
            sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED_NO_CONNECTION, guid, null, false, false);
        } else {
            // The network work runs on a new, unjoined thread, so connect returns at once and the
            // result arrives only as a broadcast.
            Runnable r = new Runnable() {
                @Override
                public void run() {

                    Logger3.info(TAG, "MaaS360GatewayConnectionThread started");

                    // Enrollment has to come first, because the auth request is later signed with
                    // the device certificate and the private key generated during enrollment.
                    boolean isDeviceCertEnrolled = enrollDeviceCert();
                    if (!isDeviceCertEnrolled) {
                        sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED, guid, null, false, false);
                        return;
                    }

                    // Fetch gateway details
                    GatewayInfo gatewayInfo = fetchGatewayDetails(guid);

                    // Gateway details fetch successful
                    // Perform authentication
                    if (gatewayInfo != null) {

                        // Credentials are tried in a fixed order: the compliant workplace account,
                        // then this gateway's cached username and password, then those of the
                        // store's active entry, and only then a user prompt.
                        if (getAuthHelper().isAccountCompliant(controlApplication.getProfileProvider())
                                && getAuthHelper().hasAccounts()) {
                            // Use workplace account credentials for authentication
                            final WorkplaceAccount currentAccount = getAuthHelper().getCurrentAccount();
                            // The domain comes from the device, not from the gateway row, when the
                            // workplace account is used.
                            String domain = DeviceUtils.getDomain();

                            Logger3.info(TAG, "Using workplace account for authentication");
                            // Whether the password is cached after success follows the gateway
                            // row's own cache flag.
                            performAuthentication(guid, currentAccount.getName(), domain,
                                    currentAccount.getPassword(), appPackageName, gatewayInfo.isCacheCredentials());

                        } else if (gatewayInfo.isCacheCredentials() && !TextUtils.isEmpty(gatewayInfo.getUsername()) && !TextUtils.isEmpty(gatewayInfo.getPassword())) {
                            // Use cached credentials for authentication
                            Logger3.info(TAG, "Using cached credentials for authentication");
                            // Passes true because these credentials already came from the cache,
                            // so a successful login keeps them stored.
                            performAuthentication(guid, gatewayInfo.getUsername(), gatewayInfo.getDomain(),
                                    gatewayInfo.getPassword(), appPackageName, true);

                        } else {
                            // The active entry may belong to a different guid. Its username,
                            // domain and password are used to authenticate this guid.
                            GatewayInfo activeGatewayInfo = getGatewayDao().getActiveEntry();
                            if (activeGatewayInfo != null && !TextUtils.isEmpty(activeGatewayInfo.getUsername()) && !TextUtils.isEmpty(activeGatewayInfo.getPassword())) {
                                // Use cached credentials from another gateway info in local meg table for authentication
                                Logger3.info(TAG, "Using another gateway's cached credentials for authentication");
                                performAuthentication(guid, activeGatewayInfo.getUsername(), activeGatewayInfo.getDomain(),
                                        activeGatewayInfo.getPassword(), appPackageName, true);
                            } else {
                                // Show authentication prompt
                                showAuthPrompt(guid, gatewayInfo, appPackageName);
                            }
                        }

                    } else {
                        // A null result means the fetch failed and no usable stored row existed; the row
                        // is marked to fetch details again on the next attempt.
                        sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED, guid, null, true, false);
                    }
                }
            };

            // Each call starts its own thread, so two calls for the same guid can run side by side
            // against the same row.
            Thread t = new Thread(r, "MaaS360GatewayConnectionThread");
            t.start();
        }
    }

    /**
     * Same flow as connect, except that when the stored row already says CONNECTED it sends a
     * CONNECTED broadcast and does no network work.
     */
    public void connectOrReuse(final String guid, final String appPackageName) {
        saveAppPackage(guid, appPackageName);

        // Passing appPackageName rather than null means sendStatusBroadcast notifies only this
        // caller, not every package stored for the gateway. A CONNECTED state also leaves the row
        // untouched.
        boolean isConnected = isConnected(guid);
        if (isConnected) {
            // Already connected
            // Send connected broadcast
            sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.CONNECTED, guid, appPackageName, false, false);
        } else if (!controlApplication.getStateStore().hasNetwork()) {
            // Not connected and no internet access
            Logger3.info(TAG, "Authentication with gateway failed for id: " + guid + " with error: No network connection");
            // Reached only when the row is not CONNECTED. The failure then resets the row and
            // notifies every stored package.
            sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED_NO_CONNECTION, guid, null, false, false);
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Logger3.info(TAG, "MaaS360GatewayConnectionThread started");

                    // Identical to connect from here on: enroll, fetch details, choose
                    // credentials, and authenticate or prompt.
                    boolean isDeviceCertEnrolled = enrollDeviceCert();
                    if (!isDeviceCertEnrolled) {
                        sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED, guid, null, false, false);
                        return;
                    }

                    // Fetch gateway details
                    GatewayInfo gatewayInfo = fetchGatewayDetails(guid);

                    // Gateway details fetch successful
                    // Perform authentication
                    if (gatewayInfo != null) {

                        // Same credential order as connect: workplace account, then the gateway's
                        // cached credentials, then the active entry's, then the prompt.
                        if (getAuthHelper().isAccountCompliant(controlApplication.getProfileProvider())
                                && getAuthHelper().hasAccounts()) {
                            // Use workplace account credentials for authentication
                            String domain = DeviceUtils.getDomain();

                            final WorkplaceAccount currentAccount = getAuthHelper().getCurrentAccount();
                            Logger3.info(TAG, "Using workplace account for authentication");
                            performAuthentication(guid, currentAccount.getName(), domain,
                                    currentAccount.getPassword(), appPackageName, gatewayInfo.isCacheCredentials());

                        } else if (gatewayInfo.isCacheCredentials() && !TextUtils.isEmpty(gatewayInfo.getUsername()) && !TextUtils.isEmpty(gatewayInfo.getPassword())) {
                            // Use cached credentials for authentication
                            Logger3.info(TAG, "Using cached credentials for authentication");
                            performAuthentication(guid, gatewayInfo.getUsername(), gatewayInfo.getDomain(),
                                    gatewayInfo.getPassword(), appPackageName, true);

                        } else {
                            // This fallback row can belong to another gateway. Only its
                            // credentials are borrowed; the request still targets this guid's URL.
                            GatewayInfo activeGatewayInfo = getGatewayDao().getActiveEntry();
                            if (activeGatewayInfo != null && !TextUtils.isEmpty(activeGatewayInfo.getUsername()) && !TextUtils.isEmpty(activeGatewayInfo.getPassword())) {
                                // Use cached credentials from another gateway info in local meg table for authentication
                                Logger3.info(TAG, "Using another gateway's cached credentials for authentication");
                                performAuthentication(guid, activeGatewayInfo.getUsername(), activeGatewayInfo.getDomain(),
                                        activeGatewayInfo.getPassword(), appPackageName, true);
                            } else {
                                // Show authentication prompt
                                showAuthPrompt(guid, gatewayInfo, appPackageName);
                            }
                        }

                    } else {
                        // A null from fetchGatewayDetails sets SHOULD_FETCH_DETAILS, so the next
                        // attempt calls the webservice again instead of trusting the stored row.
                        sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED, guid, null, true, false);
                    }
                }
            };

            // Fire-and-forget thread, like connect; callers learn the result only through the
            // status broadcast.
            Thread t = new Thread(r, "MaaS360GatewayConnectionThread");
            t.start();
        }
    }

    /**
     * Builds the intent for the credential activity and starts it, then returns without waiting.
     * The activity is expected to call authenticate with what the user enters.
     */
    final void showAuthPrompt(String guid, GatewayInfo gatewayInfo, String appPackageName) {
        PreferenceStore2 preferences = controlApplication.getAccountService().getPreferences();

        // Defaults show username and domain. The authPrincipal preference below narrows this:
        // "EMAIL" shows only email, "USERNAME" hides domain, and "USERNAME_DOMAIN", null or any
        // other value keeps both.
        boolean showEmailField = false;
        boolean showUsernameField = true;
        boolean showDomainField = true;
        // Always true here, so the email field, when shown, is prefilled from preferences but not
        // editable.
        boolean disableEmailField = true;
        // Comes from corporate policy. The compliance flag on the next line is sent separately so
        // the activity can treat caching as always on.
        boolean cacheCredentialsEnabled = controlApplication.getProfileProvider().getCorporatePolicy().isCacheCorporateCredentials();
        boolean cacheCredentialsAlwaysEnabled = getAuthHelper().isAccountCompliant(controlApplication.getProfileProvider());

        String authPrincipal = preferences.getString("authPrincipal");

        String emailToPrePopulate = preferences.getString("EmailAddress");
        // Prefill falls back per field: the gateway row's username and domain first, then the
        // device's values when the row's are null or empty.
        String usernameToPrePopulate = gatewayInfo.getUsername();
        if (TextUtils.isEmpty(usernameToPrePopulate)) {
            usernameToPrePopulate = DeviceUtils.getUsername();
        }
        String domainToPrePopulate = gatewayInfo.getDomain();
        if (TextUtils.isEmpty(domainToPrePopulate)) {
            domainToPrePopulate = DeviceUtils.getDomain();
        }

        // Only the first match applies. Unknown principals fall through with the
        // username-and-domain defaults.
        if ("EMAIL".equals(authPrincipal)) {
            showEmailField = true;
            showUsernameField = false;
            showDomainField = false;

        } else if ("USERNAME".equals(authPrincipal)) {
            showDomainField = false;

        } else if ("USERNAME_DOMAIN".equals(authPrincipal)) {
            // no-op
        }

        Logger3.info(TAG, "Showing gateway auth prompt");

        // The intent is built against the application, but it is started from the container's
        // context. FLAG_ACTIVITY_NEW_TASK is needed because that context is not an Activity.
        Context context = ContainerContext.getInstance().getContext();
        Intent intent = new Intent(controlApplication, MaaS360GatewayAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("GATEWAY_GUID_EXTRA", guid);
        intent.putExtra("APP_PACKAGE_NAME_EXTRA", appPackageName);
        intent.putExtra("SHOW_EMAIL_FIELD", showEmailField);
        intent.putExtra("SHOW_USERNAME_FIELD", showUsernameField);
        intent.putExtra("SHOW_DOMAIN_FIELD", showDomainField);
        intent.putExtra("DISABLE_EMAIL_FIELD", disableEmailField);
        intent.putExtra("EMAIL_TO_PREPOPULATE", emailToPrePopulate);
        intent.putExtra("USERNAME_TO_PREPOPULATE", usernameToPrePopulate);
        intent.putExtra("DOMAIN_TO_PREPOPULATE", domainToPrePopulate);
        intent.putExtra("CACHE_CREDENTIALS_ENABLED", cacheCredentialsEnabled);
        intent.putExtra("CACHE_CREDENTIALS_ALWAYS_ENABLED", cacheCredentialsAlwaysEnabled);
        // Holds 0 when no certificate note applies; see getNoteTextResId.
        intent.putExtra("NOTE_TEXT", getNoteTextResId());

        context.startActivity(intent);
    }

    /**
     * Reads the stored STATE under this process's identity. When no row exists for the guid, the
     * result is false.
     */
    private boolean isConnected(String guid) {
        long ident = Binder.clearCallingIdentity();
        boolean isConnected = false;
        GatewayInfo gatewayInfo = getGatewayDao().getEntryByKey(guid);
        if (null != gatewayInfo) {
            isConnected = gatewayInfo.getState() == MaaS360GatewayConnectionInfo.GatewayState.CONNECTED;
        }
        Binder.restoreCallingIdentity(ident);
        return isConnected;
    }

    /**
     * Single exit for every outcome. It resolves which packages to notify, resets the row unless
     * the state is CONNECTED, then sends each package its own encrypted copy of the guid.
     */
    public void sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState state, String guid, String appPackageName, boolean shouldFetchDetails, boolean removePassword) {
        // When the package is null, the stored comma list is read before the reset below blanks
        // APP_PACKAGE_NAME. Reversing the order would leave no one to notify.
        if (appPackageName == null) {
            long ident = Binder.clearCallingIdentity();
            appPackageName = getGatewayDao().getValueByKey(guid);
            Binder.restoreCallingIdentity(ident);
        }

        // Any non-connected state clears both tokens, sets their expirations to -1 and empties the
        // package list. Later connects therefore rebuild the list from scratch.
        if (state != MaaS360GatewayConnectionInfo.GatewayState.CONNECTED) {
            ContentValues gatewayUpdateValues = new ContentValues();
            gatewayUpdateValues.put("RELAY_AUTH_TOKEN", "");
            gatewayUpdateValues.put("RELAY_AUTH_TOKEN_EXPIRATION", -1);
            gatewayUpdateValues.put("GATEWAY_AUTH_TOKEN", "");
            gatewayUpdateValues.put("GATEWAY_AUTH_TOKEN_EXPIRATION", -1);
            gatewayUpdateValues.put("APP_PACKAGE_NAME", "");
            // STATE is stored as the enum ordinal, so reordering GatewayState would change how
            // existing rows read back.
            gatewayUpdateValues.put("STATE", state.ordinal());
            // This can only set the fetch flag to 1. Clearing it is left to the values that
            // fetchGatewayDetails writes.
            if (shouldFetchDetails) {
                gatewayUpdateValues.put("SHOULD_FETCH_DETAILS", 1);
            }
            // Used by disconnect and by the unauthorized path in performAuthentication. It blanks
            // the stored password and turns off credential caching for the row.
            if (removePassword) {
                gatewayUpdateValues.put("PASSWORD", "");
                gatewayUpdateValues.put("CACHE_CREDENTIALS", 0);
            }

            long ident = Binder.clearCallingIdentity();
            getGatewayDao().updateValues(guid, gatewayUpdateValues);
            Binder.restoreCallingIdentity(ident);
        }

        Logger3.info(TAG, "Sending broadcast to SDK for gateway connection result: " + state.name() + " for id: " + guid);
        Intent gatewayStatusChangedIntent = BroadcastIntents.createEventIntent(Event.MAAS360_GATEWAY_STATUS_CHANGE);
        if (!TextUtils.isEmpty(appPackageName)) {
            // The list is split on commas, e.g. "a.b,,c.d" gives "a.b", "" and "c.d". Blank
            // entries and packages with no stored record are skipped silently.
            String[] appPackageNames = appPackageName.split(",");
            for (String name : appPackageNames) {
                if (!TextUtils.isEmpty(name.trim())) {
                    String callbackString = gatewayRepository.getRecord(name);
                    if (!TextUtils.isEmpty(callbackString)) {
                        // Each package's guid is encrypted with that package's own record. The
                        // same intent object is reused, with the extra and the target package
                        // overwritten on each pass.
                        String encryptedGuid = EventIntentFactory.encryptPayload(callbackString, guid.getBytes());
                        gatewayStatusChangedIntent.putExtra("GATEWAY_GUID_INTENT_EXTRA_STRING", encryptedGuid);
                        gatewayStatusChangedIntent.setPackage(name);
                        controlApplication.sendBroadcast(gatewayStatusChangedIntent);
                    }
                }
            }
        }
    }

    /**
     * Records the gateway's new state and tells the apps waiting on it, as sendStatusBroadcast.
     */
    public void updateState(MaaS360GatewayConnectionInfo.GatewayState state, String guid, String appPackageName,
            boolean shouldFetchDetails, boolean removePassword) {
        sendStatusBroadcast(state, guid, appPackageName, shouldFetchDetails, removePassword);
    }

    /**
     * An empty or null guid does nothing. Otherwise token revocation is started on a background
     * thread and not awaited, and the row is then reset with the fetch flag set and the cached
     * password removed.
     */
    public void disconnect(String guid) {
        if (!TextUtils.isEmpty(guid)) {
            Logger3.info(TAG, "Disconnecting gateway: ", guid);
            clearSession(guid);
            sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.NOT_CONNECTED, guid, null, true, true);
        }
    }

    /**
     * Acts on every row returned by getPendingEntries and resets each to NOT_CONNECTED. Unlike
     * disconnect, it neither revokes tokens nor removes stored passwords.
     */
    public void disconnectAll(boolean shouldFetchDetails) {
        Logger3.info(TAG, "Disconnecting all connected gateways");
        List<GatewayInfo> gatewayInfoList = getGatewayDao().getPendingEntries();
        for (GatewayInfo gatewayInfo : gatewayInfoList) {
            sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.NOT_CONNECTED, gatewayInfo.getGuid(), null, shouldFetchDetails, false);
        }
    }

    /**
     * Delegates entirely to the gateway store's clear().
     */
    public void markAllStale() {
        Logger3.info(TAG, "Marking all gateways stale");

        getGatewayDao().clear();
    }

    /**
     * When the primary policy is not yet enabled, the intent is queued and the same method is
     * called again later with the same token. If the policy is still off then, it queues again.
     */
    public void onMarkerChanged(final String token, Intent intent) {
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            try {
                // Runs before the store is cleared, while the rows and their package lists are
                // still as stored, so the broadcasts still find their recipients.
                disconnectAll(true);
                markAllStale();

                PreferenceStore2 preferences = controlApplication.getAccountService().getPreferences();
                // The new marker is saved only after both steps finish. An exception in either one
                // skips the save.
                preferences.updateString("meg.gateway.detail.marker", token);
            } catch (Exception ex) {
                Logger3.warn(TAG, ex, "Exception on Gateway marker change");
            }
        } else {
            // The queued action passes a fresh empty Intent, because only the token matters on the
            // retry.
            BroadcastQueue.getInstance().enqueue(intent, new QueuedAction() {
                @Override
                public void execute(Context context) {
                    onMarkerChanged(token, new Intent());
                }
            });

        }
    }

    /**
     * Marks every DIRECT-mode row from getPendingEntries as CONNECTED and notifies its stored
     * packages, without any network call. Because the state is CONNECTED, the rows' tokens are
     * left as they are.
     */
    public void reconnectDirect(Intent intent) {
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            List<GatewayInfo> gatewayList = getGatewayDao().getPendingEntries();
            for (GatewayInfo gatewayInfo : gatewayList) {
                if (gatewayInfo.getGatewayMode() == GatewayMode.DIRECT) {
                    sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.CONNECTED,
                            gatewayInfo.getGuid(), null, false, false);
                }
            }
        } else {
            // Deferred until the primary policy is enabled, using the same queue-and-retry pattern
            // as onMarkerChanged.
            BroadcastQueue.getInstance().enqueue(intent, new QueuedAction() {
                @Override
                public void execute(Context context) {
                    reconnectDirect(new Intent());
                }
            });
        }
    }

    /**
     * Same as reconnectDirect, but for RELAY-mode rows.
     */
    public void reconnectRelay(Intent intent) {
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            List<GatewayInfo> gatewayList = getGatewayDao().getPendingEntries();
            for (GatewayInfo gatewayInfo : gatewayList) {
                if (gatewayInfo.getGatewayMode() == GatewayMode.RELAY) {
                    sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.CONNECTED,
                            gatewayInfo.getGuid(), null, false, false);
                }
            }
        } else {
            // Queued retry, which runs again through the same policy check.
            BroadcastQueue.getInstance().enqueue(intent, new QueuedAction() {
                @Override
                public void execute(Context context) {
                    reconnectRelay(new Intent());
                }
            });
        }
    }

    /**
     * The row is read synchronously, before disconnect's broadcast blanks the tokens, and is then
     * handed to RevokeTokenTask on a thread that is not awaited. When no row exists, the value
     * passed is null.
     */
    private void clearSession(String guid) {
        GatewayInfo gatewayInfo = getGatewayDao().getEntryByKey(guid);
        RevokeTokenTask revokeTokenTask = new RevokeTokenTask(this, gatewayInfo);
        new Thread(revokeTokenTask).start();
    }

    /**
     * Encrypts the stored gateway auth token with AES in CTR mode, using the row's base64 session
     * key and IV. CTR needs no padding, so the ciphertext is as long as the token bytes. Any
     * failure, such as a missing key, is logged and yields null.
     */
    String encryptAuthToken(GatewayInfo gatewayInfo) {
        String encryptedAuthTokenString = null;
        try {
            /* Set up the AES key and Initialization vector*/
            byte[] keyBytes = Base64.decode(gatewayInfo.getSessionKey(), Base64.DEFAULT);
            byte[] iVBytes = Base64.decode(gatewayInfo.getInitVector(), Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            /* Initialize the cipher with the AES key and Initialization vector*/
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iVBytes));

            byte[] encryptedAuthTokenBytes = cipher.update(gatewayInfo.getGatewayAuthToken().getBytes());

            // NO_WRAP keeps the result on a single line.
            encryptedAuthTokenString = Base64.encodeToString(encryptedAuthTokenBytes, Base64.NO_WRAP);
        } catch (Exception ex) {
            Logger3.error(TAG, ex, "Exception in encrypting gateway auth token");
        }
        return encryptedAuthTokenString;
    }

    /**
     * Returns the stored row without a network call when it exists, does not need a fetch and has
     * a URL. Otherwise it calls the webservice. On failure it falls back to the stored row only if
     * one existed with a URL, else it returns null.
     */
    final GatewayInfo fetchGatewayDetails(String guid) {
        // Check if gateway entry exists in the database for the guid
        long ident = Binder.clearCallingIdentity();
        // This flag means a stored row exists but needs a refresh. It is not set when no row
        // exists, and only this case reuses the row's credentials or serves as the fallback.
        boolean isEntryAvailable = false;
        GatewayInfo oldGatewayInfo = getGatewayDao().getEntryByKey(guid);
        if (oldGatewayInfo != null) {
            // Gateway info available in database
            // If gateway info is stale or has no url set, fetch gateway info via webservice
            if (oldGatewayInfo.isShouldFetchDetails() || !oldGatewayInfo.hasUrl()) {
                isEntryAvailable = true;
            } else {
                // Not stale gateway info with url set, use gateway info from database
                Logger3.info(TAG, "Not making webservice call to get gateway details for id: ", guid);
                // The identity must be restored on this early return as well, or the thread would
                // keep running as this process.
                Binder.restoreCallingIdentity(ident);

                return oldGatewayInfo;
            }
        }
        Binder.restoreCallingIdentity(ident);

        Logger3.info(TAG, "Making webservice call to get gateway details for id: ", guid);
        // The billing id is the only account key sent besides the guid.
        String billingId = controlApplication.getAccountService().getPreferences().getString(
                "BILLING_ID");

        GatewayDetails gatewayDetails = new GatewayDetails();
        gatewayDetails.setBillingId(billingId);
        gatewayDetails.setGuid(guid);

        // Make web service call to get gateway details
        GatewayDetails request = (GatewayDetails) new RequestBuilder<>().build(gatewayDetails);
        // A blocking webservice call. It runs on the connection thread from connect or
        // connectOrReuse.
        GatewayDetails response = ContainerContext.getInstance().getReportHandler().getGatewayService().requestGatewayDetails(request);

        if (response != null && response.isRequestSuccessful()) {
            // Gateway details fetch successful
            // Initialize gateway info object with the details from web service response
            Logger3.info(TAG, "Webservice call to get gateway details successful for id: ", guid);
            GatewayInfo gatewayInfo = new GatewayInfo(response);
            // A fresh session key and IV are generated on every successful fetch, replacing stored
            // ones. Anything encrypted earlier with the old pair cannot be decrypted with the new
            // pair.
            gatewayInfo.setSessionKey(Base64.encodeToString(PbkdfKeyGenerator.deriveKey256(), Base64.DEFAULT));
            gatewayInfo.setInitVector(Base64.encodeToString(PbkdfKeyGenerator.deriveKey128(), Base64.DEFAULT));

            // Save gateway info object in database
            long gatewayIdentity = Binder.clearCallingIdentity();
            // On refresh, the username, domain, password and cache flag are carried over from the
            // old row. STATE, tokens and APP_PACKAGE_NAME are not in the update, so the package
            // list saved by saveAppPackage survives.
            if (isEntryAvailable) {
                gatewayInfo.setUsername(oldGatewayInfo.getUsername());
                gatewayInfo.setDomain(oldGatewayInfo.getDomain());
                gatewayInfo.setPassword(oldGatewayInfo.getPassword());
                gatewayInfo.setCacheCredentials(oldGatewayInfo.isCacheCredentials());
                ContentValues updateValues = new ContentValues();
                updateValues.put("GATEWAY_MODE", gatewayInfo.getGatewayMode().ordinal());
                updateValues.put("NAME", gatewayInfo.getName());
                updateValues.put("URL", gatewayInfo.getUrl());
                updateValues.put("USER_AUTH_TYPE", gatewayInfo.getUserAuthType().ordinal());
                updateValues.put("USERNAME", gatewayInfo.getUsername());
                updateValues.put("DOMAIN", gatewayInfo.getDomain());
                updateValues.put("PASSWORD", gatewayInfo.getPassword());
                updateValues.put("CERTIFICATE", gatewayInfo.getCertificate());
                updateValues.put("SESSION_KEY", gatewayInfo.getSessionKey());
                updateValues.put("INIT_VECTOR", gatewayInfo.getInitVector());
                // Written from whatever the response-built object holds, which decides whether the
                // next call reuses the row or fetches again.
                updateValues.put("SHOULD_FETCH_DETAILS", gatewayInfo.isShouldFetchDetails() ? 1 : 0);
                updateValues.put("CACHE_CREDENTIALS", gatewayInfo.isCacheCredentials() ? 1 : 0);

                getGatewayDao().updateValues(guid, updateValues);
            } else {
                // Reached only when no row existed for the guid. The new row carries no
                // credentials.
                getGatewayDao().insertEntry(gatewayInfo);
            }
            Binder.restoreCallingIdentity(gatewayIdentity);

            // Refresh cert pinning each time the gateway details are fetched, if enabled
            if (controlApplication.getProfileProvider().getCorporatePolicy().isValidateGatewayCertificate()) {
                CertPinningHelper.getInstance().refresh();
            }

            // In the insert case this returned object has no username or password, so connect
            // falls through to the active entry or the prompt.
            return gatewayInfo;
        }

        // Gateway details fetch failed
        Logger3.info(TAG, "Webservice call to get gateway details for id: " + guid + "failed with error: "
                + (response != null ? response.getErrorCode() + " " + response.getErrorDescription() : null));
        // If gateway info was in database, use that instead
        if (isEntryAvailable && oldGatewayInfo.hasUrl()) {
            // Using old gateway info from database
            Logger3.info(TAG, "Using old gateway details for id: ", guid);
            return oldGatewayInfo;
        }

        // Null when the call failed and there was either no stored row or one without a URL.
        return null;
    }

    /**
     * Runs performAuthentication on its own thread, so the caller does not block on the HTTP
     * request.
     */
    public void authenticate(final String guid, final String username, final String domain, final String password, final String appPackageName, final boolean saveCachedCredentials) {
        Runnable r = new Runnable() {
            public void run() {
                performAuthentication(guid, username, domain, password, appPackageName, saveCachedCredentials);
            }
        };

        Thread t = new Thread(r, "MaaS360GatewayAuthenticationThread");
        t.start();
    }

    /**
     * Rereads the row rather than taking it as a parameter, so it uses the session key, IV and URL
     * most recently stored by fetchGatewayDetails.
     */
    final void performAuthentication(String guid, String username, String domain, String password, String appPackageName, boolean saveCachedCredentials) {
        long ident = Binder.clearCallingIdentity();
        GatewayInfo gatewayInfo = getGatewayDao().getEntryByKey(guid);
        Binder.restoreCallingIdentity(ident);

        if (gatewayInfo == null) {
            // Gateway info fetch failed
            Logger3.info(TAG, "Authentication with gateway failed as gateway info object not found in db");
            sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED, guid, null, false, false);
            return;
        }

        // The policy id defaults to "1" unless policy ids are enabled. It is saved to preferences
        // before the request and embedded in the auth XML.
        String megPolicyId = "1";
        if (controlApplication.getProfileProvider().getPolicySettings().isPolicyIdEnabled()) {
            megPolicyId = controlApplication.getProfileProvider().getPolicyId();
        }
        PreferenceStore2 preferences = controlApplication.getAccountService().getPreferences();
        preferences.updateString("MEG_PERSONA_POLICY_ID", megPolicyId);

        Logger3.info(TAG, "Authenticating with gateway: ", guid,
                " in mode: ", gatewayInfo.getGatewayMode().toString(),
                " with url: ", gatewayInfo.getUrl());
        // Logged at debug level only. The password is not logged.
        Logger3.debug(TAG, " Authenticating with gateway using username: ",
                username, " and domain: ", domain);

        // Add relay auth header for gateway in relay mode
        int responseCode;
        // A single timestamp feeds both the relay header and the auth body, so they agree. A 400
        // response with gateway code "2004" is mapped to FAILED_TIMESTAMP below.
        long timestamp = System.currentTimeMillis();
        try {
            HttpPost httpPost = new HttpPost(gatewayInfo.getUrl());
            // Relay mode adds a signed relay-auth header ahead of the normal auth body; direct
            // mode sends only the body.
            if (GatewayMode.RELAY == gatewayInfo.getGatewayMode()) {
                String relayAuthXML = buildRelayAuthXml(gatewayInfo, timestamp);
                httpPost.addHeader("MEG-RL-AUTH-DATA", relayAuthXML);
                httpPost.addHeader("MEG-RL-AUTH-VERSION", "1");
            }
            // buildAuthXml returns null on any problem. StringEntity rejects a null string with
            // IllegalArgumentException, which the first catch turns into FAILED.
            String authRequestXML = buildAuthXml(gatewayInfo, timestamp, megPolicyId, username, domain, password);

            // Set required headers to be added to the http post request
            httpPost.addHeader("MEG-REQUEST-TYPE", "AUTHENTICATE");
            httpPost.addHeader("MEG-GW-AUTH-VERSION", "1");

            String csn = preferences.getString("CSN");
            // The request id is the CSN plus the current milliseconds modulo 10,000,000. For
            // example, 1234567891234 ms gives "CSN-7891234".
            httpPost.addHeader("MEG-REQ-ID", csn + "-" + System.currentTimeMillis() % 10000000L);
            httpPost.addHeader("MEG-DEVICE-ID", csn);

            // Set the auth request xml to the http post request
            httpPost.setEntity(new StringEntity(authRequestXML));

            // Set up HTTP client params
            BasicHttpParams httpParams = new BasicHttpParams();
            // The connect timeout is 30 s and the read timeout 120 s. Their exceptions are caught
            // below and reported as FAILED_TIMED_OUT rather than FAILED.
            HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 120 * 1000);

            PoolingHttpClient httpClient;
            // Send client certificate with authentication request
            UserCert userCert = getUserCert();
            // The TLS client certificate is used only in DIRECT mode. If createHttpClient returns
            // null, execute throws and the generic catch reports FAILED.
            if (userCert != null && GatewayMode.DIRECT == gatewayInfo.getGatewayMode()) {
                Logger3.info(TAG, "Using client certificate for gateway authentication.");
                httpClient = createHttpClient(httpParams, userCert);
                preferences.updateBoolean("MEG_CLIENT_CERT_USED", true);
            } else {
                httpClient = new PoolingHttpClient(httpParams);
                preferences.updateBoolean("MEG_CLIENT_CERT_USED", false);
            }

            // Make the gateway authentication request
            HttpResponse response = httpClient.execute(httpPost);
            responseCode = response.getStatusLine().getStatusCode();
            // On 200, the four token and expiry headers are copied into the row. The expirations
            // are stored as the raw header strings.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Authentication successful
                // Cache the auth tokens, expiration time and credentials
                Logger3.info(TAG, "Authentication with gateway successful for id: ", guid);
                ContentValues contentValues = new ContentValues();
                for (Header header : response.getAllHeaders()) {
                    if ("MEG-RL-AUTH-TOKEN".equals(header.getName())) {
                        contentValues.put("RELAY_AUTH_TOKEN", header.getValue());
                    } else if ("MEG-RL-AUTH-TOKEN-ET".equals(header.getName())) {
                        contentValues.put("RELAY_AUTH_TOKEN_EXPIRATION", header.getValue());
                    } else if ("MEG-GW-AUTH-TOKEN".equals(header.getName())) {
                        contentValues.put("GATEWAY_AUTH_TOKEN", header.getValue());
                    } else if ("MEG-GW-AUTH-TOKEN-ET".equals(header.getName())) {
                        contentValues.put("GATEWAY_AUTH_TOKEN_EXPIRATION", header.getValue());
                    }
                }
                contentValues.put("USERNAME", username);
                contentValues.put("DOMAIN", domain);
                // The password is blanked first. The caching rules below decide whether it is
                // written back.
                contentValues.put("PASSWORD", "");
                contentValues.put("STATE", MaaS360GatewayConnectionInfo.GatewayState.CONNECTED.ordinal());

                // When signed in with no workplace account, a new "AD" account is created from
                // these credentials. Otherwise getAccount is called with the password.
                if (getAuthHelper().isLoggedIn()) {
                    if (!getAuthHelper().hasAccounts()) {
                        WorkplaceAccount workplaceAccount = new WorkplaceAccount("AD", username);
                        workplaceAccount.setPassword(password);
                        getAuthHelper().addAccount(workplaceAccount);
                    } else {
                        getAuthHelper().getAccount(password);
                    }
                }

                // Save password if caching credentials
                if (saveCachedCredentials) {
                    contentValues.put("CACHE_CREDENTIALS", 1);
                    contentValues.put("PASSWORD", password);
                } else {
                    contentValues.put("CACHE_CREDENTIALS", 0);
                    AccountPolicy accountPolicy = controlApplication.getProfileProvider().getAccountPolicy();
                    if (accountPolicy.isCacheEnabled() || accountPolicy.isCacheAlwaysEnabled()) {
                        contentValues.put("PASSWORD", password);
                    }
                }

                // All columns go in one update, so tokens, credentials and STATE change together.
                long cacheTokensIdentity = Binder.clearCallingIdentity();
                getGatewayDao().updateValues(guid, contentValues);
                Binder.restoreCallingIdentity(cacheTokensIdentity);

                // Passes a null package, so every package stored for the gateway is told. A
                // CONNECTED state leaves the just-written row untouched.
                sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.CONNECTED, guid, null, false, false);
                return;
            } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                Logger3.info(TAG, "Authentication with gateway failed for id: " + guid + " with error: " + responseCode);
                Header header = response.getFirstHeader("MEG-GW-ERROR-CODE");
                String gatewayErrorCode = header != null ? header.getValue() : null;
                if ("2004".equals(gatewayErrorCode)) {
                    sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED_TIMESTAMP, guid, null, false, false);
                } else {
                    sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED, guid, null, false, false);
                }
                return;
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Logger3.info(TAG, "Authentication with gateway failed for id: " + guid + " with error: " + responseCode);
                boolean accountCompliant = getAuthHelper().isAccountCompliant(controlApplication.getProfileProvider());
                if (accountCompliant) {
                    showAuthPrompt(guid, gatewayInfo, appPackageName);
                    return;
                } else if (gatewayInfo.isCacheCredentials() || saveCachedCredentials) {
                    showAuthPrompt(guid, gatewayInfo, appPackageName);
                    return;
                } else {
                    sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED_AUTH, guid, null, false, true);
                    return;
                }
            } else if (responseCode == 900) {
                Logger3.info(TAG, "Authentication with gateway failed for id: " + guid + " with error: " + responseCode);
                sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED_BLOCKED, guid, null, false, false);
                return;
            }

            // Authentication failed
            Logger3.info(TAG, "Authentication with gateway failed for id: " + guid + " with error: " + responseCode);

            // Any other status, such as 403 or 500, ends here as a plain FAILED.
            sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED, guid, null, false, false);
        } catch (IllegalArgumentException illegalArgumentException) {
            Logger3.error(TAG, illegalArgumentException, "Exception in authentication with gateway for id: " + guid);
            sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED, guid, null, false, false);
        } catch (ConnectTimeoutException connectTimeoutException) {
            Logger3.error(TAG, connectTimeoutException, "Exception in authentication with gateway for id: " + guid);
            sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED_TIMED_OUT, guid, null, false, false);
        } catch (SocketTimeoutException responseTimeoutException) {
            Logger3.error(TAG, responseTimeoutException, "Exception in authentication with gateway for id: " + guid);
            sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED_TIMED_OUT, guid, null, false, false);
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception in authentication with gateway for id: " + guid);
            sendStatusBroadcast(MaaS360GatewayConnectionInfo.GatewayState.FAILED, guid, null, false, false);
        }
    }

    /**
     * Checks only that a non-empty certificate string is stored. It does not parse the certificate
     * or check expiry.
     */
    private boolean hasDeviceCert() {
        PreferenceStorage keyValueStore = controlApplication.getDataStore().getKeyValueStore();
        return !TextUtils.isEmpty(keyValueStore.getString("MAAS360_GW_ACCESS_DEVICE_X509_CERT"));
    }

    /**
     * Once a certificate is saved, this returns true at once, so enrollment happens once per
     * device. Otherwise it runs CSR details, then CSR, then certificate, then save, and any failed
     * step returns false.
     */
    final boolean enrollDeviceCert() {

        // Check if the device cert exists
        if (hasDeviceCert()) {
            return true;
        }

        Logger3.info(TAG, "Enroll device cert thread for MaaS360 Gateway");
        // Fetch cert CSR details
        CertCSRDetails certCSRDetails = fetchCertCsrDetails();
        if (certCSRDetails == null || certCSRDetails.getCertChallenge() == null
                || certCSRDetails.getCertTargetName() == null) {
            // Cert csr fetch failed
            return false;
        }

        // Generate the csr string
        String csr = generateCsr(certCSRDetails.getCertChallenge(),
                certCSRDetails.getCertTargetName());
        if (TextUtils.isEmpty(csr)) {
            return false;
        }

        // Fetch device cert
        DeviceCertDetails deviceCert = fetchDeviceCert(csr);
        if (deviceCert == null) {
            return false;
        }

        // Save device cert
        if (!saveDeviceCert(deviceCert.getDeviceCert())) {
            return false;
        }
        return true;
    }

    /**
     * Returns the server's challenge and target name. Null means the call failed or was rejected.
     */
    private CertCSRDetails fetchCertCsrDetails() {
        Logger3.info(TAG, "Making webservice call to get Cert CSR details");

        String billingId = controlApplication.getAccountService().getPreferences().getString(
                "BILLING_ID");

        CertCSRDetails certCSRDetails = new CertCSRDetails();
        certCSRDetails.setBillingId(billingId);

        // Make web service call to get cert csr details
        CertCSRDetails request = (CertCSRDetails) new RequestBuilder<>().build(certCSRDetails);
        CertCSRDetails response = ContainerContext.getInstance().getReportHandler().getGatewayService().requestCertCsrDetails(request);

        if (response != null && response.isRequestSuccessful()) {
            // CertCSRDetails fetch successful
            Logger3.info(TAG, "Webservice call to get Cert CSR details successful");

            return response;
        }

        // CertCsrDetails fetch failed
        Logger3.info(TAG, "Webservice call to get ert CSR details failed with error: " +
                (response != null ? response.getErrorCode() + " " + response.getErrorDescription() : null));

        return null;
    }

    /**
     * Sends the generated CSR and returns the response holding the issued certificate, or null on
     * failure.
     */
    private DeviceCertDetails fetchDeviceCert(String csr) {
        Logger3.info(TAG, "Making webservice call to get Device Cert");

        String billingId = controlApplication.getAccountService().getPreferences().getString(
                "BILLING_ID");

        DeviceCertDetails deviceCertDetails = new DeviceCertDetails(csr);
        deviceCertDetails.setBillingId(billingId);

        // Make web service call to get device cert
        DeviceCertDetails request = (DeviceCertDetails) new RequestBuilder<>().build(deviceCertDetails);
        DeviceCertDetails response = ContainerContext.getInstance().getReportHandler().getGatewayService().requestDeviceCert(request);

        if (response != null && response.isRequestSuccessful()) {
            // Device cert fetch successful
            Logger3.info(TAG, "Webservice call to get Device Cert successful");
            return response;
        }

        // Device cert fetch failed
        Logger3.info(TAG, "Webservice call to get Device Cert failed with error: " +
                (response != null ? response.getErrorCode() + " " + response.getErrorDescription() : null));
        return null;
    }

    /**
     * Builds the relay header by encoding auth data with a CmsProcessor made from the device
     * certificate, the private key and the gateway's certificate. A missing row, a missing CSN or
     * any exception yields null.
     */
    private String buildRelayAuthXml(GatewayInfo gatewayInfo, long timestamp) {
        String relayAuthXMLString = null;
        try {
            // Check if gateway info object is null
            if (gatewayInfo == null) {
                Logger3.info(TAG, "Creation of relay auth header XML failed as gatewayInfo object is null");
                return null;
            }

            // Check if device CSN is null
            String csn = controlApplication.getAccountService().getPreferences().getString("CSN");
            if (TextUtils.isEmpty(csn)) {
                Logger3.info(TAG, "Creation of relay auth header XML failed as device CSN is null");
                return null;
            }

            AuthDataXmlBuilder authDataXmlBuilder = new AuthDataXmlBuilder(csn, gatewayInfo.getGuid(), timestamp);

            X509Certificate deviceCert = loadDeviceCert();
            X509Certificate gatewayCert = CertificateDecoder.decodeGatewayCert(gatewayInfo);

            // Build CmsProcessor object from the device cert, private key and gateway cert
            PrivateKey privateKey = loadPrivateKey();
            CmsProcessor cmsProcessor = new CmsProcessor(deviceCert, privateKey, gatewayCert);

            relayAuthXMLString = authDataXmlBuilder.encode(cmsProcessor);
        } catch (Exception ex) {
            Logger3.error(TAG, ex, "Exception in creating relay auth request XML");
        }
        return relayAuthXMLString;
    }

    /**
     * Builds the encrypted auth body: CSN, session key, IV, policy id and timestamp, plus the
     * credentials and an optional user certificate, processed with the same device, private-key
     * and gateway certificates.
     */
    private String buildAuthXml(GatewayInfo gatewayInfo, long timestamp, String megPolicyId, String username, String domain, String password) {
        String authRequestXMLString = null;
        try {
            // Check if gateway info object is null
            if (gatewayInfo == null) {
                Logger3.info(TAG, "Creation of auth request XML failed as gatewayInfo object is null");
                return null;
            }

            // Check if policyId is null
            if (TextUtils.isEmpty(megPolicyId)) {
                Logger3.info(TAG, "Creation of auth request XML failed as policy id is null");
                return null;
            }

            // Check if device CSN is null
            PreferenceStore2 preferences = controlApplication.getAccountService().getPreferences();
            String csn = preferences.getString("CSN");
            if (TextUtils.isEmpty(csn)) {
                Logger3.info(TAG, "Creation of auth request XML failed as device CSN is null");
                return null;
            }

            // Using gateway info object create garp xml builder to build auth request
            GarpXmlBuilder garpXmlBuilder = new GarpXmlBuilder(csn, gatewayInfo.getSessionKey(), gatewayInfo.getInitVector(), megPolicyId, timestamp);

            // Set credentials received from user
            StringTriple stringTriple = new StringTriple();
            // Positions in the triple are what count: first is domain, second username, third
            // password.
            stringTriple.setSecond(username);
            stringTriple.setThird(password);
            stringTriple.setFirst(domain);
            garpXmlBuilder.setCredentials(stringTriple);

            // Use primary user certificate during authentication if available
            UserCert userCert = getPrimaryUserCert();
            if (userCert != null) {
                garpXmlBuilder.setUserCert(userCert);
                preferences.updateBoolean("MEG_CERT_USED", true);
            } else {
                preferences.updateBoolean("MEG_CERT_USED", false);
            }

            X509Certificate deviceCert = loadDeviceCert();
            X509Certificate gatewayCert = CertificateDecoder.decodeGatewayCert(gatewayInfo);

            // Build CmsProcessor object from the device cert, private key and gateway cert
            PrivateKey privateKey = loadPrivateKey();
            CmsProcessor cmsProcessor = new CmsProcessor(deviceCert, privateKey, gatewayCert);

            authRequestXMLString = garpXmlBuilder.buildEncryptedAuth(cmsProcessor);
        } catch (Exception ex) {
            Logger3.error(TAG, ex, "Exception in creating auth request XML");
        }
        return authRequestXMLString;
    }

    /**
     * Runs under the app's own identity. An existing row with no packages gets this one. Otherwise
     * the name is appended to the comma list only when the saved list does not already hold
     * it, e.g. "a.b" plus "c.d" gives "a.b,c.d".
     */
    private void saveAppPackage(String guid, String appPackageName) {
        long identity = Binder.clearCallingIdentity();
        GatewayInfo gatewayInfo = getGatewayDao().getEntryByKey(guid);
        if (null != gatewayInfo) {
            // An existing entry matches only on exact text. " a.b" with a leading space does not
            // match "a.b", so it would be appended again.
            String savedPackageName = getGatewayDao().getValueByKey(guid);
            if (TextUtils.isEmpty(savedPackageName)) {
                // Save package name
                ContentValues contentValues = new ContentValues();
                contentValues.put("APP_PACKAGE_NAME", appPackageName);
                getGatewayDao().updateValues(guid, contentValues);
            } else if (!Arrays.asList(savedPackageName.split(",")).contains(appPackageName)) {
                // Add another package name to comma separated list
                String newPackageName = savedPackageName + "," + appPackageName;

                // Save updated package name list
                ContentValues contentValues = new ContentValues();
                contentValues.put("APP_PACKAGE_NAME", newPackageName);
                getGatewayDao().updateValues(guid, contentValues);
            }
        } else {
            // A new row starts as NOT_CONNECTED with the fetch flag set, so the first
            // fetchGatewayDetails for the guid always calls the webservice.
            ContentValues contentValues = new ContentValues();
            contentValues.put("GUID", guid);
            contentValues.put("APP_PACKAGE_NAME", appPackageName);
            contentValues.put("STATE", MaaS360GatewayConnectionInfo.GatewayState.NOT_CONNECTED.ordinal());
            contentValues.put("SHOULD_FETCH_DETAILS", 1);

            getGatewayDao().insertValues(contentValues);
        }
        Binder.restoreCallingIdentity(identity);
    }

    /**
     * enabled is true only when neither cache policy is on. For example, isCacheEnabled false and
     * isCacheAlwaysEnabled false gives setEnabled(true).
     */
    public void clearCachedCredentials() {
        Logger3.info(TAG, "Clearing cached credentials for all gateways");
        AccountPolicy accountPolicy = controlApplication.getProfileProvider().getAccountPolicy();
        boolean enabled = !(accountPolicy.isCacheEnabled() || accountPolicy.isCacheAlwaysEnabled());
        getGatewayDao().setEnabled(enabled);
    }

    /**
     * Returns the "certificate not present" note when a policy names a certificate alias but that
     * certificate is not in the store. The primary gateway ID alias is checked first. Otherwise it
     * returns 0.
     */
    private int getNoteTextResId() {
        String primaryCertAlias = controlApplication.getProfileProvider().getCorporatePolicy().getGatewayIdCert();
        String secondaryCertAlias = controlApplication.getProfileProvider().getCorporatePolicy().getIdCertClient();
        if (!TextUtils.isEmpty(primaryCertAlias) && getPrimaryUserCert() == null) {
            return StringRes.gateway_auth_note_cert_not_present;
        } else if (!TextUtils.isEmpty(secondaryCertAlias) && getUserCert() == null) {
            return StringRes.gateway_auth_note_cert_not_present;
        }
        return 0;
    }

    /**
     * Fetched once and cached. Later calls return the same store object.
     */
    public ContentStore getGatewayDao() {
        if (gatewayDao == null) {
            gatewayDao = controlApplication.getDataStore().getGatewayStore();
        }
        return gatewayDao;
    }

    /**
     * Looked up on every call rather than cached.
     */
    final WorkplaceAccountManager getAuthHelper() {
        return  ContainerContext.getInstance().getAppHandler();
    }


    /**
     * Returns null when no certificate string is stored or when it does not parse as X.509.
     * Callers pass the result on unchecked.
     */
    private X509Certificate loadDeviceCert() {
        // Get device cert from cache
        X509Certificate deviceCert = null;
        String deviceCertString = ControlApplication.getInstance().getDataStore().getKeyValueStore().getString(
                "MAAS360_GW_ACCESS_DEVICE_X509_CERT");
        if (deviceCertString != null) {
            // Decode cert
            byte[] certByte = Base64.decode(deviceCertString, Base64.DEFAULT);
            CertificateFactory certFactory;
            try {
                certFactory = CertificateFactory.getInstance("X.509");
                deviceCert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(certByte));
            } catch (CertificateException e) {
                Logger3.error(TAG, e, "Exception in generating X509 device cert");
            }
        }

        return deviceCert;
    }

    /**
     * Both halves must be non-empty. If either is missing, generateCsr makes and saves a whole new
     * pair.
     */
    private boolean hasKeyPair() {
        PreferenceStorage keyValueStore = ControlApplication.getInstance().getDataStore().getKeyValueStore();
        return !(TextUtils.isEmpty(keyValueStore.getString("MAAS360_GW_ACCESS_CERT_PRIVATE_KEY")) ||
                TextUtils.isEmpty(keyValueStore.getString("MAAS360_GW_ACCESS_CERT_PUBLIC_KEY")));
    }

    /**
     * Stores the keys' standard encoded forms as base64. Base64.DEFAULT inserts line breaks, so
     * the parse helpers must accept wrapped input.
     */
    private void saveKeyPair(KeyPair kp) {
        PreferenceStorage keyValueStore = ControlApplication.getInstance().getDataStore().getKeyValueStore();
        keyValueStore.putString("MAAS360_GW_ACCESS_CERT_PUBLIC_KEY",
                new String(Base64.encode(kp.getPublic().getEncoded(), Base64.DEFAULT)));
        keyValueStore.putString("MAAS360_GW_ACCESS_CERT_PRIVATE_KEY",
                new String(Base64.encode(kp.getPrivate().getEncoded(), Base64.DEFAULT)));
        Logger3.info(TAG, "Key pair saved");
    }

    /**
     * Reuses the stored key pair when both halves exist, so a repeated enrollment signs the CSR
     * with the same key. The keys are reloaded from storage rather than taken from the new pair.
     */
    private String generateCsr(String challenge, String targetName) {
        if (!hasKeyPair()) {
            Logger3.info(TAG, "Key pair does not exist");
            // Generate key pair
            KeyPair keyPair = CryptoUtils2.generateRsaKeyPair();
            Logger3.info(TAG, "Key pair generated");
            saveKeyPair(keyPair);
        }

        Logger3.info(TAG, "Generating CSR.");

        // Generate CSR
        String csr = CryptoUtils2.generateCsr(challenge, targetName, loadPublicKey(), loadPrivateKey());

        return csr;
    }

    /**
     * Parses the stored private key. A missing or malformed value is logged and yields null.
     */
    private PrivateKey loadPrivateKey() {
        PrivateKey privateKey = null;
        try {
            String keyString = ControlApplication.getInstance().getDataStore().getKeyValueStore().getString(
                    "MAAS360_GW_ACCESS_CERT_PRIVATE_KEY");
            privateKey = CryptoUtils2.parsePrivateKey(keyString);
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error getting Private key for MaaS360 Gateway");
        }
        return privateKey;
    }

    /**
     * Same as loadPrivateKey, but for the public key used in the CSR.
     */
    private PublicKey loadPublicKey() {
        PublicKey publicKey = null;
        try {
            String keyString = ControlApplication.getInstance().getDataStore().getKeyValueStore().getString(
                    "MAAS360_GW_ACCESS_CERT_PUBLIC_KEY");
            publicKey = CryptoUtils2.parsePublicKey(keyString);
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error getting Public key for MaaS360 Gateway");
        }
        return publicKey;
    }

    /**
     * Returns false only if the store throws. Once saved, the string makes hasDeviceCert true and
     * stops later enrollments.
     */
    private boolean saveDeviceCert(String deviceCert) {
        boolean success = true;
        try {
            ControlApplication.getInstance().getDataStore().getKeyValueStore().putString(
                    "MAAS360_GW_ACCESS_DEVICE_X509_CERT", deviceCert);
            Logger3.info(TAG, "Successfully saved MaaS360 Gateway access device cert");
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error saving the MaaS360 Gateway access device cert");
            success = false;
        }
        return success;
    }

    /**
     * Looks up the certificate named by the corporate policy's gateway ID alias. It returns null
     * when the alias is empty or no certificate has that alias.
     */
    private UserCert getPrimaryUserCert() {
        UserCertStore userCertStore = ControlApplication.getInstance().getDataStore().getUserCertStore();
        String primaryCertAlias = ContainerContext.getInstance().getStatusHandler().getCorporatePolicy().getGatewayIdCert();
        UserCert primaryCert = null;
        if (!TextUtils.isEmpty(primaryCertAlias)) {
            primaryCert = userCertStore.getCertByAlias(primaryCertAlias);
        }
        return primaryCert;
    }

    /**
     * Like getPrimaryUserCert, but uses the client ID alias. performAuthentication uses it for TLS
     * client authentication in DIRECT mode.
     */
    public UserCert getUserCert() {
        UserCertStore userCertStore = ControlApplication.getInstance().getDataStore().getUserCertStore();
        String userCertAlias = ContainerContext.getInstance().getStatusHandler().getCorporatePolicy().getIdCertClient();
        UserCert userCert = null;
        if (!TextUtils.isEmpty(userCertAlias)) {
            userCert = userCertStore.getCertByAlias(userCertAlias);
        }
        return userCert;
    }

    /**
     * Loads the user certificate's base64 PKCS#12 data with its password and builds an SSL socket
     * factory that presents it as the client certificate. Any failure is logged and returns null.
     */
    public PoolingHttpClient createHttpClient(HttpParams connectionConfig, UserCert userCert) {
        PoolingHttpClient client;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(Base64.decode(userCert.getCertData(), Base64.DEFAULT)),
                    userCert.getCertPassword().toCharArray());

            SSLSocketFactory sslConnectionPool = SslHelper.createConnectionManager(
                    ClientDefaults.DEFAULT_CLIENT_SETTINGS, null, keyStore, userCert.getCertPassword());
            client = new PoolingHttpClient(sslConnectionPool, connectionConfig);
        } catch (Exception ex) {
            Logger3.error(TAG, ex, "Exception in getHttpClient in authenticatewithgateway() method");
            client = null;
        }
        return client;
    }
}
