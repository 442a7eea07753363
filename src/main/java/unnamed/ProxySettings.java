/*
 * Holds one proxy configuration read from a policy bundle and applies it to, or clears it from,
 * the device's global HTTP proxy through DevicePolicyManager.setGlobalProxy, which is looked up by
 * reflection. fromSettings fills the fields and enforce installs the proxy. remove clears it and
 * records 1 for success or 2 for failure in preferences under port + ":" + host. getAppliedProxies
 * and getFailedProxies read only that status, so only remove changes what they report.
 */
package unnamed;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ProxySettings {
	private static final String tag = ProxySettings.class.getSimpleName();
	/**
	 * The %s receives the port:host key, so port 8080 and host h give "Proxy Server configuration
	 * of 8080:h".
	 */
	private static String descriptionFormat = "Proxy Server configuration of %s";
	public String port;
	public String host;
	public String authType;
	public String authTypeDisplayText;
	public String hostDisplayText;
	public String portDisplayText;
	public String profileId;
	/**
	 * Compares only port, host and authType, null-safely, so display texts and profileId are
	 * ignored; hashCode uses the same three fields, which keeps equal objects on equal hashes.
	 */
	@Override
	 public boolean equals(Object obj){
		if(obj instanceof ProxySettings){
			boolean portEqual = DeviceUtils.equalsNullSafe(((ProxySettings) obj).port, port);
			boolean hostEqual = DeviceUtils.equalsNullSafe(((ProxySettings) obj).host, host);
			boolean authTypeEqual = DeviceUtils.equalsNullSafe(((ProxySettings) obj).authType, authType);
			return portEqual && hostEqual && authTypeEqual;
		}
		return false;
	}
	@Override
	public int hashCode(){
		HashCodeBuilder builder = new HashCodeBuilder(17,31);
		builder.append(port).append(host).append(authType);
		return builder.toHashCode();
	}
	/**
	 * Any exception is logged and the partly filled object is still returned, so fields after the
	 * failing item stay null and enforce then makes no proxy call.
	 */
	static ProxySettings fromSettings(PolicyBundle setting){
		ConfigSettings config = setting.getParams();
		ProxySettings settings = new ProxySettings();
		try{
			settings.profileId = setting.getName();
			ConfigItem2 item = config.getItem("proxyAuthType");
			settings.authType = item.value;
			settings.authTypeDisplayText = item.displayText;

			ConfigItem2 item2 = config.getItem("host");
			settings.host = item2.value;
			settings.hostDisplayText = item2.displayText;

			ConfigItem2 item3 = config.getItem("port");
			settings.port = item3.value;
			settings.portDisplayText = item3.displayText;
		}catch(Exception _e){
			Logger3.error(tag, _e);
		}
		return settings;
	}
	
	public void enforce(){
		if(ControlApplication.getInstance().getFeatureService().evaluateFeature("proxySupport")){
			// Selective wipe blocks enforcement only; remove does not check it.
			if(ControlApplication.getInstance().isSelectiveWiped()){
				Logger3.debug(tag,new String[]{"Cannot enforce proxy settings since selective wipe enforced"});
				return;
			}
			DevicePolicyManager devicePolicyManager =
					(DevicePolicyManager)ControlApplication.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
			try{
				Method method = DevicePolicyManager.class.getMethod("setGlobalProxy",
						new Class[]{ComponentName.class,Proxy.class, List.class});
				if(port!=null && host!=null){
					// A non-numeric port throws NumberFormatException and an out-of-range one
					// throws IllegalArgumentException, and both land in the
					// IllegalArgumentException handler. The exclusion list argument is null.
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,Integer.parseInt(port)));
					method.invoke(devicePolicyManager, 
							ControlApplication.getInstance().getBroadcaster().getAdminComponent()
							,proxy, null);
				}else{
					Logger3.error(tag,"Invalid proxy details host ",host," port ",port);
				}
			}catch (IllegalArgumentException e) {
				Logger3.debug(tag, new String[]{"PROXY : IllegalArgument Exception"});
			}
			catch (IllegalAccessException e) {
				Logger3.debug(tag, new String[]{"PROXY : IllegalAccess Exception"});
			}
			catch (InvocationTargetException e) {
				// Logs the exception thrown by setGlobalProxy itself, which reflection wraps.
				Logger3.error(tag,e.getCause());
			}
			catch (NoSuchMethodException e) {
				Logger3.error(tag,e);
			}catch(SecurityException e){
				Logger3.error(tag,e);
			}
			catch(Exception e){
				Logger3.error(tag,e);
			}
		}else{
			Logger3.debug(tag,new String[]{"Cannot enforce proxy settings device doesn't support it"});
		}
	}
	public void remove(){
		if(ControlApplication.getInstance().getFeatureService().evaluateFeature("proxySupport")){
			DevicePolicyManager devicePolicyManager = 
					(DevicePolicyManager)ControlApplication.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);		
			try{
				Method method = null;
				// A missing method is tolerated here: method stays null and the key is marked 2
				// below.
				try{
					method = DevicePolicyManager.class.getMethod("setGlobalProxy",
							new Class[]{ComponentName.class,Proxy.class,List.class});	
				}catch (NoSuchMethodException e) {
				}
				// Built before the null checks, so a null value appears as "null" in the key, for
				// example "null:h".
				String proxyKey = port + ":" + host;
				PreferenceStore2 preference = ControlApplication.getInstance().
						getAccountService().getPreferences();
				if(method!=null){
					// With the method present but host or port null, no status is written.
					if(port!=null && host!=null){	
						ComponentName admin = ControlApplication.
								getInstance().getBroadcaster().getAdminComponent();
						try {
							// Status 1 is stored only when the call returns normally, and each
							// caught failure stores 2.
							method.invoke(devicePolicyManager, admin,null,null);
							preference.putInt(proxyKey, 1);
						} catch (IllegalArgumentException e) {
							Logger3.debug(tag, new String[]{"PROXY : IllegalArgument Exception"});
							preference.putInt(proxyKey, 2);
						}
						catch (IllegalAccessException e) {
							Logger3.debug(tag,new String[]{"PROXY : IllegalAccess Exception"});
							preference.putInt(proxyKey, 2);
						}
						catch (InvocationTargetException e) {
							Logger3.error(tag,e.getCause());
							preference.putInt(proxyKey, 2);
						}
					}
				}else{
					preference.putInt(proxyKey, 2);
				}			
			}catch(SecurityException e){
				Logger3.debug(tag,new String[]{"PROXY :Security Exception"});
			}
		}
	}
    /**
     * Returns the description of this proxy configuration when its recorded
     * status is 1, which remove() stores after a successful removal.
     */
	public List<String> getAppliedProxies() {
		List<String> applied = new ArrayList<String>();
		try{
			ControlApplication ctx = ControlApplication.getInstance();
			String template = descriptionFormat;
			PreferenceStore2 prefs = ctx.getAccountService().getPreferences();
			String key = port + ":" + host;
			if (prefs.getInt(key) == 1)
				applied.add(String.format(template, key));
		}catch(Exception _e){
			
		}
		return applied;
	}
	/**
	 * Reports this configuration when remove recorded status 2. The list holds at most one entry,
	 * and any preference error is swallowed, leaving it empty.
	 */
	public List<String> getFailedProxies(){
		List<String> failed = new ArrayList<String>();
		try{
			ControlApplication ctx = ControlApplication.getInstance();
			String template = descriptionFormat;
			PreferenceStore2 prefs = ctx.getAccountService().getPreferences();
			String key = port + ":" + host;
			if (prefs.getInt(key) == 2)
				failed.add(String.format(template, key));
		}catch(Exception _e){
			
		}
		return failed;
	}
}
