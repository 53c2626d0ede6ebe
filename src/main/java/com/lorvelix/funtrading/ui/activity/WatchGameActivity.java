/*
 * Pages between two WatchFragment instances in a ViewPager: room type 1 under the game tab and
 * room type 2 under the match tab. Tapping a tab scrolls the pager to page 0 or 1, selecting a
 * page flips the tabs' selected state, and scrolling slides an indicator bar along with the pages.
 * A left-hand button closes the screen.
 */
package com.lorvelix.funtrading.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.fragment.WatchFragment;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.adapter.FragmentAdapter;

public class WatchGameActivity extends QDActivity {

    private ViewPager viewPager;
    private View gameTab, matchTab, indicatorBar;
    private FragmentAdapter adapter;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_watch_game);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicatorBar = findViewById(R.id.iv_bar);
        gameTab = findViewById(R.id.tv_game);
        matchTab = findViewById(R.id.tv_match);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Page 0 is the first page shown, so the game tab is marked selected by hand before any
        // page change is reported.
        gameTab.setSelected(true);

        // Fragments are added in page order, so index 0 is the game tab and index 1 the match tab,
        // matching the setCurrentItem calls below.
        adapter = new FragmentAdapter(getSupportFragmentManager());
        WatchFragment gameFragment = new WatchFragment();
        gameFragment.setRoomType(1);
        adapter.addFragment(gameFragment);
        WatchFragment matchFragment = new WatchFragment();
        matchFragment.setRoomType(2);
        adapter.addFragment(matchFragment);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float v, int i2) {
                // Position plus offset gives a fractional page, so the bar moves its own width per
                // page; halfway from page 0 to 1 (0 + 0.5) with a 200 px bar shifts it 100 px.
                indicatorBar.setTranslationX((position + v) * indicatorBar.getWidth());
            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than 0 counts as the match tab; with two pages that is page 1.
                if (position == 0) {
                    gameTab.setSelected(true);
                    matchTab.setSelected(false);
                } else {
                    matchTab.setSelected(true);
                    gameTab.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        gameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });

        matchTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });
    }
}
