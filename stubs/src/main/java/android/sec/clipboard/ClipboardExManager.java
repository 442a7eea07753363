package android.sec.clipboard;

import android.content.Context;
import android.os.Handler;
import android.sec.clipboard.data.ClipboardData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's extended clipboard service ("clipboardEx"), a device framework class.
 * It keeps the clips of this process in memory, the latest first; getData(which) reads slot which.
 */
public class ClipboardExManager {

    private final List<ClipboardData> clips = new ArrayList<ClipboardData>();

    public ClipboardExManager(Context context, Handler handler) {
    }

    public boolean setData(Context context, ClipboardData data) {
        if (data == null) {
            return false;
        }
        synchronized (clips) {
            clips.add(0, data);
        }
        return true;
    }

    public ClipboardData getData(Context context, int which) {
        return getData(which);
    }

    public ClipboardData getData(int which) {
        synchronized (clips) {
            return (which >= 0 && which < clips.size()) ? clips.get(which) : null;
        }
    }
}
