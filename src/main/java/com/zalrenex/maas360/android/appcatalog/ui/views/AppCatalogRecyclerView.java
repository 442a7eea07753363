/*
 * Keeps an empty-state view in sync with a sectioned adapter's contents and configures grid or
 * linear layouts. An adapter data observer toggles visibility between this list and the empty
 * view. setAdapter moves that observer from the old adapter to the new one. The grid layout asks
 * the same adapter for each position's section view type to decide its span.
 */
package com.zalrenex.maas360.android.appcatalog.ui.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import unnamed.GridSpacingItemDecoration;
import unnamed.SectionedAdapter;

/**
 * RecyclerView that hides itself and shows emptyView instead whenever the adapter's getItemCount() reports 0.
 */
public class AppCatalogRecyclerView extends RecyclerView {

    /**
     * Held so the observer can be unregistered later and for span lookups; setAdapter casts, so
     * any non-null adapter that is not a SectionedAdapter throws ClassCastException.
     */
    SectionedAdapter appAdapter;

    View emptyView;

    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            // Only full-change notifications reach this method, since the other observer callbacks
            // are not overridden. setEmptyView does not re-run this check, so the empty view
            // should be set before setAdapter.
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public AppCatalogRecyclerView(Context context) {
        super(context);
    }

    public AppCatalogRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCatalogRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (appAdapter != null) {
            appAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        appAdapter = (SectionedAdapter)adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Applies the visibility rule at once for the new adapter's initial count.
        dataObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setGridLayout(final int spanCount, int itemSpaceLeftDp) {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;

                // View type 2 takes the whole row
                switch (appAdapter.getSectionViewType(position)) {
                    // With spanCount 3, a type-2 position fills all 3 columns and every other
                    // position fills 1.
                    case 2:
                        spanSize = spanCount;
                        break;
                }

                return spanSize;
            }
        });
        setLayoutManager(layoutManager);

        // Each call adds another decoration on top of any earlier ones.
        addItemDecoration(new GridSpacingItemDecoration(spanCount, itemSpaceLeftDp, false));
    }

    public void setLinearLayout() {
        setLayoutManager(new LinearLayoutManager(getContext()));
    }
}
