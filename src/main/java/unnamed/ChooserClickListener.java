/*
 * Turns a tap in the dialog into a ChooserItem, gives it to the callback, and then closes the
 * dialog.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

final class ChooserClickListener implements DialogInterface.OnClickListener {
    final List items;
    final ChooserCallback callback;

    ChooserClickListener(List items, ChooserCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    public void onClick(DialogInterface dialoginterface, int position) {
        // position indexes the same list that ChooserAdapter draws, so a row and its item stay
        // aligned. The callback must not be null.
        ChooserItem item = (ChooserItem) items.get(position);
        callback.onItemChosen(item);
        if(dialoginterface != null) {
            // Dismissing here runs the dialog's dismiss listener, which happens after
            // onItemChosen.
            dialoginterface.dismiss();
        }
    }
}
