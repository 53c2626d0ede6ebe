// Stand-in for the wheel widget library's TosAdapterView (com.lee.wheel.widget): an adapter-backed view group that
// keeps one selected position and tells its listener when the selection changes.
package com.lee.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {
    protected T adapter;
    protected int selectedPosition = -1;
    private OnItemSelectedListener onItemSelectedListener;

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    protected void selectionChanged(int position) {
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        if (onItemSelectedListener == null) {
            return;
        }
        if (position < 0) {
            onItemSelectedListener.onNothingSelected(this);
        } else {
            onItemSelectedListener.onItemSelected(this, getChildAt(position), position, adapter.getItemId(position));
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }
}
