/*
 * Runs a one-to-one chat screen. It resolves the peer's jid from the launching intent and builds
 * the message list, the input bar, the emoji, picture and voice panels and the gift flow, then
 * hands every send, load and delete to a ChatPresenter. The presenter calls back into bindFriend,
 * prependMessages, appendMessage, addMessage, updateMessageStatus and the friend-request methods.
 * These change the shared messages list and notify the ChatAdapter built over that same list.
 * Handler messages from app-wide notifiers arrive in handleContextMessage: the message, receipt
 * and chat notifiers are registered only between onResume and onPause, the friend and profile ones
 * from onCreate to onDestroy.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.drawn.lltvcn.com.rainlib.MagicFlyLinearLayout;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.common.util.ViewAnimator;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.ChatBg;
import com.lorvelix.db.bean.QdBaseMsg;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.entity.ChatShowMsg;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.entity.ReceiptNotify;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.ChatAdapter;
import com.lorvelix.funtrading.chat.presenter.impl.ChatPresenter;
import com.lorvelix.funtrading.ui.dialog.SendFlowerDialog;
import com.lorvelix.funtrading.ui.tools.EmojiHelper;
import com.lorvelix.funtrading.ui.view.RecordVoiceButton;
import com.lorvelix.funtrading.ui.view.RecordVoiceView;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.GroupMember;
import com.lorvelix.network.http.data.result.SendGiftResult;
import com.lorvelix.network.http.data.result.WareInfo;
import com.lorvelix.app.AppContainer;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.EmoGridView;
import com.lorvelix.ui.util.KeyboardUtils;
import com.lorvelix.util.ChatSession;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.utils.image.AvatarLoader;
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

/**
 * Implements View.OnClickListener itself, so one onClick switch serves every tappable view,
 * including the request avatar that showFriendRequest hooks up later.
 */
public class ChatActivity extends BaseChatActivity implements  View.OnClickListener {

    /**
     * Created anew in every setupViews call; the history scroll listener reads its first visible
     * position to decide when to load older messages.
     */
    private ScrollableLinearLayoutManager layoutManager;
    private ChatAdapter chatAdapter;
    /**
     * Backing list shared with chatAdapter, which receives this same reference in setupViews;
     * every add, remove or clear here must be followed by a matching notify call on the adapter.
     * Rows whose mQdMsg is null are time headers built from a timestamp alone.
     */
    private ArrayList<ChatShowMsg> messages = new ArrayList<>();
    private MessageItemDecoration itemDecoration = new MessageItemDecoration();
    /**
     * Set only by globalLayoutListener from window height changes; the emoji button reads it to
     * decide whether the keyboard must be hidden before the panel opens.
     */
    private boolean keyboardShown;
    /**
     * Goods attached by the launching intent; when non-null the goods card is shown, and while
     * that card is visible each text send is preceded by a shop message.
     */
    private WareInfo goodsInfo;
    private String peerJid;
    /**
     * True from the moment a history page is requested until prependMessages has inserted it, so
     * continued scrolling cannot queue a second request.
     */
    private boolean loadingMore;
    private UserInfo friendInfo;
    /**
     * Created lazily on the first gift tap and reused for every later one.
     */
    private SendFlowerDialog giftDialog;
    private Dialog resultDialog;
    private Dialog itemDialog;
    private ChatPresenter chatPresenter;
    private TextWatcher inputWatcher;
    /**
     * Kept so a later setupViews call, for example from onNewIntent, can remove it before adding a
     * fresh listener.
     */
    private RecyclerView.OnScrollListener historyScrollListener;

    @AndroidView(R.id.iv_back)
    private ImageView backButton;

    @AndroidView(R.id.tv_title)
    private TextView titleText;

    @AndroidView(R.id.iv_right)
    private ImageView rightButton;

    @AndroidView(R.id.chat_recyclerview)
    private RecyclerView recyclerView;

    @AndroidView(R.id.et_input)
    private EditText inputEdit;

    @AndroidView(R.id.iv_take_img)
    private ImageView picButton;

    @AndroidView(R.id.iv_take_voice)
    private ImageView takeVoiceButton;

    @AndroidView(R.id.iv_take_emoj)
    private ImageView emojiButton;

    @AndroidView(R.id.iv_take_keyboard)
    private ImageView keyboardButton;

    @AndroidView(R.id.iv_gift)
    private ImageView giftButton;

    @AndroidView(R.id.goods_view)
    private View goodsView;

    @AndroidView(R.id.iv_goods_icon)
    private ImageView goodsIcon;

    @AndroidView(R.id.iv_close)
    private ImageView closeGoodsButton;

    @AndroidView(R.id.tv_goods_content)
    private TextView goodsContentText;

    @AndroidView(R.id.tv_goods_money)
    private TextView goodsMoneyText;

    @AndroidView(R.id.emoji_layout)
    private EmoGridView emojiGrid;

    @AndroidView(R.id.emoji_main_layout)
    private View emojiLayout;

    @AndroidView(R.id.pic_layout)
    private View picLayout;

    @AndroidView(R.id.iv_gallery)
    private View galleryButton;

    @AndroidView(R.id.iv_camera)
    private View cameraButton;

    @AndroidView(R.id.tv_send)
    private TextView sendButton;

    @AndroidView(R.id.bottom_area)
    private View bottomArea;

    @AndroidView(R.id.btn_voice)
    RecordVoiceButton voiceButton;

    @AndroidView(R.id.view_voice)
    RecordVoiceView voiceView;

    @AndroidView(R.id.flower_view)
    private MagicFlyLinearLayout flowerView;

    @AndroidView(R.id.iv_judge_avatar)
    private ImageView judgeAvatar;

    @AndroidView(R.id.view_request_friend)
    private View requestFriendView;

    @AndroidView(R.id.iv_req_avatar)
    private ImageView requestAvatar;

    @AndroidView(R.id.tv_req_txt)
    private TextView requestText;

    @AndroidView(R.id.btn_agree)
    private Button agreeButton;

    @AndroidView(R.id.view_et_disable)
    private View disabledInputView;

    /**
     * Handles taps in the emoji grid: the delete cell removes the emoji before the cursor, and any
     * other cell inserts that emoji's span at the cursor.
     */
    private EmoGridView.OnEmoGridViewItemClick emojiItemListener = new EmoGridView.OnEmoGridViewItemClick() {
        @Override
        public void onItemClick(int position, int index) {
            // The delete cell is either the last cell of a grid page or the index just past the
            // last emoji.
            final int deleteID = EmojiHelper.getInstance(ChatActivity.this.getApplicationContext()).getEmojiCount();// 删除按钮的位置
            // (index + 1) * pageItemCount is the last cell of page index; on page 0 that is the
            // cell at position pageItemCount. A match on either test counts as a delete tap, and
            // an empty box is left untouched.
            if (position == (index + 1) * EmoGridView.pageItemCount || position == deleteID) {//点击到删除按钮，删除一个emoji
                final int name_position = inputEdit.getSelectionStart();
                final String name_string = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(name_string)) {
                    String newStr = EmojiHelper.getInstance(ChatActivity.this.getApplicationContext()).deleteEmoji(name_string, name_position);
                    inputEdit.setText(EmojiHelper.getInstance(ChatActivity.this.getApplicationContext()).getEmojiSpan(newStr, inputEdit.getTextSize()));
                    // The cursor moves back by however many characters deleteEmoji removed. For
                    // example, cursor 10 with the text shrinking from 12 to 8 characters gives a
                    // new cursor of 6.
                    int newPos = name_position - (name_string.length() - newStr.length());
                    Selection.setSelection(inputEdit.getText(), newPos);
                }
            } else {
                //动态获得id
                final String name = EmojiHelper.getInstance(getApplicationContext()).emojis.get(position).tag;
                final int pos = inputEdit.getSelectionStart();
                final Editable et = inputEdit.getEditableText();
                // A cursor that is negative or at the end of the text appends the emoji; otherwise
                // the emoji is inserted at the cursor.
                if (pos < 0 || pos >= et.length()) {
                    if (name != null) {
                        et.append(EmojiHelper.getInstance(getApplicationContext()).getEmojiSpan(name, inputEdit.getTextSize()));
                    }
                } else {
                    if (name != null) {
                        et.insert(pos, EmojiHelper.getInstance(getApplicationContext()).getEmojiSpan(name, inputEdit.getTextSize()));
                    }
                }
                // Advances the cursor past the inserted emoji by the length of its tag.
                Selection.setSelection(inputEdit.getText(), pos + name.length());
            }
        }
    };

    /**
     * Reads the extras, wires the views, then creates and initialises the presenter. setupViews
     * must run before the presenter exists because it builds chatAdapter, which later presenter
     * callbacks such as bindFriend write into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getTintManager().setStatusBarTintResource(R.color.color_18181a);
        setStatusBarWhiteMode();
        AndroidAutowire.autowire(this, ChatActivity.class);
        goodsInfo = (WareInfo) getIntent().getSerializableExtra("goods_info");
        // A non-empty user_jid extra wins over the user_info extra; with neither extra present,
        // peerJid keeps its previous value.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("user_jid"))) {
            peerJid = getIntent().getStringExtra("user_jid");
        } else if (getIntent().getSerializableExtra("user_info") != null) {
            UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
            peerJid = userInfo.jid;
        }
        setupViews();
        chatPresenter = new ChatPresenter(this);
        chatPresenter.init();

        // These two notifiers stay registered for the activity's whole life and are released in
        // onDestroy, unlike the three that onResume registers.
        AppContainer.getInstance().friendNotifier.register(mHandler);
        AppContainer.getInstance().profileNotifier.register(mHandler);
        // The guest conversation hides the gift button and shows judgeAvatar; every other peer
        // gets the gift button instead.
        if (peerJid.equals(UserInfoCache2.guestJid)) {
            giftButton.setVisibility(View.GONE);
            judgeAvatar.setVisibility(View.VISIBLE);
        } else {
            giftButton.setVisibility(View.VISIBLE);
            judgeAvatar.setVisibility(View.GONE);
        }
        // Default panel height of 220 dp, used until globalLayoutListener measures a real keyboard
        // height.
        keyboardHeight = DisplayUtils.dp2px(this, 220.0f);
    }

    /**
     * Reuses this activity for a different peer. setIntent makes later getIntent calls see the new
     * extras, the views and adapter are rebuilt, and the list is emptied before a fresh presenter
     * loads the new conversation. The notifier registrations from onCreate are kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        goodsInfo = (WareInfo) getIntent().getSerializableExtra("goods_info");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("user_jid"))) {
            peerJid = getIntent().getStringExtra("user_jid");
        } else if (getIntent().getSerializableExtra("user_info") != null) {
            UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
            peerJid = userInfo.jid;
        }
        setupViews();

        // Empties the shared list before the new presenter starts filling it.
        messages.clear();
        chatPresenter = new ChatPresenter(this);
        chatPresenter.init();
        if (peerJid.equals(UserInfoCache2.guestJid)) {
            giftButton.setVisibility(View.GONE);
            judgeAvatar.setVisibility(View.VISIBLE);
        } else {
            giftButton.setVisibility(View.VISIBLE);
            judgeAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Called with the peer's profile. It sets the title, gives the adapter a one-entry member map,
     * reloads the conversation and applies the chat background. Input is enabled only when
     * is_friend is 1. For any other value the edit box is disabled and covered by
     * disabledInputView, whose tap shows a toast explaining why. A null userInfo is stored but
     * changes nothing else on screen.
     */
    public void bindFriend(UserInfo userInfo) {
        friendInfo = userInfo;
        if (friendInfo != null) {
            titleText.setText(friendInfo.getName());
            GroupMember groupMember = new GroupMember();
            groupMember.fromUserInfo(userInfo);
            // The adapter looks up message senders in this map, keyed by jid, and only the peer is
            // in it.
            HashMap<String,GroupMember> map = new HashMap<>();
            map.put(groupMember.jid,groupMember);
            chatAdapter.setMemberMap(map);
            chatPresenter.reload();
            chatPresenter.onChatBgUpdate((Message) null);
            // The settings button appears only for a chattable jid that is also a friend.
            if (isChattableJid(peerJid) && friendInfo.is_friend == 1) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }

            if (friendInfo.is_friend != 1) {
                inputEdit.setEnabled(false);
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleKeyboard(false);
                    }
                }, 500);
                disabledInputView.setVisibility(View.VISIBLE);
            } else {
                inputEdit.setEnabled(true);
                disabledInputView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires listeners and builds the adapter and layout manager. It runs again from onNewIntent,
     * so each listener that could stack (layout change, global layout, item decoration, text
     * watcher, scroll listener) is removed before it is added.
     */
    private void setupViews() {
        backButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        picButton.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        takeVoiceButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        disabledInputView.setOnClickListener(this);

        requestFriendView.setVisibility(View.GONE);

        emojiGrid.setOnEmoGridViewItemClick(emojiItemListener);
        emojiGrid.setAdapter();
        recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        if (goodsInfo != null) {
            goodsView.setVisibility(View.VISIBLE);
            closeGoodsButton.setOnClickListener(this);
            ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(goodsInfo.thumbnail, "moment"), goodsIcon);
            goodsContentText.setText(goodsInfo.title + " " + goodsInfo.intro);
            goodsMoneyText.setText(String.valueOf(goodsInfo.set_start_price));
        } else {
            goodsView.setVisibility(View.GONE);
        }
        // A new layout manager and adapter replace the old ones on each call; both work over the
        // same messages list.
        layoutManager = new ScrollableLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(this, messages);
        chatAdapter.setOnMsgLongClickListener(new ChatAdapter.MsgLongClickListener() {
            @Override
            public void onMessageLongClick(RecyclerView.ViewHolder viewHolder, Object o) {
                viewHolder.getItemViewType();
                // The position is taken when the long press fires, and the menu's delete item
                // later removes the row at that position.
                int position = viewHolder.getAdapterPosition();
                showMessageMenu(position);
            }
        });
        recyclerView.setAdapter(chatAdapter);
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Treats either the IME send action or an Enter key-down from a hardware keyboard
                // as a send; returning true stops the editor from handling the key any further.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // An empty box is consumed with a toast, and nothing is sent.
                    if (inputEdit.getText().length() == 0) {
                        showToast("不允许发送空消息");
                        handled = true;
                    } else {
                        // While the goods card is visible, the goods is sent as a shop message
                        // first and the typed text second.
                        if (goodsView.getVisibility() == View.VISIBLE) {
                            chatPresenter.sendShop(goodsInfo);
                        }
                        chatPresenter.sendText(inputEdit.getText());
                        handled = true;
                    }
                }
                return handled;
            }
        });
        // Removes the watcher left by an earlier setupViews call so the send button is not
        // animated twice for each edit.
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
                // Fades the send button in when the box has text and out when it becomes empty.
                if (s.length() > 0) {
                    ViewAnimator.alphaFadeIn(sendButton, 200, View.VISIBLE);
                } else {
                    ViewAnimator.alphaFadeOut(sendButton, 200, View.VISIBLE);
                }
            }
        };
        inputEdit.addTextChangedListener(inputWatcher);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only a single-finger touch collapses the keyboard and the emoji and picture
                // panels; the listener returns false so the list still scrolls normally.
                if (motionEvent.getPointerCount() == 1) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive() || emojiLayout.getVisibility() == View.VISIBLE) {
                        toggleKeyboard(false);
                        emojiLayout.setVisibility(View.GONE);
                        picLayout.setVisibility(View.GONE);
                        emojiButton.setSelected(false);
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
                // Loads older messages only while scrolling upward (dy < 0) and only when the
                // first visible row is position 3 or less. loadingMore blocks repeat requests
                // until prependMessages clears it.
                if (dy < 0 && layoutManager.findFirstVisibleItemPosition() <= 3) {
                    if (chatPresenter.hasMoreMessages() && !loadingMore) {
                        loadingMore = true;
                        showProgressDialog("");
                        chatPresenter.loadMoreMessages();
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(historyScrollListener);
        // The finish callback sends the recorded file through the presenter, and the level
        // callback maps the microphone level to a display step that handleContextMessage draws.
        voiceButton.setCallBack(new RecordVoiceButton.RecordCallback() {
            @Override
            public void onDurationChanged(int duration) {
            }

            @Override
            public void onRecordFinished(int duration, String path) {
                voiceView.setVisibility(View.GONE);
                // A duration of 1 or less is rejected with a toast; an empty path counts as a
                // cancel and sends nothing.
                if (duration <= 1) {
                    showToast("录音长度太短");
                } else {
                    if (!TextUtils.isEmpty(path)) {
                        Logger.log(TAG, "record_voice finished!");
                        chatPresenter.sendVoice(path);
                    } else {
                        Logger.log(TAG, "record_voice canceled!");
                    }
                }
            }

            @Override
            public void onRecordError(int err) {
                voiceView.setVisibility(View.GONE);
            }
        }, new RecordVoiceButton.SoundLevelListener() {
            @Override
            public void onSoundLevel(int level) {
                // Clamps the level to 50..90, then maps it linearly to steps 1..8. Level 70 gives
                // volume 20, percent 0.5 and (int) 3.5 + 1 = 4; level 90 gives 8, and anything at
                // or below 50 gives 1.
                if (level < 50) {
                    level = 50;
                }
                if (level > 90) {
                    level = 90;
                }
                int volume = level - 50;
                float percent = (float) volume * 1.0f / (90 - 50);
                int toLevel = (int) (percent * 7) + 1;
                // Goes through mHandler as what 101 so that voiceView is updated inside
                // handleContextMessage rather than in the recorder callback.
                Message msg = mHandler.obtainMessage();
                msg.what = 101;
                msg.arg1 = toLevel;
                mHandler.sendMessage(msg);
            }
        });
        flowerView.a(R.drawable.edit_icon_vipone);
        flowerView.a(R.drawable.edit_icon_vipthree);
        flowerView.a(R.drawable.edit_icon_viptwo);
        flowerView.a(R.drawable.avatar_default_f);
        flowerView.a(R.drawable.avatar_default_m);
        flowerView.a(R.drawable.friend_icon_star);
    }

    /**
     * Shows the long-press menu for the row at position. Item 0 removes that row from the list and
     * the adapter and asks the presenter to delete the stored message; every other item only
     * closes the dialog. autoScroll is off while the menu is open and returns 300 ms after it
     * closes, so layout changes the dialog causes do not jump the list to the bottom.
     */
    private void showMessageMenu(final int position) {
        itemDialog = DialogUtils.generateListDialog(this,
                Arrays.asList(getResources().getStringArray(R.array.long_click_items_msg)), friendInfo.nickname,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (i == 0) {
                            itemDialog.dismiss();
                            ChatShowMsg message = messages.remove(position);
                            chatAdapter.notifyItemRemoved(position);
                            // Rows after the removed one have each shifted up by one position, so
                            // they are all rebound.
                            chatAdapter.notifyItemRangeChanged(position, chatAdapter.getItemCount() - position);
                            chatPresenter.deleteMessage(message.mQdMsg);
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    autoScroll = true;
                                }
                            }, 300);
                        } else {
                            itemDialog.dismiss();
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    autoScroll = true;
                                }
                            }, 300);
                        }
                    }
                });
        itemDialog.show();
        autoScroll = false;
    }

    @Override
    public <T extends QdBaseMsg> void resendMessage(T msg) {
        chatPresenter.processMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this conversation as the current one under the key p2p_ followed by the jid.
        // Integer.parseInt requires peerJid to be a decimal number and throws otherwise.
        ChatSession.currentChatKey = "p2p_" + peerJid;
        ChatSession.getInstance().enterSession("p2p_" + peerJid, Integer.parseInt(peerJid));
        // Incoming messages, receipts and chat updates are handled only while the screen is in
        // front; onPause unregisters these same three notifiers.
        AppContainer.getInstance().messageNotifier.register(mHandler);
        AppContainer.getInstance().receiptNotifier.register(mHandler);
        AppContainer.getInstance().chatNotifier.register(mHandler);
        // Marks the conversation as read each time the screen returns to the front.
        chatPresenter.markAsRead();
    }

    /**
     * Resets the input bar to text mode with every panel closed, so the next onResume starts from
     * that state. It also clears the current chat key and drops the three foreground notifiers.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ChatSession.currentChatKey = null;
        keyboardButton.setVisibility(View.GONE);
        takeVoiceButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        emojiLayout.setVisibility(View.GONE);
        picLayout.setVisibility(View.GONE);
        emojiButton.setSelected(false);
        KeyboardUtils.hideKeyboard(this, inputEdit);
        AppContainer.getInstance().messageNotifier.unregister(mHandler);
        AppContainer.getInstance().receiptNotifier.unregister(mHandler);
        AppContainer.getInstance().chatNotifier.unregister(mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContainer.getInstance().friendNotifier.unregister(mHandler);
        AppContainer.getInstance().profileNotifier.unregister(mHandler);
    }

    /**
     * Dispatches handler messages from the voice recorder and the app-wide notifiers by their what
     * code; codes not listed are left to the superclass call.
     */
    @Override
    protected void handleContextMessage(Message msg) {
        super.handleContextMessage(msg);
        switch (msg.what) {
            // arg1 carries the 1..8 step computed in onSoundLevel.
            case 101:
                voiceView.setVisibility(View.VISIBLE);
                voiceView.setLevel(msg.arg1);
                break;
            case 260:
                chatPresenter.onReceiveMessage(msg);
                break;
            // Receipt from the peer: each row holding a message with rowid at or below lastRowid,
            // direct 0 and stat 1 is moved to stat 4 and rebound. Receipts for other jids, or ones
            // arriving before friendInfo is bound, are ignored.
            case 4160:
                if (msg != null && msg.obj != null) {
                    ReceiptNotify receiptNotify = (ReceiptNotify) msg.obj;
                    if (friendInfo != null && receiptNotify.jid.equals(friendInfo.jid)) {
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).mQdMsg != null && messages.get(i).mQdMsg.rowid <= receiptNotify.lastRowid && messages.get(i).mQdMsg.direct == 0 && messages.get(i).mQdMsg.stat == 1) {
                                messages.get(i).mQdMsg.stat = 4;
                                chatAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
                break;
            case 4165:
                chatPresenter.onChatBgUpdate(msg);
                break;
            // Closes the chat when obj equals the peer's jid.
            case 4208:
                if (friendInfo.jid.equals(msg.obj)) {
                    finish();
                }
                break;
            // obj carries the peer's new alias; the title is then redrawn through getName.
            case 4211:
                friendInfo.alias = (String) msg.obj;
                titleText.setText(friendInfo.getName());
                break;
        }
    }

    /**
     * Inserts a page of older messages at the top. The work is posted with runOnUiThread, so it
     * may be called from any thread. The list scrolls to its end only when it was empty
     * beforehand, which is the first page, and loadingMore is cleared only after the insert has
     * been laid out.
     */
    public void prependMessages(final ArrayList<ChatShowMsg> msgs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean needScrollToEnd = messages.size() == 0;
                messages.addAll(0, msgs);
                chatAdapter.notifyItemRangeInserted(0, msgs.size());
                // Rebinds the whole list, not only the new rows, because every existing row's
                // position has shifted.
                chatAdapter.notifyItemRangeChanged(0, chatAdapter.getItemCount());
                final boolean scrollToEnd = needScrollToEnd;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        loadingMore = false;
                        // findLastVisibleItemPosition returns -1 when nothing is laid out yet, and
                        // in that case the scroll is skipped.
                        if (scrollToEnd && layoutManager.findLastVisibleItemPosition() != -1) {
                            recyclerView.smoothScrollToPosition(messages.size() - 1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Central click handler for the input bar, the panels, the header and the friend-request
     * strip. The voice, picture, emoji and overlay buttons first check friendship: nothing happens
     * without friendInfo, is_friend 0 and 2 show different toasts, and any other value lets the
     * action go ahead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Tapping the text box closes the emoji and picture panels; adjustInputLayout holds
            // the list's height while the keyboard takes their place.
            case R.id.et_input:
                adjustInputLayout();
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                picLayout.setVisibility(View.GONE);
                emojiButton.setSelected(false);
                break;
            case R.id.iv_right:
                if (peerJid != null) {
                    Intent intent = new Intent(this, FriendSettingActivity.class);
                    intent.putExtra("jid", peerJid);
                    startActivity(intent);
                }
                break;
            case R.id.iv_req_avatar:
                if (friendInfo != null){
                    ProfileActivity.start(this, null, friendInfo.jid);
                }
                break;
            case R.id.btn_agree:
                chatPresenter.acceptFriendRequest();
                break;
            // Switches to voice mode: the keyboard and panels close and the hold-to-record button
            // replaces the text box.
            case R.id.iv_take_voice:
                if (friendInfo == null) {
                    break;
                } else if (friendInfo.is_friend == 0) {
                    showToast("你们还不是好友，需要同意对方好友请求才可以聊天");
                    break;
                } else if (friendInfo.is_friend == 2) {
                    showToast("对方同意你的好友请求后才可以聊天");
                    break;
                }
                toggleKeyboard(false);
                takeVoiceButton.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
                keyboardButton.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                emojiButton.setSelected(false);
                emojiLayout.setVisibility(View.GONE);
                break;
            // Returns to text mode and raises the keyboard.
            case R.id.iv_take_keyboard:
                keyboardButton.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
                takeVoiceButton.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                toggleKeyboard(true);
                break;
            // The overlay only explains why typing is blocked; it never enables input itself.
            case R.id.view_et_disable:
                if (friendInfo == null) {
                    break;
                } else if (friendInfo.is_friend == 0) {
                    showToast("你们还不是好友，需要同意对方好友请求才可以聊天");
                    break;
                } else if (friendInfo.is_friend == 2) {
                    showToast("对方同意你的好友请求后才可以聊天");
                    break;
                }
                break;
            case R.id.iv_take_img:
                if (friendInfo == null) {
                    break;
                } else if (friendInfo.is_friend == 0) {
                    showToast("你们还不是好友，需要同意对方好友请求才可以聊天");
                    break;
                } else if (friendInfo.is_friend == 2) {
                    showToast("对方同意你的好友请求后才可以聊天");
                    break;
                }
                adjustInputLayout();
                // Toggles the picture panel. Opening it forces text mode and hides the keyboard
                // and the emoji panel; closing it brings the keyboard back.
                if (picLayout.getVisibility() != View.VISIBLE) {
                    keyboardButton.setVisibility(View.GONE);
                    takeVoiceButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    emojiLayout.setVisibility(View.GONE);
                    emojiButton.setSelected(false);
                    toggleKeyboard(false);
                    picLayout.setVisibility(View.VISIBLE);
                } else {
                    picLayout.setVisibility(View.GONE);
                    toggleKeyboard(true);
                }
                break;
            case R.id.iv_take_emoj:
                if (friendInfo == null) {
                    break;
                } else if (friendInfo.is_friend == 0) {
                    showToast("你们还不是好友，需要同意对方好友请求才可以聊天");
                    break;
                } else if (friendInfo.is_friend == 2) {
                    showToast("对方同意你的好友请求后才可以聊天");
                    break;
                }
                // Toggles the emoji panel. The keyboard is hidden first only if
                // globalLayoutListener has seen it open, and closing the panel raises the keyboard
                // again.
                if (emojiLayout.getVisibility() == View.GONE) {
                    if (keyboardShown) {
                        adjustInputLayout();
                        toggleKeyboard(false);
                    }
                    emojiLayout.setVisibility(View.VISIBLE);
                    keyboardButton.setVisibility(View.GONE);
                    picLayout.setVisibility(View.GONE);
                    takeVoiceButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    emojiButton.setSelected(true);
                } else {
                    adjustInputLayout();
                    emojiLayout.setVisibility(View.GONE);
                    emojiButton.setSelected(false);
                    toggleKeyboard(true);
                }
                break;
            // Applies the same empty check and the same goods-then-text order as the IME send
            // action in setupViews.
            case R.id.tv_send:
                if (inputEdit.getText().length() == 0) {
                    showToast("不允许发送空消息");
                    break;
                }
                if (goodsView.getVisibility() == View.VISIBLE) {
                    chatPresenter.sendShop(goodsInfo);
                }
                chatPresenter.sendText(inputEdit.getText());
                break;
            // Opens the picture picker; its result comes back under request code 502 with an imgs
            // list.
            case R.id.iv_gallery:
                Intent selectIntent = new Intent(this, SelectPicturesActivity.class);
                selectIntent.putExtra("mode", 1);
                selectIntent.putExtra("title", "相册");
                startActivityForResult(selectIntent, 502);
                break;
            case R.id.iv_camera:
                takePicture();
                break;
            // Closes the keyboard and panels and resets to text mode before opening the gift
            // dialog.
            case R.id.iv_gift:
                toggleKeyboard(false);
                keyboardButton.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
                takeVoiceButton.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                emojiLayout.setVisibility(View.GONE);
                emojiButton.setSelected(false);
                showGiftDialog();
                break;
            case R.id.iv_close:
                goodsView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the gift dialog for the bound friend and does nothing before bindFriend has supplied a
     * profile. On success the dialog reports the kind, count and charm gain, and the gift message
     * is sent through the presenter on the UI thread, with the count turned into a string.
     */
    private void showGiftDialog() {
        if (friendInfo != null) {
            if (giftDialog == null) {
                giftDialog = new SendFlowerDialog(this, new SendFlowerDialog.OnGiftSendListener() {
                    @Override
                    public void onSendStart() {
                        showProgressDialog("");
                    }

                    @Override
                    public void onDismissRequested() {

                    }

                    @Override
                    public void onSendSuccess(UserInfo targetUser, final GiftKind kind, final int number, final int increaseCharm) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                chatPresenter.sendGift(kind, "" + number, increaseCharm);
                            }
                        });
                    }
                });
            }
            giftDialog.setAnimationEnabled(false);
            giftDialog.show();
            giftDialog.updateTargetUser(friendInfo, false);
        }
    }

    /**
     * Visible window height from the previous global layout pass; 0 means there is no baseline
     * yet, so the first pass only records it.
     */
    private int lastWindowHeight;
    /**
     * Panel height in pixels: 220 dp at start, then the last keyboard height that was measured.
     */
    private float keyboardHeight;

    /**
     * Pins the list at its currently visible height and places the bottom bar directly below it,
     * so a keyboard or panel opening or closing does not resize the list. After 200 ms the normal
     * rules return: the bottom bar is aligned to the parent bottom and the list sits above
     * goods_view at MATCH_PARENT height.
     */
    private void adjustInputLayout() {
        Rect rect = new Rect();
        recyclerView.getLocalVisibleRect(rect);
        final RelativeLayout.LayoutParams bottomAreaParams = (RelativeLayout.LayoutParams) bottomArea.getLayoutParams();
        bottomAreaParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        final RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        recyclerParams.removeRule(RelativeLayout.ABOVE);
        bottomAreaParams.addRule(RelativeLayout.BELOW, R.id.chat_recyclerview);
        recyclerParams.height = rect.height();
        bottomArea.requestLayout();
        recyclerView.requestLayout();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout.LayoutParams bottomAreaParams = (RelativeLayout.LayoutParams) bottomArea.getLayoutParams();
                bottomAreaParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomAreaParams.removeRule(RelativeLayout.BELOW);
                final RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                recyclerParams.addRule(RelativeLayout.ABOVE, R.id.goods_view);
                recyclerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                bottomArea.requestLayout();
                recyclerView.requestLayout();
            }
        }, 200);
    }

    /**
     * Path the camera was told to write to; takePicture sets it and the 505 result reads it.
     */
    private String cameraImagePath;

    /**
     * Launches the camera app with an output file; if no file can be created, the request is
     * logged and dropped.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = createImageFile();
        if (file == null) {
            Log.e(TAG, "takePicture: Create file failed.");
        } else {
            cameraImagePath = file.getPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 505);
        }
    }

    /**
     * Uses the public Pictures folder, and falls back to the app's own external Pictures folder,
     * created if needed, when the public one does not exist. Returns null when no folder is
     * available or creation fails; otherwise the name is IMG_ followed by the capture time as
     * yyyyMMdd_HHmmss and then .jpg.
     */
    private File createImageFile() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!folder.exists()) {
            try {
                folder = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (folder != null && !folder.exists()) {
                    if (!folder.mkdirs()) {
                        Log.e(TAG, "takePicture: Create picture folder failed: " + folder.getAbsolutePath());
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // getExternalFilesDir returns null when shared storage is not available, and that case
        // ends here.
        if (folder == null) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        return new File(folder.getPath() + File.separator + imageFileName);
    }

    /**
     * Writes the bitmap as a JPEG at quality 90, replacing any existing file. A null bitmap writes
     * nothing, and a file that cannot be opened is skipped without any log.
     */
    public void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException ignored) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles four request codes: 502 for picker images, 504 for a gift selection, 505 for a
     * camera capture and 506 for a picture result carrying an ImageInfo under path. Results other
     * than RESULT_OK send nothing, and only 506 logs them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 502) {
            if (resultCode == RESULT_OK) {
                ArrayList img = data.getParcelableArrayListExtra("imgs");
                if (img != null && img.size() > 0) {
                    // Each picked image is sent as its own message, in list order.
                    for (ImageInfo imageInfo : (ArrayList<ImageInfo>) img) {
                        chatPresenter.sendImage(imageInfo.mFilename);
                    }
                }
            }
        } else if (requestCode == 504) {
            if (resultCode == RESULT_OK) {
                final String number = (String) data.getSerializableExtra("number");
                final GiftKind kind = (GiftKind) data.getSerializableExtra("kind");
                // Both extras are required; if either is missing, a retry toast is shown and
                // nothing is sent.
                if (kind == null || number == null) {
                    showToast("数据错误，请重试");
                    return;
                }
                // The gift is charged through the server first. Only a successful call posts the
                // gift message, using the charm increase the server returned.
                new GameRoomApi().sendGift(friendInfo.jid, number, kind.gift_id, new NetCallback() {
                    @Override
                    public void onFailed(Object reason) {
                        onGiftFailed((BaseResult) reason);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        onGiftSent((SendGiftResult) data);
                    }

                    public void onGiftSent(final SendGiftResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatPresenter.sendGift(kind, number, result.increase_charm);
                            }
                        });
                    }

                    public void onGiftFailed(final BaseResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Error code 40322 shows a dialog quoting the user's current gold
                                // balance, 40323 shows a dialog about VIP level, and any other
                                // code shows a generic error toast.
                                if (result.errorCode == 40322) {
                                    resultDialog = DialogUtils.generalSendGiftDialog(ChatActivity.this, "你的金币余额（" + SessionManager.getCurrentUserInfo().gold_num + "金币）不足，请充值", "知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            resultDialog.dismiss();
                                        }
                                    });
                                    resultDialog.show();
                                } else if (result.errorCode == 40323) {
                                    resultDialog = DialogUtils.generalSendGiftDialog(ChatActivity.this, "你的等级不够，请升级VIP等级", "知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            resultDialog.dismiss();
                                        }
                                    });
                                    resultDialog.show();
                                } else {
                                    showToast("数据错误");
                                }
                            }
                        });
                    }
                });
            }
        } else if (requestCode == 505) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Log.w(TAG, "onActivityResult: takePicture : pic is saved on default position.");
                    // If the camera left cameraImagePath empty and the result carries a "data"
                    // bitmap, it is written there.
                    // Either way the image is broadcast for media scanning and sent only if that
                    // file exists.
                    if (data.hasExtra("data") && cameraImagePath != null && new File(cameraImagePath).length() == 0) {
                        Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                        Log.d(TAG, String.format(Locale.getDefault(), "onActivityResult: Camera Picture (w, h) = (%d, %d)", bitmap.getWidth(), bitmap.getHeight()));
                        saveBitmap(bitmap, cameraImagePath);
                    }
                }
                // Runs whether or not data came back, because with EXTRA_OUTPUT the camera may
                // return no intent and write straight to the file.
                if (cameraImagePath != null) {
                    if (new File(cameraImagePath).exists()) {
                        // A media-scan broadcast registers the saved photo with the system media
                        // store before it is sent.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraImagePath))));
                        chatPresenter.sendImage(cameraImagePath);
                    } else {
                        Log.e(TAG, "onActivityResult: Camera Photo is not exits : " + cameraImagePath);
                    }
                }
            }
        } else if (506 == requestCode) {
            if (resultCode != RESULT_OK) {
                Log.e(TAG, "onActivityResult: crop picture failed: code = " + resultCode);
            } else {
                // Only a result that carries a path extra is sent.
                if (data.hasExtra("path")) {
                    ImageInfo imageInfo = (ImageInfo) data.getParcelableExtra("path");
                    chatPresenter.sendImage(imageInfo.mFilename);
                }
            }
        }
    }

    /**
     * Showing forces the keyboard up for inputEdit; hiding works through the edit box's window
     * token.
     */
    private void toggleKeyboard(boolean show) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
        } else {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /**
     * Adds one message to the end. A time header goes in first when the list is empty, or when the
     * last row holds a message more than 300 _time units older. If the last row is itself a
     * header, no second header is added. For example, a last message at 1000 followed by one at
     * 1250 inserts just the message, while one at 1400 inserts a header and then the message.
     */
    public void appendMessage(final QdOneMsg message) {
        if (message == null) {
            return;
        }

        if (messages.size() != 0 && (messages.size() <= 0 || messages.get(messages.size() - 1).mQdMsg == null || message._time - messages.get(messages.size() - 1).mQdMsg._time <= 300L)) {
            messages.add(new ChatShowMsg(message));
            chatAdapter.notifyItemInserted(messages.size() - 1);
        } else {
            messages.add(new ChatShowMsg(message._time));
            messages.add(new ChatShowMsg(message));
            chatAdapter.notifyItemRangeInserted(messages.size() - 2, 2);
        }
        // Rebinds the row before the new message, which is either the previous message or the new
        // header.
        chatAdapter.notifyItemChanged(messages.size() - 2);
        recyclerView.smoothScrollToPosition(messages.size() - 1);
        // For msgtype 10001 the input box is cleared and the cursor is reset to the start.
        if (message.msgtype == 10001) {
            inputEdit.setText("");
            Selection.setSelection(inputEdit.getText(), 0);
        }
        // msgtype 10008 unlocks chatting: the settings button appears, the overlay is removed,
        // input is enabled and the keyboard is raised.
        if (message.msgtype == 10008) {
            rightButton.setVisibility(View.VISIBLE);
            disabledInputView.setVisibility(View.GONE);
            inputEdit.setEnabled(true);
            toggleKeyboard(true);
        }
    }

    /**
     * Uses the same header grouping as appendMessage, but ignores calls made before setupViews has
     * built the adapter, leaves the input box alone, and forwards msgtype 100131001 to
     * onSpecialMessage.
     */
    public void addMessage(final QdOneMsg message) {
        if (message != null && chatAdapter != null) {
            if (messages.size() != 0 && (messages.get(messages.size() - 1).mQdMsg == null || message._time - messages.get(messages.size() - 1).mQdMsg._time <= 300L)) {
                messages.add(new ChatShowMsg(message));
                chatAdapter.notifyItemInserted(messages.size() - 1);
            } else {
                messages.add(new ChatShowMsg(message._time));
                messages.add(new ChatShowMsg(message));
                chatAdapter.notifyItemRangeInserted(messages.size() - 2, 2);
            }
            chatAdapter.notifyItemChanged(messages.size() - 2);
            recyclerView.smoothScrollToPosition(messages.size() - 1);
            if (message.msgtype == 100131001) {
                onSpecialMessage(message);
            }
            if (message.msgtype == 10008) {
                rightButton.setVisibility(View.VISIBLE);
                disabledInputView.setVisibility(View.GONE);
                inputEdit.setEnabled(true);
                toggleKeyboard(true);
            }
        }
    }

    public void onSpecialMessage(QdOneMsg message) {

    }

    /**
     * Finds the first row holding a message with the same msgid and rebinds it through
     * runOnUiThread. When a 100131001 message reaches stat 1, the goods card is hidden.
     */
    public void updateMessageStatus(final QdOneMsg message) {
        for (int i = 0; i < messages.size(); i++) {
            ChatShowMsg msg = messages.get(i);
            if (msg.mQdMsg != null && msg.mQdMsg.msgid.equals(message.msgid)) {
                final int position = i;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.notifyItemChanged(position);
                    }
                });
                break;
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.msgtype == 100131001 && message.stat == 1 && goodsView.getVisibility() == View.VISIBLE) {
                    goodsView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setChatBackground(ChatBg bg) {
    }

    /**
     * A jid can be chatted with when it is non-empty, not the guest jid and not 100000; bindFriend
     * combines this with is_friend to decide whether to show the settings button.
     */
    public static boolean isChattableJid(String jid) {
        return !TextUtils.isEmpty(jid) && !UserInfoCache2.guestJid.equals(jid) && !"100000".equals(jid);
    }

    /**
     * Opens the chat by jid; onCreate takes this extra in preference to user_info.
     */
    public static void start(Context context, String peerJid) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("user_jid", peerJid);
        context.startActivity(intent);
    }

    /**
     * Opens the chat from a profile, optionally with a goods card; with no user_jid extra,
     * onCreate falls back to userInfo.jid.
     */
    public static void start(Context context, WareInfo wareInfo, UserInfo userInfo) {
        Intent intent = new Intent(context, ChatActivity.class);
        if (wareInfo != null) {
            intent.putExtra("goods_info", wareInfo);
        }
        intent.putExtra("user_info", userInfo);
        context.startActivity(intent);
    }

    /**
     * List height seen at the last layout change while autoScroll was on; 0 means there is no
     * baseline yet.
     */
    int lastVisibleHeight = 0;
    /**
     * Cleared while the long-press menu is open so that layout changes do not scroll the list.
     */
    boolean autoScroll = true;
    /**
     * When the list's visible height drops by more than 100 dp between layouts, for example from
     * 1500 to 900 px as the keyboard opens, the list jumps to the last message once the layout
     * settles.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            if (autoScroll) {
                Rect rect = new Rect();
                recyclerView.getGlobalVisibleRect(rect);
                int visibleHeight = rect.bottom - rect.top;
                if (lastVisibleHeight != 0) {
                    if (lastVisibleHeight - visibleHeight > DisplayUtils.dp2px(ChatActivity.this, 100.0f)) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.scrollToPosition(messages.size() - 1);
                            }
                        });
                    }
                }
                lastVisibleHeight = visibleHeight;
            }
        }
    };

    /**
     * Detects the keyboard from the visible window height. Growth of more than 100 dp means it
     * closed, and a shrink of more than 100 dp means it opened; that shrink becomes keyboardHeight
     * and the emoji panel's height. A window going from 1800 to 1100 px sets keyboardHeight to 700
     * px, while smaller changes leave keyboardShown as it was.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int windowHeight = r.height();
            if (lastWindowHeight != 0) {
                if (windowHeight - lastWindowHeight > DisplayUtils.dp2px(getApplicationContext(), 100.0f)) {
                    keyboardShown = false;
                    Logger.log(TAG, "===========收起键盘=========,mKeyboardShow:" + keyboardShown);
                } else if (lastWindowHeight - windowHeight > DisplayUtils.dp2px(getApplicationContext(), 100.0f)) {
                    keyboardHeight = lastWindowHeight - windowHeight;
                    keyboardShown = true;
                    Logger.log(TAG, "===========弹出键盘=========,mKeyboardShow:" + keyboardShown);
                    emojiLayout.getLayoutParams().height = (int) keyboardHeight;
                }
            }
            lastWindowHeight = windowHeight;
        }
    };

    /**
     * Shows the friend-request strip with the peer's avatar. Type 0 means this user sent the
     * request, so the agree button is hidden; any other type shows the peer's request together
     * with an agree button. Nothing happens while friendInfo is null.
     */
    public void showFriendRequest(final int type) {
        if (friendInfo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestFriendView.setVisibility(View.VISIBLE);
                    AvatarLoader.displayAvatar(requestAvatar, friendInfo);
                    if (type == 0) {
                        requestText.setText("已向对方发送好友请求");
                        agreeButton.setVisibility(View.GONE);
                    } else {
                        requestText.setText(friendInfo.getName() + "请求加你为好友");
                        agreeButton.setVisibility(View.VISIBLE);
                    }
                    requestAvatar.setOnClickListener(ChatActivity.this);
                }
            });
        }
    }

    /**
     * Hides the strip, posting the change to the UI thread as showFriendRequest does.
     */
    public void hideFriendRequest() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestFriendView.setVisibility(View.GONE);
                }
            });
    }
}
