/*
 * Alert dialog that cancels itself on any touch; since touches never reach its views, the cancel
 * listener runs instead of a button handler.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;

class TouchDismissDialog extends AlertDialog {

    final ContainerAuthActivity activity;

    TouchDismissDialog(ContainerAuthActivity containerAuthActivity, Context context) {
        super(context);
        this.activity = containerAuthActivity;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        cancel();
        return false;
    }
}
