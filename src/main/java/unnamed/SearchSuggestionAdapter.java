package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.appcatalog.ui.views.SquareImageView;

/**
 * Adapter for the Search dropdown list.
 */
public class SearchSuggestionAdapter extends CursorAdapter {

    /**
     * May be null; rows then ignore clicks.
     */
    SearchView searchView;

    public SearchSuggestionAdapter(Context context, Cursor c, SearchView searchView) {
        super(context, c, 0);
        this.searchView = searchView;
    }

    @Override
    public int getCount() {
        return getCursor() != null ? getCursor().getCount() : 0;
    }

    /**
     * Creates a new view when none exists.
     * The view returned will be used as the parameter to {@link #bindView(View, android.content.Context, android.database.Cursor)}
     *
     * @param context Interface to application's global information
     * @param cursor  The cursor to get items from
     * @param parent  The parent ViewGroup that is used for inflation.
     * @return The newly created view.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(LayoutResources2.search_result_dropdown_layout, parent, false);
    }

    /**
     * Binds the data from the cursor to the given view.
     *
     * @param view    The view to bind data to
     * @param context Interface to application's global information
     * @param cursor  The cursor to get items from
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (null != cursor) {
            final TextView textView = (TextView) view.findViewById(ViewIds.searchResultText);
            // The cursor must have a searchQuery column; the row shows that saved query.
            textView.setText(cursor.getString(cursor.getColumnIndex("searchQuery")));
            // A tap passes the row's text back to searchView.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchView != null) {
                        searchView.setQuery(textView.getText().toString(), true);
                    }
                }
            });
            LinearLayout bundleSearchIcons = (LinearLayout) view.findViewById(ViewIds.bundleSearchIcons);
            bundleSearchIcons.setVisibility(View.GONE);
            SquareImageView ic = (SquareImageView) view.findViewById(ViewIds.searchResultDropdownImg);
            ic.setVisibility(View.VISIBLE);
            ic.setImageResource(DrawableResources.ic_history_black_24dp);


        }
    }
}
