/*
 * Runs one group chat screen: it shows the group's messages in a RecyclerView backed by
 * chatMessages and sends text, goods cards, emoji, voice, gallery and camera images through an
 * IGroupChatPresenter. The presenter loads the group, and updateGroup stores it, builds the member
 * map and asks for messages; appendMessage, appendReceivedMessage and prependMessages then grow
 * the same list the ChatAdapter reads. mHandler is subscribed to app-wide observables and
 * MessageEngine, and handleContextMessage routes their messages to UI updates, the presenter or
 * finish(). Two layout listeners track list and window height, so the screen can tell when the
 * soft keyboard opens and keep the newest message in view.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.lorvelix.cache.GroupCache;
import com.lorvelix.common.util.ViewAnimator;
import com.lorvelix.db.bean.BaseNotifyMsg;
import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdGroupMsg;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.engine.MessageEngine;
import com.lorvelix.entity.ChatShowMsg;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.ChatAdapter;
import com.lorvelix.funtrading.chat.presenter.IGroupChatPresenter;
import com.lorvelix.funtrading.chat.presenter.impl.GroupChatPresenter;
import com.lorvelix.funtrading.ui.tools.EmojiHelper;
import com.lorvelix.funtrading.ui.view.RecordVoiceButton;
import com.lorvelix.funtrading.ui.view.RecordVoiceView;
import com.lorvelix.network.http.data.result.Group;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.app.AppContainer;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.EmoGridView;
import com.lorvelix.ui.util.KeyboardUtils;
import com.lorvelix.util.ChatSession;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The input bar has three exclusive modes: text (inputEdit plus keyboard), voice (voiceButton) and
 * a panel (emoji or picture) that takes the keyboard's place. The click handlers switch these by
 * toggling visibility together, and onPause resets them to text mode.
 */
public class GroupChatActivity extends BaseChatActivity implements View.OnClickListener {

    /**
     * The three request codes only need to differ from one another, because onActivityResult uses
     * them to tell the gallery, camera and crop results apart.
     */
    private static final int TAKE_PHOTO_REQUEST = 505;
    public static final int REQUEST_SELECT_IMAGE = 0x1f6;
    public static final int REQUEST_CROP_IMAGE = 506;

    private String groupId;
    @AndroidView(R.id.iv_back)
    private ImageView backView;
    @AndroidView(R.id.tv_title)
    private TextView titleView;
    @AndroidView(R.id.iv_right)
    private ImageView rightIconView;
    @AndroidView(R.id.tv_right_group)
    private TextView rightGroupText;
    @AndroidView(R.id.chat_recyclerview)
    private RecyclerView recyclerView;
    private ChatAdapter chatAdapter;
    private Dialog listDialog;
    @AndroidView(R.id.et_input)
    private EditText inputEdit;
    @AndroidView(R.id.iv_take_img)
    private ImageView takeImgView;
    @AndroidView(R.id.iv_take_emoj)
    private ImageView takeEmojView;
    @AndroidView(R.id.iv_take_voice)
    private ImageView takeVoiceView;
    @AndroidView(R.id.iv_take_keyboard)
    private ImageView takeKeyboardIcon;
    // goods view
    @AndroidView(R.id.goods_view)
    private View goodsView;
    @AndroidView(R.id.iv_goods_icon)
    private ImageView goodsIconView;
    @AndroidView(R.id.iv_close)
    private ImageView closeGoodsView;
    @AndroidView(R.id.tv_goods_content)
    private TextView goodsContentView;
    @AndroidView(R.id.tv_goods_money)
    private TextView goodsMoneyView;
    // emoji view
    @AndroidView(R.id.emoji_layout)
    private EmoGridView emojiGridView;
    @AndroidView(R.id.iv_gift)
    private ImageView giftIcon;
    @AndroidView(R.id.bottom_area)
    private View bottomArea;
    @AndroidView(R.id.emoji_main_layout)
    private View emojiLayout;
    @AndroidView(R.id.pic_layout)
    private View picLayout;
    @AndroidView(R.id.iv_gallery)
    private View galleryView;
    @AndroidView(R.id.iv_camera)
    private View cameraView;
    @AndroidView(R.id.tv_send)
    private TextView sendView;
    @AndroidView(R.id.btn_voice)
    RecordVoiceButton voiceButton;
    @AndroidView(R.id.view_voice)
    RecordVoiceView voiceView;
    /**
     * The ChatAdapter is built over this very list, so each add or remove here must be followed by
     * the matching notify call, or the RecyclerView falls out of step with its data.
     */
    private ArrayList<ChatShowMsg> chatMessages = new ArrayList<>();
    MessageItemDecoration itemDecoration = new MessageItemDecoration();
    private WareInfo goodsInfo;
    private IGroupChatPresenter presenter;
    /**
     * Set when a history request starts and cleared in prependMessages, so a steady upward scroll
     * asks for each page once.
     */
    private boolean loadingHistory;
    private ScrollableLinearLayoutManager layoutManager;
    private Group currentGroup;
    private TextWatcher inputWatcher;
    private RecyclerView.OnScrollListener historyScrollListener;

    /**
     * The goods extra is added only when warehouse is non-null; onCreate then reads a null
     * goodsInfo and hides the goods bar. gid is always put, even when null.
     */
    public static void start(Context context, WareInfo warehouse, String gid) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        if (warehouse != null) {
            intent.putExtra("goods_info", warehouse);
        }
        intent.putExtra("gid", gid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getTintManager().setStatusBarTintColor(0);
        setStatusBarWhiteMode();
        // Autowiring must run before initViews and every other use of the @AndroidView fields,
        // which stay null until it fills them.
        AndroidAutowire.autowire(this, GroupChatActivity.class);
        // Read before initViews, which decides from goodsInfo whether to show the goods bar.
        goodsInfo = (WareInfo) getIntent().getSerializableExtra("goods_info");
        initViews();
        presenter = new GroupChatPresenter(this);
        presenter.loadGroup();
        groupId = this.getIntent().getStringExtra("gid");
        // These two observables are registered for the activity's whole life and released in
        // onDestroy. The chat, engine and system subscriptions follow onResume and onPause
        // instead.
        AppContainer.getInstance().groupEventObservable.register(mHandler);
        AppContainer.getInstance().groupNotifyObservable.register(mHandler);
        // Default emoji panel height until globalLayoutListener measures a real keyboard.
        keyboardHeight = DisplayUtils.dip2px(this, 220.0F);
    }

    /**
     * Reuses this instance for a new chat. setIntent makes getIntent return the new extras, and
     * initViews is run again; it removes its earlier listeners before adding new ones, so repeated
     * intents do not stack callbacks.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        goodsInfo = (WareInfo) getIntent().getSerializableExtra("goods_info");
        initViews();
        // Old messages are dropped before a new presenter loads the new group, so two chats never
        // mix in one list.
        chatMessages.clear();
        presenter = new GroupChatPresenter(this);
        presenter.loadGroup();
        groupId = this.getIntent().getStringExtra("gid");
    }

    /**
     * A null group only clears currentGroup. Otherwise the title becomes the built group name with
     * the member count in full-width brackets, for example "name（5）" for five members. Messages
     * are requested only after the member map is set, so rows can resolve senders.
     */
    public void updateGroup(Group group) {
        currentGroup = group;
        if (currentGroup != null) {
            titleView.setText(GroupCache.buildGroupTitle(group) + "（" + group.members.size() + "）");
            rightGroupText.setText(group.members.size() + "");
            // Keys are member jids; if two members share a jid, the later one in the list wins.
            HashMap<String, GroupMember> m = new HashMap<>();
            for (GroupMember member : currentGroup.members) {
                m.put(member.jid, member);
            }
            chatAdapter.setMemberMap(m);
            chatAdapter.setGroup(group);
            presenter.loadMessages();
        }
    }


    /**
     * Called from onCreate and from onNewIntent, so each listener that is stored in a field is
     * removed before it is added again. The adapter and layout manager are rebuilt each time over
     * the shared chatMessages list.
     */
    private void initViews() {
        backView.setOnClickListener(this);
        takeEmojView.setOnClickListener(this);
        takeImgView.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        rightIconView.setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        sendView.setOnClickListener(this);
        takeVoiceView.setOnClickListener(this);
        takeKeyboardIcon.setOnClickListener(this);
        giftIcon.setVisibility(View.GONE);
        galleryView.setOnClickListener(this);
        cameraView.setOnClickListener(this);

        emojiGridView.setOnEmoGridViewItemClick(emojiClickListener);
        emojiGridView.setAdapter();

        // Removing first keeps a second initViews call from registering the same listener twice.
        recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);

        //键盘显示隐藏
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // The goods bar shows the item's thumbnail, title with intro, and start price. While it
        // stays visible, each send also sends the goods card.
        if (goodsInfo != null) {
            goodsView.setVisibility(View.VISIBLE);
            closeGoodsView.setOnClickListener(this);
            ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(goodsInfo.thumbnail, "moment"), goodsIconView);
            goodsContentView.setText(goodsInfo.title + " " + goodsInfo.intro);
            goodsMoneyView.setText(String.valueOf(goodsInfo.set_start_price));
        } else {
            goodsView.setVisibility(View.GONE);
        }

        layoutManager = new ScrollableLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(this, chatMessages);
        chatAdapter.setOnMsgLongClickListener(new ChatAdapter.MsgLongClickListener() {
            @Override
            public void onMessageLongClick(RecyclerView.ViewHolder holder, Object data) {
                holder.getItemViewType();
                // The adapter position is captured at long-press time, and showMessageMenu later
                // removes the item at that index.
                final int position = holder.getAdapterPosition();
                showMessageMenu(position);
            }
        });
        recyclerView.setAdapter(chatAdapter);
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME send action or on an Enter key-down; a null event only counts
                // when the action is IME_ACTION_SEND. Returning true consumes the event so no
                // newline is added.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (inputEdit.getText().length() == 0) {
                        showToast("不允许发送空消息");
                    } else {
                        // The goods card is sent before the text, and it is sent again on every
                        // send until iv_close hides the bar.
                        if (goodsView.getVisibility() == View.VISIBLE) {
                            presenter.sendGoods(goodsInfo);
                        }
                        presenter.sendText(inputEdit.getText());
                    }
                    return true;
                }
                return false;
            }
        });
        if (inputWatcher != null) {
            inputEdit.removeTextChangedListener(inputWatcher);
        }
        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button fades in once there is any text and fades out when the box is
                // emptied, over 200 ms each way.
                if (s.length() > 0) {
                    ViewAnimator.alphaFadeIn(sendView, 200L, 0);
                } else {
                    ViewAnimator.alphaFadeOut(sendView, 200L, 0);
                }
            }
        };
        inputEdit.addTextChangedListener(inputWatcher);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only single-finger touches close the keyboard and panels; multi-touch gestures
                // leave them alone. Returning false lets the RecyclerView still scroll on the same
                // touch.
                if (event.getPointerCount() == 1) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im.isActive() || emojiLayout.getVisibility() == View.VISIBLE) {
                        toggleKeyboard(false);
                        emojiLayout.setVisibility(View.GONE);
                        picLayout.setVisibility(View.GONE);
                        takeEmojView.setSelected(false);
                    }
                }
                return false;
            }
        });
        if (historyScrollListener != null) {
            recyclerView.removeOnScrollListener(historyScrollListener);
        }
        historyScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Negative dy means the content is moving toward older messages.
                if (dy < 0) {
                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    // History is requested only while scrolling upward and the first visible row
                    // is 3 or less. loadingHistory blocks repeat requests until prependMessages
                    // clears it.
                    if (firstItem <= 3 && presenter.hasMore() && !loadingHistory) {
                        loadingHistory = true;
                        // The dialog is dismissed, and loadingHistory cleared, in prependMessages
                        // after the new rows are posted.
                        showProgressDialog("");
                        presenter.loadMore();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(historyScrollListener);
        voiceButton.setCallBack(new RecordVoiceButton.RecordCallback() {
            @Override
            public void onRecordFinished(int time, String path) {
                voiceView.setVisibility(View.GONE);
                // Recordings of one time unit or less are rejected with a toast. An empty path
                // with a longer time is treated as a cancel and only logged.
                if (time <= 1) {
                    showToast("录音长度太短");
                } else {
                    if (!TextUtils.isEmpty(path)) {
                        Logger.info(TAG, "record_voice finished!");
                        presenter.sendVoice(path);
                    } else {
                        Logger.info(TAG, "record_voice canceled!");
                    }
                }
            }

            @Override
            public void onRecordError(int code) {
                voiceView.setVisibility(View.GONE);
            }

            @Override
            public void onDurationChanged(int duration) {
            }
        }, new RecordVoiceButton.SoundLevelListener() {
            @Override
            public void onSoundLevel(int decibel) {
                Logger.d(TAG, "OnAudioRecordDBCallBack");
                // Clamps the decibel value to 50..90 and maps it to a level from 1 to 8. For
                // example, 70 gives (20 / 40 × 7) = 3.5, cut to 3, plus 1 = 4; 90 gives 8;
                // anything at or below 50 gives 1.
                int validDecibel = 50;
                decibel = decibel < validDecibel ? validDecibel : decibel;
                decibel = decibel > (validDecibel + 40) ? (validDecibel + 40) : decibel;
                int level = (int) ((decibel - validDecibel) * 1.0f / 40 * 7) + 1;

                // The level goes through mHandler as what 101, so handleContextMessage shows
                // voiceView and updates it on the handler's thread.
                Message message = mHandler.obtainMessage();
                message.what = 101;
                message.arg1 = level;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Uses currentGroup.name as the dialog title, so a group must be loaded first. Auto-scroll is
     * turned off while the menu is open, so layout changes it causes do not jump the list. Either
     * choice turns auto-scroll back on 300 ms after dismissing.
     */
    private void showMessageMenu(final int position) {
        listDialog = DialogUtils
                .generateListDialog(this, Arrays.asList(getResources().getStringArray(
                        R.array.long_click_items_msg)), currentGroup.name, new
                        AdapterView.OnItemClickListener
                                () {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long
                                    l) {
                                if (i == 0) {
                                    listDialog.dismiss();
                                    // Removes the row at the long-pressed position, notifies the
                                    // removal, then rebinds every later row so their positions
                                    // stay current before the presenter deletes the stored
                                    // message.
                                    ChatShowMsg deleteMsg = chatMessages.remove(position);
                                    chatAdapter.notifyItemRemoved(position);
                                    chatAdapter.notifyItemRangeChanged(position, chatAdapter.getItemCount() - position);
                                    presenter.deleteMessage(deleteMsg.mQdMsg);
                                    recyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            autoScrollEnabled = true;
                                        }
                                    }, 300);
                                } else {
                                    listDialog.dismiss();
                                    recyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            autoScrollEnabled = true;
                                        }
                                    }, 300);
                                }
                            }
                        });
        listDialog.show();
        autoScrollEnabled = false;
    }

    @Override
    public <T extends QdBaseMsg> void resendMessage(T msg) {
        presenter.resendMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session key is "group_" plus the id. Integer.parseInt needs groupId to be a decimal
        // int string; for "42" the notification is cleared with key "group_42" and id -42.
        ChatSession.currentChat = "group_" + groupId;
        ChatSession.getInstance().clearNotification("group_" + groupId, -Integer.parseInt(groupId));
        // These three subscriptions are active only while the screen is in the foreground; onPause
        // removes the same three.
        AppContainer.getInstance().chatMsgObservable.register(mHandler);

        MessageEngine.getInstance().register(mHandler);

        AppContainer.getInstance().sysNotifyObservable.register(mHandler);

        presenter.onResume();
        // Refreshes the title on return, in case the cached group title or member count changed
        // while the screen was paused.
        if (currentGroup != null) {
            titleView.setText(GroupCache.buildGroupTitle(currentGroup) + "（" + currentGroup.members.size() + "）");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatSession.currentChat = null;
        // Puts the input bar back into text mode with both panels hidden and the keyboard closed,
        // so the screen reopens in a known state.
        takeKeyboardIcon.setVisibility(View.GONE);
        takeVoiceView.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        emojiLayout.setVisibility(View.GONE);
        picLayout.setVisibility(View.GONE);
        takeEmojView.setSelected(false);
        KeyboardUtils.hideKeyboard(this, inputEdit);
        AppContainer.getInstance().chatMsgObservable.unregister(mHandler);

        MessageEngine.getInstance().unregister(mHandler);

        AppContainer.getInstance().sysNotifyObservable.unregister(mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContainer.getInstance().groupEventObservable.unregister(mHandler);
        AppContainer.getInstance().groupNotifyObservable.unregister(mHandler);
    }

    @Override
    protected void handleContextMessage(Message msg) {
        super.handleContextMessage(msg);
        switch (msg.what) {
            // Posted by onSoundLevel with the recording level in arg1.
            case 101:
                voiceView.setVisibility(View.VISIBLE);
                voiceView.setLevel(msg.arg1);
                break;
            case 262:
                presenter.handleMessage(msg);
                break;
            case 801: {//提示被踢出群
                // Finishes only for notices of that exact msg_type whose goods message has a group
                // whose id, as a string, equals groupId; notices for other groups are ignored.
                BaseNotifyMsg baseNotifyMsg = (BaseNotifyMsg) msg.obj;
                if (baseNotifyMsg.msg_type == 100134015) {
                    if (baseNotifyMsg.mGoodsMsg != null && baseNotifyMsg.mGoodsMsg.group != null &&
                            ("" + baseNotifyMsg.mGoodsMsg.group.groupId).equals(groupId)) {
                        showToast("您已被从本群踢出");
                        finish();
                    }
                }
            }
            break;
            case 4183:
                // obj is a Group. The member map is rebuilt from currentGroup, not from that
                // object, and adapter refresh errors are only logged.
                String gid = "" + ((Group) msg.obj).groupId;
                if (gid.equals(groupId) && chatAdapter != null && currentGroup != null) {
                    HashMap<String, GroupMember> m = new HashMap<>();
                    for (GroupMember member : currentGroup.members) {
                        m.put(member.jid, member);
                    }
                    chatAdapter.setMemberMap(m);
                    try {
                        chatAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d(TAG, "mAdapter更新数据异常");
                    }
                }
                break;
            case 4209:
                // obj carries a boxed long group id; the screen closes only when it matches this
                // chat.
                long id = (long) msg.obj;
                if (("" + id).equals(groupId)) {
                    finish();
                }
                break;
            case 4213: //踢出通知
                // obj is a JSON string. The group_id field selects this chat, and nickname is
                // shown in the toast. Malformed JSON is caught and printed without closing the
                // screen.
                String kickObj = (String) msg.obj;
                try {
                    JSONObject object = new JSONObject(kickObj);
                    String id2 = object.optString("group_id");
                    if (!TextUtils.isEmpty(id2) && id2.equals(groupId)) {
                        showToast("你已经被\"" + (object.optString("nickname")) + "\"从群中踢出");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Older messages are inserted at the head of the list, then every row is rebound so headers
     * and styles reflect their new neighbours. The work runs on the UI thread, so callers may call
     * it from any thread.
     */
    public void prependMessages(final ArrayList<ChatShowMsg> result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean bottomScroll = false;
                // An empty list means this is the first page, which should open at the newest
                // message; later pages keep the reader's place.
                if (chatMessages.size() == 0) {
                    bottomScroll = true;
                }
                chatMessages.addAll(0, result);
                chatAdapter.notifyItemRangeInserted(0, result.size());
                chatAdapter.notifyItemRangeChanged(0, chatAdapter.getItemCount());
                final boolean finalBottomScroll = bottomScroll;
                // Posting defers the scroll and the flag reset until after the inserted rows have
                // been laid out.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        loadingHistory = false;
                        if (finalBottomScroll && layoutManager.findLastVisibleItemPosition() != -1)  { // only scroll to the end once items have been laid out
                            recyclerView.smoothScrollToPosition(chatMessages.size() - 1);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.et_input:
                // Freezing the list height before the keyboard opens keeps the list from jumping
                // while the window resizes.
                adjustLayoutForInput();
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                picLayout.setVisibility(View.GONE);
                takeEmojView.setSelected(false);
                break;
            case R.id.iv_right://群聊设置
            // Prefers the loaded group's id. Otherwise it parses groupId as a Long and opens
            // settings only for a positive id; a parse failure is printed and nothing opens.
            case R.id.group_right_view: {
                Intent intent = new Intent(this, GroupSettingActivity.class);
                if (currentGroup != null) {
                    intent.putExtra("gid", currentGroup.groupId);
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(groupId)) {
                    try {
                        Long gid = Long.parseLong(groupId);
                        if (gid > 0) {
                            intent.putExtra("gid", gid);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.tv_right:
                // currentGroup is passed as is, so it can be null if the group has not loaded yet.
                Intent intent3 = new Intent(this, GroupActivity.class);
                intent3.putExtra("group", currentGroup);
                startActivity(intent3);
                break;
            // Switches to voice mode: the keyboard and both panels are hidden, and the keyboard
            // icon replaces the voice icon so the user can switch back.
            case R.id.iv_take_voice:
                toggleKeyboard(false);
                takeVoiceView.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
                takeKeyboardIcon.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                takeEmojView.setSelected(false);
                emojiLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_take_keyboard:
                takeKeyboardIcon.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
                takeVoiceView.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                toggleKeyboard(true);
                break;
            case R.id.iv_take_img:
                adjustLayoutForInput();
                // The picture panel toggles. Opening it forces text mode and hides the keyboard
                // and the emoji panel; closing it brings the keyboard back.
                if (picLayout.getVisibility() != View.VISIBLE) {
                    takeKeyboardIcon.setVisibility(View.GONE);
                    takeVoiceView.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    emojiLayout.setVisibility(View.GONE);
                    takeEmojView.setSelected(false);
                    toggleKeyboard(false);
                    picLayout.setVisibility(View.VISIBLE);
                } else {
                    picLayout.setVisibility(View.GONE);
                    toggleKeyboard(true);
                }
                break;
            case R.id.iv_take_emoj:
                // The layout is frozen only when the keyboard is actually up, because only then
                // does hiding it resize the window. The panel then takes the keyboard's space,
                // sized by globalLayoutListener.
                if (emojiLayout.getVisibility() == View.GONE) {
                    if (keyboardShown) {
                        adjustLayoutForInput();
                        toggleKeyboard(false);
                    }
                    emojiLayout.setVisibility(View.VISIBLE);
                    takeKeyboardIcon.setVisibility(View.GONE);
                    picLayout.setVisibility(View.GONE);
                    takeVoiceView.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    takeEmojView.setSelected(true);
                } else {
                    adjustLayoutForInput();
                    emojiLayout.setVisibility(View.GONE);
                    takeEmojView.setSelected(false);
                    toggleKeyboard(true);
                }
                break;
            case R.id.tv_send:
                // Same rules as the editor action: empty input only shows a toast, and a visible
                // goods bar sends the card before the text.
                if (inputEdit.getText().length() == 0) {
                    showToast("不允许发送空消息");
                } else {
                    if (goodsView.getVisibility() == View.VISIBLE) {
                        presenter.sendGoods(goodsInfo);
                    }
                    presenter.sendText(inputEdit.getText());
                }
                break;
            case R.id.iv_gallery: {
                Intent pickIntent = new Intent(this, SelectPicturesActivity.class);
                // Mode 1 and the title are passed to SelectPicturesActivity; the chosen images
                // come back in onActivityResult under REQUEST_SELECT_IMAGE.
                pickIntent.putExtra("mode", 1);
                pickIntent.putExtra("title", "相册");
                startActivityForResult(pickIntent, REQUEST_SELECT_IMAGE);
            }
            break;
            case R.id.iv_camera:
                takePicture();
                break;
            case R.id.iv_close:
                // Hiding the bar is all that stops later sends from including the goods card.
                goodsView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private EmoGridView.OnEmoGridViewItemClick emojiClickListener = new EmoGridView.OnEmoGridViewItemClick() {
        @Override
        public void onItemClick(int position, int pageNum) {
            // The delete key sits at the index equal to the emoji count, or at the last cell of a
            // page, (pageNum + 1) × pageItemCount.
            int deletePosition = EmojiHelper.getInstance(getApplicationContext()).getEmojiCount();
            if (position == (pageNum + 1) * EmoGridView.pageItemCount || position == deletePosition) {//删除提示类型
                int selectEnd = inputEdit.getSelectionStart();
                String inputStr = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(inputStr)) {
                    // Removes the emoji or character before the cursor, then re-renders the whole
                    // text as spans. The cursor moves back by the removed length: with the cursor
                    // at 10 and the text going from 12 to 8 chars, it lands at 6.
                    String result = EmojiHelper.getInstance(getApplicationContext()).deleteEmoji(inputStr, selectEnd);
                    inputEdit.setText(EmojiHelper.getInstance(getApplicationContext()).getEmojiSpan(result, inputEdit.getTextSize()));
                    Selection.setSelection(inputEdit.getText(), selectEnd - (inputStr.length() - result.length()));
                }
            } else {//显示类型
                String tag = EmojiHelper.getInstance(getApplicationContext()).emojis.get(position).tag;//获取选择的表情tag
                int nowPosition = inputEdit.getSelectionStart();

                Editable edit = inputEdit.getEditableText();
                // A cursor that is negative or at the end appends the emoji; otherwise it is
                // inserted at the cursor.
                if (nowPosition < 0 || nowPosition >= edit.length()) {
                    if (tag != null) {
                        edit.append(EmojiHelper.getInstance(getApplicationContext()).getEmojiSpan(tag, inputEdit.getTextSize()));
                    }
                } else {
                    if (tag != null) {
                        edit.insert(nowPosition, EmojiHelper.getInstance(getApplicationContext()).getEmojiSpan(tag, inputEdit.getTextSize()));
                    }
                }
                // The cursor moves forward by the length of the emoji's text tag, which is what
                // the span replaces in the editable.
                Selection.setSelection(inputEdit.getText(), tag.length() + nowPosition);
            }
        }
    };
    /**
     * Zero means not measured yet, so the first layout pass only records a height.
     */
    int lastRecyclerHeight = 0;
    /**
     * Turned off while the message menu is open, so dialog-driven layout changes do not scroll the
     * list.
     */
    boolean autoScrollEnabled = true;
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // When the list's visible height drops by more than 100 dp, which happens as the
            // keyboard or a panel takes space, the list scrolls to the last item. For example,
            // 1500 px down to 900 px is a 600 px drop, above 300 px at density 3. The scroll is
            // posted so it runs after the new layout.
            if (!autoScrollEnabled) return;//关闭
            Rect rect = new Rect();
            recyclerView.getGlobalVisibleRect(rect);
            int heightNow = rect.bottom - rect.top;
            if (lastRecyclerHeight != 0) {
                if (lastRecyclerHeight - heightNow > DisplayUtils.dip2px(GroupChatActivity.this, 100.0F)) { // 列表高度变短则表示键盘弹出
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(chatMessages.size() - 1);
                        }
                    });
                }
            }
            lastRecyclerHeight = heightNow;
        }
    };
    /**
     * Updated only by globalLayoutListener; the emoji toggle reads it to decide whether the
     * keyboard must be hidden first.
     */
    private boolean keyboardShown;
    private float keyboardHeight;
    private int lastWindowHeight;
    /**
     * Compares the window's visible frame height with the last pass. A rise of more than 100 dp
     * means the keyboard closed; a fall of more than 100 dp means it opened, and that fall becomes
     * the keyboard height. For example, 2000 px to 1200 px gives 800 px, which also becomes the
     * emoji panel height so switching panels does not resize the screen.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int heightNow = r.height();
            if (lastWindowHeight != 0) {
                if (heightNow - lastWindowHeight > DisplayUtils.dip2px(getApplicationContext(), 100.0F)) {
                    keyboardShown = false;
                    Logger.info(TAG, "===========收起键盘=========,mKeyboardShow:" + keyboardShown);
                } else if (lastWindowHeight - heightNow > DisplayUtils.dip2px(getApplicationContext(), 100.0F)) {
                    keyboardHeight = lastWindowHeight - heightNow;
                    keyboardShown = true;
                    Logger.info(TAG, "===========弹出键盘=========,mKeyboardShow:" + keyboardShown);
                    emojiLayout.getLayoutParams().height = (int) keyboardHeight;
                }
            }
            lastWindowHeight = heightNow;
        }
    };

    /**
     * Pins the list at its current visible height and hangs the bottom area below it instead of at
     * the parent's bottom, so a keyboard or panel change does not squeeze the list mid-switch.
     * After 200 ms the posted runnable restores the normal rules: bottom area at parent bottom,
     * list above goods_view with MATCH_PARENT height.
     */
    private void adjustLayoutForInput() {
        Rect rect = new Rect();
        recyclerView.getLocalVisibleRect(rect);
        final RelativeLayout.LayoutParams legacy = (RelativeLayout.LayoutParams) bottomArea
                .getLayoutParams();
        legacy.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView
                .getLayoutParams();
        params.removeRule(RelativeLayout.ABOVE);
        legacy.addRule(RelativeLayout.BELOW, R.id.chat_recyclerview);
        params.height = rect.height();

        bottomArea.requestLayout();
        recyclerView.requestLayout();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams legacy = (RelativeLayout.LayoutParams) bottomArea
                        .getLayoutParams();
                legacy.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                legacy.removeRule(RelativeLayout.BELOW);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView
                        .getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, R.id.goods_view);
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                bottomArea.requestLayout();
                recyclerView.requestLayout();
            }
        }, 200);
    }

    private String cameraPath;

    /**
     * The target path is kept in cameraPath because onActivityResult needs it to find the photo.
     * When no file can be made, only an error is logged and the camera is not started.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = createImageFile();
        if (imageFile == null) {
            Log.e(TAG, "takePicture: Create file failed.");
        } else {
            cameraPath = imageFile.getPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(intent, TAKE_PHOTO_REQUEST);
        }
    }

    private File createImageFile() {
        // The public Pictures folder is used only if it already exists. Otherwise the app's own
        // external Pictures folder is used and created, and null is returned when it is
        // unavailable, cannot be created or throws.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            try {
                dir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (dir != null && !dir.exists()) {
                    boolean created = dir.mkdirs();
                    if (!created) {
                        Log.e(TAG, "takePicture: Create picture folder failed: " + dir.getAbsolutePath());
                        return null;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // external storage may be unavailable
            if (dir == null) {
                return null;
            }

        }

        // Names follow IMG_yyyyMMdd_HHmmss.jpg, so two shots within the same second get the same
        // path.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String filePath = dir.getPath() + File.separator + "IMG_" + timestamp + ".jpg";
        return new File(filePath);
    }

    /**
     * A null bitmap is ignored. An existing file is deleted, then the bitmap is written as JPEG at
     * quality 90; I/O errors are only printed.
     */
    public void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap != null) {
            File file = new File(path);
            if (file.exists()) file.delete();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GroupChatActivity.REQUEST_SELECT_IMAGE) {//图片选择
            if (resultCode == RESULT_OK) {
                ArrayList<ImageInfo> imageInfos = data.getParcelableArrayListExtra("imgs");
                if (imageInfos != null && imageInfos.size() > 0) {
                    // Each selected image is sent on its own, in the order the picker returned
                    // them.
                    for (ImageInfo imageInfo : imageInfos) {
                        presenter.sendImage(imageInfo.mFilename);
                    }
                }
            }
        } else if (requestCode == GroupChatActivity.TAKE_PHOTO_REQUEST) {   //拍照结果
            if (resultCode == RESULT_OK) {

                if (data != null) {
                    Log.w(TAG, "onActivityResult: takePicture : pic is saved on default position.");
                    // When the camera returns a "data" bitmap and wrote no photo to cameraPath,
                    // the bitmap is written there before the file check below.
                    if (data.hasExtra("data") && cameraPath != null && new File(cameraPath).length() == 0) {
                        Bitmap image = (Bitmap) data.getParcelableExtra("data");
                        Log.d(TAG, String.format(Locale.getDefault(), "onActivityResult: Camera Picture (w, h) = (%d, %d)",
                                image.getWidth(), image.getHeight()));
                        saveBitmap(image, cameraPath);
                    }
                }

                if (cameraPath != null) {
                    File file = new File(cameraPath);
                    if (file.exists()) {

                        // 通知媒体库扫描新图片
                        Intent notifyCamApp = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(cameraPath));
                        notifyCamApp.setData(contentUri);
                        sendBroadcast(notifyCamApp);

                        presenter.sendImage(cameraPath);
                    }else{
                        Log.e(TAG, "onActivityResult: Camera Photo is not exits : " + cameraPath);
                    }
                }
            }
        } else if (GroupChatActivity.REQUEST_CROP_IMAGE == requestCode) {  //图片裁剪
            if (resultCode != RESULT_OK) {
                Log.e(TAG, "onActivityResult: crop picture failed: code = " + resultCode);
            } else {
                // The crop result carries an ImageInfo under "path"; its file name is sent as the
                // image.
                if (data.hasExtra("path")) {
                    ImageInfo imageInfo = data.getParcelableExtra("path");
                    presenter.sendImage(imageInfo.mFilename);
                }
            }
        }
    }

    /**
     * 显示或隐藏键盘
     * show true 呼出键盘
     */
    private void toggleKeyboard(boolean show) {
        // Showing uses SHOW_FORCED on inputEdit; hiding uses inputEdit's window token with no
        // flags.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /**
     * Adds the message to the end of the list. A time header row is inserted first when the list
     * is empty or when the gap from the last item's message exceeds 300 in _time units. For
     * example, last 1000 and new 1400 differ by 400, so two rows are added. A last row that is
     * itself a header (null mQdMsg) never gets a second header.
     */
    public <T extends QdBaseMsg> void appendMessage(T data) {
        QdGroupMsg qdMsg = (QdGroupMsg) data;
        if (qdMsg != null) {
            if (chatMessages.size() == 0 || (chatMessages.size() > 0 && chatMessages.get(chatMessages.size() - 1).mQdMsg != null && qdMsg._time - chatMessages.get(chatMessages.size() - 1).mQdMsg._time > 300)) {
                chatMessages.add(new ChatShowMsg(qdMsg._time));
                chatMessages.add(new ChatShowMsg(qdMsg));
                chatAdapter.notifyItemRangeInserted(chatMessages.size() - 2, 2);
            } else {
                chatMessages.add(new ChatShowMsg(qdMsg));
                chatAdapter.notifyItemInserted(chatMessages.size() - 1);
            }
            //更新上一条消息的样式
            chatAdapter.notifyItemChanged(chatMessages.size() - 2);
            recyclerView.smoothScrollToPosition(chatMessages.size() - 1);
            // For these two message types the input box is cleared and the cursor reset to 0.
            if (qdMsg.msgtype == 10001 || qdMsg.msgtype == 20001) {
                inputEdit.setText("");
                Selection.setSelection(inputEdit.getText(), 0);
            }
        }
    }

    /**
     * Same header and insert rules as appendMessage, but it does nothing until the adapter exists
     * and never touches the input box.
     */
    public void appendReceivedMessage(QdGroupMsg qdMsg) {
        if (qdMsg != null && chatAdapter != null) {
            if (chatMessages.size() == 0 || (chatMessages.get(chatMessages.size() - 1).mQdMsg != null && qdMsg._time - chatMessages.get(chatMessages.size() - 1).mQdMsg._time > 300)) {
                chatMessages.add(new ChatShowMsg(qdMsg._time));
                chatMessages.add(new ChatShowMsg(qdMsg));
                chatAdapter.notifyItemRangeInserted(chatMessages.size() - 2, 2);
            } else {
                chatMessages.add(new ChatShowMsg(qdMsg));
                chatAdapter.notifyItemInserted(chatMessages.size() - 1);
            }
            //更新上一条消息的样式
            chatAdapter.notifyItemChanged(chatMessages.size() - 2);
            recyclerView.smoothScrollToPosition(chatMessages.size() - 1);
        }
    }
}
