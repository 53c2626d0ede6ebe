/*
 * Wraps the caller's adapter in FooterAdapter, which appends cells for the registered footer views
 * after the items. Item cells are first padded to a whole row. Each footer row's first cell holds
 * the footer in a FullWidthLayout, which measures it across the grid's inner width, and the other
 * cells are invisible fillers. Changes in the wrapped adapter and newly added footers both make
 * the wrapper notify the grid.
 */
package com.lorvelix.funtrading.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;
import android.database.DataSetObserver;

import java.util.ArrayList;

/**
 * GridView that shows footer views as full-width rows after the adapter's items. Each footer takes
 * a whole row: one full-width cell followed by empty cells.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Footers in the order added; footer row k shows element k.
     */
    private final ArrayList<View> footerViews = new ArrayList<>();
    private FooterAdapter footerAdapter;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        // Before setAdapter there is no wrapper, and footers added then appear once an adapter is
        // set.
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter clears the wrapper as well.
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    /**
     * getNumColumns can report no positive count before layout, so at least one column is assumed.
     */
    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    private class FooterAdapter extends android.widget.BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the wrapped adapter's changes so the grid also refreshes the padded count.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /** Item cells padded up to a full row, so footers start on a row of their own. */
        private int itemCells() {
            int n = columns();
            // Rounds the item count up to a multiple of the columns: 7 items in 3 columns give 9
            // cells, with positions 7 and 8 empty.
            return (adapter.getCount() + n - 1) / n * n;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            // Continuing the example with 2 footers: 9 + 2 × 3 = 15 cells, with footer 0 at 9 and
            // footer 1 at 12.
            return itemCells() + footerViews.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            // Padding, holder and filler cells have no item, and getItemId gives them -1.
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Footer and filler cells are disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // Two extra type slots beyond the wrapped ones; fillers take the highest index.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < adapter.getCount()) {
                return adapter.getItemViewType(position);
            }
            // Footer holders are never recycled; empty filler cells share one type.
            int footerPos = position - itemCells();
            return footerPos >= 0 && footerPos % columns() == 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getViewTypeCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            int footerPos = position - itemCells();
            // A new holder on every call; the footer is first taken out of any earlier holder,
            // since a view can have only one parent.
            if (footerPos >= 0 && footerPos % columns() == 0) {
                FullWidthLayout holder = new FullWidthLayout(getContext());
                View footer = footerViews.get(footerPos / columns());
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                holder.addView(footer);
                return holder;
            }
            // Padding cells in the last item row have a negative footerPos and get no minimum
            // height.
            View filler = convertView != null ? convertView : new View(getContext());
            // Filler cells take the height of the row's first cell so the row keeps its height.
            filler.setMinimumHeight(footerPos >= 0 ? footerViews.get(footerPos / columns()).getMeasuredHeight() : 0);
            filler.setVisibility(INVISIBLE);
            return filler;
        }
    }

    /** Measures its child against the grid's full inner width instead of one column. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            // EXACTLY at the grid's inner width unless the grid is measuring without a limit; the
            // height spec passes through unchanged.
            int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
            super.onMeasure(spec, heightMeasureSpec);
        }
    }
}
