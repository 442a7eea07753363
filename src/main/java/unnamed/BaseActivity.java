package unnamed;

import android.content.Intent;

import com.slidingmenu.lib.app.SlidingActivity;

/**
 * Root of the agent's screens: an activity that can carry the container's sliding menu. A screen
 * that shows no menu calls prepareContainer before super.onCreate. Screens that block back
 * navigation go up to the launcher instead of back through the task.
 */
public class BaseActivity extends SlidingActivity {

    private boolean slidingMenuEnabled = true;
    private String containerId;

    /**
     * Leaves the sliding menu out of this screen; it must run before onCreate sets the menu up.
     */
    public void prepareContainer() {
        slidingMenuEnabled = false;
    }

    public boolean isSlidingMenuEnabled() {
        return slidingMenuEnabled;
    }

    public boolean isSlidingMenuShown() {
        return getSlidingMenu().isMenuShowing();
    }

    public boolean isBackNavigationBlocked() {
        return false;
    }

    /**
     * The container item key ("container_messages", "container_apps"...) this screen shows.
     */
    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getContainerId() {
        return containerId;
    }

    /**
     * Goes up to the launcher, reusing it when it is already on the task, and closes this screen.
     */
    public void navigateUp() {
        Intent intent = EnrollmentHelper.getLauncherIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isBackNavigationBlocked() && !getSlidingMenu().isMenuShowing()) {
            navigateUp();
        } else {
            super.onBackPressed();
        }
    }
}
