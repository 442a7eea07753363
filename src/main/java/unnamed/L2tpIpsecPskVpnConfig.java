/*
 * Adds a pre-shared key to the L2TP builder. build creates a Motorola admin L2tpIpsecPskConfig
 * object by reflection and lets L2tpVpnConfig.populateConfig fill the base and secret fields. It
 * then sets presharedKey. The class and its methods are resolved once at class load, and lookup
 * failures are only logged.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class L2tpIpsecPskVpnConfig extends L2tpVpnConfig {
	protected static Method getTypeMethod2;
	protected String presharedKey;

	private static Class l2tpIpsecPskConfigClass = null;
	private static final String LOG_TAG5 = DeviceUtils
			.getSimpleClassName(L2tpIpsecPskVpnConfig.class);
	protected static Method setPresharedKeyMethod;
	protected static Method getPresharedKeyMethod;

	static {
		try {
			l2tpIpsecPskConfigClass = Class
					.forName("com.motorola.app.admin.L2tpIpsecPskConfig");
			getTypeMethod2 = l2tpIpsecPskConfigClass.getMethod("getType");
			setPresharedKeyMethod = l2tpIpsecPskConfigClass.getMethod(
					"setPresharedKey", String.class);
			getPresharedKeyMethod = l2tpIpsecPskConfigClass
					.getMethod("getPresharedKey");
		} catch (ClassNotFoundException e1) {
			Logger3.error(LOG_TAG5, e1);
		} catch (NoSuchMethodException e2) {
			Logger3.error(LOG_TAG5, e2);
		}
	}

	@Override
	public Object build() {

		Object config = null;
		try {
			// Returns null if instantiation fails. If a setter throws, the error is logged and the
			// partly filled object is returned.
			config = l2tpIpsecPskConfigClass.newInstance();
			if (config != null) {
				super.populateConfig(config);
				setPresharedKeyMethod.invoke(config, presharedKey);
			}

		} catch (IllegalAccessException e1) {
			Logger3.error(LOG_TAG5, e1);
		} catch (InvocationTargetException e2) {
			Logger3.error(LOG_TAG5, e2);
		} catch (InstantiationException e3) {
			Logger3.error(LOG_TAG5, e3);
		}
		return config;
	}
}
