/*
 * Shows nine ranking tabs above one child BaseRankingListFragment and keeps exactly one tab
 * selected. onLazyCreate inflates the layout and wires every tab to a shared click listener with
 * the first tab preselected. It then adds the child list, configured for that same tab. A click on
 * an unselected tab clears all tabs through resetTabs and marks the tapped tab and its indicator.
 * It then retargets the existing child with a new title and type pair instead of swapping
 * fragments, so the tab views, the indicator views and the child fragment are the state these
 * steps share.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvelix.funtrading.R;
import com.lorvelix.ui.fragment.LazyFragment;

@Deprecated
public class RankProFragment extends LazyFragment {

    /**
     * Clickable tab views. Their isSelected flag records which list is showing, and each click
     * case reads it to ignore a tap on the tab that is already current.
     */
    private View wolfWinRateTab;
    private View goodWinRateTab;
    private View mvpTab;
    private View civilTab;
    private View wolfTab;
    private View prophetTab;
    private View witchTab;
    private View hunterTab;
    private View guardTab;

    /**
     * Indicator views, paired one-to-one with the tabs above. Only the selected tab's indicator is
     * visible, and the rest are hidden with GONE; initViews, every click case and resetTabs change
     * a tab's selected flag and its indicator together.
     */
    private View wolfWinRateSelected;
    private View goodWinRateSelected;
    private View mvpSelected;
    private View civilSelected;
    private View wolfSelected;
    private View prophetSelected;
    private View witchSelected;
    private View hunterSelected;
    private View guardSelected;

    /**
     * Created once in setupRankingList and reused for every tab. Tab clicks call setShowTitle and
     * changeType on this same instance, so it must exist before any click is handled.
     */
    private BaseRankingListFragment rankingListFragment;

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        // setContentView must run before initViews, because every findView there looks up an id
        // inside fragment_rank_pro.
        super.onLazyCreate(savedInstanceState);
        setContentView(R.layout.fragment_rank_pro);

        initViews();
        setupRankingList();
    }

    private void setupRankingList() {
        // The title, type 3 and sub-type 21 repeat the wolfWinRateTab case of the click listener,
        // so the first list shown agrees with the tab preselected in initViews. Change both places
        // together when changing the default tab.
        rankingListFragment = new BaseRankingListFragment();
        Bundle args = new Bundle();
        args.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, true);
        args.putString(BaseRankingListFragment.ARG_TITLE, "玩家狼人胜率榜");
        args.putInt(BaseRankingListFragment.ARG_TYPE, 3);
        args.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 21);
        rankingListFragment.setArguments(args);
        // The child goes through the child fragment manager into R.id.main_content of this
        // fragment's layout. commit only schedules the transaction, so the child's views do not
        // exist yet when this method returns.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.main_content, rankingListFragment);
        ft.commit();
    }

    private void initViews() {
        // Each findView result is used without a null check, so every id here must exist in
        // fragment_rank_pro or the setOnClickListener calls below throw.
        wolfWinRateTab= findView(R.id.view_wolf_win_rate);
        goodWinRateTab= findView(R.id.view_good_win_rate);
        mvpTab= findView(R.id.view_mvp);
        civilTab= findView(R.id.view_civil);
        wolfTab= findView(R.id.view_wolf);
        prophetTab= findView(R.id.view_prophet);
        witchTab= findView(R.id.view_witch);
        hunterTab= findView(R.id.view_hunter);
        guardTab= findView(R.id.view_guard);

        // All nine tabs share one listener, which tells them apart by view id.
        wolfWinRateTab.setOnClickListener(tabClickListener);
        goodWinRateTab.setOnClickListener(tabClickListener);
        mvpTab.setOnClickListener(tabClickListener);
        civilTab.setOnClickListener(tabClickListener);
        wolfTab.setOnClickListener(tabClickListener);
        prophetTab.setOnClickListener(tabClickListener);
        witchTab.setOnClickListener(tabClickListener);
        hunterTab.setOnClickListener(tabClickListener);
        guardTab.setOnClickListener(tabClickListener);

        wolfWinRateSelected = findView(R.id.iv_wolf_win_r_selected);
        goodWinRateSelected = findView(R.id.iv_good_win_r_selected);
        mvpSelected = findView(R.id.iv_mvp_selected);
        civilSelected = findView(R.id.iv_civil_selected);
        wolfSelected = findView(R.id.iv_wolfselected);
        prophetSelected = findView(R.id.iv_prophet_selected);
        witchSelected = findView(R.id.iv_witch_selected);
        hunterSelected = findView(R.id.iv_hunter_selected);
        guardSelected = findView(R.id.iv_guard_selected);

        // Preselects the first tab to match the arguments built in setupRankingList. No changeType
        // call is needed here because the child receives its first query through those arguments.
        wolfWinRateTab.setSelected(true);
        wolfWinRateSelected.setVisibility(View.VISIBLE);
    }

    /**
     * Every case follows the same order: stop if the tapped tab is already selected, clear all
     * tabs, select the tapped tab and show its indicator, then update the child's title and query.
     * Clearing must come first, or resetTabs would undo the new selection. For example, tapping
     * view_mvp while the first tab is selected hides wolfWinRateSelected, shows mvpSelected and
     * calls changeType(3, 23).
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The type is 3 in every case and only the sub-type differs: 21, 22, 23, then 2, 1, 3,
            // 4, 5 and 6 in case order. An id outside these nine cases falls through the switch
            // with no effect.
            switch (v.getId()) {
                case R.id.view_wolf_win_rate:
                    // Because of this guard, a repeated tap on the current tab neither resets the
                    // tabs nor reloads the list.
                    if (!wolfWinRateTab.isSelected()) {
                        resetTabs();
                        wolfWinRateTab.setSelected(true);
                        wolfWinRateSelected.setVisibility(View.VISIBLE);
                        rankingListFragment.setShowTitle(true, "玩家狼人胜率榜");
                        rankingListFragment.changeType(3, 21);
                    }
                    break;
                case R.id.view_good_win_rate:
                    if (!goodWinRateTab.isSelected()) {
                        resetTabs();
                        goodWinRateTab.setSelected(true);
                        goodWinRateSelected.setVisibility(View.VISIBLE);
                        rankingListFragment.setShowTitle(true, "玩家好人胜率榜");
                        rankingListFragment.changeType(3, 22);
                    }
                    break;
                case R.id.view_mvp:
                    if (!mvpTab.isSelected()) {
                        resetTabs();
                        mvpTab.setSelected(true);
                        mvpSelected.setVisibility(View.VISIBLE);
                        rankingListFragment.setShowTitle(true, "上周获得MVP次数排名");
                        rankingListFragment.changeType(3, 23);
                    }
                    break;
                case R.id.view_civil:
                    if (!civilTab.isSelected()) {
                        resetTabs();
                        civilTab.setSelected(true);
                        civilSelected.setVisibility(View.VISIBLE);
                        rankingListFragment.setShowTitle(true, "上周平民胜场次数排名");
                        rankingListFragment.changeType(3, 2);
                    }
                    break;
                case R.id.view_wolf:
                    if (!wolfTab.isSelected()) {
                        resetTabs();
                        wolfTab.setSelected(true);
                        wolfSelected.setVisibility(View.VISIBLE);
                        rankingListFragment.setShowTitle(true, "上周狼人胜场次数排名");
                        rankingListFragment.changeType(3, 1);
                    }
                    break;
                case R.id.view_prophet:
                    if (!prophetTab.isSelected()) {
                        resetTabs();
                        prophetTab.setSelected(true);
                        prophetSelected.setVisibility(View.VISIBLE);
                        rankingListFragment.setShowTitle(true, "上周预言家胜场次数排名");
                        rankingListFragment.changeType(3, 3);
                    }
                    break;
                case R.id.view_witch:
                    if (!witchTab.isSelected()) {
                        resetTabs();
                        witchTab.setSelected(true);
                        witchSelected.setVisibility(View.VISIBLE);
                        rankingListFragment.setShowTitle(true, "上周女巫胜场次数排名");
                        rankingListFragment.changeType(3, 4);
                    }
                    break;
                case R.id.view_hunter:
                    if (!hunterTab.isSelected()) {
                        resetTabs();
                        hunterTab.setSelected(true);
                        hunterSelected.setVisibility(View.VISIBLE);
                        rankingListFragment.setShowTitle(true, "上周猎人胜场次数排名");
                        rankingListFragment.changeType(3, 5);
                    }
                    break;
                case R.id.view_guard:
                    if (!guardTab.isSelected()) {
                        resetTabs();
                        guardTab.setSelected(true);
                        guardSelected.setVisibility(View.VISIBLE);
                        rankingListFragment.setShowTitle(true, "上周守卫胜场次数排名");
                        rankingListFragment.changeType(3, 6);
                    }
                    break;
            }
        }
    };

    /**
     * Returns all nine tabs and indicators to the unselected state. Each click case calls this
     * before selecting the tapped tab, so exactly one tab ends up selected. A new tab must be
     * added here as well as in initViews and the listener.
     */
    private void resetTabs() {
        wolfWinRateTab.setSelected(false);
        goodWinRateTab.setSelected(false);
        mvpTab.setSelected(false);
        civilTab.setSelected(false);
        wolfTab.setSelected(false);
        prophetTab.setSelected(false);
        witchTab.setSelected(false);
        hunterTab.setSelected(false);
        guardTab.setSelected(false);

        wolfWinRateSelected.setVisibility(View.GONE);
        goodWinRateSelected.setVisibility(View.GONE);
        mvpSelected.setVisibility(View.GONE);
        civilSelected.setVisibility(View.GONE);
        wolfSelected.setVisibility(View.GONE);
        prophetSelected.setVisibility(View.GONE);
        witchSelected.setVisibility(View.GONE);
        hunterSelected.setVisibility(View.GONE);
        guardSelected.setVisibility(View.GONE);
    }


}
