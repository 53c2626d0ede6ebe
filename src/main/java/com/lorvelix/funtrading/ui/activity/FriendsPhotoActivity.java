/*
 * Lists moments in a RecyclerView that MomentAdapter draws from the shared moments list. onCreate
 * builds the panel and views, fetches the list once, and marks some notify messages as read on a
 * background task. The right title button opens a picture picker with request 201. The chosen
 * image is uploaded through ImageUrlBuilder, and the upload's path is then posted as a moment.
 * Request 202 replaces the list with a serialized one returned in the "ml" extra. mHandler is
 * registered with EngineManager only between onResume and onPause.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.callback.DataCallback;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.dao.NotifyMsgDAO;
import com.lorvelix.engine.EngineManager;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.entity.Moment;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.MomentAdapter;
import com.lorvelix.funtrading.ui.adapter2.MomentPanel;
import com.lorvelix.funtrading.ui.fragment.ChatBoxFragment;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.MomentListResult;
import com.lorvelix.network.http.data.result.MomentResult;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.panel.PanelItem;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FriendsPhotoActivity extends QDActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private View emptyView;
    private MomentAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initViews. Change its contents in place
     * and call notifyDataSetChanged, and never reassign the field, or the adapter keeps showing
     * the old list.
     */
    private List<Moment> moments = new ArrayList<>();
    private MomentPanel momentPanel;

    /**
     * Paging state set by loadMoments: the id of the last moment received, whether a request is in
     * flight, and whether the last page was full.
     */
    private String lastMomentId;
    private boolean loading;
    private boolean hasMore;

    /**
     * Created in initViews, so markMessagesRead has to run after initViews, which is the order
     * onCreate uses.
     */
    private NotifyMsgDAO notifyMsgDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_photo);
        getTintManager().setStatusBarTintColor(-1);
        setStatusBarDarkMode();

        momentPanel = new MomentPanel();
        momentPanel.init(this, (ViewGroup)findViewById(R.id.view_container));
        momentPanel.setListener(new MomentPanel.Listener() {
            @Override
            public void onItemAdded(PanelItem item) {

            }

            @Override
            public void onItemRemoved(PanelItem item) {

            }
        });
        // initViews has to run before loadMoments, because the load callbacks use adapter and
        // emptyView.
        initViews();
        moments.clear();
        loadMoments();

        markMessagesRead();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with removeHandler in onPause, so EngineManager only delivers messages to this
        // screen while it is in the foreground.
        EngineManager.getInstance().addHandler(mHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EngineManager.getInstance().removeHandler(mHandler);
    }

    @Override
    protected void handleContextMessage(Message msg) {
        super.handleContextMessage(msg);
        switch (msg.what) {
            case 801:
                if (msg.obj instanceof BaseNotifyMsg) {
                    BaseNotifyMsg notifyMsg = (BaseNotifyMsg) msg.obj;
                    switch (notifyMsg.msg_type) {
                        case 100132015:
                            break;
                    }
                }
                break;
        }
    }

    private void markMessagesRead(){
        new BackgroundTask(){
            @Override
            protected void doInBackground() {
                // The read-state update runs in BackgroundTask.doInBackground, for the message
                // types that ChatBoxFragment.getIdsByType(1) returns.
                notifyMsgDAO.updateReadStateByMstTypes(ChatBoxFragment.getIdsByType(1));
            }
        }.execute();
    }

    /**
     * Adds the moment to the panel, then after 500 ms scrolls so that the item at position sits
     * getVisibleHeight() pixels below the list's top edge.
     */
    public void scrollToMoment(Moment moment, final int position) {
        momentPanel.addMoment(moment);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, getVisibleHeight());
            }
        }, 500);
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        recyclerView.getRootView().getWindowVisibleDisplayFrame(rect);
        // Visible window height minus the 353 dp value that DisplayUtils.dpToPx returns. Example:
        // with a frame from top 0 to bottom 1920 and 353 dp giving 1059 px, the offset is 861.
        return rect.bottom - rect.top - DisplayUtils.dpToPx(this, 353.0F);
    }

    private void loadMoments() {
        loading = true;
        showProgressDialog("");
        // View work in both outcomes is wrapped in runOnUiThread, so it works on whichever thread
        // the callback arrives.
        new UserRequest().fetchMoments(new NetCallback() {
            @Override
            public void onSuccess(Object data) {
                onMomentsLoaded((MomentListResult) data);
            }

            @Override
            public void onFailed(Object error) {
                onMomentsFailed((String) error);
            }
            public void onMomentsLoaded(MomentListResult momentListResult){
                // A null result or list shows a toast and returns early. loading stays true on
                // this path, and the moments list is left as it was.
                if (momentListResult == null || momentListResult.list == null) {
                    Logger.d(TAG, "获取数据失败，momentListResult==null || momentListResult==null");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showToast("获取数据失败");
                        }
                    });
                    return;
                }
                moments.addAll(momentListResult.list);
                // Exactly 1000 items counts as a full page that may have more after it. For
                // example, 1000 sets hasMore true and 999 sets it false.
                if (momentListResult.list.size() == 1000){
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                loading = false;

                // An empty page keeps the previous lastMomentId. Otherwise the last item's id is
                // kept, and each moment's userInfo goes into the cache only if that user is
                // absent.
                if (momentListResult.list.size() != 0) {
                    lastMomentId = momentListResult.list.get(momentListResult.list.size() - 1).moment_id;
                    for (Moment moment : momentListResult.list) {
                        UserInfoCache2.getInstance().cacheIfAbsent(moment.userInfo);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        adapter.notifyDataSetChanged();
                        // The empty view is visible only when the merged list has no items.
                        emptyView.setVisibility(moments.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
            }
            public void onMomentsFailed(final String error){
                loading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A non-empty error is shown as it is. An empty or null one falls back to
                        // the fixed message with that value appended.
                        showToast(!TextUtils.isEmpty(error) ? error : "获取数据失败,s:" + error);
                    }
                });
            }
        });
    }

    private void initViews() {
        notifyMsgDAO = new NotifyMsgDAO();
        ((ImageView) findViewById(R.id.iv_left)).setImageResource(R.drawable.tab_button_blackreturn_normal_selector);
        emptyView = findViewById(R.id.photo_empty_view);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_right)).setImageResource(R.drawable.tab_button_addphoto_selector);
        findViewById(R.id.iv_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("好友照片");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new MomentAdapter(this);
        adapter.setMoments(moments);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                Intent intent = new Intent(FriendsPhotoActivity.this, SelectPicturesActivity.class);
                intent.putExtra("mode", 0);
                intent.putExtra("title", "上传照片");
                // Request code 201 is matched in onActivityResult. Mode 0 and the title are read
                // by SelectPicturesActivity.
                startActivityForResult(intent, 201);
                overridePendingTransition(R.anim.ani_bottom_in, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                // Only the first selected image is uploaded, and a null list skips the whole
                // upload.
                ArrayList<ImageInfo> imgs = data.getParcelableArrayListExtra("imgs");
                if (imgs != null) {
                    showProgressDialog("");
                    ImageInfo imageInfo = imgs.get(0);
                    // The upload target comes from the current user's jid, and that same path is
                    // then sent to postMoment to create the moment.
                    final String avatarPath = FileUtils.getAvatarPath(SessionManager.getCurrentUser().jid);
                    ImageUrlBuilder.getInstance().upload(avatarPath, imageInfo.mSquareName, "avatar", new DataCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            new UserRequest().postMoment(avatarPath, new UICallBack() {
                                @Override
                                public void onUICallBack(Object o) {
                                    onMomentPosted((MomentResult) o);
                                }

                                public void onMomentPosted(MomentResult result) {
                                    // The progress dialog is dismissed here only on success.
                                    // Server errors reach onTipError, which dismisses it and shows
                                    // the error.
                                    if (result != null && result.isSuccess()) {
                                        dismissProgressDialog();
                                        showToast("上传成功");
                                    }
                                }

                                @Override
                                protected void onTipError(final String error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            ToastUtils.showError(FriendsPhotoActivity.this, error, Toast.LENGTH_SHORT);
                                        }
                                    });

                                }
                            });
                        }

                        @Override
                        public void onFailed(final Object error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    ToastUtils.showError(FriendsPhotoActivity.this, "上传照片失败" + String.valueOf(error), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }, null);
                }
            }
        } else if (requestCode == 202) {
            // This branch does not check resultCode. When data is null or the extra has another
            // type, the resulting exception is caught and its stack trace printed.
            try {
                ArrayList<Moment> momentList = (ArrayList<Moment>) data.getSerializableExtra("ml");
                if (momentList != null && momentList.size() > 0) {
                    // The contents are replaced in place so the adapter's reference to the list
                    // stays valid.
                    moments.clear();
                    moments.addAll(momentList);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
