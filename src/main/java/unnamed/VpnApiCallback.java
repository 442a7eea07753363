package unnamed;

import com.cisco.anyconnect.vpn.android.service.ConnectPromptInfoParcel;

/**
 * What the VPN API reports to the service: prompts and banners to show, notices, state and
 * statistics of the tunnel, client certificates and the progress of imports and enrollment.
 */
public interface VpnApiCallback {
    void BannerCB(String text);

    void CertBannerCB(String message, byte[] serverCert, String[] certUntrustReasons, boolean isAlwaysUntrusted);

    void UserPromptCB(ConnectPromptInfoParcel prompt);

    void DeliverWebLaunchHostCB(String host);

    void WMHintCB(WmHint hint, WmHintReason reason);

    void ExitNoticeCB(String message, int exitCode);

    void NoticeCB(String message, MessageType type);

    void ServiceReadyCB();

    void StateCB(VpnState newState, String reason);

    void StatsCB(VpnStats stats);

    void EventAvailable();

    void ClientCertificateCB(byte[][] certData);

    void AgentDetachedCB();

    void ImportPKCS12ResultCB(byte[] certHash, String error);

    void SCEPEnrollStartCB();

    void SCEPEnrollExitCB();
}
