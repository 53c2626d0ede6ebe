/*
 * A LinearLayoutManager that always reports predictive item animations as supported, so
 * RecyclerView runs its pre-layout pass when items change. The constructors and
 * requestSimpleAnimationsInNextLayout just pass through to the parent.
 */
package com.lorvelix.funtrading.ui.model;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }

    @Override
    public void requestSimpleAnimationsInNextLayout() {
        super.requestSimpleAnimationsInNextLayout();
    }
}
