package com.lorvelix.funtrading.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout base for list rows; its OnItemClickListener is shared by the list adapters.
 */
public class BaseStubLinearLayout extends LinearLayout {

    public BaseStubLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }
}
