/*
 * Main-thread handler that turns numeric status messages into swipe-refresh spinner changes and
 * toasts. Because it is bound to the main looper, messages posted from any thread are handled on
 * the UI thread. isRefreshing tracks the spinner state so setRefreshLayout can carry it across
 * when the layout is replaced.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

public class RefreshHandler extends Handler {

    private boolean isRefreshing;

    private SwipeRefreshLayout refreshLayout;

    public RefreshHandler(SwipeRefreshLayout refreshLayout) {
        super(Looper.getMainLooper());
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void handleMessage(Message msg) {
        Context context = ContainerContext.getInstance().getContext();
        // Code 99 starts the spinner; 98 and 100 stop it; 101 stops it and shows a sync failure
        // toast; 102 shows a network toast without changing the spinner. Other codes are ignored.
        switch (msg.what) {
            case 98:
                hideRefreshing();
                break;
            case 99:
                showRefreshing();
                break;
            case 100:
                hideRefreshing();
                break;
            case 101:
                hideRefreshing();
                Toast.makeText(context, context.getResources().getString(StringIds.sync_webservice_failure), Toast.LENGTH_SHORT).show();
                break;
            case 102:
                Toast.makeText(context, context.getResources().getString(StringIds.network_not_available), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * isRefreshing changes only while a layout is attached, so messages handled with a null layout
     * leave it as it was.
     */
    private void showRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            isRefreshing = true;
        }
    }

    private void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            isRefreshing = false;
        }
    }

    /**
     * Moves a running spinner to the new layout: it is stopped on the old one, then started on the
     * new one. When the new layout is null, the spinner ends up marked as not refreshing.
     */
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        boolean wasRefreshing = isRefreshing;
        if (wasRefreshing) {
            hideRefreshing();
        }
        this.refreshLayout = refreshLayout;
        if (wasRefreshing) {
            showRefreshing();
        }
    }


}
