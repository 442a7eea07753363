package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfiguration;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Provisioning hooks covering certificates, DPC configuration, tokens and status, plus the keyed
 * PendingIntent registry.
 */
public interface ProvisioningListener extends PendingIntentHandler {
    void resetProvisioning();

    String getStatusText(Context context);

    void handleIntent(Intent intent);

    void setCertificate(UserCert userCert);

    void applyConfig(DPCAppConfiguration configuration);

    void setToken(String token);

    /**
     * Stores a whole Bundle under key; putValue stores a single string instead.
     */
    void setExtras(String key, Bundle extras);

    void putValue(String key, String value);

    void setActive(boolean active);

    void applyCert(boolean flag, UserCert userCert);

    boolean isProvisioned();

    /**
     * Installs a private key and its certificate under alias; returns whether it succeeded.
     */
    boolean installCertificate(PrivateKey privateKey, Certificate certificate, String alias);

    Intent getIntent();

    void onIntent(Intent intent);

    boolean isValid(String value);

    void onBroadcast(Intent intent);

    boolean isRunning();

    boolean isAllowed(String value);

    void forwardIntent(Intent intent);

    boolean isReady();

    void onResult(Intent intent);

    boolean isComplete();

    /**
     * getParams returns a concrete ArrayList, while getAllParams returns a List.
     */
    ArrayList<UIPolicyParam> getParams();

    List<UIPolicyParam> getAllParams();

    void reset();

    boolean isPending();

    void start();

    void stop();

    void pause();

    void resume();

    void onCreate();

    void onDestroy();

    ConfigStatus getConfigStatus();

    void refresh();

    String getState();

    void save();

    boolean isBusy();

    void clear();

    void onSync();

    void onError();

    void onCancel();

    void onFinish();

    void onRetry();

    boolean isConfigured();

    void verifyGoogleUser();

    void onVerifyGoogleUserResult(Intent intent);

    void createGoogleAccount(Intent intent);

    void onCreateGoogleAccountResult(Intent intent);

    void onCreateGoogleAccountRequestFailed();

    void onCreateGoogleAccountFailed(Intent intent);

    void setEnrollmentState(String state);

    void handleActiveSync(boolean installCert, UserCert userCert);

    void showEmailCredentials();

    void setEnabled(boolean enabled);

    void onPackageAdded(Intent intent);
}
