package android.sec.clipboard.data;

/**
 * Stand-in for the vendor's clipboard item base class (device framework): one clip of some format.
 */
public abstract class ClipboardData {
}
