/*
 * Hosts container content in an activity that guards the clipboard and re-checks authentication.
 * onCreate starts an auth session with a clipboard receiver and the activity as clip listener,
 * then optionally sets up a sliding side menu. onResume checks the persona policy and runs the
 * auth prompt check, onPause removes the clip listener, and onDestroy ends the session. Each user
 * interaction also runs the prompt check, and each primary clip change has the helper restore the
 * clipboard.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ClipboardManager.OnPrimaryClipChangedListener;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.container.ui.ContainerFragment;

public class ContainerActivity extends BaseActivity implements OnPrimaryClipChangedListener {
    private static final String TAG = ContainerActivity.class.toString();
    private BroadcastReceiver clipboardReceiver;
    private ContainerFragment containerFragment;

    /**
     * Clipboard lookups, including the extra clipboardEx name, are answered by the application
     * context rather than this activity. All other names, and any lookup that throws, fall back to
     * the inherited lookup.
     */
    public Object getSystemService(String name) {
        Object instance = null;
        try {
            if (name.equals(Context.CLIPBOARD_SERVICE) || name.equals("clipboardEx")) {
                instance = getApplication().getSystemService(name);
            } else {
                instance = super.getSystemService(name);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error with ", ContainerActivity.class.toString(), "#getSystemService");
            instance = super.getSystemService(name);
        }
        return instance;
    }

    public void onCreate(Bundle state) {
        super.onCreate(state);
        clipboardReceiver = new ClipboardListener(this);
        // super.getSystemService skips the clipboard redirect in this class, so the session
        // receives the manager from the inherited lookup.
        ClipboardManager clipboard = (ClipboardManager) super.getSystemService(Context.CLIPBOARD_SERVICE);
        AuthSessionHelper.onSessionStart(this, this, clipboardReceiver, clipboard);
        setupSlidingMenu();
    }

    private void setupSlidingMenu() {
        boolean enableMenu = isSlidingMenuEnabled();
        if (enableMenu) {
            setBehindContentView(LayoutResources.container_frame);
            containerFragment = (ContainerFragment) getFragmentManager().findFragmentById(
                    ViewIds.container_frame_fragment);
            containerFragment.enableFinishOnSelect();
            setSlidingEnabled(true);
            getSlidingMenu().setBehindScrollScale(0.25f);
            getSlidingMenu().setMenuMarginThresholdRes(DimenRes.sliding_menu_margin_threshold);
            // The offset is a share of the screen width. With 1080 pixels and a resource value of
            // 20, 1080 × 0.20 = 216 pixels, rounded to the nearest int.
            float offsetPercentage = getResources().getInteger(
                    IntegerResources.sliding_menu_behind_offset_percentage) / 100.0f;
            float offset = getResources().getDisplayMetrics().widthPixels * offsetPercentage;
            getSlidingMenu().setBehindOffset(Math.round(offset));
        } else {
            Logger3.debug(TAG, "Disabling menu slidability");
        }
    }

    protected void onResume() {
        super.onResume();
        AuthSessionHelper.checkPersonaPolicy(this);
        // Calling the interaction hook here means every return to the activity also goes through
        // the prompt check.
        onUserInteraction();
    }

    protected void onPause() {
        super.onPause();
        ClipboardManager clipboard = (ClipboardManager) super.getSystemService(Context.CLIPBOARD_SERVICE);
        AuthSessionHelper.removeClipListener(this, clipboard);
    }

    protected void onDestroy() {
        super.onDestroy();
        AuthSessionHelper.onSessionStop(this, clipboardReceiver);
    }

    public void toggleSlidingMenu() {
        super.toggle();
    }

    public void onUserInteraction() {
        AuthSessionHelper.promptAuthIfNeeded(canUseClipboard());
    }

    public void onPrimaryClipChanged() {
        ClipboardManager clipboard = (ClipboardManager) super.getSystemService(Context.CLIPBOARD_SERVICE);
        AuthSessionHelper.restoreClipboard(this, clipboard);
    }

    public void finishAndLaunchHome() {
        finish();
        Intent i = DeviceUtils.getLauncherIntent();
        // finish runs first. NEW_TASK with CLEAR_TOP starts the launcher in a task of its own and
        // clears any activities above it there.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void requestAuthentication() {
        Intent launchApplicationIntent = DeviceUtils.getLauncherIntent();
        launchApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launcher intent is not started here; it travels inside the auth intent as the
        // targetIntent extra.
        Intent i = ContainerAuthManager.createAuthIntent(this);
        i.putExtra("targetIntent", launchApplicationIntent);
        i.putExtra("targetLaunchMode", LaunchMode.ACTIVITY.toString());
        startActivity(i);
    }

    public void updateTitle(String title) {
        // containerFragment is set only when the sliding menu was enabled in onCreate, so with the
        // menu off, titles are dropped.
        if (containerFragment != null) {
            containerFragment.setTitle(title);
        }
    }

    /**
     * Its result is what onUserInteraction passes to promptAuthIfNeeded.
     */
    protected boolean canUseClipboard() {
        return AuthSessionHelper.isClipboardGuardRequired();
    }
}
