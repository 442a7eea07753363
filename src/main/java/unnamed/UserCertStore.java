/*
 * Declares a store of UserCert entries keyed by alias. Most of its default methods are aliases for
 * getCertByAlias or getAllCerts.
 */
package unnamed;

import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import java.util.List;

public interface UserCertStore extends Lifecycle {

	public UserCert getCertByAlias(String alias);

	public void addCert(UserCert certificate);

	public boolean isCertLinked(String alias, String containerType);

	public List<UserCert> getAllCerts();

	/**
	 * This default and getCert, getCertificate and getUserCertificate all return the same result
	 * as getCertByAlias.
	 */
	public default UserCert getUserCert(String alias) {
		return getCertByAlias(alias);
	}

	public default UserCert getCert(String alias) {
		return getCertByAlias(alias);
	}

	/** Whether an identity certificate is stored under the alias. */
	public default boolean isInstalled(String alias) {
		return getCertByAlias(alias) != null;
	}

	public default UserCert getCertificate(String alias) {
		return getCertByAlias(alias);
	}

	public default UserCert getUserCertificate(String alias) {
		return getCertByAlias(alias);
	}

	public default List<UserCert> getUserCertificates() {
		return getAllCerts();
	}
}
