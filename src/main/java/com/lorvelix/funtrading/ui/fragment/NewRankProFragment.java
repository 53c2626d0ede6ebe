/*
 * Shows nine player ranking lists as swipeable tabs, and passes the player's own place in the
 * visible list up to the host activity's rank text. When the fragment is lazily created,
 * onLazyCreate inflates the layout and calls initViews. initViews builds the child list fragments,
 * each configured only through its argument Bundle, and hands them to a FragmentAdapter on the
 * ViewPager. It then binds and labels the TabLayout. Each list reports its rank through an
 * OnTopChangeListener, which turns the number into a label for RankDetailActivity.setRankText.
 * Call order matters: the fragments must be built before the adapter, and the adapter must be set
 * before the tabs are bound.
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
 * Lazily created container whose pages are BaseRankingListFragment instances differing only in
 * their arguments and in the label prefix their listener uses.
 */
public class NewRankProFragment extends LazyFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FragmentAdapter adapter;

    /**
     * Pages in tab order; initFragments clears the list before filling it, so calling it again
     * never leaves duplicate pages.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        // The layout must be set before initViews, because findView looks the pager and tab views
        // up in this content.
        setContentView(R.layout.fragment_rank_pro_new);
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findView(R.id.viewpager);

        // Fills fragments before the adapter is created, since the adapter gets the list in
        // setFragments and the pager asks it for pages as soon as it is attached.
        initFragments();

        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        adapter = new FragmentAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findView(R.id.tab_layout);
        // Must run after viewPager.setAdapter: setupWithViewPager makes one tab per adapter page,
        // and initTabs then reads tabs 0 to 8, so all nine pages must already be present.
        initTabs();

        viewPager.setCurrentItem(0);

        // Sets an opening rank text on the host. Unlike the listeners below, this cast is not
        // guarded by instanceof, so it relies on the host being a RankDetailActivity.
        if(getActivity() != null) {
            ((RankDetailActivity)getActivity()).setRankText("今日排名：xxx");
        }
    }

    private void initTabs() {
        // Binding creates the tabs from the pager's pages and keeps tab selection and swiping in
        // step.
        tabLayout.setupWithViewPager(viewPager);
        // Each index matches the order in which initFragments adds pages: 0 and 1 are the win-rate
        // lists (sub types 21, 22), 2 is the MVP list, 3 to 8 are the role lists in the order they
        // are added. getTabAt returns null for an index with no tab, so these calls need at least
        // nine pages.
        tabLayout.getTabAt(0).setText("狼人");
        tabLayout.getTabAt(1).setText("好人");
        tabLayout.getTabAt(2).setText("MVP");
        tabLayout.getTabAt(3).setText("平民");
        tabLayout.getTabAt(4).setText("狼人");
        tabLayout.getTabAt(5).setText("预言家");
        tabLayout.getTabAt(6).setText("女巫");
        tabLayout.getTabAt(7).setText("猎人");
        tabLayout.getTabAt(8).setText("守卫");
    }

    private void initFragments() {
        // Clears the list before rebuilding it.
        fragments.clear();

        BaseRankingListFragment wolfWinRankFragment = new BaseRankingListFragment();
        Bundle wolfWinRankArgs = new Bundle();
        // The same lazy-load key that NotificationMsgFragment.newInstance sets; each page here is
        // given true.
        wolfWinRankArgs.putBoolean("intent_boolean_lazyLoad", true);
        // Every page uses type 3; only ARG_SUB_TYPE and the title tell the lists apart. Both
        // values are passed as given and are not checked here.
        wolfWinRankArgs.putInt(BaseRankingListFragment.ARG_TYPE, 3);
        wolfWinRankArgs.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 21);
        // Asks the list to show the title string set below above its rows.
        wolfWinRankArgs.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, true);
        wolfWinRankArgs.putString(BaseRankingListFragment.ARG_TITLE, "玩家狼人胜率榜");
        wolfWinRankFragment.setArguments(wolfWinRankArgs);
        // -1 clears the rank text, 0 means not ranked, otherwise the player's rank
        wolfWinRankFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
            // Called by the list with its computed rank for the current player. Example: top = 5
            // shows "狼人胜率：第5名", top = 0 shows the not-ranked text, and top = -1 blanks the label.
            @Override
            public void onTopChanged(int top) {
                if(top == -1) {
                    // getActivity() is null once the fragment is detached, and the instanceof
                    // check skips hosts that are not RankDetailActivity, so a late callback does
                    // nothing rather than throwing.
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity) getActivity()).setRankText("");
                    }
                }else if(top == 0) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("狼人胜率：未上榜");
                    }
                }else {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("狼人胜率：第" + top + "名");
                    }
                }
            }
        });
        // Insertion order sets the page index, which initTabs relies on for labels; this list is
        // page 0.
        fragments.add(wolfWinRankFragment);

        BaseRankingListFragment goodRankFragment = new BaseRankingListFragment();
        Bundle goodRankArgs = new Bundle();
        goodRankArgs.putBoolean("intent_boolean_lazyLoad", true);
        goodRankArgs.putInt(BaseRankingListFragment.ARG_TYPE, 3);
        // Same setup as the first page, with sub type 22 and its own title and label prefix; the
        // result is page 1.
        goodRankArgs.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 22);
        goodRankArgs.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, true);
        goodRankArgs.putString(BaseRankingListFragment.ARG_TITLE, "玩家好人胜率榜");
        goodRankFragment.setArguments(goodRankArgs);
        // Same three-way mapping of top as the first listener; only the "好人胜率" prefix differs.
        goodRankFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
            @Override
            public void onTopChanged(int top) {
                if(top == -1) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity) getActivity()).setRankText("");
                    }
                }else if(top == 0) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("好人胜率：未上榜");
                    }
                }else {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("好人胜率：第" + top + "名");
                    }
                }
            }
        });
        fragments.add(goodRankFragment);

        BaseRankingListFragment weeklyMvpFragment = new BaseRankingListFragment();
        Bundle weeklyMvpArgs = new Bundle();
        weeklyMvpArgs.putBoolean("intent_boolean_lazyLoad", true);
        weeklyMvpArgs.putInt(BaseRankingListFragment.ARG_TYPE, 3);
        // Page 2, sub type 23, labelled with the MVP count prefix.
        weeklyMvpArgs.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 23);
        weeklyMvpArgs.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, true);
        weeklyMvpArgs.putString(BaseRankingListFragment.ARG_TITLE, "上周获得MVP次数排名");
        weeklyMvpFragment.setArguments(weeklyMvpArgs);
        // With top = 3, this shows "MVP次数：第3名".
        weeklyMvpFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
            @Override
            public void onTopChanged(int top) {
                if(top == -1) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity) getActivity()).setRankText("");
                    }
                }else if(top == 0) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("MVP次数：未上榜");
                    }
                }else {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("MVP次数：第" + top + "名");
                    }
                }
            }
        });
        fragments.add(weeklyMvpFragment);

        BaseRankingListFragment civilianFragment = new BaseRankingListFragment();
        Bundle civilianArgs = new Bundle();
        civilianArgs.putBoolean("intent_boolean_lazyLoad", true);
        civilianArgs.putInt(BaseRankingListFragment.ARG_TYPE, 3);
        // From this page on, the role lists use sub types 2, 1, 3, 4, 5, 6 in that order; the
        // pages therefore do not follow sub-type order, and the tab labels follow page order.
        civilianArgs.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 2);
        civilianArgs.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, true);
        civilianArgs.putString(BaseRankingListFragment.ARG_TITLE, "上周平民胜场次数排名");
        civilianFragment.setArguments(civilianArgs);
        civilianFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
            @Override
            public void onTopChanged(int top) {
                if(top == -1) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity) getActivity()).setRankText("");
                    }
                }else if(top == 0) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("平民胜场：未上榜");
                    }
                }else {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("平民胜场：第" + top + "名");
                    }
                }
            }
        });
        // Page 3, matched by the tab labelled "平民" in initTabs.
        fragments.add(civilianFragment);

        BaseRankingListFragment weeklyWolfFragment = new BaseRankingListFragment();
        Bundle weeklyWolfArgs = new Bundle();
        weeklyWolfArgs.putBoolean("intent_boolean_lazyLoad", true);
        weeklyWolfArgs.putInt(BaseRankingListFragment.ARG_TYPE, 3);
        // Page 4 uses sub type 1 and is labelled "狼人" like page 0, but it shows the weekly
        // win-count list rather than the win rate.
        weeklyWolfArgs.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 1);
        weeklyWolfArgs.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, true);
        weeklyWolfArgs.putString(BaseRankingListFragment.ARG_TITLE, "上周狼人胜场次数排名");
        weeklyWolfFragment.setArguments(weeklyWolfArgs);
        weeklyWolfFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
            @Override
            public void onTopChanged(int top) {
                if(top == -1) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity) getActivity()).setRankText("");
                    }
                }else if(top == 0) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("狼人胜场：未上榜");
                    }
                }else {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("狼人胜场：第" + top + "名");
                    }
                }
            }
        });
        // Page 4 added.
        fragments.add(weeklyWolfFragment);

        BaseRankingListFragment weeklySeerFragment = new BaseRankingListFragment();
        Bundle weeklySeerArgs = new Bundle();
        weeklySeerArgs.putBoolean("intent_boolean_lazyLoad", true);
        weeklySeerArgs.putInt(BaseRankingListFragment.ARG_TYPE, 3);
        // Page 5, sub type 3.
        weeklySeerArgs.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 3);
        weeklySeerArgs.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, true);
        weeklySeerArgs.putString(BaseRankingListFragment.ARG_TITLE, "上周预言家胜场次数排名");
        weeklySeerFragment.setArguments(weeklySeerArgs);
        weeklySeerFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
            @Override
            public void onTopChanged(int top) {
                if(top == -1) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity) getActivity()).setRankText("");
                    }
                }else if(top == 0) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("预言家胜场：未上榜");
                    }
                }else {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("预言家胜场：第" + top + "名");
                    }
                }
            }
        });
        // Page 5 added, matching the tab labelled "预言家".
        fragments.add(weeklySeerFragment);

        BaseRankingListFragment weeklyWitchFragment = new BaseRankingListFragment();
        Bundle weeklyWitchArgs = new Bundle();
        weeklyWitchArgs.putBoolean("intent_boolean_lazyLoad", true);
        weeklyWitchArgs.putInt(BaseRankingListFragment.ARG_TYPE, 3);
        // Page 6, sub type 4.
        weeklyWitchArgs.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 4);
        weeklyWitchArgs.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, true);
        weeklyWitchArgs.putString(BaseRankingListFragment.ARG_TITLE, "上周女巫胜场次数排名");
        weeklyWitchFragment.setArguments(weeklyWitchArgs);
        weeklyWitchFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
            @Override
            public void onTopChanged(int top) {
                if(top == -1) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity) getActivity()).setRankText("");
                    }
                }else if(top == 0) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("女巫胜场：未上榜");
                    }
                }else {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("女巫胜场：第" + top + "名");
                    }
                }
            }
        });
        // Page 6 added, matching the tab labelled "女巫".
        fragments.add(weeklyWitchFragment);

        BaseRankingListFragment weeklyHunterFragment = new BaseRankingListFragment();
        Bundle weeklyHunterArgs = new Bundle();
        weeklyHunterArgs.putBoolean("intent_boolean_lazyLoad", true);
        weeklyHunterArgs.putInt(BaseRankingListFragment.ARG_TYPE, 3);
        // Page 7, sub type 5.
        weeklyHunterArgs.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 5);
        weeklyHunterArgs.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, true);
        weeklyHunterArgs.putString(BaseRankingListFragment.ARG_TITLE, "上周猎人胜场次数排名");
        weeklyHunterFragment.setArguments(weeklyHunterArgs);
        weeklyHunterFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
            @Override
            public void onTopChanged(int top) {
                if(top == -1) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity) getActivity()).setRankText("");
                    }
                }else if(top == 0) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("猎人胜场：未上榜");
                    }
                }else {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("猎人胜场：第" + top + "名");
                    }
                }
            }
        });
        // Page 7 added, matching the tab labelled "猎人".
        fragments.add(weeklyHunterFragment);

        BaseRankingListFragment weeklyGuardFragment = new BaseRankingListFragment();
        Bundle weeklyGuardArgs = new Bundle();
        weeklyGuardArgs.putBoolean("intent_boolean_lazyLoad", true);
        weeklyGuardArgs.putInt(BaseRankingListFragment.ARG_TYPE, 3);
        // Page 8, the last one: sub type 6.
        weeklyGuardArgs.putInt(BaseRankingListFragment.ARG_SUB_TYPE, 6);
        weeklyGuardArgs.putBoolean(BaseRankingListFragment.ARG_SHOW_TITLE, true);
        weeklyGuardArgs.putString(BaseRankingListFragment.ARG_TITLE, "上周守卫胜场次数排名");
        weeklyGuardFragment.setArguments(weeklyGuardArgs);
        weeklyGuardFragment.setOnTopChangeListener(new BaseRankingListFragment.OnTopChangeListener() {
            @Override
            public void onTopChanged(int top) {
                if(top == -1) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity) getActivity()).setRankText("");
                    }
                }else if(top == 0) {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("守卫胜场：未上榜");
                    }
                }else {
                    if(getActivity() != null && getActivity() instanceof RankDetailActivity) {
                        ((RankDetailActivity)getActivity()).setRankText("守卫胜场：第" + top + "名");
                    }
                }
            }
        });
        // Ninth and final page; initTabs labels indices up to 8, so this page must be present for
        // its getTabAt calls.
        fragments.add(weeklyGuardFragment);
    }

}
