/*
 * Shifts every item of a wrapped spinner adapter down by one position so that position 0 can show
 * a header inflated from a layout resource. Each position-based call subtracts one before
 * delegating. Emptiness, stable ids and data observers go straight to the wrapped adapter. The
 * header has no item, has id -1 and is disabled.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Adapter that adds a header item in front of the items of a wrapped spinner adapter
 */
public class HeaderSpinnerAdapter implements SpinnerAdapter, ListAdapter {
	protected Context context;
	protected int viewResource;
	/**
	 * -1 means there is no drop-down header layout; getDropDownView then returns a blank View at
	 * position 0.
	 */
	protected int dropDownResource;
	protected LayoutInflater inflater;
	protected SpinnerAdapter wrapped;

	public HeaderSpinnerAdapter(final SpinnerAdapter wrapped,
			final int viewResource, final Context context) {
		// Passes -1, so the drop-down list shows an empty view in the header slot.
		this(wrapped, viewResource, -1, context);
	}

	public HeaderSpinnerAdapter(final SpinnerAdapter wrapped,
			final int viewResource, final int dropDownResource,
			final Context context) {
		this.wrapped = wrapped;
		this.context = context;
		this.viewResource = viewResource;
		this.dropDownResource = dropDownResource;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * convertView is never passed on. All rows report one view type, so a recycled view could be
	 * the header; the wrapped adapter always receives null and builds a fresh view.
	 */
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		//Return header for first item, then extract rest of item views from the wrapped adapter
		return (position == 0) ? inflateHeader(parent) : wrapped.getView(
				position - 1, null, parent);
	}

	protected View inflateHeader(final ViewGroup parent) {
		return inflater.inflate(viewResource, parent, false);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		//Return header for first item, then extract rest of item views from the wrapped adapter
		return (position == 0) ? (dropDownResource == -1 ? new View(context)
				: inflateDropDownHeader(parent)) : wrapped
				.getDropDownView(position - 1, null, parent);
	}

	protected View inflateDropDownHeader(final ViewGroup parent) {
		return inflater.inflate(dropDownResource, parent, false);
	}

	@Override
	public int getCount() {
		final int count = wrapped.getCount();
		// An empty wrapped adapter gives 0, so the header never appears alone. Example: 3 wrapped
		// items give a count of 4.
		return count == 0 ? 0 : count + 1;
	}

	@Override
	public Object getItem(final int position) {
		return position == 0 ? null : wrapped.getItem(position - 1);
	}

	@Override
	public long getItemId(final int position) {
		// Position 0 returns -1. Position 3 returns the wrapped id of item 2.
		return position >= 1 ? wrapped.getItemId(position - 1) : position - 1;
	}

	@Override
	public int getItemViewType(final int position) {
		// The header and the items share type 0; this single shared type is why getView discards
		// convertView.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Only the header is disabled, which is also why areAllItemsEnabled reports false.
		return position != 0;
	}
}
