/*
 * Shows a header and text about one permission, choosing between a blocking message and a
 * rationale message each time the activity resumes. The base layout is set first and the rationale
 * layout is inflated into its root view, so views from both layouts can be found by id. After
 * recreation the permission and reason come from saved state; otherwise they come from intent
 * extras. Both are saved again in onSaveInstanceState. Tapping OK finishes the activity.
 */
package com.zalrenex.maas360.android.permission.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import unnamed.IdResources;
import unnamed.LayoutResources;
import unnamed.Logger3;
import unnamed.PermissionGroups;
import unnamed.PermissionManager;
import unnamed.StringResources;

/**
 * Shows why a permission is needed, or that it is blocked.
 */
public class PermissionRationaleActivity extends Activity {

    private static final String loggerName = PermissionRationaleActivity.class.getSimpleName();
    private TextView headerView;
    private TextView deniedTextView;
    private Button okButton;

    private String permission;
    private String reason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base layout must be set before inflateLayout, which looks up the root view inside
        // it.
        setContentView(LayoutResources.permission_base_layout);
        headerView = (TextView) findViewById(IdResources.txt_header);
        inflateLayout(LayoutResources.permission_rationale_activity);
        setHeaderText(getString(StringResources.permission_denied_header));
        deniedTextView = (TextView) findViewById(IdResources.permission_denied_text);
        // Saved state wins after recreation; note that the intent uses the key "reasonMessage"
        // while saved state uses "reason".
        if (savedInstanceState != null) {
            permission = savedInstanceState.getString("permission");
            reason = savedInstanceState.getString("reason");
        } else {
            permission = getIntent().getStringExtra("permission");
            reason = getIntent().getStringExtra("reasonMessage");
        }
        // Execution continues after finish(); the null check in onResume keeps a null permission
        // from reaching the manager.
        if (permission == null) {
            Logger3.warn(loggerName, "No permissions specified to permission activity, finishing");
            finish();
        }
        if (reason != null) {
            // any passed reason is cleared
            reason = "";
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("permission", permission);
        outState.putString("reason", reason);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The text is worked out again on every resume, so it follows the current blocked state.
        if (permission != null) {
            okButton = (Button) findViewById(IdResources.btn_ok);
            // A blocked permission gets the blocking message for its permission group; any other
            // permission gets that group's rationale message.
            deniedTextView
                    .setText(PermissionManager.isPermissionBlocked(this, permission) ? PermissionManager
                            .getBlockingMessage(
                                    PermissionGroups.getGroupForPermission(permission), this) : PermissionManager
                            .getRationaleMessage(
                                    PermissionGroups.getGroupForPermission(permission), this));
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void inflateLayout(int layout) {
        // The soft keyboard is kept hidden, and the new layout is attached to the root view with
        // attachToRoot set to true.
        ViewGroup viewGroup = (ViewGroup) findViewById(IdResources.root_layout_id);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LayoutInflater.from(this).inflate(layout, viewGroup, true);
    }

    protected void setHeaderText(String text) {
        headerView.setText(text);
    }

}
