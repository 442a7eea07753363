package unnamed;

import android.content.Context;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

/**
 * URL loader that adds billing id, user agent and hardware id headers to each request
 */
public class HeaderUrlLoader extends BaseGlideUrlLoader<String> {
    
    /**
     * Read once at class initialisation. A null version adds nothing to the user agent.
     */
    private static String agentSuffix = DeviceUtils.getAppVersionName();
    
    /**
     * User-Agent is fixed at class load, while BILLID and Hardware-id come from LazyHeaderFactory
     * callbacks that read DeviceUtils whenever a header is built.
     */
    private final static String userAgent = DeviceUtils.getUserAgent()
            + (agentSuffix != null ? agentSuffix : "");
    
    public final static Headers HEADERS = new LazyHeaders.Builder()
            .addHeader("BILLID", new LazyHeaderFactory() {
                @Override
                public String buildHeader() {
                    return DeviceUtils.getBillingId();
                }
            })
            .addHeader("User-Agent", userAgent)
            .addHeader("Hardware-id", new LazyHeaderFactory() {
                @Override
                public String buildHeader() {
                    return DeviceUtils.getStoredCsn();
                }
            })
            .build();

    public HeaderUrlLoader(Context context) {
        super(context);
    }
    
    @Override
    protected String getUrl(String model, int width, int height) {
        // The model must be a String, or the bridge method's cast throws ClassCastException.
        return resolveModelString(model, width, height);
    }
    
    @Override
    protected Headers getHeaders(String model, int width, int height) {
        return getHeadersForModel(model, width, height);
    }
    
    protected String resolveModelString(String model, int width, int height) {
        return model;
    }
    
    /**
     * Returns the same shared HEADERS for every model and size.
     */
    protected Headers getHeadersForModel(String model, int widht, int height) {
        return HEADERS;
    }

}
