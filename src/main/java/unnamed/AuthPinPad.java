/*
 * Builds a PIN entry screen on top of the shared authentication layout. It reveals the base
 * class's numeric panel and wires ten digit keys, delete, backspace, enter and the forgot-password
 * link to itself as click listener. It also tints every label and icon with the shared fontColor.
 * createView must run before any show or hide method, because the views those methods touch are
 * only found there. A key tap is matched by view identity to a digit string for onDigitEntered,
 * delete and backspace go to onDeleteRequested, a long press on either goes to onClearRequested,
 * and enter calls submit, all only while inputEnabled is true.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AuthPinPad extends AuthViewBase implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Digit keys. setupKeypad fills them in, and onClick compares against them by identity, so
     * until createView runs they are null and no tap can match one.
     */
    private View buttonOne;
    private View buttonTwo;
    private View buttonThree;
    private View buttonFour;
    private View buttonFive = null;
    private View buttonSix;
    private View buttonSeven;
    private View buttonEight;
    private View buttonNine;
    private View buttonZero = null;
    /**
     * Keypad delete key. It behaves exactly like backspaceButton for both click and long click,
     * and both start hidden.
     */
    View deleteButton;
    LinearLayout pinBoxesRow;
    EditText pinBox1;
    EditText pinBox2;
    EditText pinBox3;
    EditText pinBox4;
    /**
     * Single text field in its own row, shown and hidden together with hiddenPinBoxRow. createView
     * makes it non-focusable both normally and in touch mode, so it cannot take focus.
     */
    EditText hiddenPinBox;
    LinearLayout hiddenPinBoxRow;
    ImageButton enterButton;
    ImageButton backspaceButton;
    View whiteLine;

    public AuthPinPad(Context context, AuthPanelListener listener) {
        super(context, listener);
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.createView must come first. It inflates rootView, finds numericPanel and
        // forgotPasswordLink, and sets the static fontColor that every setTextColor call below
        // reads.
        super.createView(inflater, container, savedInstanceState);
        // The base class hides the numeric panel by default, and this screen is where it is
        // revealed.
        numericPanel.setVisibility(View.VISIBLE);
        deleteButton = rootView.findViewById(ViewIds.fragment_auth_key_pad_del);
        pinBoxesRow = (LinearLayout) rootView.findViewById(ViewIds.fragment_auth_pwd_boxes_row);
        setupKeypad();
        // This replaces the listener the base class put on the link, so its taps now arrive in
        // onClick, which still forwards them to listener.onForgotPassword.
        forgotPasswordLink.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(this);
        pinBox1 = (EditText) rootView.findViewById(ViewIds.fragment_auth_pwd_box_1);
        pinBox2 = (EditText) rootView.findViewById(ViewIds.fragment_auth_pwd_box_2);
        pinBox3 = (EditText) rootView.findViewById(ViewIds.fragment_auth_pwd_box_3);
        pinBox4 = (EditText) rootView.findViewById(ViewIds.fragment_auth_pwd_box_4);
        pinBox1.setTextColor(fontColor);
        pinBox2.setTextColor(fontColor);
        pinBox3.setTextColor(fontColor);
        pinBox4.setTextColor(fontColor);
        hiddenPinBox = (EditText) rootView.findViewById(ViewIds.fragment_auth_pwd_box);
        hiddenPinBox.setTextColor(fontColor);
        hiddenPinBox.setFocusable(false);
        hiddenPinBox.setFocusableInTouchMode(false);
        hiddenPinBoxRow = (LinearLayout) rootView.findViewById(ViewIds.fragment_auth_pwd_box_row);
        backspaceButton = (ImageButton) rootView.findViewById(ViewIds.fragment_auth_pwx_box_del);
        enterButton = (ImageButton) rootView.findViewById(ViewIds.fragment_auth_key_pad_enter);
        whiteLine = rootView.findViewById(ViewIds.white_line);
        whiteLine.setBackgroundColor(fontColor);
        // MULTIPLY scales each icon pixel by fontColor's channels. With the default opaque white,
        // where every channel is 0xff, the icons keep their own colors; a branded color tints
        // them.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        Drawable backspaceDrawable = context.getResources().getDrawable(DrawableResources.ic_backspace);
        backspaceDrawable.setColorFilter(filter);
        Drawable enterDrawable = context.getResources().getDrawable(DrawableResources.ic_keyboard_return);
        enterDrawable.setColorFilter(filter);
        backspaceButton.setImageDrawable(backspaceDrawable);
        enterButton.setImageDrawable(enterDrawable);
        backspaceButton.setOnClickListener(this);
        backspaceButton.setOnLongClickListener(this);
        enterButton.setOnClickListener(this);
        // Every optional control starts GONE, and callers reveal the ones they need through the
        // matching show methods.
        hidePinBoxes();
        hideDeleteButton();
        hidePasswordField();
        hideBackspaceButton();
        hideEnterButton();
        // Asks the input method service to close any soft keyboard attached to each pin box's
        // window, since digits arrive through the on-screen keypad.
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(pinBox1.getWindowToken(), 0);
        keyboard.hideSoftInputFromWindow(pinBox2.getWindowToken(), 0);
        keyboard.hideSoftInputFromWindow(pinBox3.getWindowToken(), 0);
        keyboard.hideSoftInputFromWindow(pinBox4.getWindowToken(), 0);
        return rootView;
    }

    void hideEnterButton() {
        enterButton.setVisibility(View.GONE);
    }

    void showEnterButton() {
        enterButton.setVisibility(View.VISIBLE);
    }

    void hideBackspaceButton() {
        backspaceButton.setVisibility(View.GONE);
    }

    void showBackspaceButton() {
        backspaceButton.setVisibility(View.VISIBLE);
    }

    /**
     * GONE on both the field and its row means neither keeps any layout space while hidden.
     */
    void hidePasswordField() {
        hiddenPinBox.setVisibility(View.GONE);
        hiddenPinBoxRow.setVisibility(View.GONE);
    }

    void showPasswordField() {
        hiddenPinBox.setVisibility(View.VISIBLE);
        hiddenPinBoxRow.setVisibility(View.VISIBLE);
    }

    /**
     * The four boxes and their row are switched together. GONE frees their layout space for the
     * other controls.
     */
    void hidePinBoxes() {
        pinBox1.setVisibility(View.GONE);
        pinBox2.setVisibility(View.GONE);
        pinBox3.setVisibility(View.GONE);
        pinBox4.setVisibility(View.GONE);
        pinBoxesRow.setVisibility(View.GONE);
    }

    void showPinBoxes() {
        pinBoxesRow.setVisibility(View.VISIBLE);
        pinBox1.setVisibility(View.VISIBLE);
        pinBox2.setVisibility(View.VISIBLE);
        pinBox3.setVisibility(View.VISIBLE);
        pinBox4.setVisibility(View.VISIBLE);
    }

    void hideDeleteButton() {
        deleteButton.setVisibility(View.GONE);
    }

    void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * The base sets the visibility first, and then the link text changes to the PIN wording. When
     * hidden, the text is left as it was.
     */
    public void setForgotPasswordVisible(boolean visible) {
        super.setForgotPasswordVisible(visible);
        if (visible) {
            forgotPasswordLink.setText(StringResources.forgot_pin);
        }
    }

    /**
     * Only deleteButton and backspaceButton are handled, and only while inputEnabled is true.
     * Returning true marks the long press as consumed, so the view does not also perform a click
     * for it. Any other view, or disabled input, returns false.
     */
    public boolean onLongClick(View view) {
        boolean consumed = false;
        if (inputEnabled) {
            if (view == deleteButton) {
                consumed = true;
                onClearRequested();
            } else if (view == backspaceButton) {
                consumed = true;
                onClearRequested();
            }
        }
        return consumed;
    }

    /**
     * Haptic feedback fires on every tap before any check, so keys still respond physically while
     * input is disabled. The forgot-password link is served regardless of inputEnabled. A digit
     * key's string comes from the same resource setupKeypad uses as its primary label, so the
     * shown key and the passed value match. For example, a tap on buttonSeven passes the
     * auth_button_seven_prim_text string to onDigitEntered.
     */
    public void onClick(View view) {
        String delta = "";
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (view == forgotPasswordLink) {
            if (listener != null) {
                listener.onForgotPassword();
            }
        } else if (inputEnabled) {
            if (view == buttonOne) {
                delta = context.getString(StringResources.auth_button_one_prim_text);
            } else if (view == buttonTwo) {
                delta = context.getString(StringResources.auth_button_two_prim_text);
            } else if (view == buttonThree) {
                delta = context.getString(StringResources.auth_button_three_prim_text);
            } else if (view == buttonFour) {
                delta = context.getString(StringResources.auth_button_four_prim_text);
            } else if (view == buttonFive) {
                delta = context.getString(StringResources.auth_button_five_prim_text);
            } else if (view == buttonSix) {
                delta = context.getString(StringResources.auth_button_six_prim_text);
            } else if (view == buttonSeven) {
                delta = context.getString(StringResources.auth_button_seven_prim_text);
            } else if (view == buttonEight) {
                delta = context.getString(StringResources.auth_button_eight_prim_text);
            } else if (view == buttonNine) {
                delta = context.getString(StringResources.auth_button_nine_prim_text);
            } else if (view == buttonZero) {
                delta = context.getString(StringResources.auth_button_zero_prim_text);
            } else if (view == deleteButton || view == backspaceButton) {
                onDeleteRequested();
                // Setting null skips the onDigitEntered call below, so a delete is never also
                // reported as a digit.
                delta = null;
            } else if (view == enterButton) {
                submit();
            }
            if (delta != null) {
                onDigitEntered(delta);
            }
        }
    }

    /**
     * Receives each digit string from onClick; it does nothing in this class.
     */
    void onDigitEntered(String digit) {
    }

    /**
     * Receives a single delete or backspace tap; it does nothing in this class. Long presses of
     * those keys go to onClearRequested instead.
     */
    void onDeleteRequested() {
    }

    /**
     * Finds and labels the ten digit keys. The three rows reuse the same three child ids, so each
     * lookup is scoped to its row view to tell buttonOne from buttonFour; zero is looked up
     * directly under rootView. Every key gets this class as click listener and fontColor text.
     * Zero and one hide their secondary label, and the other eight show their own secondary
     * string.
     */
    void setupKeypad() {
        buttonZero = rootView.findViewById(ViewIds.fragment_auth_key_pad_zero);
        buttonZero.setOnClickListener(this);
        TextView primary = (TextView) buttonZero.findViewById(ViewIds.auth_button_primary_text);
        primary.setText(StringResources.auth_button_zero_prim_text);
        primary.setTextColor(fontColor);
        TextView secondary = (TextView) buttonZero.findViewById(ViewIds.auth_button_secondary_text);
        secondary.setVisibility(View.GONE);
        secondary.setTextColor(fontColor);
        View row = rootView.findViewById(ViewIds.fragment_auth_key_pad_row_1);
        buttonOne = row.findViewById(ViewIds.auth_button_row_button_one);
        buttonTwo = row.findViewById(ViewIds.auth_button_row_button_two);
        buttonThree = row.findViewById(ViewIds.auth_button_row_button_three);
        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        primary = (TextView) buttonOne.findViewById(ViewIds.auth_button_primary_text);
        primary.setText(StringResources.auth_button_one_prim_text);
        primary.setTextColor(fontColor);
        secondary = (TextView) buttonOne.findViewById(ViewIds.auth_button_secondary_text);
        secondary.setVisibility(View.GONE);
        secondary.setTextColor(fontColor);
        primary = (TextView) buttonTwo.findViewById(ViewIds.auth_button_primary_text);
        primary.setText(StringResources.auth_button_two_prim_text);
        primary.setTextColor(fontColor);
        secondary = (TextView) buttonTwo.findViewById(ViewIds.auth_button_secondary_text);
        secondary.setText(StringResources.auth_button_two_sec_text);
        secondary.setTextColor(fontColor);
        primary = (TextView) buttonThree.findViewById(ViewIds.auth_button_primary_text);
        primary.setText(StringResources.auth_button_three_prim_text);
        primary.setTextColor(fontColor);
        secondary = (TextView) buttonThree.findViewById(ViewIds.auth_button_secondary_text);
        secondary.setText(StringResources.auth_button_three_sec_text);
        secondary.setTextColor(fontColor);
        // Second row: the same child ids now resolve to four, five and six.
        row = rootView.findViewById(ViewIds.fragment_auth_key_pad_row_2);
        buttonFour = row.findViewById(ViewIds.auth_button_row_button_one);
        buttonFive = row.findViewById(ViewIds.auth_button_row_button_two);
        buttonSix = row.findViewById(ViewIds.auth_button_row_button_three);
        buttonFour.setOnClickListener(this);
        buttonFive.setOnClickListener(this);
        buttonSix.setOnClickListener(this);
        primary = (TextView) buttonFour.findViewById(ViewIds.auth_button_primary_text);
        primary.setText(StringResources.auth_button_four_prim_text);
        primary.setTextColor(fontColor);
        secondary = (TextView) buttonFour.findViewById(ViewIds.auth_button_secondary_text);
        secondary.setText(StringResources.auth_button_four_sec_text);
        secondary.setTextColor(fontColor);
        primary = (TextView) buttonFive.findViewById(ViewIds.auth_button_primary_text);
        primary.setText(StringResources.auth_button_five_prim_text);
        primary.setTextColor(fontColor);
        secondary = (TextView) buttonFive.findViewById(ViewIds.auth_button_secondary_text);
        secondary.setText(StringResources.auth_button_five_sec_text);
        secondary.setTextColor(fontColor);
        primary = (TextView) buttonSix.findViewById(ViewIds.auth_button_primary_text);
        primary.setText(StringResources.auth_button_six_prim_text);
        primary.setTextColor(fontColor);
        secondary = (TextView) buttonSix.findViewById(ViewIds.auth_button_secondary_text);
        secondary.setText(StringResources.auth_button_six_sec_text);
        secondary.setTextColor(fontColor);
        // Third row: the same child ids now resolve to seven, eight and nine.
        row = rootView.findViewById(ViewIds.fragment_auth_key_pad_row_3);
        buttonSeven = row.findViewById(ViewIds.auth_button_row_button_one);
        buttonEight = row.findViewById(ViewIds.auth_button_row_button_two);
        buttonNine = row.findViewById(ViewIds.auth_button_row_button_three);
        buttonSeven.setOnClickListener(this);
        buttonEight.setOnClickListener(this);
        buttonNine.setOnClickListener(this);
        primary = (TextView) buttonSeven.findViewById(ViewIds.auth_button_primary_text);
        primary.setText(StringResources.auth_button_seven_prim_text);
        primary.setTextColor(fontColor);
        secondary = (TextView) buttonSeven.findViewById(ViewIds.auth_button_secondary_text);
        secondary.setText(StringResources.auth_button_seven_sec_text);
        secondary.setTextColor(fontColor);
        primary = (TextView) buttonEight.findViewById(ViewIds.auth_button_primary_text);
        primary.setText(StringResources.auth_button_eight_prim_text);
        primary.setTextColor(fontColor);
        secondary = (TextView) buttonEight.findViewById(ViewIds.auth_button_secondary_text);
        secondary.setText(StringResources.auth_button_eight_sec_text);
        secondary.setTextColor(fontColor);
        primary = (TextView) buttonNine.findViewById(ViewIds.auth_button_primary_text);
        primary.setText(StringResources.auth_button_nine_prim_text);
        primary.setTextColor(fontColor);
        secondary = (TextView) buttonNine.findViewById(ViewIds.auth_button_secondary_text);
        secondary.setText(StringResources.auth_button_nine_sec_text);
        secondary.setTextColor(fontColor);
    }
}
