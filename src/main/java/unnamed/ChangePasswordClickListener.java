package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.zalrenex.maas360.android.control.ui.ChangePasswordActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Save button of ChangePasswordActivity. An empty field keeps the stored password when there is
 * one. From the email screen ("from_email") the password is checked by the email app through
 * EmailCredentialsCheckTask, whose result comes back as a broadcast; otherwise the MaaS360
 * account is authenticated with it through the web service.
 */
public class ChangePasswordClickListener implements View.OnClickListener {

    private final ChangePasswordActivity activity;

    public ChangePasswordClickListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String password = activity.passwordView.getText().toString();
        if (TextUtils.isEmpty(password) && activity.passwordNotSet) {
            password = activity.application.getAccountService().getPreferenceStore()
                    .getString("Password");
        }
        if (TextUtils.isEmpty(password)) {
            activity.showErrorMessage(activity.getString(StringResources.invalid_password));
            return;
        }
        Logger3.info(ChangePasswordActivity.getTag(), "Save password clicked");
        activity.showProgressDialog(activity.getString(StringResources4.authenticating), false, null);
        if (activity.getIntent().hasExtra("from_email")) {
            new EmailCredentialsCheckTask(activity.getApplicationContext())
                    .execute(activity.getApplicationContext(), password);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Password", password);
            ChangePasswordActivity.startAccountUpdate(activity, map);
        }
    }
}
