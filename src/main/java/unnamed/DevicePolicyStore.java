/*
 * Declares the device administrator's store: admin receiver components, per-key int and long
 * readings, int and long setters, and the lock, wipe and password-reset actions. The default
 * methods add no logic of their own. Each hands on to one abstract method, and resetPassword and
 * wipeDevice fill in fixed flags, so an implementation only has to supply the abstract members.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import java.util.List;

/**
 * Interface for the policies
 * set by the device administrator
 */
public interface DevicePolicyStore {
    public ComponentName getOwner();
    public ComponentName getHandler();
    public ComponentName getReceiver();
    public ComponentName getComponent();
    public ComponentName getAdmin();

    public boolean isAdminActive();
    public boolean isAdmin(ComponentName name);
    public boolean hasWipeReason(SelectiveWipeReasons reason);
    public boolean hasKey(String key);
    public boolean isFlagSet();
    public boolean isFieldSet();

    public int getValueFor(String key);
    public int getFlagFor(String key);
    public int getIndexFor(String key);
    public int getStateFor(String key);
    public int getCountFor(String key);
    public int getOffsetFor(String key);
    public int getSizeFor(String key);
    public int getLimitFor(String key);
    public int getExtraFor(String key);
    public int getFieldFor(String key);
    public int getIntFor(String key);

    public long getDurationFor(String key);
    public long getStampFor(String key);
    public long getTimeFor(String key);

    public void setValue(int value);
    public void setFlag(int value);
    public void setIndex(int value);
    public void setState(int value);
    public void setCount(int value);
    public void setMode(int value);
    public void setOffset(int value);
    public void setTime(int value);
    public void setExtra(int value);
    public void setField(int value);
    public void setDelay(long value);
    public void setStamp(int value);
    public void setTimeout(long value);

    public int getState();
    public int getCount();

    public void enableAdmin(ComponentName admin);
    public void addAdmin(ComponentName admin);
    public void removeAdmin(ComponentName admin);
    public List<ComponentName> listAdmins();
    public int toInt(boolean value);

    public void clearAll();

    /* The device admin actions (DeviceAdminManager hands them to DevicePolicyManager). */
    public boolean resetPassword(String newPassword, int newFlags);

    public void lockNow();

    public void wipeData(int flags);

    /** The names the MDM action handler uses for them. */
    default void lockDevice() {
        lockNow();
    }

    default boolean resetPassword(String newPassword) {
        // Passes DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY, the platform flag under which
        // no other admin may change the password again until the user has entered it.
        return resetPassword(newPassword, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
    }

    default void wipeDevice() {
        // Passes 0, so no flag bits are set for the wipe.
        wipeData(0);
    }

    /* The admin receivers under the names the Samsung migration swap uses. */
    default ComponentName getAdminComponent() {
        // The primary admin receiver is whatever getComponent returns, while setAdminComponent
        // below does not write through a matching setter but registers the receiver with addAdmin.
        return getComponent();
    }

    default void setAdminComponent(ComponentName admin) {
        addAdmin(admin);
    }

    default ComponentName getSecondaryAdminComponent() {
        // The secondary receiver is read from getHandler, while setSecondaryAdminComponent hands
        // its argument to enableAdmin instead.
        return getHandler();
    }

    default void setSecondaryAdminComponent(ComponentName admin) {
        enableAdmin(admin);
    }
}
