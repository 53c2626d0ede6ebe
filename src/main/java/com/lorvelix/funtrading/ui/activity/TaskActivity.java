/*
 * Shows the user's task list under a pager of banner images, and lets each task be shared, paid
 * for through the store page, or claimed for a gold or diamond award. Tasks and banners arrive as
 * intent extras; tasks are then reloaded from GameRoomApi, sorted with taskComparator, and shown
 * through TaskAdapter, whose row holders also handle the button clicks. A share task builds a
 * 750x1334 image, registers handler on the app event bus and keeps pendingTask until a result
 * message comes in. A successful claim flies three award icons toward the header counters, then
 * runs goldTicker or diamondTicker to count the session totals up to targetGold or targetDiamond.
 * The rewarding flag blocks another claim until that count-up ends.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.engine.ShareManager;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.dialog.ShareDialog;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.DrawableAniView;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.Banner;
import com.lorvelix.network.http.data.result.BannersResult;
import com.lorvelix.network.http.data.result.Task;
import com.lorvelix.network.http.data.result.TaskListResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.url.UrlConfig;
import com.lorvelix.app.AppContainer;
import com.lorvelix.cache.SessionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class TaskActivity extends QDActivity{

    /**
     * Sorted in place whenever it is replaced or a task's result changes; null until the intent
     * extra or the first successful load supplies it, which the adapter's getCount allows for.
     */
    public ArrayList<Task> tasks;
    public ArrayList<Banner> banners;
    /**
     * Views looked up once in onCreate and used by the pager, list, counters and fly animation.
     */
    private ViewPager viewPager;
    private ListView listView;
    private TextView goldText;
    private TextView diamondText;
    private ViewGroup spotsLayout;
    private TaskAdapter adapter;
    private DrawableAniView aniView;
    /**
     * Decoded once in onCreate from the same drawables the rows show, and drawn by aniView for
     * each flying award icon.
     */
    private Bitmap goldBitmap;
    private Bitmap diamondBitmap;
    /**
     * Window coordinates for the fly animation: the *Point fields mark the top centre of each
     * counter, and the *FlyPoint fields lie 80dp left of that and 80dp above the window top. They
     * stay null until the delayed measurement in onCreate runs.
     */
    private Point goldPoint;
    private Point goldFlyPoint;
    private Point diamondPoint;
    private Point diamondFlyPoint;
    /**
     * Set before the store page opens so that onResume reloads the task list once when the user
     * comes back.
     */
    private boolean resumeRefresh;

    /**
     * One per recycled row; the holder is also the click listener of its action button, so a click
     * always acts on the task most recently bound in getView.
     */
    private class TaskViewHolder implements View.OnClickListener{
        TextView awardText;
        TextView nameText;
        TextView actionButton;
        TextView countText;
        ImageView iconView;
        /**
         * Rebound on every getView call, because a recycled row can show a different task than the
         * one it was created for.
         */
        Task task;

        @Override
        public void onClick(View v) {
            // result 0 means unfinished, so only share or pay tasks respond here; a plain
            // unfinished task has its button disabled by getView.
            if (task.result == 0){
                //is_share:分享 is_pay:充值
                if (task.is_share == 1){

                    // The chosen platform arrives in onShare; the share image is built first and
                    // only then handed to ShareManager.
                    ShareDialog dialog = new ShareDialog(TaskActivity.this, new ShareDialog.ShareListener() {
                        @Override
                        public void onShare(ShareManager.SharePlatform type, Dialog dialog) {
                            // Registered before the share starts so the share result message
                            // reaches handler, which unregisters itself after one message and
                            // keeps pendingTask until then.
                            AppContainer.getInstance().eventBus.register(handler);
                            pendingTask = task;
                            showProgressDialog("");
                            shareTaskImage(new UICallBack<String>() {
                                @Override
                                public void onUICallBack(String path){
                                    dismissProgressDialog();
                                    // An empty path or a file that is not on disk counts as
                                    // failure: the registration and pendingTask are undone at
                                    // once, since no result message will follow.
                                    if (TextUtils.isEmpty(path) || !new File(path).exists()){
                                        AppContainer.getInstance().eventBus.unregister(handler);
                                        pendingTask = null;
                                        Toast.makeText(TaskActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                                    }else{
                                        // The saved share image goes out with a fixed title and
                                        // description; handler completes the task once the share
                                        // result comes back.
                                        ShareManager.getInstance().share(TaskActivity.this, type, path, "一起来玩跳跳狼人杀吧", "最好玩的狼人杀，没有之一");
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();

                }else if (task.is_pay == 1){
                    // The store page may change pay task progress, so the list is reloaded when
                    // this activity resumes.
                    resumeRefresh = true;
                    WebViewActivity.open(TaskActivity.this, UrlConfig.getStoreUrl());
                }
            }
            //1: 未领取 2：已领取
            else if (task.result == 1){
                // rewarding blocks a second submit while a claim and its count-up run. The tickers
                // clear it when they finish, and a failed claim clears it at once.
                if (!rewarding) {
                    rewarding = true;
                    showProgressDialog("");
                    // Claims the award on the server by task_sn; the progress dialog covers the
                    // request and is dismissed on either outcome.
                    new GameRoomApi().submitTask(task.task_sn, new UICallBack<BaseResult>() {
                        @Override
                        public void onUICallBack(BaseResult result) {
                            dismissProgressDialog();
                            if (result != null && result.isSuccess()) {
                                // Marked claimed at once, but the list is only re-sorted and
                                // redrawn after the fly animation, at 1000ms.
                                task.result = 2;
                                // The row icon's window position is the start point of each flying
                                // coin or diamond.
                                int[] intLocation = new int[2];
                                iconView.getLocationInWindow(intLocation);
                                // award_type 0 is gold and any other value is diamonds, matching
                                // how getView picks the icon and the label.
                                if (task.award_type == 0) {
                                    aniView.fly(new Point(intLocation[0], intLocation[1]), goldFlyPoint, goldPoint, goldBitmap, 1000);
                                    // Three icons are launched at 0, 100 and 200ms, each flying
                                    // for 1000ms, so they arrive one after another.
                                    aniView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            aniView.fly(new Point(intLocation[0], intLocation[1]), goldFlyPoint, goldPoint, goldBitmap, 1000);
                                        }
                                    }, 100l);
                                    aniView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            aniView.fly(new Point(intLocation[0], intLocation[1]), goldFlyPoint, goldPoint, goldBitmap, 1000);
                                        }
                                    }, 200l);
                                    // At 1000ms the first icon has landed: the target becomes the
                                    // current session gold plus the award, the claimed task sinks
                                    // to the bottom, and the count-up starts. Example: 120 gold
                                    // with an award of 50 gives targetGold 170.
                                    aniView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            targetGold = SessionManager.getCurrentUserInfo().gold_num + task.award_num;
                                            // Re-sorting puts the claimed task (rank 0) below the
                                            // unfinished and actionable ones.
                                            Collections.sort(tasks, taskComparator);
                                            adapter.notifyDataSetChanged();
                                            goldTicker.run();
                                        }
                                    }, 1000l);

                                } else {
                                    // Same three-icon sequence as the gold branch, aimed at the
                                    // diamond counter.
                                    aniView.fly(new Point(intLocation[0], intLocation[1]), diamondFlyPoint, diamondPoint, diamondBitmap, 1000);
                                    aniView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            aniView.fly(new Point(intLocation[0], intLocation[1]), diamondFlyPoint, diamondPoint, diamondBitmap, 1000);
                                        }
                                    }, 100l);
                                    aniView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            aniView.fly(new Point(intLocation[0], intLocation[1]), diamondFlyPoint, diamondPoint, diamondBitmap, 1000);
                                        }
                                    }, 200l);
                                    // Sets targetDiamond from the current session diamonds plus
                                    // the award before diamondTicker counts up to it.
                                    aniView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            targetDiamond = SessionManager.getCurrentUserInfo().diamond_num + task.award_num;
                                            Collections.sort(tasks, taskComparator);
                                            adapter.notifyDataSetChanged();
                                            diamondTicker.run();
                                        }
                                    }, 1000l);
                                }
                            } else {
                                // A null or unsuccessful result leaves the task claimable and
                                // unblocks another attempt right away.
                                rewarding = false;
                                ToastUtils.show(TaskActivity.this, "领取失败，请重试", Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }
    }

    private class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows as an empty list until tasks arrive.
            return tasks == null ? 0 : tasks.size();
        }

        public Task getTask(int position){
            return tasks.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getTask(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskViewHolder holder = null;
            // A new row is inflated only when there is no view to recycle; otherwise the holder
            // saved in the tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
                holder = new TaskViewHolder();
                holder.awardText = (TextView) convertView.findViewById(R.id.tv_award);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.countText = (TextView) convertView.findViewById(R.id.tv_task_count);
                holder.actionButton = (TextView) convertView.findViewById(R.id.btn);
                // The holder is the button's listener, so it needs no new listener when the row is
                // reused.
                holder.actionButton.setOnClickListener(holder);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (TaskViewHolder) convertView.getTag();
            }
            Task task = getTask(position);
            if (task != null){
                if (task.award_type == 0){
                    holder.iconView.setImageResource(R.drawable.gift_fl_gold);
                    holder.awardText.setText("奖励" + task.award_num + "金");
                }else{
                    holder.iconView.setImageResource(R.drawable.diamonds_iocn_2);
                    holder.awardText.setText("奖励" + task.award_num + "钻石");
                }

                holder.nameText.setText(task.name);
                // Binds the task the holder's click handler will act on.
                holder.task = task;
                // Every branch below sets the enabled, selected and activated states itself,
                // because a recycled row still has the states of the task it showed before.
                if (task.result == 2){
                    holder.actionButton.setEnabled(false);
                    holder.actionButton.setActivated(true);
                    holder.awardText.setEnabled(false);
                    holder.actionButton.setText("已领取");
                    holder.countText.setVisibility(View.GONE);
                }else{
                    // A single-step task hides its counter; any other target shows it as progress
                    // over target, e.g. "2/5".
                    if (task.target == 1){
                        holder.countText.setVisibility(View.GONE);
                    }else {
                        holder.countText.setVisibility(View.VISIBLE);
                        holder.countText.setText(task.progress+ "/" + task.target);
                    }

                    //0:未完成 1: 未领取 2：已领取
                    if (task.result == 0){
                        // Share and pay tasks keep an enabled, selected button even while
                        // unfinished, since the button starts the step that completes them.
                        if (task.is_share == 1){
                            holder.awardText.setEnabled(true);
                            holder.actionButton.setEnabled(true);
                            holder.actionButton.setSelected(true);
                            holder.actionButton.setActivated(false);
                            holder.actionButton.setText("分享");
                        }else if (task.is_pay == 1){
                            holder.awardText.setEnabled(true);
                            holder.actionButton.setEnabled(true);
                            holder.actionButton.setSelected(true);
                            holder.actionButton.setActivated(false);
                            holder.actionButton.setText("充值");
                        }else{
                            // A plain unfinished task has a disabled button; it can only finish
                            // elsewhere.
                            holder.awardText.setEnabled(true);
                            holder.actionButton.setEnabled(false);
                            holder.actionButton.setActivated(false);
                            holder.actionButton.setText("未完成");
                        }
                    }else if ( task.result == 1){
                        // result 1 is finished but unclaimed: the button is enabled and not
                        // selected, which sets it apart from share and pay buttons.
                        holder.awardText.setEnabled(true);
                        holder.actionButton.setEnabled(true);
                        holder.actionButton.setSelected(false);
                        holder.actionButton.setActivated(false);
                        holder.actionButton.setText("领取");
                    }
                }
            }
            return convertView;
        }
    }

    private class BannerPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // A null banner list gives zero pages.
            return banners == null ? 0 : banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView loaded through Universal Image Loader; pages are not
            // reused, and destroyItem removes them.
            ImageView imageView = new ImageView(container.getContext());
            final Banner banner = banners.get(position);
            ImageLoader.getInstance().displayImage(banner.pic, imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A banner without data cannot be tapped; otherwise data is opened as a page
                    // in WebViewActivity.
                    if (banner != null && !TextUtils.isEmpty(banner.data)){
                        WebViewActivity.open(TaskActivity.this, banner.data);
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_task);
        getTintManager().setStatusBarTintResource(R.color.transparent);
        setStatusBarWhiteMode();
        goldText = (TextView) findViewById(R.id.tv_gold);
        diamondText = (TextView) findViewById(R.id.tv_diamond);
        aniView =(DrawableAniView) findViewById(R.id.view_ani);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        listView = (ListView) findViewById(R.id.listview);
        spotsLayout = (ViewGroup) findViewById(R.id.ll_spots);
        adapter = new TaskAdapter();
        // The same drawables as the row icons, decoded once for the fly animation.
        goldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gift_fl_gold);
        diamondBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.diamonds_iocn_2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears every dot, then selects the one for the new page, so one dot is selected
                // at a time.
                for (int i = 0 ; i < spotsLayout.getChildCount(); i++ ){
                    spotsLayout.getChildAt(i).setSelected(false);
                }
                spotsLayout.getChildAt(position).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.iv_left).setOnClickListener(backClickListener);
        goldText.setText(String.valueOf(SessionManager.getCurrentUserInfo().gold_num));
        diamondText.setText(String.valueOf(SessionManager.getCurrentUserInfo().diamond_num));
        // Shows the lists passed in by start() at once, before loadTasks replaces the tasks with
        // fresh server data.
        TaskListResult taskListResult = (TaskListResult) getIntent().getSerializableExtra("task");
        if (taskListResult != null){
            tasks = taskListResult.tasks;
            Collections.sort(tasks, taskComparator);
        }
        BannersResult bannersResult = (BannersResult) getIntent().getSerializableExtra("banners");
        if (bannersResult != null){
            banners = bannersResult.activityInfos;
        }
        // Dots are added only for two or more banners, one per page, with the first selected to
        // match page 0.
        if (banners != null && banners.size() > 1){
            for (int i = 0; i < banners.size() ; i++){
                ImageView spot = new ImageView(this);
                spot.setImageResource(R.drawable.task_spot_selector);
                spot.setPadding(10, 0, 10, 0);
                spotsLayout.addView(spot, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            spotsLayout.getChildAt(0).setSelected(true);

        }
        listView.setAdapter(adapter);
        viewPager.setAdapter(new BannerPagerAdapter());
        // Delayed 500ms so the counters have been laid out; before layout, getLocationInWindow and
        // getWidth would report zeros.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] intLocation = new int[2];
                goldText.getLocationInWindow(intLocation);
                goldPoint = new Point();
                // Target is the horizontal centre of the counter text at its top edge.
                goldPoint.x = intLocation[0] + goldText.getWidth()/2 ;
                goldPoint.y = intLocation[1];
                goldFlyPoint = new Point();
                // Control point 80dp to the left of the target and 80dp above the window top, a
                // negative y, so the icons arc up off screen before landing.
                goldFlyPoint.x = goldPoint.x - DisplayUtils.dpToPx(TaskActivity.this, 80.0F);
                goldFlyPoint.y = -DisplayUtils.dpToPx(TaskActivity.this, 80.0F);

                diamondText.getLocationInWindow(intLocation);

                diamondPoint = new Point();
                diamondPoint.x = intLocation[0] +  diamondText.getWidth()/2;
                diamondPoint.y = intLocation[1];
                diamondFlyPoint = new Point();
                diamondFlyPoint.x = diamondPoint.x -  DisplayUtils.dpToPx(TaskActivity.this, 80.0F);
                diamondFlyPoint.y = -DisplayUtils.dpToPx(TaskActivity.this, 80.0F);
            }
        }, 500);
        // targetGold starts equal to the shown gold so the ticker has nothing to count until a
        // claim raises it.
        targetGold = SessionManager.getCurrentUserInfo().gold_num;
        loadTasks();
    }

    private void loadTasks(){
        // Fetches the list for the current user's jid; on a null or failed result the list shown
        // before stays in place.
        new GameRoomApi().getTaskList(SessionManager.getCurrentUserInfo().jid, new UICallBack<TaskListResult>() {
            @Override
            public void onUICallBack(TaskListResult result) {
                if (result != null && result.isSuccess()){
                    tasks = result.tasks;
                    // Sorted before the redraw so actionable tasks come first.
                    Collections.sort(tasks, taskComparator);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before loading so only the first resume after opening the store triggers a
        // reload.
        if (resumeRefresh){
            resumeRefresh = false;
            loadTasks();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters handler in case a share was started but no result message arrived before the
        // activity closed.
        AppContainer.getInstance().eventBus.unregister(handler);
        super.onDestroy();
    }

    //缓存的分享的信息
    private Task pendingTask;
    //动画结束时的目标金币、钻石数
    private int targetGold;
    /**
     * Set only in the diamond claim path before diamondTicker starts.
     */
    private int targetDiamond;
    /**
     * Also read by the row click handlers to ignore taps while a claim is in progress.
     */
    private boolean rewarding;

    /**
     * Gets the share result from the event bus; any message, success or not, ends this share
     * attempt and unregisters the handler.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is read as an Integer; 1 with a pending task means the share finished and is
            // reported to the server.
            Integer result = (Integer) msg.obj;
            if (result != null && result.intValue() == 1 && pendingTask != null){
                new GameRoomApi().submitTaskShare(pendingTask.task_sn, 1, new UICallBack<BaseResult>() {
                    @Override
                    public void onUICallBack(BaseResult result) {
                        try {
                            if (result != null && result.isSuccess()) {
                                // After the server accepts the share, the task becomes claimable
                                // (result 1) and moves up in the sorted list.
                                pendingTask.result = 1;
                                Collections.sort(tasks, taskComparator);
                                adapter.notifyDataSetChanged();
                                pendingTask = null;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                pendingTask = null;
            }
            // Unregisters right away even while submitTaskShare is still pending, because its
            // callback uses pendingTask rather than new messages.
            AppContainer.getInstance().eventBus.unregister(this);
        }
    };


    /**
     * Only the back arrow is wired to this listener, and it closes the activity.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
            }
        }
    };

    /**
     * Counts session gold up to targetGold, re-posting itself every 10ms on handler. Each step is
     * 30 while the gap is over 30, 5 while it is over 5, else 1. Example: a gap of 47 takes 30, 5,
     * 5, 5, 1, 1, which is six ticks.
     */
    private Runnable goldTicker = new Runnable() {
        @Override
        public void run() {
            // The counter climbs one step per tick; when it reaches the target, the else branch
            // saves the session info and ends the claim.
            if (targetGold > SessionManager.getCurrentUserInfo().gold_num){
                if (targetGold - SessionManager.getCurrentUserInfo().gold_num > 30){
                    SessionManager.getCurrentUserInfo().gold_num += 30;
                }else if (targetGold - SessionManager.getCurrentUserInfo().gold_num > 5){
                    SessionManager.getCurrentUserInfo().gold_num += 5;
                }else{
                    SessionManager.getCurrentUserInfo().gold_num +=1;
                }
                goldText.setText(String.valueOf(SessionManager.getCurrentUserInfo().gold_num));
                // Re-posting via handler keeps every step on the main thread, where goldText can
                // be updated.
                handler.postDelayed(goldTicker, 10);
            }else {
                goldText.setText(String.valueOf(SessionManager.getCurrentUserInfo().gold_num));
                // Saves the counted-up user info back to the session, then clears rewarding. Apart
                // from a failed claim, only this completion path allows another claim.
                SessionManager.setCurrentUserInfo(SessionManager.getCurrentUserInfo());
                rewarding = false;
            }
        }
    };

    /**
     * Same stepped count-up as goldTicker, applied to diamond_num, diamondText and targetDiamond.
     */
    private Runnable diamondTicker = new Runnable() {
        @Override
        public void run() {
            if (targetDiamond > SessionManager.getCurrentUserInfo().diamond_num){
                if (targetDiamond - SessionManager.getCurrentUserInfo().diamond_num > 30){
                    SessionManager.getCurrentUserInfo().diamond_num += 30;
                }else if (targetDiamond - SessionManager.getCurrentUserInfo().diamond_num > 5){
                    SessionManager.getCurrentUserInfo().diamond_num += 5;
                }else{
                    SessionManager.getCurrentUserInfo().diamond_num +=1;
                }
                diamondText.setText(String.valueOf(SessionManager.getCurrentUserInfo().diamond_num));
                handler.postDelayed(diamondTicker, 10);
            }else {
                diamondText.setText(String.valueOf(SessionManager.getCurrentUserInfo().diamond_num));
                // Writes the counted-up info back to the session and allows the next claim once
                // the diamonds reach the target.
                SessionManager.setCurrentUserInfo(SessionManager.getCurrentUserInfo());
                rewarding = false;
            }
        }
    };

    /**
     * 任务排序
     */
    private Comparator<Task> taskComparator = new Comparator<Task>() {
        // Orders tasks by rank, highest first: claimable, share and pay tasks rank 2, plain
        // unfinished tasks rank 1, claimed tasks rank 0. Collections.sort is stable, so tasks of
        // equal rank keep the server's order.
        @Override
        public int compare(Task lhs, Task rhs) {
            return compareTasks(lhs, rhs);
        }

        public int compareTasks(Task lhs, Task rhs){

            int left = 0;//已领取0
            int right = 0;
            // 1: 未领取 2：已领取
            // 已领取
            if (lhs.result == 2)
            {
                left = 0;
            }
            else {
                // Only a result 0 task that is neither share nor pay ranks 1; result 1 tasks and
                // share or pay tasks fall through to rank 2.
                if (lhs.result == 0 && lhs.is_share != 1 && lhs.is_pay != 1){
                    left = 1;
                }else{
                    left = 2;
                }
            }
            if (rhs.result == 2)
            {
                right = 0;
            }
            else
            {
                if (rhs.result == 0 && rhs.is_share != 1 && rhs.is_pay != 1){
                    right = 1;
                }else{
                    right = 2;
                }
            }
            if (lhs.is_pay == 1 || rhs.is_pay == 1){
                Logger.log("result---->", lhs.is_pay == 1?"left:::":"right:::" + (right - left));
            }
            // right minus left sorts the higher rank first. Example: lhs claimed (0) against rhs
            // claimable (2) gives 2, so lhs goes after rhs.
            return right - left;
        }
    };

    /**
     * Packs both results as extras under the keys onCreate reads back, "task" and "banners".
     */
    public static void start(Context context, TaskListResult result, BannersResult bannersResult){
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("task", result);
        intent.putExtra("banners", bannersResult);
        context.startActivity(intent);
    }


    /**
     * Renders the share layout off screen with the user's avatar into a 750x1334 image file, then
     * reports the file path, or failure, to callback.
     */
    private void shareTaskImage(final UICallBack<String> callback){
        final View shareView = getLayoutInflater().inflate(R.layout.layout_share_img, null, false);

        // Measured at the exact size of the final bitmap so that the layout matches the image
        // drawn later.
        shareView.measure(View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1334, View.MeasureSpec.EXACTLY));
        shareView.forceLayout();
        shareView.requestLayout();
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // Added to the decor view but invisible, so it gets a real layout pass and the avatar can
        // load into it without being seen.
        shareView.setVisibility(View.INVISIBLE);
        decorView.addView(shareView, 750, 1334);

        //头像加载完成后绘制分享图
        ImageView avatarView = (ImageView) shareView.findViewById(R.id.iv_avatar);
        // Drawing waits for the avatar to load; every outcome but start removes the temporary view
        // again.
        AvatarLoader.displayAvatar(avatarView, SessionManager.getCurrentUserInfo(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                decorView.removeView(shareView);
                callback.onFailed(imageUri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // ARGB_8888 at the measured size; draw() paints the view tree directly into it,
                // invisible or not.
                Bitmap shareBitmap = Bitmap.createBitmap(750, 1334, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(shareBitmap);
                shareView.draw(canvas);
                // A random UUID name keeps each share image from overwriting an earlier one in the
                // screenshot directory.
                String path = FileUtils.getShotImageDir() + UUID.randomUUID().toString();
                AvatarLoader.saveBitmap(shareBitmap, path);
                // Recycled after saving, since only the file path is passed on.
                shareBitmap.recycle();
                callback.onSuccess(path);
                decorView.removeView(shareView);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled avatar load is reported as a failure with "cancel" in place of a
                // path.
                decorView.removeView(shareView);
                callback.onFailed("cancel");
            }
        });
    }


}
