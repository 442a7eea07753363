package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor enterprise SDK's DeviceAccountPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class DeviceAccountPolicy {
    public List<String> getSupportedAccountTypes() {
        List<String> types = new ArrayList<String>();
        types.add("com.google");
        return types;
    }

    public boolean addAccountsToAdditionBlackList(String type, List<String> accounts) {
        throw Licence.refused("addAccountsToAdditionBlackList");
    }

    public boolean addAccountsToAdditionWhiteList(String type, List<String> accounts) {
        throw Licence.refused("addAccountsToAdditionWhiteList");
    }

    public boolean clearAccountsFromAdditionBlackList(String type) {
        throw Licence.refused("clearAccountsFromAdditionBlackList");
    }

    public boolean clearAccountsFromAdditionWhiteList(String type) {
        throw Licence.refused("clearAccountsFromAdditionWhiteList");
    }
}
