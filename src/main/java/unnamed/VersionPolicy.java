package unnamed;

import java.util.List;

public interface VersionPolicy extends PolicyBase {
    /**
     * Built from character codes once, when the interface is initialized.
     */
    String LOOKUP_KEY = CharCodeDecoder.decode(new Integer[]{114, 101, 115 , 116 , 114, 105 , 99 ,116 ,74 ,97 ,105 ,108 ,98 ,114 ,111 ,107 ,101 ,110 ,68 ,101 ,118 ,105, 99,101});
    boolean isEnabled();
    List<DeviceType> getDeviceTypes();
    List<AndroidVersion> getVersionRanges();
    int getMode();

    /** The inactivity timebomb's day count, which getMode holds (below 1: no timebomb). */
    default int getInactivityDays() {
        return getMode();
    }
}
