package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.fragment.GroupMemberFragment;
import com.lorvelix.funtrading.ui.fragment.HotIndexFragment;
import com.lorvelix.funtrading.ui.fragment.NewIndexFragment;
import com.lorvelix.funtrading.ui.fragment.SecKillIndexFragment;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.network.http.data.GroupApi;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.app.AppContainer;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.adapter.FragmentStateAdapter;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.NoScrollViewPager;
import com.lorvelix.util.Logger;

import java.util.ArrayList;

public class GroupActivity extends QDActivity {

    @AndroidView(R.id.viewpager_home_index)
    private NoScrollViewPager viewPager;

    @AndroidView(R.id.tv_new)
    private TextView tvNew;
    @AndroidView(R.id.tv_hot)
    private TextView tvHot;
    @AndroidView(R.id.tv_seckill)
    private TextView tvSeckill;
    @AndroidView(R.id.tv_group)
    private TextView tvGroup;

    @AndroidView(R.id.tv_title)
    private TextView tvTitle;
    @AndroidView(R.id.tv_chat_count)
    private TextView tvChatCount;

    private FragmentStateAdapter fragmentAdapter;
    private NewIndexFragment newIndexFragment;
    private HotIndexFragment hotIndexFragment;
    private SecKillIndexFragment secKillIndexFragment;
    private GroupMemberFragment groupMemberFragment;

    private Group group;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(0);
        setStatusBarDarkMode();
        setContentView(R.layout.layout_group_detail);
        AndroidAutowire.autowire(this, GroupActivity.class);
        group = (Group) getIntent().getSerializableExtra("group");
        setupViewPager();
        bindClickListeners();
        tvTitle.setText(group.name);
        AppContainer.getInstance().groupInfoNotifier.addHandler(handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContainer.getInstance().messageNotifier.addHandler(handler);
        refreshUnreadCount();
    }

    @Override
    protected void onPause() {
        AppContainer.getInstance().messageNotifier.removeHandler(handler);
        super.onPause();
    }

    private void refreshUnreadCount() {
        int count = MailBoxDAO.queryGroupUnReadCount(group.groupId);
        if (count > 0) {
            tvChatCount.setVisibility(View.VISIBLE);
            tvChatCount.setText("" + count);
        } else {
            tvChatCount.setVisibility(View.GONE);
        }
    }

    private void quitGroup() {
        showProgressDialog("");
        GroupApi groupApi = new GroupApi();
        groupApi.quitGroup(group.groupId, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                BaseResult baseResult = (BaseResult) o;
                handleQuitResult(baseResult);
            }

            @Override
            protected void onTipError(String text) {
                ToastUtils.showError(GroupActivity.this, text, Toast.LENGTH_SHORT);
            }

            public void handleQuitResult(BaseResult baseResult) {
                dismissProgressDialog();
                if (baseResult != null && baseResult.isSuccess()) {
                    ToastUtils.showSuccess(GroupActivity.this, "已退出", Toast.LENGTH_SHORT);
                    AppContainer.getInstance().groupListNotifier.post(null);
                    MailBoxDAO.deleteMailBox(group.groupId + "", 1);
                    finish();
                }
            }
        });
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_more:
                    final ArrayList<String> items = new ArrayList<>();
                    if (group.jid.equals(SessionManager.getCurrentUser().jid)) {
                        items.add("修改圈子信息");
                    } else
                        items.add("退出圈子");
                    items.add("取消");
                    dialog = DialogUtils.generateListDialog(GroupActivity.this, items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            if (position == 0) {
                                if (!group.jid.equals(SessionManager.getCurrentUser().jid)) {
                                    dialog = DialogUtils.generateDialog(GroupActivity.this, "退出后不会通知圈子里的其他成员，也不再接收圈子里的物品和聊天信息", "确定", "取消", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            quitGroup();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    });
                    dialog.show();
                    break;
                case R.id.btn_chat:
                    GroupChatActivity.start(GroupActivity.this, null, group.groupId + "");
                    break;
                case R.id.tv_seckill:
                    viewPager.setCurrentItem(2, true);
                    break;
                case R.id.tv_hot:
                    viewPager.setCurrentItem(1, true);
                    break;
                case R.id.tv_new:
                    viewPager.setCurrentItem(0, true);
                    break;
                case R.id.tv_group:  //圈子成员
                    viewPager.setCurrentItem(3, true);
                    break;
            }
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 262 carries a group chat message; any other message carries updated group info
            if (msg.what == 262) {
                QdGroupMsg qdGroupMsg = (QdGroupMsg) msg.obj;
                if (qdGroupMsg.gid == group.groupId) {
                    refreshUnreadCount();
                }
            } else {
                Group g = (Group) msg.obj;
                if (g.groupId == group.groupId) {
                    group.name = g.name;
                    tvTitle.setText(g.name);
                }
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int arg0) {
            updateTabSelection(arg0);
            Logger.log(TAG, "onPageSelected===>" + arg0);
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private void setupViewPager() {
        fragmentAdapter = new FragmentStateAdapter(getSupportFragmentManager());
        newIndexFragment = NewIndexFragment.newInstanceForGroup(group);
        fragmentAdapter.addFragment(newIndexFragment);
        hotIndexFragment = HotIndexFragment.newInstance(group);
        fragmentAdapter.addFragment(hotIndexFragment);
        secKillIndexFragment = SecKillIndexFragment.newInstanceWithGroup(group);
        fragmentAdapter.addFragment(secKillIndexFragment);
        groupMemberFragment = new GroupMemberFragment();
        fragmentAdapter.addFragment(groupMemberFragment);
        int defaultIndex = getIntent().getIntExtra("index", 0);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setNoScroll(false);
        updateTabSelection(defaultIndex);
        viewPager.setCurrentItem(defaultIndex, false);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void bindClickListeners() {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_chat).setOnClickListener(clickListener);
        findViewById(R.id.btn_more).setOnClickListener(clickListener);
        tvNew.setOnClickListener(clickListener);
        tvHot.setOnClickListener(clickListener);
        tvSeckill.setOnClickListener(clickListener);
        tvGroup.setOnClickListener(clickListener);
    }

    private void updateTabSelection(int selectIndex) {
        if (selectIndex == 0) {
            AppContainer.getInstance().newIndexNotifier.post(Long.valueOf(group.groupId));
        }

        tvNew.setSelected(selectIndex == 0);
        tvHot.setSelected(selectIndex == 1);
        tvSeckill.setSelected(selectIndex == 2);
        tvGroup.setSelected(selectIndex == 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContainer.getInstance().groupInfoNotifier.removeHandler(handler);
    }

    public static void start(Context context, Group group) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }
}
