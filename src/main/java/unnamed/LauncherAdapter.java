/*
 * Feeds a grid of launcher containers from a database cursor. For each position it turns the row
 * into a ContainerItem that supplies the label, the default-launcher marker and the icon. The
 * cursor can be replaced at any time, which redraws the grid. A null or closed cursor reads as an
 * empty list.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LauncherAdapter extends BaseAdapter
{
    /**
     * getItem and getView both reposition this cursor with moveToPosition, so each call moves the
     * same shared row pointer.
     */
    private Cursor cursor = null;
    private Context context;

    public LauncherAdapter(Context context, Cursor cursor)
    {
        this.cursor = cursor;
        this.context = context;
    }

    /**
     * The previous cursor is not closed here. Passing null makes getCount report zero.
     */
    public void swapCursor(Cursor cursor)
    {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        if (cursor == null || cursor.isClosed()) return 0;
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for a closed cursor or an out-of-range position, for example -1. Unlike
        // getCount it has no null check, so it expects a cursor to be set.
        if (cursor.isClosed() || !cursor.moveToPosition(position)) return null;
        return ContainerItem.fromCursor(cursor);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // A closed cursor or an out-of-range position yields a null view.
        if (cursor.isClosed() || !cursor.moveToPosition(position)) return null;

        // A recycled convertView is reused as is; inflation happens only for a new cell.
        if (v == null)
        {
            LayoutInflater viewInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = viewInflater.inflate(LayoutIds.fragment_settings_launcher_selection_item, null);
        }

        TextView label = (TextView)v.findViewById(ViewIds3.fragment_settings_launcher_selection_item_textview);
        ImageView image = (ImageView)v.findViewById(ViewIds3.fragment_settings_launcher_selection_item_image);
        ImageView default_launch = 
                (ImageView)v.findViewById(ViewIds3.fragment_settings_launcher_selection_item_set_as_default);
                
        ContainerItem container = ContainerItem.fromCursor(cursor);
        
        // The default-launcher marker is removed from layout (GONE) rather than just hidden on
        // non-default items.
        if(container.isDefaultForLaunch()){
            default_launch.setVisibility(View.VISIBLE);
        } else {
            default_launch.setVisibility(View.GONE);
        }
        label.setText(container.getDisplayTitle());

        // Starts from the container's resource icon. That resource must be a BitmapDrawable for
        // the cast to succeed.
        BitmapDrawable drawable = (BitmapDrawable)context.getResources().getDrawable(container.getIconResId());
        Bitmap bitmap = drawable.getBitmap();

        // A shortcut icon replaces the resource bitmap only when its lookup returns a bitmap. A
        // null name or a failed lookup keeps the resource icon.
        String shortcutIcon = container.getShortcutIcon();
        if (shortcutIcon != null)
        {
            Bitmap icon = ContainerItem.lookupBitmap(shortcutIcon);
            if (icon != null)
            {
                bitmap = icon;
            }
        }

        image.setImageBitmap(bitmap);

        return v;
    }
}
