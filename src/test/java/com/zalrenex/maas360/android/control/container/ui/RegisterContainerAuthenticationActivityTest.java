package com.zalrenex.maas360.android.control.container.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AuthPolicyView;
import unnamed.AuthStore;
import unnamed.ContainerAuthManager;
import unnamed.ContainerContext;
import unnamed.ContainerDao;
import unnamed.PolicyParser;
import unnamed.PolicyStoreImpl;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RegisterContainerAuthenticationActivityTest {

    /** The persona policy's auth settings: six characters or more, letters and digits, no simple ones, three kept. */
    private static final String POLICY = "<plist version=\"1.0\"><dict><key>PolicyData</key><array><dict>"
            + "<key>PayloadIdentifier</key><string>authSettings</string>"
            + "<key>enforcePassword</key><true/><key>minLength</key><integer>6</integer>"
            + "<key>requireAlphanumeric</key><true/><key>allowSimple</key><false/>"
            + "<key>history</key><integer>3</integer>"
            + "</dict></array></dict></plist>";

    private static String title(RegisterContainerAuthenticationActivity activity) {
        return ((TextView) activity.findViewById(ViewIds.fragment_auth_title)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types the passcode and submits it, as the keyboard's Done key does; returns the prompt then shown. */
    private static String enter(RegisterContainerAuthenticationActivity activity, String passcode) throws Exception {
        String before = title(activity);
        EditText box = activity.findViewById(ViewIds.fragment_auth_pwd_alpha_num_box);
        box.setText(passcode);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> !title(activity).equals(before));
        return title(activity);
    }

    /**
     * The policy applied here and the container store the screen opened belong to this test's
     * process: the next test starts without them.
     */
    @After
    public void endProcess() throws Exception {
        setStatic(PolicyStoreImpl.class, "instance", null);
        setStatic(ContainerDao.class, "instance", null);
        setStatic(ContainerDao.class, "appContext", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void passcodesAreCheckedAgainstThePolicyAndTheHistory() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        app.getProfileProvider().authenticate(PolicyParser.parse(POLICY.getBytes(StandardCharsets.UTF_8)),
                "Policy", "1", 1, "PERSONA", "false", "");
        AuthStore rules = ContainerContext.getInstance().getStatusHandler().getEncryptionSettings();
        assertTrue(rules.getStringArrays("1234").containsKey("minLengthRequirement"));

        RegisterContainerAuthenticationActivity first = Robolectric
                .buildActivity(RegisterContainerAuthenticationActivity.class).setup().get();
        assertEquals(app.getString(unnamed.StringIds.activity_auth_min_length_req, 6), enter(first, "1234"));
        assertEquals(app.getString(unnamed.StringIds.activity_auth_confirm_passcode), enter(first, "abc123"));
        EditText box = first.findViewById(ViewIds.fragment_auth_pwd_alpha_num_box);
        box.setText("abc123");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ContainerAuthManager.isPasscodeSet());
        // A first passcode is reported as set, not as changed.
        assertEquals(app.getString(unnamed.StringIds.pasccode_set_successfully), ShadowToast.getTextOfLatestToast());
        // The policy gives no maximum age, so the passcode does not expire.
        assertFalse(ContainerAuthManager.isPasscodeExpired((AuthPolicyView) rules));

        RegisterContainerAuthenticationActivity change = Robolectric
                .buildActivity(RegisterContainerAuthenticationActivity.class).setup().get();
        assertEquals(app.getResources().getQuantityString(unnamed.StringResources.passcode_cannot_be_in_history, 3, 3),
                enter(change, "abc123"));
        assertEquals(app.getString(unnamed.StringIds.activity_auth_confirm_passcode), enter(change, "xyz789q"));
        ShadowToast.reset();
        box = change.findViewById(ViewIds.fragment_auth_pwd_alpha_num_box);
        box.setText("xyz789q");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(unnamed.StringIds.passcode_changed_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasscodeWithTooFewSpecialCharactersIsRefused() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        app.getProfileProvider().authenticate(PolicyParser.parse(POLICY.replace("<key>history</key>",
                "<key>minComplexChars</key><integer>2</integer><key>history</key>").getBytes(StandardCharsets.UTF_8)),
                "Policy", "1", 1, "PERSONA", "false", "");

        RegisterContainerAuthenticationActivity activity = Robolectric
                .buildActivity(RegisterContainerAuthenticationActivity.class).setup().get();
        assertEquals(app.getResources().getQuantityString(unnamed.StringResources.activity_auth_special_character_req, 2, 2),
                enter(activity, "abc12#"));
    }

    @Test
    public void theKeypadTypesAFourDigitPin() throws Exception {
        ControlApplication app = ControlApplication.getInstance();
        app.getProfileProvider().authenticate(PolicyParser.parse(POLICY.replace("<integer>6</integer>", "<integer>4</integer>")
                .replace("<key>requireAlphanumeric</key><true/>", "<key>requireAlphanumeric</key><false/>")
                .getBytes(StandardCharsets.UTF_8)), "Policy", "1", 1, "PERSONA", "false", "");

        RegisterContainerAuthenticationActivity activity = Robolectric
                .buildActivity(RegisterContainerAuthenticationActivity.class).setup().get();
        String prompt = title(activity);
        activity.findViewById(ViewIds.fragment_auth_key_pad_row_1).findViewById(ViewIds.auth_button_row_button_one)
                .performClick();
        assertEquals("1", ((TextView) activity.findViewById(ViewIds.fragment_auth_pwd_box_1)).getText().toString());
        activity.findViewById(ViewIds.fragment_auth_key_pad_row_3).findViewById(ViewIds.auth_button_row_button_three)
                .performClick();
        assertEquals("9", ((TextView) activity.findViewById(ViewIds.fragment_auth_pwd_box_2)).getText().toString());
        activity.findViewById(ViewIds.fragment_auth_key_pad_zero).performClick();
        activity.findViewById(ViewIds.fragment_auth_key_pad_zero).performClick();
        // The fourth digit submits the PIN, and the screen asks for it again.
        await(() -> !title(activity).equals(prompt));
        assertNotEquals(prompt, title(activity));
    }
}
