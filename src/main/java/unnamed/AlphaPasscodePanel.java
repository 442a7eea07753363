package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * This class demonstrates a passcode entry panel where the passcode is typed
 * into an alphanumeric text box. 
 *
 *
 */
public class AlphaPasscodePanel extends AuthViewBase {
    /**
     * The tag for logging 
     */
	static final String TAG = AlphaPasscodePanel.class.getSimpleName();

	/**
	 * Constructor
	 * @param ctx, the {@link Context} in which this view is shown
	 * @param listener, the {@link AuthPanelListener} that has to be attached
	 */
	public AlphaPasscodePanel(Context ctx, AuthPanelListener listener) {
		super(ctx, listener);
	}
	
	/* (non-Javadoc)
     * @see unnamed.AuthViewBase#createView(android.view.LayoutInflater, 
     * android.view.ViewGroup, android.os.Bundle)
     */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, 
	        Bundle savedInstanceState) {
		// The inherited widgets configured below are used only after the base view has been
		// created.
		super.createView(inflater, container, savedInstanceState);
		
		alphaNumBox.setVisibility(View.VISIBLE);
		alphaNumBox.setHint("");
		alphaNumBox.setGravity(Gravity.CENTER);
		// getDimension returns pixels, but setTextSize(float) takes sp, so the value is converted
		// first.
		alphaNumBox.setTextSize(DisplayUtils.pixelsToSp(
		        context, context.getResources().getDimension(DimenRes.auth_pwd_box_txt_size)));
		
		showPasswordCheckBox.setVisibility(View.VISIBLE);
		numericPanel.setVisibility(View.GONE);
		
		//At startup we focus on the alphanumeric keypad
		alphaNumBox.requestFocus();
		
		//Prevent unintentional long click
		//long click on one or more characters may invoke the selection
		alphaNumBox.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long click, so the default long-press text selection
            // never starts.
            public boolean onLongClick(View v) {
                return true;
            }
		});
		
		alphaNumBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    /* (non-Javadoc)
		     * @see android.widget.TextView.OnEditorActionListener#
		     * onEditorAction(android.widget.TextView, int, 
		     * android.view.KeyEvent)
		     */
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Enter is ignored while input is disabled. With no listener, view states are
		        // logged and false is returned.
		        if(inputEnabled && listener != null) {
		            if (actionId == EditorInfo.IME_ACTION_DONE) {
		                accountId = alphaNumBox.getText().toString();
		                listener.onPasswordEntered(accountId);
		                return true;
		            }
		            /* In case the user toggles the password visibility in the middle
		             * of an entry, this will allow them to change back to the 
		             * default action on the keyboard. 
		             */
		            else if (actionId == EditorInfo.IME_ACTION_NEXT) {
		                // NEXT is the action set while the password is shown (see
		                // setPasswordVisible). It submits just like DONE, but first resets the
		                // visibility flag and restores DONE.
		                passwordVisible = false;
		                alphaNumBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
		                accountId = alphaNumBox.getText().toString();
		                listener.onPasswordEntered(accountId);
		                return true;
		            }
		        }
		        else if(listener == null) {
		            /* In case we are crashing, let's investigate the cause */
		            Logger3.warn(TAG, "callbacks is null. ");
		            Logger3.warn(TAG, "alphNumBox: " + 
		                    (alphaNumBox == null ? "NULL" : alphaNumBox.getVisibility()));
		            Logger3.warn(TAG, "numPwdPanel: " + 
		                    (numericPanel == null ? "NULL" : numericPanel.getVisibility()));
		        }
		        
                // Returning false leaves the action to the default editor handling.
                return false;
            }
        });

		return rootView;
	}
	
	
	/* (non-Javadoc)
     * @see unnamed.AuthViewBase#setPasswordVisible(boolean)
     */
	@Override
    public void setPasswordVisible(boolean vis) {
	    super.setPasswordVisible(vis);
	    // A shown password uses NEXT and a hidden one uses DONE; onEditorAction submits on either.
	    if (vis) {
	        alphaNumBox.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	    }
	    else {
	        alphaNumBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    }
    }
	
	/* (non-Javadoc)
     * @see unnamed.AuthViewBase#onClearRequested()
     */
	@Override
    public void onClearRequested() {
	    /* Ensure that we clear the text values in any views */
        accountId = "";
        alphaNumBox.setText("");
        /* If a lockout is still running, disable the edit text box. */
        long lockoutRemains = ContainerAuthManager.getLockoutRemainingMillis();
        // Only a running lockout disables the box. Zero or a negative remainder leaves its state
        // unchanged, and nothing here re-enables it.
        if(lockoutRemains > 0)
        {
            alphaNumBox.setEnabled(false);
            alphaNumBox.setFocusable(false);
            /* For touch device, make not focusable in touch mode */
            alphaNumBox.setFocusableInTouchMode(false); 
        }
        super.onClearRequested();
    }
	
	/* (non-Javadoc)
     * @see unnamed.AuthViewBase#onCancel()
     */
	@Override
    public void onCancel() {
        /* Force hide the keyboard */
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(alphaNumBox.getWindowToken(), 0);
        }
    }
    
    /* (non-Javadoc)
     * @see unnamed.AuthViewBase#setForgotPasswordVisible(boolean)
     */
    @Override
    public void setForgotPasswordVisible(boolean visible) {
        super.setForgotPasswordVisible(visible);
        if (visible) {
            forgotPasswordLink.setText(StringResources.forgot_passcode);
        }
    }
    
    /* (non-Javadoc)
     * @see unnamed.AuthViewBase#enableInput()
     */
    @Override 
    public void enableInput() {
        super.enableInput();
        // The box must hold focus before showSoftInput, because the keyboard opens for the focused
        // view.
        alphaNumBox.requestFocus();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(alphaNumBox, 0);
        }
    }
    
    /* (non-Javadoc)
     * @see unnamed.AuthViewBase#getAccountId()
     */
    @Override
    public String getAccountId() {
        // This reads the box directly rather than accountId, so it returns typed text even when
        // Done was never pressed.
        return alphaNumBox.getText().toString();
    }
}
