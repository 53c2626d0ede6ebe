/*
 * Hosts three message lists in a ViewPager with tabs: chat, comment and notification. Each
 * fragment is made with newInstance(true).
 */
package com.lorvelix.funtrading.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.fragment.ChatMsgFragment;
import com.lorvelix.funtrading.ui.fragment.CommentMsgFragment;
import com.lorvelix.funtrading.ui.fragment.NotificationMsgFragment;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.adapter.FragmentAdapter;

import java.util.ArrayList;

/**
 * The message lists that MainActivity opens for tab_index 2: chat, comment and notification pages.
 */
public class SysNotifyActivity extends QDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_notify);
        ((TextView) findViewById(R.id.tv_title)).setText("通知");
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The order of this list sets the tab order below: index 0 is chat, 1 is comment and 2 is
        // notification.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(ChatMsgFragment.newInstance(true));
        fragments.add(CommentMsgFragment.newInstance(true));
        fragments.add(NotificationMsgFragment.newInstance(true));
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // setupWithViewPager builds one tab per adapter page and names it from the adapter. The
        // titles are therefore set after this call, and the three getTabAt calls rely on exactly
        // three pages.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(R.string.chat);
        tabLayout.getTabAt(1).setText(R.string.comment);
        tabLayout.getTabAt(2).setText(R.string.notification);
    }
}
