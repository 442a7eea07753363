package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Redraws the map view carried by message 1 on the main thread, after a worker thread changed
 * its overlays.
 */
public class OverlayRedrawHandler extends Handler {

    public OverlayRedrawHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && msg.obj instanceof View) {
            ((View) msg.obj).invalidate();
        }
    }
}
