/*
 * Shows the container unlock PIN settings and routes the user to enable, disable or change the
 * PIN, or to log out. Each resume calls refreshPinState, which reads the PIN policy and
 * ContainerAuthManager into pinEnabled and pinSet. It then fills the messages and lock switcher
 * and, in single-pane layouts, relabels and rebinds the in-layout buttons. It ends by invalidating
 * the options menu, so onPrepareOptionsMenu rebuilds the two-pane menu from the same fields.
 * Logout only marks logoutRequested and finishes the activity; onDestroy then broadcasts the
 * shutdown and leaves for home.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalrenex.maas360.android.control.container.ui.RegisterContainerAuthenticationActivity;

/**
 * Settings for Container Unlock PIN
 */
public class ContainerPinSettingsFragment extends Fragment {

    /**
     * Read from a resource in onCreate; singlePane is then always its inverse, because it starts
     * false and is set only when twoPane is false.
     */
    private boolean twoPane;
    private boolean singlePane = false;

    private View rootView;
    private TextView expiryMessageView;
    private TextView enableMessageView;

    private LinearLayout menuPanel;
    private Button menuButton1;
    private Button menuButton2;
    private Button menuButton3;
    private View menuDivider1;
    private View menuDivider2;

    private ViewSwitcher lockSwitcher;
    private ImageView lockedIcon;

    /**
     * Snapshot of policy enforcement and passcode state, refreshed on every resume and shared by
     * the button panel and the options menu.
     */
    private boolean pinEnabled;
    private boolean pinSet;
    /**
     * Set by logout so that onDestroy, which runs after finish(), knows to broadcast the shutdown.
     */
    private boolean logoutRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        twoPane = getResources().getBoolean(BoolResourceIds.is_settings_two_pane);
        // Only the two-pane layout gets options menu callbacks; the single pane uses the button
        // panel instead.
        if (twoPane) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
            singlePane = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the returned view stays unattached until the framework adds
        // it to the container.
        rootView = inflater.inflate(LayoutIds.fragment_settings_container_pin, null);

        expiryMessageView = (TextView) rootView.findViewById(ViewIds3.fragment_settings_container_pin_expiry_msg);
        enableMessageView = (TextView) rootView.findViewById(ViewIds3.fragment_settings_container_pin_enable_msg);

        menuPanel = (LinearLayout) rootView.findViewById(ViewIds3.fragment_settings_container_pin_menu_panel);
        menuButton1 = (Button) rootView.findViewById(ViewIds3.fragment_settings_container_pin_menu_button_1);
        menuButton2 = (Button) rootView.findViewById(ViewIds3.fragment_settings_container_pin_menu_button_2);
        menuButton3 = (Button) rootView.findViewById(ViewIds3.fragment_settings_container_pin_menu_button_3);

        menuDivider1 = rootView.findViewById(ViewIds3.fragment_settings_container_pin_menu_divider_1);
        menuDivider2 = rootView.findViewById(ViewIds3.fragment_settings_container_pin_menu_divider_2);

        lockSwitcher = (ViewSwitcher) rootView.findViewById(ViewIds3.fragment_settings_container_pin_lock_switcher);
        lockedIcon = (ImageView) rootView.findViewById(ViewIds3.fragment_settings_container_pin_locked);

        // In two-pane mode the options menu offers these actions, so the panel is hidden.
        if (!singlePane) {
            menuPanel.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume and needs the attached activity, since refreshPinState ends
        // with getActivity().invalidateOptionsMenu().
        refreshPinState();
        super.onResume();
    }

    private void updateExpiryMessage() {
        int expiryDays = ContainerContext.getInstance().getStatusHandler().getPinPolicy().getExpiryDays();

        // Three cases: set and enforced, set but not enforced, and not set whatever the
        // enforcement. expiryDays fills both format arguments.
        if(pinSet) {
            if(pinEnabled) {
                expiryMessageView.setText(getResources().getString(
                        StringResources4.corporate_pin_mandatory_enabled_message, expiryDays,expiryDays));
            } else {
                expiryMessageView.setText(getResources().getString(
                        StringResources4.corporate_pin_not_mandatory_enabled_message, expiryDays,expiryDays));
            }
        } else {
            expiryMessageView.setText(getResources().getString(
                    StringResources4.corporate_pin_not_mandatory_not_enabled_message, expiryDays,expiryDays));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first keeps items from the previous state from piling up when the menu is
        // invalidated again.
        menu.clear();

        // Enforcement is checked before pinSet, so an enforced policy picks the enforced menu even
        // when no passcode is set.
        if (pinEnabled) {
            getActivity().getMenuInflater().inflate(MenuIds.fragment_settings_container_pin_enforced,
                    menu);
        } else if(pinSet) {
            getActivity().getMenuInflater().inflate(MenuIds.fragment_settings_container_pin_not_enforced_pin_set,
                    menu);
        } else {
            getActivity().getMenuInflater().inflate(MenuIds.fragment_settings_container_pin_not_enforced_pin_not_set,
                    menu);
        }
        // Not every inflated menu is assumed to hold every item, so each lookup is checked for
        // null.
        if (menu.findItem(ViewIds3.menu_logout) != null) {
            menu.findItem(ViewIds3.menu_logout).setTitle(String.format(
                    getResources().getString(StringResources4.logout,
                            getResources().getString(StringResources4.app_name))));
        }
        MenuItem changePins = menu.findItem(ViewIds3.menu_change_pin);
        // Visibility is set both ways from the current policy rather than relying on the menu
        // resource's default.
        if(ContainerContext.getInstance().getStatusHandler().getPinPolicy().isChangePinDisabled()) {
            if(changePins != null) {
                changePins.setVisible(false);
            }
        } else {
            if(changePins != null ) {
                changePins.setVisible(true);
            }            
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds3.menu_logout) {
            logout();
        } else if (item.getItemId() == ViewIds3.menu_enable_pin) {
            togglePin();
        } else if (item.getItemId() == ViewIds3.menu_disable_pin) {
            togglePin();
        } else if (item.getItemId() == ViewIds3.menu_change_pin) {
            changePin();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void refreshPinState() {
        pinEnabled = ContainerContext.getInstance().getStatusHandler().getPinPolicy().isPinEnforced();
        pinSet = ContainerAuthManager.isPasscodeSet();

        updateExpiryMessage();

        // In the enforced single-pane layout, button 1 changes the PIN and button 2 logs out.
        // setSecondaryMenuVisible(true) shows buttons 2 and 3 and both dividers, then
        // setThirdMenuVisible(false) hides button 3 and the second divider again, so this order
        // matters.
        if (pinEnabled) {
            enableMessageView.setText(
                    String.format(getResources().getString(StringResources4.container_pin_enabled),
                                  getResources().getString(StringResources4.app_name)));

            if (singlePane) {
                menuButton1.setText(StringResources4.changePin);
                // Reset to visible first, because a previous refresh may have hidden it.
                menuButton1.setVisibility(View.VISIBLE);
                if(ContainerContext.getInstance().getStatusHandler().getPinPolicy().isChangePinDisabled()) {
                    menuButton1.setVisibility(View.GONE);
                }
                menuButton2.setText(String.format(getResources().getString(StringResources4.logout),
                                                  getResources().getString(StringResources4.app_name)));
                // Listeners are rebound on every refresh because the same buttons take different
                // actions in each state; each call replaces the earlier listener.
                bindChangePinButton(menuButton1);
                bindLogoutButton(menuButton2);
                setSecondaryMenuVisible(true);
                setThirdMenuVisible(false);
            }
        } else {
            if(pinSet) {
                enableMessageView.setText(
                        String.format(getResources().getString(StringResources4.container_pin_enabled),
                                getResources().getString(StringResources4.app_name)));
            } else {
                enableMessageView.setText(
                        String.format(getResources().getString(StringResources4.container_pin_not_enabled),
                                getResources().getString(StringResources4.app_name)));
            }

            if (singlePane) {
                menuButton1.setVisibility(View.VISIBLE);
                if (pinSet) {
                    // Made visible before the change-disabled check below, because
                    // setSecondaryMenuVisible(true) would otherwise show button 2 again after it
                    // was hidden.
                    setSecondaryMenuVisible(true);
                    menuButton1.setText(StringResources4.disable_pin);
                    menuButton2.setText(StringResources4.changePin);
                    if(ContainerContext.getInstance().getStatusHandler().getPinPolicy().isChangePinDisabled()) {
                        menuButton2.setVisibility(View.GONE);
                    }

                    menuButton3.setText(String.format(getResources().getString(StringResources4.logout),
                                                      getResources().getString(StringResources4.app_name)));
                    bindTogglePinButton(menuButton1);
                    bindChangePinButton(menuButton2);
                    bindLogoutButton(menuButton3);
                } else {
                    // With no PIN set only button 1 (enable) remains; buttons 2 and 3 and both
                    // dividers are hidden.
                    menuButton1.setText(StringResources4.enable_pin);
                    bindTogglePinButton(menuButton1);
                    setSecondaryMenuVisible(false);
                }
            }
        }

        // Child 0 is the locked view, whose icon logs out on click; child 1 is shown when no
        // passcode exists.
        if(pinSet) {
            lockSwitcher.setDisplayedChild(0);
            bindLockIcon(lockedIcon);
        } else {
            lockSwitcher.setDisplayedChild(1);
        }
        // re-sync
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Controls buttons 2 and 3 with both dividers; setThirdMenuVisible can then hide only button 3
     * and its divider.
     */
    private void setSecondaryMenuVisible(boolean isVisible) {
        int newVisibility = isVisible ? View.VISIBLE : View.GONE;
        menuButton2.setVisibility(newVisibility);
        menuButton3.setVisibility(newVisibility);
        menuDivider1.setVisibility(newVisibility);
        menuDivider2.setVisibility(newVisibility);
    }

    private void setThirdMenuVisible(boolean isVisible) {
        int newVisibility = isVisible ? View.VISIBLE : View.GONE;
        menuButton3.setVisibility(newVisibility);
        menuDivider2.setVisibility(newVisibility);
    }

    /**
     * Each bind helper only wires a click to the matching action; text and visibility are set by
     * refreshPinState.
     */
    private void bindChangePinButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePin();
            }
        });
    }
    private void bindTogglePinButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePin();
            }
        });
    }
    private void bindLogoutButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    private void bindLockIcon(ImageView icon) {
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    /**
     * clearSession's argument is passed as is. The flag is set before finish() because onDestroy
     * reads it.
     */
    protected void logout() {
        ContainerAuthManager.onlineAuthInvalid = true;
        ContainerAuthManager.clearSession(1L);
        logoutRequested = true;
        getActivity().finish();
    }

    protected void changePin() {
        // The auth intent is built against the context held by ContainerContext, not the
        // fragment's activity. It carries a nested target intent for
        // RegisterContainerAuthenticationActivity and the ACTIVITY launch mode for it to open
        // after authentication.
        Context context = ContainerContext.getInstance().getContext();
        Intent intent = ContainerAuthManager.createAuthIntent(context);
        intent.putExtra("LAUNCHED_FROM_SETTING", "LAUNCHED_FROM_SETTING");
        intent.putExtra("CHANGE_PIN", "CHANGE_PIN");

        Intent targetIntent = new Intent(context, RegisterContainerAuthenticationActivity.class);
        targetIntent.putExtra("LAUNCHED_FROM_SETTING", "LAUNCHED_FROM_SETTING");
        intent.putExtra("targetIntent", targetIntent);
        intent.putExtra("LAUNCHED_FROM_SETTING", "LAUNCHED_FROM_SETTING");
        intent.putExtra("targetLaunchMode", LaunchMode.ACTIVITY.toString());

        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Resets the window's soft input mode whether or not a logout was requested.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        // The flag is cleared before acting, so the shutdown is sent once per logout. The cast
        // requires the host activity to be a ContainerActivity, or it throws ClassCastException.
        if (logoutRequested) {
            logoutRequested = false;
            BroadcastHelper.getInstance(getActivity()).sendBroadcast(new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));
            ((ContainerActivity)getActivity()).finishAndLaunchHome();
        }
        super.onDestroy();
    }

    protected void togglePin() {
        // Does nothing under an enforced policy. The state is not refreshed here; the next
        // onResume rereads it when the started activity returns.
        if(!ContainerContext.getInstance().getStatusHandler().getPinPolicy().isPinEnforced()) {
            // With no passcode, any stored PIN is cleared and registration starts. Otherwise
            // authentication is required first, with DISABLE_PIN marking the request.
            if(!ContainerAuthManager.isPasscodeSet()) {
                ContainerAuthManager.clearPin();
                Intent intent = new Intent(getActivity(), RegisterContainerAuthenticationActivity.class);
                intent.putExtra("LAUNCHED_FROM_SETTING", "LAUNCHED_FROM_SETTING");
                startActivity(intent);
            } else {
                Intent intent = ContainerAuthManager.createAuthIntent(getActivity());
                intent.putExtra("LAUNCHED_FROM_SETTING", "LAUNCHED_FROM_SETTING");
                intent.putExtra("DISABLE_PIN", "DISABLE_PIN");
                startActivity(intent);
            }
        }
    }

}
