/*
 * Holds the fields of an email account (address, host, domain, user, password, SSL) and copies
 * them onto an instance of an EasConfig class that is reached only through reflection. The static
 * block looks up that class and its setters and getters once per class load. A missing class or
 * method is logged and the lookups stop there, leaving later references null. toEasConfig creates
 * an instance and invokes each setter in turn, logging reflection failures and returning whatever
 * object was built, or null if creation failed.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class EmailConfig {
	public UUID configurationId;
	public String emailAddress;
	public String hostServer;
	public String domain;
	public String userName;
	public String password;
	public Boolean ssl;

	private static String LOG_TAG = DeviceUtils.getSimpleClassName(
			EmailConfig.class);
	private static Class easConfigClass = null;
	private static Method setConfigIdMethod;
	private static Method setEmailMethod;
	private static Method setHostMethod;
	private static Method setUserNameMethod;
	private static Method setPasswordMethod;
	private static Method setSslMethod;

	private static Method getConfigIdMethod;
	private static Method getEmailMethod;
	private static Method getHostMethod;
	private static Method getUserNameMethod;
	private static Method getPasswordMethod;
	private static Method getSslMethod;

	static {
		try {
			// When the class cannot be found, Class.forName throws and every Method reference
			// below stays null.
			easConfigClass = Class.forName("com.motorola.app.admin.EasConfig");
			setConfigIdMethod = easConfigClass.getMethod("setConfigurationId",
					UUID.class);
			setEmailMethod = easConfigClass
					.getMethod("setEmailAddress", String.class);
			setHostMethod = easConfigClass.getMethod("setHostServer",
					String.class);
			setUserNameMethod = easConfigClass.getMethod("setUserName",
					String.class);
			setPasswordMethod = easConfigClass.getMethod("setPassword",
					String.class);
			setSslMethod = easConfigClass.getMethod("setIsSsl", Boolean.class);

			getConfigIdMethod = easConfigClass
					.getMethod("getConfigurationId");
			getEmailMethod = easConfigClass.getMethod("getEmailAddress");
			getHostMethod = easConfigClass.getMethod("getHostServer");
			getUserNameMethod = easConfigClass.getMethod("getUserName");
			getPasswordMethod = easConfigClass.getMethod("getPassword");
			getSslMethod = easConfigClass.getMethod("getIsSsl");
		} catch (ClassNotFoundException e1) {
			Logger3.error(LOG_TAG, e1);
		} catch (NoSuchMethodException e2) {
			Logger3.error(LOG_TAG, e2);
		}
	}

	public Object toEasConfig()  {
		Object easConfig = null;
		try {
			easConfig = easConfigClass.newInstance();
			setConfigIdMethod.invoke(easConfig, this.configurationId);
			setEmailMethod.invoke(easConfig, this.emailAddress);
			setHostMethod.invoke(easConfig, this.hostServer);
			// A present domain prefixes the user name with a backslash: domain CORP and user jdoe
			// give CORP\jdoe, while a null or empty domain passes jdoe unchanged.
			String fullUserName = (this.domain == null || this.domain.isEmpty())
					? this.userName : this.domain + "\\" + this.userName;
			setUserNameMethod.invoke(easConfig,fullUserName);
			setPasswordMethod.invoke(easConfig, this.password);
			setSslMethod.invoke(easConfig, this.ssl);

		} catch (IllegalAccessException e1) {
			Logger3.error(LOG_TAG, e1);
		} catch (InvocationTargetException e2) {
			Logger3.error(LOG_TAG, e2);
		} catch (InstantiationException e3) {
			Logger3.error(LOG_TAG, e3);
		}
		return easConfig;
	}
}
