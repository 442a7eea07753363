package unnamed;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ClipboardManager.OnPrimaryClipChangedListener;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * This activity needs to be extended by all activities that needs to have
 * clipboard guard related functionality implemented.
 * 
 *
 */
public class ClipboardGuardActivity extends AppCompatActivity implements OnPrimaryClipChangedListener {
    /**
     * The string tag for logging
     */
    private static final String TAG = ClipboardGuardActivity.class.getSimpleName();
    
    
    /**
    * A {@link BroadcastReceiver} to handle launch and shutdown intents
    */
    private BroadcastReceiver clipboardReceiver;
    
    /* (non-Javadoc)
     * @see android.content.ContextWrapper#getSystemService(java.lang.String)
     */
    @Override
    public Object getSystemService(String name) {
        Object msSvc = null;        
        try {
            // Clipboard lookups, including "clipboardEx", go to the application context; other
            // services go to the activity. Any exception falls back to the activity lookup.
            if (name.equals(Context.CLIPBOARD_SERVICE)
                    || name.equals("clipboardEx")) {
                msSvc = getApplication().getSystemService(name);
            } else {
                msSvc = super.getSystemService(name);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error with ", ContainerActivity.class.toString(), "#getSystemService");
            msSvc = super.getSystemService(name);
        }
        return msSvc;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        clipboardReceiver = new ClipboardReceiver(this);
        // super.getSystemService bypasses the override above and gets the activity's own clipboard
        // manager.
        ClipboardManager clipboardMgr = (ClipboardManager) super.getSystemService(Context.CLIPBOARD_SERVICE);
        // The receiver registered here is unregistered in onDestroy.
        AuthSessionHelper.onSessionStart(this, this, clipboardReceiver, clipboardMgr);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ForceUpgradeManager.checkForceUpgrade();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; it also records this activity as the current one.
        AuthSessionHelper.checkPersonaPolicy(this);
        /*
         * Consider an interaction with the user.
         */
        onUserInteraction();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        ClipboardManager clipboardMgr = (ClipboardManager) super.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip listener is removed whenever the activity pauses.
        AuthSessionHelper.removeClipListener(this, clipboardMgr);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuthSessionHelper.onSessionStop(this, clipboardReceiver);
    }

    /**
     * Implement in derived class and call 
     * super.onUserInteraction() to ensure 
     * correct handling of auth events
     */
    @Override
    public void onUserInteraction() {
        // Subclasses override isClipboardGuarded to opt out of the auth prompt.
        AuthSessionHelper.promptAuthIfNeeded(isClipboardGuarded());
    }
    
    /* (non-Javadoc)
     * @see android.content.ClipboardManager.OnPrimaryClipChangedListener#onPrimaryClipChanged()
     */
    @Override
    public void onPrimaryClipChanged() {
       // Passes the activity's own manager; restoreClipboard compares it with the one returned by
       // the overridden lookup.
       AuthSessionHelper.restoreClipboard(this, (ClipboardManager)super.getSystemService(Context.CLIPBOARD_SERVICE));
    }  
    
    /**
     * Finishes this activity and starts the launcher
     */
    public void finishToLauncher() {
        finish();
        /* Go back to Container home page */
        Intent launch = new Intent();
        launch.setAction("com.zalrenex.maas360.android.control.START_MAAS360_LAUNCHER");
        // The launcher starts in its own task, and any activities above an existing instance are
        // cleared.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launch);
    }
     
    /**
     * Override in child class to disable clipboard related guard features
     * @return <code>true</code> if clipboard guard is required , else <code>false</code>
     */
    protected boolean isClipboardGuarded() {
        return AuthSessionHelper.isClipboardGuardRequired();
    }
    
}
