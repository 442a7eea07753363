/*
 * Builds a Motorola admin L2tpConfig object by reflection, adding a secret flag and secret string
 * to the fields that MotorolaVpnConfig.populateConfig sets. The static block resolves the class
 * and its methods once; a failure is logged and leaves the later references null. build creates
 * and fills its own instance. populateConfig applies the same filling to an object supplied by a
 * subclass, as L2tpIpsecPskVpnConfig does.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class L2tpVpnConfig extends MotorolaVpnConfig {
	protected static Method getTypeMethod;
	public Boolean secretEnabled;
	public String secretString;

	private static Class l2tpConfigClass = null;

	private static final String LOG_TAG = DeviceUtils
			.getSimpleClassName(L2tpVpnConfig.class);

	protected static Method setSecretEnabledMethod;
	protected static Method isSecretEnabledMethod;
	protected static Method getSecretStringMethod;
	protected static Method setSecretStringMethod;

	static {
		try {
			l2tpConfigClass = Class.forName("com.motorola.app.admin.L2tpConfig");
			getTypeMethod = l2tpConfigClass.getMethod("getType");
			setSecretEnabledMethod = l2tpConfigClass.getMethod(
					"setSecretEnabled", Boolean.TYPE);
			isSecretEnabledMethod = l2tpConfigClass.getMethod("isSecretEnabled");
			getSecretStringMethod = l2tpConfigClass
					.getMethod("getSecretString");
			setSecretStringMethod = l2tpConfigClass.getMethod(
					"setSecretString", String.class);
			getTypeMethod = l2tpConfigClass.getMethod("getType");
		} catch (ClassNotFoundException e1) {
			Logger3.error(LOG_TAG, e1);
		} catch (NoSuchMethodException e2) {
			Logger3.error(LOG_TAG, e2);
		}
	}

	@Override
	protected void populateConfig(Object config) {
		try {
			super.populateConfig(config);
			// setSecretEnabled was looked up with the primitive boolean type, so a null Boolean is
			// mapped to false before the call.
			boolean secretEnabledV = secretEnabled != null ? secretEnabled
					: false;
			setSecretEnabledMethod.invoke(config, secretEnabledV);
			setSecretStringMethod.invoke(config, secretString);
		} catch (IllegalAccessException e1) {
			Logger3.error(LOG_TAG, e1);
		} catch (InvocationTargetException e2) {
			Logger3.error(LOG_TAG, e2);
		}
	}

	/**
	 * Calls MotorolaVpnConfig.populateConfig and then applies the two secret setters itself rather
	 * than through its own populateConfig. Returns null if instantiation fails, or a partly filled
	 * object if a setter throws.
	 */
	@Override
	public Object build() {

		Object config = null;
		try {
			config = l2tpConfigClass.newInstance();
			if (config != null) {
				super.populateConfig(config);
				boolean secretEnabledV = secretEnabled != null ? secretEnabled
						: false;
				setSecretEnabledMethod.invoke(config, secretEnabledV);
				setSecretStringMethod.invoke(config, secretString);
			}
		} catch (IllegalAccessException e1) {
			Logger3.error(LOG_TAG, e1);
		} catch (InvocationTargetException e2) {
			Logger3.error(LOG_TAG, e2);
		} catch (InstantiationException e3) {
			Logger3.error(LOG_TAG, e3);
		}
		return config;
	}
}
