/*
 * Hosts four ranking tabs above one content container and swaps child fragments into it.
 * onLazyCreate inflates the layout, moves it below the status bar, wires the tabs with the gold
 * tab preselected and adds a RankGoldFragment to match. A tap on an unselected tab clears the tabs
 * and replaces the container's fragment. The gold fragment is built up front, while the rank and
 * profession fragments are built on their first tap and reused afterwards. The popular tab is
 * wired and cleared like the others but has no case in the click switch.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.fragment.LazyFragment;

@Deprecated
public class RankingListFragment extends LazyFragment {

    private View rankTab;
    private View popularTab;
    private View goldTab;
    private View professionTab;
    private FrameLayout mainContent;

    /**
     * These three fields keep child instances across tab switches, so returning to a tab reuses
     * the same fragment instead of constructing a new one.
     */
    private RankProFragment professionFragment; // 职业排行
    private RankGoldFragment goldFragment; // 金币排行
    private BaseRankingListFragment rankFragment; // 排行榜

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_rank_list, null, false);
        setContentView(rootView);

        // 状态栏
        QDActivity activity = (QDActivity) getActivity();
        // Sets a top margin equal to the status bar height from the host's tint manager. This
        // requires the host to be a QDActivity.
        View mainContainer = rootView.findViewById(R.id.fl_main);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mainContainer.getLayoutParams();
        lp.setMargins(0, activity.getTintManager().getStatusBarHeight(), 0, 0);

        initViews();
        // Runs after initViews, which preselects goldTab, so the first content matches the
        // highlighted tab.
        initGoldFragment();
    }

    private void initGoldFragment() {
        goldFragment = new RankGoldFragment();
        Bundle args = new Bundle();
        // Type 2, with the intent_boolean_lazyLoad flag set to true. This instance is kept and
        // re-added by the gold case of the click listener.
        args.putInt(BaseRankingListFragment.ARG_TYPE, 2);
        args.putBoolean("intent_boolean_lazyLoad", true);
        goldFragment.setArguments(args);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.main_content, goldFragment);
        ft.commit();
    }

    private void initViews() {
        findView(R.id.iv_left).setVisibility(View.GONE);
        ((TextView)findView(R.id.tv_title)).setText("排行榜");

        popularTab = findView(R.id.view_popular);
        goldTab = findView(R.id.view_gold);
        professionTab = findView(R.id.view_profession);
        rankTab = findView(R.id.view_rank);

        mainContent = (FrameLayout) findView(R.id.main_content);

        popularTab.setOnClickListener(tabClickListener);
        goldTab.setOnClickListener(tabClickListener);
        professionTab.setOnClickListener(tabClickListener);
        rankTab.setOnClickListener(tabClickListener);

        // Preselected to match the RankGoldFragment that initGoldFragment adds.
        goldTab.setSelected(true);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A transaction is begun on every click. When a case is skipped because its tab is
            // already selected, that transaction is never committed.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            switch (v.getId()) {
                case R.id.view_rank:
                    if (!rankTab.isSelected()) {
                        resetTabs();
                        rankTab.setSelected(true);
                        // Built only on the first tap, with type 4 and the title hidden.
                        if (rankFragment == null) {
                            rankFragment = new BaseRankingListFragment();
                            Bundle args = new Bundle();
                            args.putInt(BaseRankingListFragment.ARG_TYPE, 4);
                            args.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, false);
                            rankFragment.setArguments(args);
                        }
                        // replace removes whichever child is currently in main_content before
                        // adding this one.
                        ft.replace(R.id.main_content, rankFragment);
                        ft.commit();
                    }
                    break;
                case R.id.view_gold:
                    if (!goldTab.isSelected()) {
                        resetTabs();
                        goldTab.setSelected(true);
                        ft.replace(R.id.main_content, goldFragment);
                        ft.commit();
                    }
                    break;
                case R.id.view_profession:
                    if (!professionTab.isSelected()) {
                        resetTabs();
                        professionTab.setSelected(true);
                        if (professionFragment == null) {
                            professionFragment = new RankProFragment();
                        }
                        ft.replace(R.id.main_content, professionFragment);
                        ft.commit();
                    }
                    break;
            }
        }
    };

    /**
     * Clears all four tabs, including popularTab, before a case selects the tapped one.
     */
    private void resetTabs() {
        popularTab.setSelected(false);
        goldTab.setSelected(false);
        professionTab.setSelected(false);
        rankTab.setSelected(false);
    }
}
