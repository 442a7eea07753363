package unnamed;

import android.content.Context;

/**
 * URL loader that adds billing id, user agent and hardware id headers to each request
 */
public class HeaderUrlLoader extends bdn {
    
    /**
     * Read once at class initialisation. A null version adds nothing to the user agent.
     */
    private static String agentSuffix = DeviceUtils.getAppVersionName();
    
    /**
     * User-Agent is fixed at class load, while BILLID and Hardware-id come from bcr callbacks that
     * read StringUtils whenever a() is invoked.
     */
    private final static String userAgent = DeviceUtils.getUserAgent()
            + (agentSuffix != null ? agentSuffix : "");
    
    public final static bcm HEADERS = new bct()
            .a("BILLID", new bcr() {
                @Override
                public String a() {
                    return DeviceUtils.getBillingId();
                }
            })
            .a("User-Agent", userAgent)
            .a("Hardware-id", new bcr() {
                @Override
                public String a() {
                    return DeviceUtils.getStoredCsn();
                }
            })
            .a();

    public HeaderUrlLoader(Context context) {
        super(context);
    }
    
    @Override
    protected String b(Object model, int width, int height) {
        // The model must be a String, or the cast throws ClassCastException.
        return resolveModelString((String) model, width, height);
    }
    
    @Override
    protected bcm c(Object model, int width, int height) {
        return getHeadersForModel((String) model, width, height);
    }
    
    protected String resolveModelString(String model, int width, int height) {
        return model;
    }
    
    /**
     * Returns the same shared HEADERS for every model and size.
     */
    protected bcm getHeadersForModel(String model, int widht, int height) {
        return HEADERS;
    }

}
