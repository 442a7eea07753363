/*
 * Confirms disconnecting one gateway, whose id comes from the GATEWAY_GUID argument set by
 * ConnectedGatewaysFragment. OK disconnects through GatewayConnectionManager and dismisses the
 * dialog; Cancel only dismisses.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class DisconnectGatewayDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            // Arguments must be set before the dialog is shown; the id is read once and captured
            // by the OK listener.
            final String gatewayGuid = getArguments().getString("GATEWAY_GUID");
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(StringResources4.disconnect_gateway_title);
            dialog.setMessage(StringResources4.disconnect_gateway_message);
            dialog.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    GatewayConnectionManager.getInstance().disconnect(gatewayGuid);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(getString(StringResources4.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            return dialog.create();
        }
    }
