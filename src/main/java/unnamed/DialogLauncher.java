package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ui.DialogContextActivity;

/**
 * Opens DialogContextActivity with the caller's extras.
 */
public class DialogLauncher {

    public static final String TAG = DialogLauncher.class.getSimpleName();

    private Context context;

    public DialogLauncher(Context context) {
        this.context = context;
    }

    /**
     * Starts the dialog context activity with the given arguments bundle.
     * 
     * @param args the data to be made available to the dialog context
     */
    public void showDialog(Bundle args) {
        Intent dialogIntent = new Intent(context, DialogContextActivity.class);
        dialogIntent.putExtras(args);
        // NEW_TASK lets this start from a context that is not an activity.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Logger3.debug(TAG, "Starting dialog activity");
        context.startActivity(dialogIntent);
    }
}
