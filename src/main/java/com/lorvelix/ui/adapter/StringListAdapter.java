/*
 * Adapts a list of strings for a list view: each row is inflated from the given TextView layout,
 * and one row is marked selected.
 */
package com.lorvelix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List of strings; each row is the given layout, whose root is a TextView. The row at
 * selectedIndex is shown selected (-1 selects none).
 */
public class StringListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> items;
    private final int selectedIndex;
    private final int layoutRes;

    public StringListAdapter(Context context, List<String> items, int selectedIndex, int layoutRes) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are asked for.
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the inflated root must be a TextView or the cast fails.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutRes, parent, false));
        textView.setText(items.get(position));
        // Set on every bind so a recycled row drops an old selection. With selectedIndex 2 only
        // row 2 is selected, and -1 matches no row.
        textView.setSelected(position == selectedIndex);
        return textView;
    }
}
