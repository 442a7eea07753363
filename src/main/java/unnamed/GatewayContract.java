package unnamed;

import android.net.Uri;

/**
 * Content URI of the gateway table, served by MaaS360GatewayContentProvider. A GUID appended to it
 * addresses one gateway.
 */
public final class GatewayContract {

    public static final String AUTHORITY = "com.zalrenex.maas360.android.gateway.provider";

    public static final Uri GATEWAY_URI = Uri.parse("content://" + AUTHORITY + "/gateway");

    private GatewayContract() {
    }
}
