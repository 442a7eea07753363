/*
 * Builds, but does not show, a progress dialog. It inflates the progress_dialog layout, writes the
 * message into its progress_message text view and returns an AlertDialog.Builder with the title,
 * that view and the cancelable flag already set, so the caller can add buttons before create or
 * show.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ProgressDialogFactory
{
    public static AlertDialog.Builder createProgressDialog(Context context,
                                                     String title,
                                                     String message,
                                                     boolean cancelable)
    {
        LayoutInflater inflater
            = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is attached later through setView.
        View progressView = inflater.inflate(LayoutIds.progress_dialog,
                                             null);
        TextView progressMessageView
            = (TextView)progressView.findViewById(ViewIds3.progress_message);
        progressMessageView.setText(message);

        return new AlertDialog.Builder(context)
            .setTitle(title)
            .setView(progressView)
            .setCancelable(cancelable);
    }
}
