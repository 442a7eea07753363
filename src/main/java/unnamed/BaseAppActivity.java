package unnamed;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.Window;

/**
 * Base of the stand-alone screens that run outside the container (What's New, unsupported
 * architecture). Both hooks below are called by subclasses before {@code super.onCreate}.
 */
public abstract class BaseAppActivity extends FragmentActivity {

    private boolean myAccountSectionVisible = true;

    /**
     * Drops the account section (the options menu of the action bar) from this screen.
     */
    protected void hideMyAccountSection() {
        myAccountSectionVisible = false;
    }

    /**
     * Runs before the window is set up: a paged full-screen flow shows no title bar.
     */
    protected void onPreCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return myAccountSectionVisible && super.onCreateOptionsMenu(menu);
    }

    /**
     * Fragment manager for the view pagers of these screens.
     */
    protected FragmentManager getPagerFragmentManager() {
        return getSupportFragmentManager();
    }
}
