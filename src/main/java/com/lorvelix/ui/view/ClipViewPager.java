package com.lorvelix.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Banner ViewPager whose neighbour pages show at its sides (the parent does not clip children);
 * a bound pager follows its page changes.
 */
public class ClipViewPager extends ViewPager {

    private ViewPager bindPager;

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (bindPager != null && bindPager.getAdapter() != null
                        && position < bindPager.getAdapter().getCount()) {
                    bindPager.setCurrentItem(position);
                }
            }
        });
    }

    public void setBindPager(ViewPager pager) {
        bindPager = pager;
    }
}
