/*
 * Shared base for the authentication screens. createView inflates a single layout, finds the
 * header, title, message, slider, password, username and domain views, applies the launcher
 * background, logo and branded font color, and wires the slider swipe, the password field's Enter
 * key, the show-password checkbox and the two footer links. The remaining methods are setters,
 * toggles and empty hooks that callers use after createView. Subclasses read inputEnabled,
 * fontColor and listener. The slider flag and fontColor are static, so every instance shares them.
 * release drops the context and listener, after which setUnreadCount and submit do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.container.ui.DisplayUsagePolicyActivity;

public abstract class AuthViewBase {
    /**
     * Static, so it reflects the last showSlider or hideSlider call on any instance, not only on
     * this one.
     */
    private static boolean sliderShown = false;
    /**
     * Static and shared by every view. createView overwrites it on each call, and subclasses read
     * it after super.createView returns. It starts as opaque white.
     */
    static int fontColor = Color.argb(0xff, 0xff, 0xff, 0xff);

    String accountId;
    EditText alphaNumBox;
    LinearLayout numericPanel;
    ImageView headerLogo;
    EditText usernameBox;
    EditText domainBox;
    String username;
    String domain;
    CheckBox showPasswordCheckBox;
    View rootView;
    View keyPanel;
    View sliderCaptcha;
    TextView sliderContent;
    TextView sliderText1;
    TextView sliderText2;
    TextView sliderTitle;
    TextView titleView;
    TextView infoMessage;
    TextView unreadEmailCount;
    TextView forgotPasswordLink;
    TextView usageLink;
    LinearLayout footerLayout;
    LinearLayout usageLinkLayout;
    /**
     * Subclasses check this before acting on key taps. disableInput clears it (submit calls
     * disableInput), and enableInput sets it again.
     */
    boolean inputEnabled = true;
    Context context = null;
    AuthPanelListener listener = null;
    /**
     * When true, toggling the show-password checkbox also resets the password field's typeface.
     */
    boolean passwordVisible = false;

    public boolean isSliderShown() {
        return AuthViewBase.sliderShown;
    }

    public AuthViewBase(Context context, AuthPanelListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.fragment_auth, null);
        headerLogo = (ImageView) rootView.findViewById(ViewIds.fragment_auth_header_logo);
        keyPanel = rootView.findViewById(ViewIds.activity_auth_key_panel);
        sliderCaptcha = rootView.findViewById(ViewIds.activity_auth_slider_captcha);
        sliderContent = (TextView) rootView.findViewById(ViewIds.fragment_auth_slider_content);
        sliderTitle = (TextView) rootView.findViewById(ViewIds.fragment_auth_slider_title);
        sliderText1 = (TextView) rootView.findViewById(ViewIds.fragment_auth_slider_text1);
        sliderText2 = (TextView) rootView.findViewById(ViewIds.fragment_auth_slider_text2);
        // A fling on the slider reaches SlideGestureListener.onFling, which may call hideSlider.
        final GestureDetector detector = new GestureDetector(context, new SlideGestureListener(this));
        sliderCaptcha.setOnTouchListener(new View.OnTouchListener() {
            // Every event goes to the detector, and returning true claims the whole touch stream.
            // If ACTION_DOWN were not consumed, the view would not receive the later move and up
            // events the detector needs to see a fling.
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // RippleDrawable and setHotspot exist only from API 21, so older devices skip this
                // step. Because the listener consumes the touch, the ripple is driven by hand:
                // while touching, it gets the pressed and enabled states with its hotspot at the
                // finger; on ACTION_UP it gets an empty state set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Drawable drawable = v.getBackground();
                    if (drawable instanceof RippleDrawable) {
                        RippleDrawable rippleDrawable = (RippleDrawable) drawable;
                        if (MotionEvent.ACTION_UP == event.getAction()) {
                            rippleDrawable.setState(new int[]{});
                        } else {
                            rippleDrawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
                            rippleDrawable.setHotspot(event.getX(), event.getY());
                        }
                    }
                }
                return true;
            }
        });
        ContainerItem.applyLauncherBackground(rootView);
        ContainerItem.applyLauncherLogo(headerLogo);
        titleView = (TextView) rootView.findViewById(ViewIds.fragment_auth_title);
        infoMessage = (TextView) rootView.findViewById(ViewIds.fragment_auth_info_msg);
        unreadEmailCount = (TextView) rootView.findViewById(ViewIds.fragment_auth_unread_email_count);
        forgotPasswordLink = (TextView) rootView.findViewById(ViewIds.fragment_auth_forgot_password);
        usageLink = (TextView) rootView.findViewById(ViewIds.auth_usage_link);
        footerLayout = (LinearLayout) rootView.findViewById(ViewIds.fragment_auth_footer_layout);
        usageLinkLayout = (LinearLayout) rootView.findViewById(ViewIds.lyt_auth_usage_link);
        alphaNumBox = (EditText) rootView.findViewById(ViewIds.fragment_auth_pwd_alpha_num_box);
        alphaNumBox.setVisibility(View.GONE);
        alphaNumBox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int key, KeyEvent event) {
                boolean consumed = false;
                // Only the key-down half of Enter is handled. It fires the field's DONE editor
                // action, as the soft keyboard's done key would, and every other key passes on
                // unconsumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && key == KeyEvent.KEYCODE_ENTER) {
                    alphaNumBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    consumed = true;
                }
                return consumed;
            }
        });
        showPasswordCheckBox = (CheckBox) rootView.findViewById(ViewIds.fragment_auth_show_password);
        showPasswordCheckBox.setVisibility(View.GONE);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // TYPE_CLASS_TEXT stays fixed and only the variation changes: checked shows the
                // text as typed, unchecked masks it.
                int type = InputType.TYPE_CLASS_TEXT | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                alphaNumBox.setInputType(type);
                // The typeface reset happens only when passwordVisible was turned on through
                // setPasswordVisible.
                if (passwordVisible) {
                    alphaNumBox.setTypeface(Typeface.DEFAULT);
                }
                // Moves the cursor after the last character, for example to index 6 for a
                // six-character entry.
                alphaNumBox.setSelection(alphaNumBox.getText().length());
            }
        });
        usernameBox = (EditText) rootView.findViewById(ViewIds.fragment_auth_username_edit_box);
        usernameBox.setVisibility(View.GONE);
        domainBox = (EditText) rootView.findViewById(ViewIds.fragment_auth_domain_edit_box);
        domainBox.setVisibility(View.GONE);
        // A configured branded color is parsed and applied to the text views found so far. Views
        // found later, such as the PIN pad's keys, read fontColor themselves.
        String fontColorString = ContainerItem.getLauncherBackgroundType("brandedAndroidLauncherFontColor");
        if (fontColorString != null) {
            fontColor = EnrollmentHelper.parseFontColor(fontColorString);
            titleView.setTextColor(fontColor);
            infoMessage.setTextColor(fontColor);
            unreadEmailCount.setTextColor(fontColor);
            forgotPasswordLink.setTextColor(fontColor);
            usageLink.setTextColor(fontColor);
            alphaNumBox.setTextColor(fontColor);
            domainBox.setTextColor(fontColor);
            usernameBox.setTextColor(fontColor);
        } else {
            // This reset matters because fontColor is static. Without it, a branded color parsed
            // by an earlier view would carry over to this one.
            fontColor = Color.argb(0xff, 0xff, 0xff, 0xff);
        }
        numericPanel = (LinearLayout) rootView.findViewById(ViewIds.fragment_auth_pwd_num_panel);
        numericPanel.setVisibility(View.GONE);
        // Subclasses may replace this listener. AuthPinPad does, and forwards the tap from its own
        // onClick.
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onForgotPassword();
                }
            }
        });
        usageLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, DisplayUsagePolicyActivity.class);
                context.startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * Swaps the key panel out for the slider and records the state in the static flag; hideSlider
     * does the reverse.
     */
    public void showSlider(String text1, String text2) {
        sliderText1.setText(text1);
        sliderText2.setText(text2);
        sliderShown = true;
        keyPanel.setVisibility(View.GONE);
        sliderCaptcha.setVisibility(View.VISIBLE);
    }

    /**
     * After restoring the key panel, this calls listener.onAuthRequired. A fling on the slider
     * ends up here.
     */
    public void hideSlider() {
        sliderShown = false;
        sliderCaptcha.setVisibility(View.GONE);
        keyPanel.setVisibility(View.VISIBLE);
        listener.onAuthRequired();
    }

    public void onAuthTextEntered(String text) {
    }

    /**
     * Does nothing here. AuthPinPad calls it on a long press of delete or backspace.
     */
    public void onClearRequested() {
    }

    public void setForgotPasswordVisible(boolean visible) {
        forgotPasswordLink.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideUnreadCount() {
        unreadEmailCount.setVisibility(View.GONE);
    }

    public void setFooterVisible(boolean visible) {
        footerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setUsagePolicyVisible(boolean visible) {
        // The label is wrapped in u tags and parsed as HTML so it shows underlined. The text is
        // set even when the link is being hidden.
        String underLine = "<u>" + context.getString(StringResources.usage_policy) + "</u>";
        usageLink.setText(Html.fromHtml(underLine));
        usageLinkLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the flag and disables the field but leaves its focusability unchanged; enableInput
     * restores both.
     */
    public void disableInput() {
        inputEnabled = false;
        alphaNumBox.setEnabled(false);
    }

    public void enableInput() {
        inputEnabled = true;
        alphaNumBox.setEnabled(true);
        alphaNumBox.setFocusable(true);
        alphaNumBox.setFocusableInTouchMode(true);
    }

    public void release() {
        context = null;
        listener = null;
        headerLogo.setImageBitmap(null);
    }

    /**
     * A null or empty message hides the line rather than showing blank text.
     */
    public void setInfoMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            infoMessage.setVisibility(View.VISIBLE);
            infoMessage.setText(message);
        } else {
            infoMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Like enableInput, but for the field only: inputEnabled is left unchanged.
     */
    public void enablePasswordInput() {
        alphaNumBox.setEnabled(true);
        alphaNumBox.setFocusable(true);
        alphaNumBox.setFocusableInTouchMode(true);
    }

    /**
     * A null or empty title leaves the current title in place.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Does nothing once release has cleared context. Otherwise the line is shown and worded by
     * count: 5 gives the plural string with 5 for both format arguments, 1 the singular string,
     * and 0 the none string. A negative count picks no message, so the line becomes visible with
     * whatever text it already had.
     */
    public void setUnreadCount(int count) {
        if (context != null) {
            unreadEmailCount.setVisibility(View.VISIBLE);
            String message = null;
            if (count > 1) {
                message = context.getString(StringResources.unread_mail_count_plural, count, count);
            } else if (count == 1) {
                message = context.getString(StringResources.unread_mail_count_one);
            } else if (count == 0) {
                message = context.getString(StringResources.unread_mail_none);
            }
            if (message != null) {
                unreadEmailCount.setText(message);
            }
        }
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    /**
     * Input is disabled before the listener is called, so further key taps are ignored until
     * enableInput. Only accountId is passed, not the typed text. With no listener, nothing
     * changes.
     */
    void submit() {
        if (listener != null) {
            disableInput();
            listener.onPasswordEntered(accountId);
        }
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * password must not be null, because its length is read to place the cursor at the end.
     */
    public void setPassword(String password) {
        alphaNumBox.setText(password);
        alphaNumBox.setSelection(password.length());
    }

    public boolean isShowPassword() {
        return showPasswordCheckBox.isChecked();
    }

    public void setShowPassword(boolean showPassword) {
        showPasswordCheckBox.setChecked(showPassword);
    }

    public String getUsername() {
        return usernameBox.getText().toString();
    }

    /**
     * A non-empty name locks the box by disabling it. An empty or null name leaves its enabled
     * state untouched. getUsername returns the box's current text, not this stored field.
     */
    public void setUsername(String username) {
        this.username = username;
        usernameBox.setText(username);
        if (!TextUtils.isEmpty(username)) {
            usernameBox.setEnabled(false);
        }
    }

    public String getDomain() {
        return domainBox.getText().toString();
    }

    /**
     * Same rule as setUsername: a non-empty domain disables the box, and an empty one leaves it as
     * it was.
     */
    public void setDomain(String domain) {
        this.domain = domain;
        domainBox.setText(domain);
        if (!TextUtils.isEmpty(domain)) {
            domainBox.setEnabled(false);
        }
    }

    public void setPasswordVisible(boolean visible) {
        this.passwordVisible = visible;
    }

    public boolean isPasswordVisible() {
        return passwordVisible;
    }

    public void onCancel() {
    }
}
