/*
 * Builds the charm ranking screen as three lazily loaded pages in a ViewPager with a linked
 * TabLayout. The first two pages are BaseRankingListFragment lists for today and yesterday, and
 * the third is a RankingCharmFlowerFragment. onLazyCreate inflates the layout. initViews then
 * creates the pages, hands them to a FragmentAdapter on the child fragment manager and only after
 * that labels the tabs. Each page reports the user's own rank through a listener, which turns it
 * into a line of text on the hosting RankDetailActivity.
 */
package com.lorvelix.funtrading.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.activity.RankDetailActivity;
import com.lorvelix.ui.adapter.FragmentAdapter;
import com.lorvelix.ui.fragment.LazyFragment;

import java.util.ArrayList;

/**
 * 描述：魅力排行
 */
public class RankCharmFragment extends LazyFragment {
    /**
     * Bound to viewPager in setupTabs; its tabs exist only after that binding.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentAdapter adapter;

    /**
     * Pages in tab order: index 0 is today, 1 is yesterday and 2 is the flower list. setupTabs
     * relies on there being exactly these three.
     */
    private ArrayList<Fragment> fragments;

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        setContentView(R.layout.fragment_rank_charm);
        initViews();
    }

    private void initViews() {
        tabLayout = (TabLayout) findView(R.id.tab_layout);
        viewPager = (ViewPager) findView(R.id.viewpager);

        // Pages must exist before the adapter receives them. The adapter must be on the pager
        // before setupTabs, because setupWithViewPager builds one tab per adapter page.
        initFragments();
        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        adapter = new FragmentAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        setupTabs();
    }

    private void setupTabs() {
        // setupWithViewPager recreates the tabs from the adapter, so the titles are set after it.
        // getTabAt(0..2) returns a tab only because the adapter holds three pages.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("今日实时");
        tabLayout.getTabAt(1).setText("昨日");
        tabLayout.getTabAt(2).setText("榜花");
    }

    private void initFragments() {
        fragments = new ArrayList<>();

        BaseRankingListFragment rankFragment = new BaseRankingListFragment();
        Bundle bundle = new Bundle();
        // Today's page: type 1, sub type 0, and ARG_SHOW_TITLE false so the page shows no title of
        // its own while the tab strip labels it.
        bundle.putBoolean("intent_boolean_lazyLoad", true);
        bundle.putInt(BaseRankingListFragment.ARG_TYPE, 1);
        bundle.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 0);
        bundle.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, false);
        rankFragment.setArguments(bundle);

        rankFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
            @Override
            public void onTopChanged(int rank) {
                // Rank -1 clears the activity text and 0 means the user is not listed. Any other
                // value is shown as a position, e.g. rank 7 becomes 今日：第7名. The instanceof check
                // also fails on null, so the update is skipped when detached or hosted by another
                // activity.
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
        bundle.putBoolean("intent_boolean_lazyLoad", true);
        bundle.putInt(BaseRankingListFragment.ARG_TYPE, 1);
        // Same setup as today's page except sub type 1; its listener uses the 昨日 prefix instead of
        // 今日.
        bundle.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 1);
        bundle.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, false);
        rankFragment.setArguments(bundle);

        rankFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
            @Override
            public void onTopChanged(int rank) {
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

        RankingCharmFlowerFragment flowerFragment = new RankingCharmFlowerFragment();
        bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", true);
        bundle.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, false);
        flowerFragment.setArguments(bundle);

        // The flower page takes its listener through setRankListener. Any rank other than -1 or 0
        // shows only 上榜, without the number.
        flowerFragment.setRankListener(new BaseRankingListFragment.OnTopChangeListener() {
            @Override
            public void onTopChanged(int rank) {
                if (rank == -1) {
                    if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                        ((RankDetailActivity) getActivity()).setRankText("");
                } else if (rank == 0) {
                    if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                        ((RankDetailActivity) getActivity()).setRankText("未上榜");
                } else {
                    if (getActivity() != null && getActivity() instanceof RankDetailActivity)
                        ((RankDetailActivity) getActivity()).setRankText("上榜");
                }
            }
        });
        fragments.add(flowerFragment);
    }
}
