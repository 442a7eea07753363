/*
 * Sets up the shared authentication panel for free-text password entry: once the base view is
 * built, it shows the alphanumeric box and the show-password checkbox and hides the numeric panel.
 * Pressing the keyboard's editor action stores the password and the trimmed username and domain in
 * the inherited fields, then passes the password to the listener, but only while input is enabled.
 * setPasswordVisible switches between a left-aligned layout with username and domain boxes and a
 * centred password-only layout. The other overrides reset the password, apply the lockout state
 * and show or hide the soft keyboard.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Authentication view that takes an alphanumeric password.
 */
public class AlphaNumPasswordView extends AuthViewBase {

    static final String TAG = AlphaNumPasswordView.class.getSimpleName();

    public AlphaNumPasswordView(Context context, AuthPanelListener listener) {
        super(context, listener);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call runs first because rootView and the boxes changed below are not assigned
        // in this class, so they must come from the base setup.
        super.createView(inflater, container, savedInstanceState);

        alphaNumBox.setVisibility(View.VISIBLE);
        numericPanel.setVisibility(View.GONE);
        showPasswordCheckBox.setVisibility(View.VISIBLE);

        alphaNumBox.setOnLongClickListener(new View.OnLongClickListener() {

            // Returning true consumes the long press, so the field's usual long-press text menu
            // never opens.
            @Override
            public boolean onLongClick(View v) {
                // Clipboard disabled.
                return true;
            }
        });

        alphaNumBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Stays false when nothing was submitted, so the action is not reported as
                // consumed.
                boolean handled = false;
                // With input disabled but a listener present, the action is ignored without
                // logging; the warnings below cover only a null listener.
                if (inputEnabled && listener != null) {
                    // The password is not trimmed, unlike username and domain, so leading or
                    // trailing spaces remain part of it.
                    accountId = alphaNumBox.getText().toString();
                    username = usernameBox.getText().toString().trim();
                    domain = domainBox.getText().toString().trim();
                    listener.onPasswordEntered(accountId);
                    handled = true;
                } else if (listener == null) {
                    Logger3.warn(TAG, "callbacks is null. ");
                    // Visibility is logged as the raw View constant, or "NULL" when the view
                    // reference is missing.
                    Logger3.warn(TAG, "alphNumBox: " + ((alphaNumBox == null) ? "NULL" : alphaNumBox.getVisibility()));
                    Logger3.warn(TAG, "numPwdPanel: " + ((numericPanel == null) ? "NULL" : numericPanel.getVisibility()));
                }
                return handled;
            }
        });
        return rootView;
    }

    @Override
    public void setPasswordVisible(boolean isVisible) {
        super.setPasswordVisible(isVisible);
        if (isVisible) {
            usernameBox.setVisibility(View.VISIBLE);
            domainBox.setVisibility(View.VISIBLE);
            alphaNumBox.setHint(StringResources.corp_account_password_label);

            // Set the alignment for hint and entered value of password and adjust the CheckBox
            alphaNumBox.setGravity(Gravity.NO_GRAVITY);
            alphaNumBox.setTypeface(Typeface.DEFAULT);
            // Copying the current params keeps the checkbox's width and height and changes only
            // its gravity.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(showPasswordCheckBox.getLayoutParams());
            layoutParams.gravity = Gravity.LEFT;
            showPasswordCheckBox.setLayoutParams(layoutParams);

            // Focus the first empty box
            if (TextUtils.isEmpty(usernameBox.getText())) {
                usernameBox.requestFocus();
            } else if (TextUtils.isEmpty(domainBox.getText())) {
                domainBox.requestFocus();
            } else {
                alphaNumBox.requestFocus();
            }
        } else {
            usernameBox.setVisibility(View.GONE);
            domainBox.setVisibility(View.GONE);
            // Only this branch sets a hint and the default typeface, and only the other branch
            // sets the text size, so each branch leaves the other's settings as they were.
            alphaNumBox.setHint("");

            // Set the alignment for hint and entered value of password and adjust the CheckBox
            alphaNumBox.setGravity(Gravity.CENTER);
            alphaNumBox.requestFocus();
            // getDimension returns pixels, but setTextSize(float) reads its argument as sp, so the
            // value is converted first.
            alphaNumBox.setTextSize(
                DisplayUtils.pixelsToSp(context, context.getResources().getDimension(DimenRes.auth_pwd_box_txt_size)));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(showPasswordCheckBox.getLayoutParams());
            layoutParams.gravity = Gravity.CENTER;
            showPasswordCheckBox.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClearRequested() {
        // Both the stored field and the box are reset, so neither a later submit nor getAccountId
        // sees the old text.
        accountId = "";
        alphaNumBox.setText("");
        // While any lockout time remains, the box is disabled and unfocusable; nothing in this
        // method turns it back on.
        if (ContainerAuthManager.getLockoutRemainingMillis() > 0) {
            alphaNumBox.setEnabled(false);
            alphaNumBox.setFocusable(false);
            alphaNumBox.setFocusableInTouchMode(false);
        }
        super.onClearRequested();
    }

    @Override
    public void onCancel() {
        // Hide soft input on cancel.
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The box's window token picks the window whose keyboard is closed; flag 0 asks for no
            // extra behaviour.
            imm.hideSoftInputFromWindow(alphaNumBox.getWindowToken(), 0);
        }
    }

    @Override
    public void setForgotPasswordVisible(boolean showForgotPassword) {
        super.setForgotPasswordVisible(showForgotPassword);
        if (showForgotPassword) {
            // Link text is replaced only when the link is shown; when hidden, only the base
            // behaviour applies.
            forgotPasswordLink.setText(StringResources.forgot_passcode);
        }
    }

    @Override
    public void enableInput() {
        super.enableInput();
        // Focus is requested before showSoftInput because the keyboard attaches to the focused
        // view.
        alphaNumBox.requestFocus();

        // see if we can pop the keyboard up
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(alphaNumBox, 0);
        }
    }

    @Override
    public String getAccountId() {
        // Reads the box directly, so the result can differ from accountId, which changes only on
        // submit or clear.
        return alphaNumBox.getText().toString();
    }
}
