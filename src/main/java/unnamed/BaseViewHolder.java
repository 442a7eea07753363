/*
 * Base for the list holders: subclasses find their child views once in the constructor, then fill
 * them for each item in bind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(final int position, final T item);
}
