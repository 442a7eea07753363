/*
 * Sets the spacing around each item of a grid of spanCount columns, dividing the horizontal
 * spacing between neighbouring cells so every column ends up with the same width. With includeEdge
 * the outer sides also get spacing; without it, spacing appears only between cells and between
 * rows.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // If the adapter position is not available, the layout position is used instead; if both
        // are missing the offsets are left untouched.
        int position = parent.getChildAdapterPosition(view); // item position
        if (position == RecyclerView.NO_POSITION) {
            position = parent.getChildLayoutPosition(view);
        }
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // A spanCount of zero makes this modulo throw ArithmeticException.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // The multiplication comes before the integer division. With spanCount 3 and spacing
            // 12, column 1 gets left 12 - 12/3 = 8 and right 24/3 = 8.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With spanCount 3 and spacing 12, column 1 gets left 4 and right 12 - 8 = 4, and
            // columns 0 and 2 get 0 on their outer side.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
