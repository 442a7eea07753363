package unnamed;

/**
 * Values handed to the VPN engine by name, such as the fields that prefill a connection's login
 * prompt; the user name and password are the entries "username" and "password".
 */
public class JniHashMap extends Credentials {
    public KeyValuePair[] map = new KeyValuePair[0];

    public String get(String key) {
        for (KeyValuePair pair : map) {
            if (pair.key != null && pair.key.equals(key)) {
                return pair.value;
            }
        }
        return null;
    }

    @Override
    public String getUsername() {
        return get("username");
    }

    @Override
    public String getPassword() {
        return get("password");
    }
}
