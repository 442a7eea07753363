package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This class demonstrates a masked PIN entry panel where the last entered 
 * digit is shown briefly before it is masked. 
 *
 *
 */
public class MaskedPinPanel extends AuthPinPad {
    /**
     * The handler for masking the hidden PIN text field after certain delay
     */
	private Handler refreshHandler = null;
	
	/**
	 * Constructor
	 * @param ctx, the {@link Context} in which this view is shown
	 * @param listener, the {@link AuthPanelListener} that has to be attached
	 */
	public MaskedPinPanel(Context ctx, AuthPanelListener listener) {
		super(ctx, listener);
	}
	
	/* (non-Javadoc)
     * @see unnamed.AuthViewBase#createView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.createView(inflater, container, savedInstanceState);
				
		/* Setup field for masked, secured passcode entry */
		showPasswordField();
		showBackspaceButton();
		showEnterButton();
		
		// A no-argument Handler binds to the looper of the thread running createView. Message 100
		// re-masks the field.
		refreshHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        switch(msg.what) {
		            /* Mask the whole hidden box */
		            case 100: {
		                // Replaces the field with one dot per character of accountId, hiding the
		                // digit last shown in clear.
		                hiddenPinBox.setText(maskedText(accountId.length()));
		                break;
		            }
		         
		            default: {
		                /* Do nothing */
		            }
		        }
		    }
		};
		
		return rootView;
	}
	
    /* (non-Javadoc)
     * @see unnamed.AuthViewBase#onAuthTextEntered(java.lang.String)
     */
    @Override
    public void onAuthTextEntered(String text) {
        accountId = text;
        // Text set in full is masked at once, with no clear-digit delay. text must not be null.
        hiddenPinBox.setText(maskedText(text.length()));
    }
    
    /* (non-Javadoc)
     * @see unnamed.AuthViewBase#onClearRequested()
     */
    @Override 
    public void onClearRequested() {
        super.onClearRequested();
        /* Ensure that we clear the text values in any views */
        accountId = "";
        hiddenPinBox.setText("");
        /* If a lockout is still running, disable the edit text box. */
        long lockoutRemains = ContainerAuthManager.getLockoutRemainingMillis();
        // Only a running lockout disables the box; nothing here re-enables it.
        if(lockoutRemains > 0)
        {
            hiddenPinBox.setEnabled(false);
            hiddenPinBox.setFocusable(false);
            /* For touch device, make not focusable in touch mode */
            hiddenPinBox.setFocusableInTouchMode(false);
        }
        // Drops the re-mask timer left by the last digit.
        cancelPendingClear();
    }
	
    /* (non-Javadoc)
     * @see unnamed.AuthPinPad#release()
     */
    @Override
    public void release() {
        cancelPendingClear();
        // onDigitEntered and onDeleteRequested use refreshHandler without a null check, so they
        // must not run after release.
        refreshHandler = null;
        super.release();
    }
    
    /* (non-Javadoc)
     * @see unnamed.AuthViewBase#setPassword(java.lang.String)
     */
    @Override
    public void setPassword(String pwd) {
        onAuthTextEntered(pwd);
    }
    
    /** 
     * Cancel any pending clear operation
     */
    private void cancelPendingClear() {
        if(refreshHandler != null) {
            /* Cancel any pending message */
            refreshHandler.removeMessages(100);
        }
    }
    
	
	/**
	 * Run when a digit is entered 
	 * 
	 * @param digit, a string containing the digit. 
	 * This is in string format so we 
	 * don't have to deal with character encoding 
	 * issues when additional languages are included. 
	 */
	@Override
	void onDigitEntered(String digit) {
	    // Only the newest digit's timer survives, so each digit stays readable a full second.
	    // Typing "1" then "2" half a second apart shows "1", then "•2", then "••" one second after
	    // the "2".
	    refreshHandler.removeMessages(100);
	    String maskedText = "";
        // The first digit is shown as is, with no dots before it.
        if (TextUtils.isEmpty(accountId)) {
            accountId = digit;
            maskedText = digit;
        }
        else {
            maskedText = maskedText(accountId.length());
            maskedText = maskedText + digit;
            accountId = accountId + digit;
        }
        hiddenPinBox.setText(maskedText);
        
        /* Mask the content after one second */
        Message clearHiddenBox = new Message();
        clearHiddenBox.what = 100;
        refreshHandler.sendMessageDelayed(clearHiddenBox, 1000L);
	}
	
	/**
	 * This method returns a string of small dots to mask the typed 
	 * characters for the {@link #onDigitEntered(String)} method
	 * @param count, number of password characters typed
	 * @return the string of small dots
	 */
	private String maskedText(final int count) {
		String maskedText = "";
		for (int i=0; i < count; i++){
			// One bullet per character: 3 gives "•••", and 0 gives an empty string.
			maskedText += "\u2022";
		}
		return maskedText;
	}
	
	/**
	 * Run when the delete button is pressed
	 */
	@Override
	void onDeleteRequested() {
	    // Delete on an empty entry does nothing. Otherwise the last character is dropped and every
	    // remaining one is masked at once.
	    if (!TextUtils.isEmpty(accountId)) {
	        accountId = accountId.substring(0, accountId.length()-1);
	        refreshHandler.removeMessages(100);
	        hiddenPinBox.setText(maskedText(accountId.length()));
	    }
	}
	
        
	/* (non-Javadoc)
     * @see unnamed.AuthViewBase#getAccountId()
     */
	@Override
    public String getAccountId() {
        return accountId;
    }
}
