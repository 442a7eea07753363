package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class MessagesAdapter extends BaseAdapter {

    List<TaskRecord> messages;
    final MessagesFragment fragment;
    ControlApplication app = ControlApplication.getInstance();
    /**
     * Resolved once when the adapter is built; both reload and refresh read from it.
     */
    DeviceInventory messageStore = app.getPolicyStore();

    public MessagesAdapter(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs on the loader thread. The loaded list replaces the adapter's on the main thread, ahead
     * of the loaded message. A null or empty result finishes the host activity instead of showing
     * an empty list.
     */
    void reloadMessages() {
        final List<TaskRecord> loaded = messageStore.getSettingGroups();
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                messages = loaded;
            }
        });
        if (loaded == null || loaded.size() == 0) {
            fragment.activity.finish();
        }
    }

    /**
     * Calls to update the UI with the messages related information
     */
    public void refresh() {
        // Runs on the main thread after a delete. An empty result finishes the activity; otherwise
        // the list is redrawn.
        messages = messageStore.getSettingGroups();
        if (messages == null || messages.size() == 0) {
            fragment.activity.finish();
        }

        else {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        LinearLayout v = (LinearLayout) LayoutInflater.from(fragment.activity).inflate(R.layout.messages, null);

        // Message Title
        TextView msgTitle = (TextView) v.findViewById(R.id.msgTitle);

        // Message Time
        TextView msgTStamp = (TextView) v.findViewById(R.id.msgTStamp);

        // Message detail
        TextView msgDetail = (TextView) v.findViewById(R.id.msgDetail);

        // Button to delete the message
        Button msgDelete = (Button) v.findViewById(R.id.msgDeleteBut);

        TaskRecord entry = messages.get(position);
        msgTitle.setText(entry.getTitle());
        msgDetail.setText(entry.getDescription());

        // Runs each time a done entry's row is drawn, not just once.
        if (entry.isDone()) {
            fragment.markMessageRead(entry.getType().toString());
        }
        try {
            // A null createdAt fails on unboxing. The catch below then leaves the timestamp blank.
            Long createdAtTime = messages.get(position).getCreatedAt();
            // Convert the stored time into a timestamp
            Timestamp createdAt = new Timestamp(createdAtTime.longValue());
            // Create Time in date object
            Date date = new Date(createdAt.getTime());
            // Get the date in format as per user android setting
            DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(app);
            // Get the Time in format as per user android setting
            DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(app);
            // Date and time follow the user's system format settings, joined by one space.
            msgTStamp.setText(dateFormatter.format(date) + " " + timeFormatter.format(date));
        } catch (Exception e) {
            Logger3.error(MessagesFragment.TAG, e);
        }

        msgDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // position is the one captured when the row was bound. Deletion goes by the
                // entry's type.
                TaskRecord message = (TaskRecord) getItem(position);
                app.getAccountService().getMessageStore().deleteMessage(message.getType());
                refresh();
            }
        });

        return v;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null before the first load instead of throwing.
        return (messages != null) ? messages.get(position) : null;
    }

    @Override
    public int getCount() {
        return (messages != null) ? messages.size() : 0;
    }
}
