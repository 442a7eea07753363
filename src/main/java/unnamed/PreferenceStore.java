package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import java.util.List;
import java.util.Map;

/**
 * Declares commit alongside putSetting and clear, and also exposes the stored user certificates.
 */
public interface PreferenceStore {

	String STATUS_KEY = PreferenceStore2.STATUS_KEY;
	String TALRATIA_KEY = PreferenceStore2.TALRATIA_KEY;
	/** Where the persona compliance check keeps its result. */
	String PERSONA_COMPLIANCE_STATUS = PreferenceStore2.STATUS_KEY;

	String getSetting(String key);

	void clear();
	void putSetting(String key, String value);
	Map<String, String> getAllSettings();
	boolean hasSetting(String key);

	List<UserCert> getCertificates();

	void commit();

	/** Whether a certificate template with this id is stored (see hasSetting). */
	default boolean hasCertificate(String templateId) {
		return hasSetting(templateId);
	}

	/** The template name stored for the certificate template id (see getSetting). */
	default String getCertificateName(String templateId) {
		return getSetting(templateId);
	}

	/** The identity certificate templates, template id to name (see getAllSettings). */
	default Map<String, String> getIdentityCerts() {
		return getAllSettings();
	}
}
