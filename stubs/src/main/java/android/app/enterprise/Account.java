package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise SDK's Account (the details of an Exchange account) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class Account {
    public String mEmailAddress;
    public int mSyncInterval;
}
