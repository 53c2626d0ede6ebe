/*
 * Builds the wealth ranking screen as four BaseRankingListFragment pages (today, yesterday, week,
 * total) in a ViewPager, with four TextViews acting as a hand-made tab bar. The selected state of
 * those TextViews and the pager position are kept in step from both directions: tab clicks move
 * the pager, and page changes re-highlight the tabs. The ranking type comes from this fragment's
 * arguments and is passed to every page. The pages differ only in sub type 0 to 3 and in the
 * prefix of the rank text they push to the hosting RankDetailActivity.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.RankDetailActivity;
import com.lorvelix.ui.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：财富排行
 */
public class RankGoldFragment extends LazyFragment {
    /**
     * Tab views in pager order 0 to 3. At most one is selected at a time, because resetTabs clears
     * all of them before a new one is set.
     */
    private TextView todayTab;
    private TextView yesterdayTab;
    private TextView weekTab;
    private TextView totalTab;

    /**
     * Filled once by initFragments. The adapter reads this list directly, so its order is the page
     * order.
     */
    private List<BaseRankingListFragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        setContentView(R.layout.fragment_rank_gold);
        initViews();
    }

    private void initViews() {
        todayTab = (TextView) findView(R.id.tv_today);
        yesterdayTab = (TextView) findView(R.id.tv_yestoday);
        weekTab = (TextView) findView(R.id.tv_week);
        totalTab = (TextView) findView(R.id.tv_total);
        // Today starts selected as the first page's tab; the setCurrentItem(1) at the end of
        // initViews then moves the selection.
        todayTab.setSelected(true);

        todayTab.setOnClickListener(tabClickListener);
        yesterdayTab.setOnClickListener(tabClickListener);
        weekTab.setOnClickListener(tabClickListener);
        totalTab.setOnClickListener(tabClickListener);

        // Pages are built before the adapter is attached, because RankPagerAdapter reports
        // fragments.size() as its page count.
        initFragments();
        viewPager = (ViewPager) findView(R.id.viewpager);
        FragmentManager manager = getChildFragmentManager();
        pagerAdapter = new RankPagerAdapter(manager);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every other page alive beside the current one, so
        // switching tabs never destroys a page's view.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int selectOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears all four tabs first so that only the tab matching position stays
                // selected.
                resetTabs();
                switch (position) {
                    case 0: {
                        todayTab.setSelected(true);
                        break;
                    }
                    case 1: {
                        yesterdayTab.setSelected(true);
                        break;
                    }
                    case 2: {
                        weekTab.setSelected(true);
                        break;
                    }
                    case 3: {
                        totalTab.setSelected(true);
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on yesterday. The listener is already registered, so the move from page 0 to 1
        // runs onPageSelected, which clears today's highlight and selects yesterday.
        viewPager.setCurrentItem(1);
    }

    private void resetTabs() {
        todayTab.setSelected(false);
        yesterdayTab.setSelected(false);
        weekTab.setSelected(false);
        totalTab.setSelected(false);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tab jumps only when it is not already selected. Its highlight is set at once, and
            // the page change that follows runs onPageSelected, which sets the same state again.
            switch (v.getId()) {
                case R.id.tv_today: {
                    if (!todayTab.isSelected()) {
                        resetTabs();
                        todayTab.setSelected(true);
                        viewPager.setCurrentItem(0, true);
                    }
                    break;
                }
                case R.id.tv_yestoday: {
                    if (!yesterdayTab.isSelected()) {
                        resetTabs();
                        yesterdayTab.setSelected(true);
                        viewPager.setCurrentItem(1, true);
                    }
                    break;
                }
                case R.id.tv_week: {
                    if (!weekTab.isSelected()) {
                        resetTabs();
                        weekTab.setSelected(true);
                        viewPager.setCurrentItem(2, true);
                    }
                    break;
                }
                case R.id.tv_total: {
                    if (!totalTab.isSelected()) {
                        resetTabs();
                        totalTab.setSelected(true);
                        viewPager.setCurrentItem(3, true);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void initFragments() {
        // The size check stops a repeated call from appending another four pages to the list,
        // which persists with this fragment instance.
        if (fragments.size() < 4) {
            // The ranking type is read from this fragment's arguments, which must be set; it falls
            // back to 2 when the key is missing, and all four pages share it.
            int type = getArguments().getInt(BaseRankingListFragment.ARG_TYPE, 2);

            BaseRankingListFragment rankFragment = new BaseRankingListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(BaseRankingListFragment.ARG_TYPE, type);
            // Sub type selects the period: 0 today, 1 yesterday, 2 week, 3 total. This matches the
            // page index, the tab order and the prefixes in the listeners.
            bundle.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 0);
            bundle.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, false);
            bundle.putBoolean("intent_boolean_lazyLoad", true);
            rankFragment.setArguments(bundle);

            rankFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
                @Override
                public void onTopChanged(int rank) {
                    // Rank -1 clears the activity's text, and 0 shows the not-ranked message. Any
                    // other value becomes a position, e.g. 12 gives 今日：第12名. The instanceof check
                    // skips the update when detached or hosted by another activity.
                    if (rank == -1) {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("");
                    } else if (rank == 0) {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("今日：未上榜");

                    } else {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("今日：第" + rank + "名");
                    }
                }
            });

            fragments.add(rankFragment);



            rankFragment = new BaseRankingListFragment();
            bundle = new Bundle();
            bundle.putInt(BaseRankingListFragment.ARG_TYPE, type);
            bundle.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 1);
            bundle.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, false);
            bundle.putBoolean("intent_boolean_lazyLoad", true);
            rankFragment.setArguments(bundle);
            rankFragment.setArguments(bundle);
            rankFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
                @Override
                public void onTopChanged(int rank) {
                    // Same rank mapping as today's page, with the 昨日 prefix.
                    if (rank == -1) {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("");
                    } else if (rank == 0) {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("昨日：未上榜");
                    } else {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("昨日：第" + rank + "名");
                    }
                }
            });
            fragments.add(rankFragment);



            rankFragment = new BaseRankingListFragment();
            bundle = new Bundle();
            bundle.putInt(BaseRankingListFragment.ARG_TYPE, type);
            bundle.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 2);
            bundle.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, false);
            bundle.putBoolean("intent_boolean_lazyLoad", true);
            rankFragment.setArguments(bundle);
            rankFragment.setArguments(bundle);
            rankFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
                @Override
                public void onTopChanged(int rank) {
                    // Same rank mapping with the 周榜 prefix, e.g. rank 3 gives 周榜：第3名.
                    if (rank == -1) {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("");
                    } else if (rank == 0) {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("周榜：未上榜");
                    } else {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("周榜：第" + rank + "名");
                    }
                }
            });
            fragments.add(rankFragment);


            rankFragment = new BaseRankingListFragment();
            bundle = new Bundle();
            bundle.putInt(BaseRankingListFragment.ARG_TYPE, type);
            bundle.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 3);
            bundle.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, false);
            bundle.putBoolean("intent_boolean_lazyLoad", true);
            rankFragment.setArguments(bundle);
            rankFragment.setArguments(bundle);
            rankFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
                @Override
                public void onTopChanged(int rank) {
                    // Same rank mapping with the 总榜 prefix.
                    if (rank == -1) {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("");
                    } else if (rank == 0) {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("总榜：未上榜");
                    } else {
                        if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                            ((RankDetailActivity) getActivity()).setRankText("总榜：第" + rank + "名");
                    }
                }
            });
            fragments.add(rankFragment);
        }
    }

    /**
     * Serves pages straight from fragments. FragmentPagerAdapter keeps created pages in the child
     * manager and calls getItem only for positions it has not created yet.
     */
    private class RankPagerAdapter extends FragmentPagerAdapter {

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
