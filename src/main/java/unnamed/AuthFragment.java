package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This fragment generates a user authentication panel based on the selected mode
 * 
 * 
 */
public class AuthFragment extends Fragment {
    /**
     * The mode of operation (the panel style):
     * -1 unset, 1 PIN, 2 masked, 3 alpha, 4 other
     */
    private int mode = -1;
    
    /**
     * The text to be set on the panel
     */
    private String pendingText;

    /**
     * The show-password flag to apply to the panel once it is created
     */
    private boolean pendingRegistration;

    /**
     * The listener attached to this fragment
     */
    private AuthPanelListener callbacks = null;
    
    /**
     * The {@link AuthViewBase} panel that this fragment is showing
     */
    private AuthViewBase panel = null;

    /**
     * The minimum alphanumeric passcode length
     */
    private int alphaMinLength = 0;
    
    /**
     * Set's the panel mode to PIN type.
     */
    public void setModePin() {
        mode = 1;
    }
    
    /**
     * Set's the panel mode to MASKED type
     * 
     * @param timeout
     */
    public void setModeMasked(int timeout) {
        mode = 2;
    }
    
    /**
     * Set's the panel mode to ALPHA type
     * 
     * @param length
     */
    public void setModeAlpha(int length) {
        mode = 3;
        // alphaMinLength is read only by showConfirmPrompt.
        alphaMinLength = length;
    }
    
    /**
     * Other passcode policy that is not in any of the modes
     */
    public void setModeOther() {
        mode = 4;
    }
   
    /**
     * Shows an prompt for this panel
     * 
     * @param prompt
     */
    public void showPrompt(final String prompt) {
        String reuseUsernameAdditionStr = "";
        // While the password is hidden on a shared device, the prompt is prefixed with the stored
        // shared-device username plus a space. Like every panel call here, this needs onCreateView
        // to have run first.
        if(!panel.isPasswordVisible() && EnrollmentHelper.isSharedDevice()) {
            reuseUsernameAdditionStr = String.format(ContainerContext.getInstance().getContext().getString(
                    StringResources.current_username), ContainerContext.getInstance().getAuthHandler().getValue(
                            "shareDevice.username"))
                            + " ";
        }
        panel.setTitle(reuseUsernameAdditionStr + prompt);
        
    }
    
    /**
     * Enables the keyboard for the panel
     */
    public void showKeyboard() {
        panel.enablePasswordInput();
    }
   
    /**
     * Shows an error for this panel
     * 
     * @param error
     */
    public void showError(String error) {
        panel.setInfoMessage(error);
    }
    
    /**
     * Sets the count of unread messages by panel listener
     * 
     * @param count, the unread messages count
     */
    public void setPanelInt(int count) {
        panel.setUnreadCount(count);
    }
        
    /* (non-Javadoc)
     * @see android.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        /* Verify that the host activity implements the callback interface */
        if (activity instanceof AuthPanelListener) {
            // A host that does not implement the interface leaves callbacks null, and the panels
            // receive a null listener.
            callbacks = (AuthPanelListener) activity;
        }
    }
   
    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        /* Check if we are being restored */
        if(savedInstanceState != null) {
            // A restored mode overrides any setMode call; a missing key yields -1 and the
            // exception below.
            mode = savedInstanceState.getInt("mode", -1);
        }


        if(mode == -1) {
            // One of the setMode methods must be called before the view is created, unless the
            // state is being restored.
            throw new IllegalArgumentException("A mode needs to specified");
        }

        /* Create a new panel based on the style. The callbacks parameter indicates the
         * listener object that will be notified
         */
        if(mode == 1) {
            // Mode 1 maps to MaskedPinFragment, 2 to MaskedPinPanel, 3 to AlphaPasscodePanel and 4
            // to AlphaNumPasswordView.
            panel = new MaskedPinFragment(getActivity(), callbacks);
        }
        else if (mode == 2) {
            panel = new MaskedPinPanel(getActivity(), callbacks);
        }
        else if(mode == 3) {
            panel = new AlphaPasscodePanel(getActivity(), callbacks);
        }
        else if(mode == 4) {
            panel = new AlphaNumPasswordView(getActivity(), callbacks);
        }

        /* Create the new panel */
        View view = panel.createView(inflater, container, savedInstanceState);

        /* Check if we are being restored */
        if(savedInstanceState != null) {
            /* Set any saved password values in the view */
            String savedPwd = savedInstanceState.getString("pwd");
            if(!TextUtils.isEmpty(savedPwd)) {
                // The saved text goes through onAuthTextEntered, so a masked panel shows it as
                // dots, not in clear.
                restorePassword(savedPwd);
            }
            /* Set keyboard on and focus if it was shown previously */
            if(savedInstanceState.getBoolean("keyPanelEnabled", true)) {
                panel.enableInput();
            }
            else {
                panel.disableInput();
            }
            // "registration" holds isPasswordVisible, saved in onSaveInstanceState.
            boolean showPwd = savedInstanceState.getBoolean("registration", false);
            panel.setPasswordVisible(showPwd);
        }
        
        /* Set text, if it has been set while creating the view */        
        if (!TextUtils.isEmpty(pendingText)) {
            // Values set before the view existed are applied after the restore, so a non-empty
            // pendingText replaces a restored password.
            panel.setPassword(pendingText);
        }
        // Applied even when false, so the panel always matches the last setPendingRegistration
        // call.
        panel.setShowPassword(pendingRegistration);
        return view;
    }
    
    /**
     * Set the saved password value in the view
     * 
     * @param savedPwd
     */
    private void restorePassword(String savedPwd) {
        panel.onAuthTextEntered(savedPwd);
    }
    
    /**
     * Clears the auth panel
     */
    public void clearPanel() {
        panel.onClearRequested();
    }

    /**
     * Shows or hides the forgot password link of the panel
     * 
     * @param flag
     */
    public void setPanelEnabled(boolean flag) {
        panel.setForgotPasswordVisible(flag);
    }
    
    /**
     * Gets the string in the panel
     * 
     * @return the string
     */
    public String getPassword() {
        return panel.getAccountId();
    }
    
    /**
     * Sets the password into the auth panel
     * 
     * @param pwd
     */
    public void setPendingText(String pwd) {
       pendingText = pwd;
        // If the panel does not exist yet, onCreateView applies the stored value.
        if(panel != null) {
            panel.setPassword(pwd);
        }
    }

    /**
     * Checks whether the auth panel shows the password
     * 
     * @return <code>true</code> if the panel shows the password, else <code>false</code>
     */
    public boolean isPanelReady() {
        return panel.isShowPassword();
    }
    
    /**
     * Sets a pending registration with particular flag
     * 
     * @param flag
     */
    public void setPendingRegistration(boolean flag) {
        pendingRegistration = flag;
        /* Update textfield parameters if it is created rightaway */        
        if(panel != null) {
            panel.setShowPassword(flag);
        }
    }
    
    /**
     * Gets the auth panels text string
     * 
     * @return the string on auth panel
     */
    public String getPanelText() {
        return panel.getUsername();
    }
    
    /**
     * Sets the text to a auth panel
     * 
     * @param text
     */
    public void setPanelText(String text) {
        panel.setUsername(text);
    }
    
    /**
     * Sets hint to the panel
     * 
     * @param string
     */
    public void setPanelHint(String string) {
        panel.setDomain(string);
    }
    
    /**
     * Gets the hint to the panel
     * 
     * @return the string
     */
    public String getPanelHint() {
        return panel.getDomain();
    }
    
    /**
     * Hides the unread count of the panel
     */
    public void hideKeyboard() {
        panel.hideUnreadCount();
    }
    
    /**
     * Sets a flag as footer visible on the panel
     * 
     * @param flag
     */
    public void setPanelFlag(boolean flag) {
        panel.setFooterVisible(flag);
    }

    /**
     * Sets an alternative panel flag 
     * 
     * @param flag
     */
    public void setPanelFlagAlt(boolean flag) {
        panel.setUsagePolicyVisible(flag);
    }
    
    /**
     * Saves the state of this fragment on orientation change or so
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        // Empty text is not saved; on restore a missing "pwd" means nothing to restore.
        if(!TextUtils.isEmpty(panel.getAccountId())) {
            state.putString("pwd", panel.getAccountId());
        }
        // These keys must match those read in onCreateView.
        state.putInt("mode", mode);
        state.putBoolean("keyPanelEnabled", panel.isInputEnabled());
        state.putBoolean("registration", panel.isPasswordVisible());
        super.onSaveInstanceState(state);
    }
    
    /**
     * Disables input on the panel
     */
    public void showPanel() {
        panel.disableInput();
    }
    
    /**
     * Focuses the panel
     */
    public void focusPanel() {
        panel.enableInput();
    }

    /**
     * Show the slider with messages of any long and short messages
     * 
     * @param longMsg
     * @param shortMsg
     */
    public void showMessages(String longMsg, String shortMsg) {
        panel.showSlider(longMsg, shortMsg);
    }

    /**
     * Hide the slider view
     */
    public void resetPanel() {
        panel.hideSlider();
    }

    /**
     * Check if the slider is shown
     * 
     * @return <code>true</code> if slider is active on the panel, else <code>false</code>
     */
    public boolean isPanelActive() {
        return panel.isSliderShown();
    }
  
    /**
     * Hook to release resources on onDestroyView
     */
    @Override
    public void onDestroyView() {
        // The panel is released before the view is torn down, so MaskedPinPanel's pending mask
        // timer is cancelled first.
        panel.release();
        super.onDestroyView();
    }
    
    /**
     * Set password visible or hidden
     * 
     * @param show
     */
    public void setPanelVisible(boolean show) {
        panel.setPasswordVisible(show);
    }
    
    /**
     * Cancels input on the panel
     */
    public void requestPanelFocus() {
        panel.onCancel();
    }
    
    /**
     * Is the panel mode alpha
     * 
     * @return <code>true</code> if the mode is alpha, else <code>false</code>
     */
    public boolean isAlphaMode() {
        return mode == 3;
    }
    
    /**
     * Is the panel mode other
     * 
     * @return <code>true</code> if the mode is other, else <code>false</code>
     */
    public boolean isOtherMode() {
        return mode == 4;
    }

    /**
     * Shows a pending prompt
     * 
     * @param policy
     * @param msg
     */
    public void showPolicyPrompt(AuthStore policy, String msg) {
        PasscodeType style = policy.getPasscodeType(msg);
        int length = policy.getMinLength();
        int specialCharLen = policy.getMinComplex();
        
        // A corporate password takes precedence over the passcode type.
        if(policy.isUseAdPasscodeAuth()) { 
            showPrompt(getResources().getString(
                    StringResources.corp_account_password_title));
        }
        else if(style == PasscodeType.NUM_FOUR_DIGIT) {
            showPrompt(getResources().getString(
                    StringResources.enter_four_pin));
        }
        else if(style == PasscodeType.NUM_ANY_LENGTH) {            
            // The same length fills both format arguments.
            showPrompt(getResources().getString(
                    StringResources.enter_any_length_pin, length, length));
        }
        else {            
            String passcodeMsg ="";
            
            if (policy.isRequireAlphanumeric()) {
                passcodeMsg = getResources().getString(
                        StringResources.enter_passcode_alphanumeric, length, length);
            }

            // When special characters are required, the message is rebuilt from the alphanumeric
            // text plus a plural count, e.g. length 6 and 2 specials. With neither alphanumeric
            // nor special rules, the prompt is an empty string.
            if(policy.getMinComplex() > 0) {
                passcodeMsg = getResources().getString(
                        StringResources.enter_passcode_alphanumeric, length, length) 
                                + " " + getResources().getQuantityString(
                                        StringResources2.passcode_length_atleast_special_characters, 
                                        specialCharLen, specialCharLen);
            }
            showPrompt(passcodeMsg);
        }
    }
    
    /**
     * Shows an confirm prompt
     */
    public void showConfirmPrompt() {
        // Mode 4 shows no confirm prompt.
        if(mode == 1) {
            showPrompt(getResources().getString(
                    StringResources.activity_auth_confirm));
        }
        else if(mode == 2) {
            showPrompt(getResources().getString(
                    StringResources.activity_auth_confirm));
        }
        else if(mode == 3) {
            if(alphaMinLength <= 0) {
                showPrompt(getResources().getString(
                        StringResources.activity_auth_confirm_passcode));
            }
            else {              
                showPrompt(getResources().getString(
                        StringResources.activity_auth_confirm_passcode));
            }
        }
    }

    /**
     * Shows error if corresponding field entry is empty
     */
    public void showEmptyError() {
        // Mode 4 shows no empty-entry error.
        if(mode == 2 || mode == 1) {
            showError(getResources().getString(StringResources.pin_cannot_be_empty));
        }
        else if(mode == 3) {
            showError(getResources().getString(StringResources.passcode_cannot_be_empty));
        }
    }
}
