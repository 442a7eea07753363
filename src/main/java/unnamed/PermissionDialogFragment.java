package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shown after the first denial of a permission: tells why it is needed and offers to ask again.
 * Declining closes the asking screen and reports the denial to the callback registered under
 * the request code. The "message" argument replaces the rationale of the permission's group.
 */
public class PermissionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String permission = getArguments().getString("prompt_for_permission");
        final int requestCode = getArguments().getInt("callback_request_code");
        String message = getArguments().getString("message");
        if (message == null) {
            message = PermissionManager.getRationaleMessage(
                    PermissionGroups.getGroupForPermission(permission), getActivity());
        }
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionManager.requestPermission(getActivity(), permission, requestCode);
                    }
                })
                .setNegativeButton(getString(StringResources4.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = getActivity();
                        PermissionCallback callback = PermissionManager.getCallback(requestCode);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        if (callback != null) {
                            callback.onPermissionDenied(activity, false);
                        }
                    }
                })
                .create();
    }
}
