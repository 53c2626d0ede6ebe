/*
 * Builds a frame with a banner pager behind a full-size list and tracks whether the page is really
 * on screen. registerHandlers in onCreate pairs with unregisterHandlers in onDestroy. The list's
 * touch listener measures a downward pull at the top and passes it to updateBannerHeight.
 * updateShown combines resumed, not hidden and the user-visible hint; it runs from onResume,
 * onPause, onHiddenChanged and setUserVisibleHint, and calls onShow or onHide only when that
 * combined state changes.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lorvelix.funtrading.R;
import com.lorvelix.ui.fragment.QDFragment;

/**
 * A list page over a banner: the banner pager sits behind the top of the list, and pulling the
 * list down at its top stretches the banner (updateBannerHeight with the pulled distance, 0 on
 * release). onShow/onHide follow whether the page is on screen.
 */
public class BaseGameFragment extends QDFragment {
    private ListView listView;
    private ViewPager bannerPager;
    private boolean shown;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHandlers(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        bannerPager = new ViewPager(inflater.getContext());
        bannerPager.setId(View.generateViewId());
        listView = new ListView(inflater.getContext());
        listView.setId(R.id.listview);
        root.addView(bannerPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the pager, so the list is drawn over it.
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnTouchListener(new View.OnTouchListener() {
            // -1 means no pull start has been recorded for the current gesture.
            private float startY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // At top means the first item is visible and its top is not above the list's top;
                // an empty list counts as at top.
                boolean atTop = listView.getFirstVisiblePosition() == 0
                        && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
                if (event.getAction() == MotionEvent.ACTION_MOVE && atTop) {
                    if (startY < 0) {
                        // The pull starts at the first move seen at the top, not at the down
                        // event, so a gesture that scrolls up to the top measures from where the
                        // top was reached.
                        startY = event.getY();
                    }
                    // The pull is halved and never negative: a finger 150 px below startY gives
                    // 75, and one above startY gives 0.
                    updateBannerHeight((int) Math.max(0, (event.getY() - startY) / 2));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    startY = -1;
                    updateBannerHeight(0);
                }
                // Returning false lets the list handle the touch too, so it still scrolls and
                // takes clicks.
                return false;
            }
        });
        setupViews();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateShown();
    }

    @Override
    public void onDestroy() {
        unregisterHandlers();
        super.onDestroy();
    }

    private void updateShown() {
        // For example, resumed but hidden gives false, and so does resumed and not hidden with the
        // hint false.
        boolean nowShown = isResumed() && !isHidden() && getUserVisibleHint();
        // Only changes call the hooks, so repeated callbacks, such as onResume after
        // setUserVisibleHint(true), don't run onShow twice.
        if (nowShown != shown) {
            shown = nowShown;
            if (shown) {
                onShow();
            } else {
                onHide();
            }
        }
    }

    public ListView getListView() {
        return listView;
    }

    public ViewPager getBannerPager() {
        return bannerPager;
    }

    /** Runs on the UI thread while the fragment is attached; dropped otherwise. */
    public void runOnUi(Runnable task) {
        // getActivity() is null once detached, and the task is then dropped without running.
        if (getActivity() != null) {
            getActivity().runOnUiThread(task);
        }
    }

    /** Builds the page once its list and banner exist. */
    public void setupViews() {
    }

    /** The list is pulled down by dis pixels at its top (0 when let go). */
    void updateBannerHeight(int dis) {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void registerHandlers(Bundle savedInstanceState) {
    }

    protected void unregisterHandlers() {
    }
}
