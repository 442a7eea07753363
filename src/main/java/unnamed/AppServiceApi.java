/*
 * Contract for starting web-service requests whose results come back through an Android Handler,
 * and for tracking pending requests by string key and type, with one handler kept per key.
 */
package unnamed;

import android.os.Handler;

public interface AppServiceApi {


    WebserviceTask requestWithParams(int requestType, final String appId, final int rating, final String Review, final Handler fromScreen);

    WebserviceTask request(int requestType, final String id, final boolean refresh, final Handler fromScreen);

    void removeRequest(final String key);

    void setHandler(String key, int type, Handler handler);

    boolean isPending(String key, int type);

    Handler getHandler(String key);


}
