/*
 * Shows one user's profile screen, filling it first from a UserInfo passed in the intent and then
 * from the server. Each onResume fires two independent requests keyed by jid: the honor list,
 * which fills honorList and validHonors and calls bindHonors, and the account info, which replaces
 * user, giftList and loveList and calls bindProfile. bindProfile and the inner adapters read these
 * shared fields live, so any change to a field must be followed by a rebind or notify to reach the
 * screen. Click handling sends the user to edit, chat, gifts, honors or role dialogs, and to
 * friend, report and blacklist actions whose results update user and rebind.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.engine.MessageManager;
import com.lorvelix.entity.Lover;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.dialog.LoverDetailDialog;
import com.lorvelix.funtrading.ui.dialog.RoleListDialog;
import com.lorvelix.funtrading.ui.dialog.SendFlowerDialog;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.AddFriendResult;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.Hornor;
import com.lorvelix.network.http.data.result.HornorList;
import com.lorvelix.network.http.data.result.ReceiveGift;
import com.lorvelix.network.http.data.result.Role;
import com.lorvelix.network.http.data.result.Title;
import com.lorvelix.app.AppContainer;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.QdWrapView;
import com.lorvelix.util.AgeUtils;
import com.lorvelix.util.BitmapUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.utils.image.AvatarLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends QDActivity {

    private ImageView avatarBgView;
    private ImageView avatarView;
    private TextView idView;
    private TextView titleView;
    private TextView nameView;
    private TextView statusView;

    private View blueButton;
    private View orangeButton;

    private ImageView titleLeftIcon;
    private ImageView titleCenterIcon;
    private ImageView titleRightIcon;

    private TextView ageView;
    private TextView emotionView;
    private TextView hobbyView;

    private TextView giftCountView;
    private View giftView;
    private RecyclerView giftRecycler;

    private GridView lovesGrid;

    private TextView loveTitleView;

    private TextView gameCountView;
    private TextView winRateView;

    private CheckedTextView blueButtonText;
    private TextView orangeButtonText;

    private ImageView moreButton;
    private View editButton;

    private ScrollView scrollView;
    private RecyclerView honorRecycler;

    private View honorView;
    private View loveView;
    private View profileView;
    private View dividerProfileView;

    private View dividerSignatureView;
    private View signatureView;

    private View arrowHonorView;
    private View arrowZhanjiView;

    private QdWrapView labelView;
    private View bottomView;

    /**
     * Profile key from the intent; used for both loads, for HornorActivity, and for the unfriend
     * and blacklist calls, while chat, gifts and friend requests use user.jid instead.
     */
    private String jid;
    /**
     * Starts as the intent's serialized UserInfo, which may be null, and is replaced by each
     * successful account-info response; bindProfile does nothing while it is null.
     */
    private UserInfo user;
    /**
     * Set by bindProfile; it stays false until a non-null user has been bound, so early clicks on
     * the blue button take the other-user path.
     */
    private boolean isSelf;

    /**
     * Full server list, passed unchanged to HornorActivity; validHonors below is the subset with
     * count > 0 that HonorAdapter displays.
     */
    private ArrayList<Hornor> honorList;
    /**
     * Assigned only when game data carries a non-empty role_data list, otherwise it keeps its
     * earlier value (null at first) and is handed to RoleListDialog as it is.
     */
    public ArrayList<Role> roles;

    public ArrayList<Hornor> validHonors;

    /**
     * Both lists are set only from the account-info response, so the first bind from the intent's
     * user sees them null and hides the gift and love sections.
     */
    private ArrayList<ReceiveGift> giftList;
    private ArrayList<Lover> loveList;
    private LoverAdapter loverAdapter;

    /**
     * Created on first use by getHttpRequest and reused for every account, friend and blacklist
     * call.
     */
    private UserRequest httpRequest;

    /**
     * Holds whichever list dialog is showing so its own item handler can dismiss it; showMoreMenu
     * and showBlacklistDialog both write this field.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before setClickListeners and bindProfile because both dereference the
        // view fields it fills; network loading starts later in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_profile_new);

        jid = getIntent().getStringExtra("jid");

        // Colour int 0 is fully transparent ARGB, so the tint behind the status bar is cleared.
        getTintManager().setTintColor(0);

        user = (UserInfo) getIntent().getSerializableExtra("userinfo");
        bindViews();
        setClickListeners();
        bindProfile();
    }

    /**
     * Rebuilds every profile section from user, giftList and loveList and can be called
     * repeatedly: each branch sets visibility both ways, adapters are created once then notified,
     * and labels are cleared before re-adding. It runs from onCreate, after account info arrives,
     * after unfriending and after a friend request. Any exception is caught and printed, which
     * leaves the sections after the failing step as they were.
     */
    private void bindProfile() {
        if (user != null) {
            try{
                // Compares with the session user's jid; the own-profile branch swaps the bottom
                // action bar for the edit button.
                isSelf = user.jid.equals(SessionManager.getCurrentUser().jid);
                if (isSelf) {
                    moreButton.setVisibility(View.GONE);
                    // With the bottom bar hidden the scroll view needs no padding; for other users
                    // 45dp of bottom padding keeps the bar from covering the last content.
                    scrollView.setPadding(0, 0, 0, 0);
                    blueButtonText.setText("编辑");
                    blueButtonText.setChecked(true);
                    blueButtonText.setSelected(true);
                    blueButton.setEnabled(true);
                    bottomView.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                    bottomView.setVisibility(View.VISIBLE);
                    scrollView.setPadding(0, 0, 0, DisplayUtils.dpToPx(getContext(), 45.0F));
                    moreButton.setVisibility(View.VISIBLE);
                    // is_friend selects the blue button state: 0 is enabled, unchecked and
                    // unselected; 1 is enabled and selected; 2 is disabled and checked. The click
                    // handler at the btn_blue case acts only on 0 and 1, and any other value
                    // leaves the previous button state.
                    switch (user.is_friend) {
                        case 0:
                            blueButton.setEnabled(true);
                            blueButtonText.setText("加好友");
                            blueButtonText.setSelected(false);
                            blueButtonText.setChecked(false);
                            break;
                        case 1:
                            blueButton.setEnabled(true);
                            blueButtonText.setText("发消息");
                            blueButtonText.setSelected(true);
                            blueButtonText.setChecked(false);
                            break;
                        case 2:
                            blueButton.setEnabled(false);
                            blueButtonText.setText("已请求");
                            blueButtonText.setSelected(false);
                            blueButtonText.setChecked(true);
                            break;
                    }
                }

                // All three slots are hidden first, then each title picks a slot by title_type:
                // 101 and 102 go left, 201, 202, 210 and 220 go centre, 310 and 320 go right. When
                // two titles map to one slot, the later one in the list wins.
                if (user.title != null && user.title.size() > 0) {
                    titleLeftIcon.setVisibility(View.GONE);
                    titleCenterIcon.setVisibility(View.GONE);
                    titleRightIcon.setVisibility(View.GONE);
                    AnimationDrawable drawable = null;
                    ImageView titleIcon = null;
                    for (Title title : user.title) {
                        switch (title.title_type) {
                            case 101:
                                titleIcon = titleLeftIcon;
                                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_gfs);
                                break;
                            case 102:
                                titleIcon = titleLeftIcon;
                                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_bfm);
                                break;
                            case 201:
                                titleIcon = titleCenterIcon;
                                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_mlns);
                                break;
                            case 202:
                                titleIcon = titleCenterIcon;
                                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_mlnvs);
                                break;
                            case 210:
                                titleIcon = titleCenterIcon;
                                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_renqi);
                                break;
                            case 220:
                                titleIcon = titleCenterIcon;
                                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_sishe);
                                break;
                            case 310:
                                titleIcon = titleRightIcon;
                                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_fh);
                                break;
                            case 320:
                                titleIcon = titleRightIcon;
                                drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_tuhao);
                                break;
                        }
                        if (titleIcon != null) {
                            titleIcon.setVisibility(View.VISIBLE);

                            titleIcon.setImageDrawable(drawable);
                            // AnimationDrawable does not play by itself, so start is called after
                            // it is attached to the ImageView.
                            drawable.start();
                        }
                    }
                }

                // Sums every gift's count for the header; gifts with counts 2 and 3 give a total
                // of 5 shown in parentheses, while a total of 0 shows the label without a number.
                if (giftList != null && giftList.size() != 0) {
                    int giftCount = 0;
                    for (ReceiveGift gift : giftList) {
                        giftCount += gift.count;
                    }

                    if (giftCount > 0) {
                        giftCountView.setText("礼物(" + giftCount + "):");
                    } else {
                        giftCountView.setText("礼物:");
                    }

                    giftView.setVisibility(View.VISIBLE);

                    // Adapter and layout manager are attached on the first bind that has gifts;
                    // later binds reuse them and only notify.
                    if (giftRecycler.getAdapter() == null) {
                        giftRecycler.setAdapter(new GiftAdapter());
                        giftRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    }

                    // The recycler, its container and each item view (see GiftViewHolder) all open
                    // the same GiftActivity, so taps anywhere in the section lead there.
                    giftRecycler.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GiftActivity.start(getContext(), user.jid, user.nickname);
                        }
                    });

                    giftView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GiftActivity.start(getContext(), user.jid, user.nickname);
                        }
                    });

                    giftRecycler.getAdapter().notifyDataSetChanged();

                } else {
                    giftView.setVisibility(View.GONE);
                }

                if (loveList != null && loveList.size() != 0) {
                    // Prefix is the first-person word on one's own profile and getThirdGender()
                    // otherwise, followed by the section suffix.
                    String title = isSelf ? "我" : user.getThirdGender();
                    title += "的关爱大使：";
                    loveTitleView.setText(title);
                    loveView.setVisibility(View.VISIBLE);

                    // Height fits one row of 90dp for up to four lovers and two rows beyond that,
                    // plus 20dp; five lovers give 2 × 90 + 20 = 200dp, three give 110dp. Each dp
                    // value is converted separately, so rounding happens per term.
                    int line = loveList.size() > 4 ? 2 : 1;
                    int height = DisplayUtils.dpToPx(getContext(), 90.0F) * line + DisplayUtils.dpToPx(getContext(), 20.0F);
                    lovesGrid.getLayoutParams().height = height;
                    lovesGrid.requestLayout();

                    if (loverAdapter == null) {
                        loverAdapter = new LoverAdapter();
                        lovesGrid.setAdapter(loverAdapter);
                    }

                    loverAdapter.notifyDataSetChanged();

                    // Listener is set again on every bind and looks the lover up through the
                    // adapter, so it always reads the current loveList.
                    lovesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Lover lover = loverAdapter.getLover(position);
                            LoverDetailDialog loverDetailDialog = new LoverDetailDialog(getContext(), lover, user.jid, user.gender);
                            loverDetailDialog.show();
                        }
                    });

                } else {
                    loveView.setVisibility(View.GONE);
                }

                user.displayName(nameView);
                idView.setText("ID: " + user.jid);
                // An empty or null status is replaced by a placeholder sentence built around
                // getThirdGender().
                if (TextUtils.isEmpty(user.status)) {
                    statusView.setText(user.getThirdGender() + "很含羞，还没准备好介绍自己");
                } else {
                    statusView.setText(user.status);
                }

                winRateView.setText(String.valueOf(user.getWinRate()));
                // Win rate below 30 marks the view selected, so 29 is selected and 30 is not.
                if (user.getWinRate() < 30) {
                    winRateView.setSelected(true);
                } else {
                    winRateView.setSelected(false);
                }

                // Cleared first so repeated binds do not append duplicate labels; labels then
                // appear in the order added below.
                labelView.removeAllViews();

                if (!TextUtils.isEmpty(user.location)) {
                    addLabel(user.location, R.drawable.profile_label_location);
                }

                // Exactly one gender label is added, chosen by UserInfo.isGirl.
                if (UserInfo.isGirl(user.gender)) {
                    addLabel("美女", R.drawable.profile_label_girl);
                } else {
                    addLabel("帅哥", R.drawable.profile_label_boy);
                }

                if (!TextUtils.isEmpty(user.zodiac)) {
                    addLabel(user.zodiac, R.drawable.profile_label_constellation);
                }

                addLabel("Lv." + user.level, R.drawable.profile_label_level);

                // Rank label appears when rank is positive or level is above 8; level 9 with rank
                // 0 shows it, level 8 with rank 0 does not.
                if (user.rank > 0 || user.level > 8) {
                    addLabel(user.getRankStr(), R.drawable.profile_label_stage);
                }

                // Game data reaches the user from the account-info handler, which copies
                // result.gameData onto user before binding.
                if (user.game_data != null) {
                    gameCountView.setText("狼人杀" + user.game_data.playCount + "场");
                    if (user.game_data.role_data != null && user.game_data.role_data.size() > 0) {
                        roles = user.game_data.role_data;
                    }
                } else {
                    gameCountView.setText("狼人杀0场");
                }

                // The profile block is hidden only when emotion, hobbies and birthday are all
                // empty; the age line below is set either way.
                if (TextUtils.isEmpty(user.emotion) && (user.hobbies == null || user.hobbies.size() == 0) && TextUtils.isEmpty(user.birthday)) {
                    dividerProfileView.setVisibility(View.GONE);
                    profileView.setVisibility(View.GONE);
                } else {
                    dividerProfileView.setVisibility(View.VISIBLE);
                    profileView.setVisibility(View.VISIBLE);
                }

                ageView.setText("年龄: " + AgeUtils.getAge(user.birthday));

                if (!TextUtils.isEmpty(user.emotion)) {
                    emotionView.setText("情感: " + user.emotion);
                    emotionView.setVisibility(View.VISIBLE);
                } else {
                    emotionView.setVisibility(View.GONE);
                }

                if (user.hobbies != null && user.hobbies.size() > 0) {
                    // Each hobby is followed by two spaces, trailing ones included; hobbies a and
                    // b give the prefix then "a  b  ".
                    StringBuilder hobbies = new StringBuilder("爱好: ");
                    for (int i = 0; i < user.hobbies.size(); i++) {
                        hobbies.append(user.hobbies.get(i)).append("  ");
                    }
                    hobbyView.setText(hobbies);
                    hobbyView.setVisibility(View.VISIBLE);
                } else {
                    hobbyView.setVisibility(View.GONE);
                }

                // On load completion a blurred copy of the avatar bitmap fills the background
                // view; failure and cancel leave the background as it was.
                AvatarLoader.load(avatarView, user, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        avatarBgView.setImageBitmap(BitmapUtils.blur(bitmap, 15, 8.0F));
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds one white 12sp label with 8dp side padding, 2dp top padding and the given background,
     * then appends it to the wrap view; -2 for width and height is
     * ViewGroup.LayoutParams.WRAP_CONTENT.
     */
    private void addLabel(String labelText, int backResId) {
        TextView label = new TextView(getContext());
        label.setTextSize(12);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        int paddingH = DisplayUtils.dpToPx(getContext(), 8.0F);
        int paddingTop = DisplayUtils.dpToPx(getContext(), 2.0F);
        label.setPadding(paddingH, paddingTop, paddingH, 0);
        label.setText(labelText);
        label.setBackgroundResource(backResId);
        labelView.addView(label, -2, -2);
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, not just once, so changes made elsewhere, such as in
        // EditMyInfoActivity, show up when the user returns.
        super.onResume();
        loadData();
    }

    /**
     * The view_click listener is set even when there are no valid honors, so HornorActivity can
     * open with an empty or null honorList.
     */
    private void bindHonors() {
        findViewById(R.id.view_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HornorActivity.start(getContext(), jid, honorList);
            }
        });
        if (validHonors == null || validHonors.size() == 0) {
            honorView.setVisibility(View.GONE);
        } else {
            honorView.setVisibility(View.VISIBLE);
            arrowHonorView.setVisibility(View.VISIBLE);
            honorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HornorActivity.start(getContext(), jid, honorList);
                }
            });

            honorRecycler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HornorActivity.start(getContext(), jid, honorList);
                }
            });
        }

        // Notified in both branches so the adapter's count, capped at three, always reflects the
        // current validHonors.
        honorRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * The two requests are independent and may finish in either order: the honor callback touches
     * only honor fields and bindHonors, while the account callback replaces user and the lists and
     * calls bindProfile.
     */
    private void loadData() {
        new GameRoomApi().getHornorList(jid, new UICallBack() {
            @Override
            public void onUICallBack(Object result) {
                onHornorListResult((HornorList) result);
            }

            public void onHornorListResult(HornorList result) {
                if (result != null && result.isSuccess()) {
                    honorList = result.honor_list;
                    validHonors = new ArrayList<Hornor>();
                    // Keeps only honors with count > 0; counts 0, 2 and 1 give two valid honors.
                    for (Hornor hornor : honorList) {
                        if (hornor.count > 0) {
                            validHonors.add(hornor);
                        }
                    }
                } else {
                    // On failure honorList is cleared, so the HornorActivity links then pass null.
                    honorList = null;
                }
                bindHonors();
            }
        });

        getHttpRequest().getAccountInfo(jid, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                onAccountInfoResult((AccountInfoResult) o);
            }

            public void onAccountInfoResult(AccountInfoResult result) {
                if (result != null && result.isSuccess()) {
                    user = result.userInfo;
                    // Game data comes as a separate result field and is attached to user so
                    // bindProfile can read it through user.game_data.
                    user.game_data = result.gameData;
                    UserInfoCache2.getInstance().cacheUserInfo(user);

                    // When the profile is the signed-in user, the fresh info also replaces the
                    // session copy and is posted to userService.
                    if (user.jid.equals(SessionManager.getCurrentUser().jid)) {
                        SessionManager.setCurrentUserInfo(user);
                        AppContainer.getInstance().userService.post(user);
                    }

                    // Both lists are replaced even when the response carries null, which hides the
                    // matching sections on the next bind.
                    giftList = result.giftData;
                    loveList = result.loveData;

                    // Only a successful response rebinds; a failed one leaves the previous display
                    // untouched.
                    bindProfile();
                }
            }
        });
    }

    private UserRequest getHttpRequest() {
        if (httpRequest == null) {
            httpRequest = new UserRequest();
        }
        return httpRequest;
    }

    /**
     * Resolves every view once. The honor recycler gets its layout manager and adapter here,
     * before any data arrives, whereas the gift recycler is set up on the first bind that has
     * gifts.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        nameView = (TextView) findViewById(R.id.tv_name);
        idView = (TextView) findViewById(R.id.tv_id);
        editButton = findViewById(R.id.btn_edit);
        bottomView = findViewById(R.id.view_bottom);
        statusView = (TextView) findViewById(R.id.tv_status);
        giftCountView = (TextView) findViewById(R.id.tv_gift_count);
        ageView = (TextView) findViewById(R.id.tv_age);
        profileView = findViewById(R.id.view_profile);
        dividerProfileView = findViewById(R.id.divider_profile);
        signatureView = findViewById(R.id.view_signature);
        dividerSignatureView = findViewById(R.id.divider_signture);
        loveView = findViewById(R.id.view_love);
        titleLeftIcon = (ImageView) findViewById(R.id.iv_title_left);
        titleCenterIcon = (ImageView) findViewById(R.id.iv_title_center);
        titleRightIcon = (ImageView) findViewById(R.id.iv_title_right);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        emotionView = (TextView) findViewById(R.id.tv_emotion);
        moreButton = (ImageView) findViewById(R.id.btn_more);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        avatarBgView = (ImageView) findViewById(R.id.iv_avatar_bg);
        blueButtonText = (CheckedTextView) findViewById(R.id.tv_btn_blue);
        orangeButtonText = (TextView) findViewById(R.id.tv_btn_orange);

        blueButton = findViewById(R.id.btn_blue);
        orangeButton = findViewById(R.id.btn_orange);

        giftView = findViewById(R.id.view_gift);
        giftRecycler = (RecyclerView) findViewById(R.id.recyclerview_gift);
        lovesGrid = (GridView) findViewById(R.id.grid_loves);
        loveTitleView = (TextView) findViewById(R.id.tv_love_title);

        gameCountView = (TextView) findViewById(R.id.tv_game_count);
        winRateView = (TextView) findViewById(R.id.tv_win_rate);
        hobbyView = (TextView) findViewById(R.id.tv_hobby);
        arrowHonorView = findViewById(R.id.arrow_hornor);
        arrowZhanjiView = findViewById(R.id.arrow_zhanji);
        honorView = findViewById(R.id.view_hornor);
        honorRecycler = (RecyclerView) findViewById(R.id.recyclerview_hornor);
        honorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        honorRecycler.setAdapter(new HonorAdapter());
        // Recycler is made non-clickable and not focusable in touch mode; the honor section's own
        // listeners handle taps.
        honorRecycler.setClickable(false);
        honorRecycler.setFocusableInTouchMode(false);
        labelView = (QdWrapView) findViewById(R.id.view_lable);
    }

    /**
     * Every listed view shares one listener that dispatches on the view id.
     */
    private void setClickListeners() {
        avatarView.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        blueButton.setOnClickListener(clickListener);
        orangeButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        findViewById(R.id.view_zhanji).setOnClickListener(clickListener);
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.view_zhanji:
                    // roles may still be null when the user's game data had no role entries.
                    RoleListDialog roleListDialog = new RoleListDialog(getContext(), roles);
                    roleListDialog.show();
                    break;
                case R.id.btn_more:
                    showMoreMenu();
                    break;
                case R.id.btn_blue:
                    // The blue button edits one's own profile; for others, is_friend 0 starts the
                    // add-friend flow and 1 opens chat, while state 2 has no case because the
                    // button is disabled.
                    if (isSelf) {
                        EditMyInfoActivity.start(getContext());
                    } else {
                        if (user != null) {
                            switch (user.is_friend) {
                                case 0:
                                    confirmAddFriend();
                                    break;
                                case 1:
                                    ChatActivity.start(getContext(), user.jid);
                                    break;
                            }
                        }
                    }
                    break;
                case R.id.btn_orange:
                    showGiftDialog();
                    break;
                case R.id.btn_edit:
                    EditMyInfoActivity.start(getContext());
                    break;
                case R.id.iv_avatar:
                    // Preview opens only when an avatar path exists; the path is turned into a
                    // full URL with the same "avatar" kind used for the lovers' grid.
                    if (user != null && !TextUtils.isEmpty(user.avatar)) {
                        ImagePreviewActivity.start(ProfileActivity.this, ImageUrlBuilder.buildUrl(user.avatar, "avatar"));
                    }
                    break;
            }
        }
    };

    /**
     * Gift sending flow: onSendStart shows a progress dialog, and success posts two runnables in
     * order, one that dismisses the progress and toasts, then one that sends the gift message
     * through MessageManager with the values the dialog reports.
     */
    private void showGiftDialog() {
        SendFlowerDialog dialog = new SendFlowerDialog(getContext(), new SendFlowerDialog.OnGiftSendListener() {
            @Override
            public void onSendStart() {
                showProgressDialog("");
            }

            @Override
            public void onSendSuccess(final UserInfo user, final GiftKind kind, final int kindId, final int myGiftCount) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.show(getContext(), "送礼成功", Toast.LENGTH_SHORT);
                    }
                });

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageManager.getInstance().sendGift(user, kind, String.valueOf(kindId), myGiftCount, null);
                    }
                });
            }

            @Override
            public void onDismissRequested() {

            }
        });
        // Target user is set after show, using the user current at tap time.
        dialog.setAnimationEnabled(false);
        dialog.show();
        dialog.updateTargetUser(user, false);
    }

    /**
     * Menu entries depend on state: blacklist status picks the block or unblock entry, and the
     * unfriend entry appears only when is_friend is 1. A friend who is not blacklisted gives four
     * entries; a non-friend gives three. The handler therefore matches the tapped text, not its
     * position, and the cancel entry matches no branch and only dismisses.
     */
    private void showMoreMenu() {
        final List<String> items = new ArrayList<String>();
        items.add("举报");
        items.add(user.is_blacklist == 1 ? "解除黑名单" : "拉黑");
        if (user.is_friend == 1) {
            items.add("断开好友关系");
        }
        items.add("取消");
        dialog = DialogUtils.generateListDialog(getContext(), items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed and cleared before acting, so the block flow below can store its own
                // dialog in the same field.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                String item = items.get(position);
                if (item.equals("举报")) {
                    DialogUtils.showReportDialog(getContext(), user.jid, 0);
                } else if (item.equals("拉黑")) {
                    showBlacklistDialog();
                } else if (item.equals("断开好友关系")) {
                    // Unfriend sends the profile jid; on success it deletes the local mailbox,
                    // notifies friendService, sets is_friend to 0 in memory and cache, and rebinds
                    // so the blue button returns to the add-friend state.
                    getHttpRequest().deleteFriend(new String[]{jid}, new UICallBack() {
                        @Override
                        public void onUICallBack(Object o) {
                            onBaseResult((BaseResult) o);
                        }

                        public void onBaseResult(BaseResult result) {
                            if (result != null && result.isSuccess()) {
                                MailBoxDAO.deleteMailBox(jid, 0);
                                AppContainer.getInstance().friendService.post(jid);
                                ToastUtils.show(getContext(), "已解除好友关系", Toast.LENGTH_SHORT);
                                user.is_friend = 0;
                                UserInfoCache2.getInstance().setFriendState(user.jid, user.is_friend);
                                bindProfile();
                            }
                        }

                        @Override
                        protected void onTipError(String tip) {
                            ToastUtils.showError(getContext(), tip, Toast.LENGTH_SHORT);
                        }
                    });

                } else if (item.equals("解除黑名单")) {
                    // Unblocking only resets the flag and toasts, with no rebind; the flag change
                    // shows up as the block entry the next time the menu is built.
                    getHttpRequest().removeFromBlacklist(new String[]{jid}, new UICallBack() {
                        @Override
                        public void onUICallBack(Object o) {
                            onBaseResult((BaseResult) o);
                        }

                        public void onBaseResult(BaseResult result) {
                            if (result != null && result.isSuccess()) {
                                user.is_blacklist = 0;
                                ToastUtils.show(getContext(), "已解除", Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Confirmation list: position 0 is confirm and sends the block request, position 1 is cancel
     * and only dismisses.
     */
    private void showBlacklistDialog() {
        List<String> items = new ArrayList<String>();
        items.add("确定");
        items.add("取消");
        dialog = DialogUtils.generateLongTitleListDialog(getContext(), items, "加入黑名单，你将不再收到对方的消息", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                switch (position) {
                    case 0:
                        getHttpRequest().addToBlacklist(new String[]{jid}, new UICallBack() {
                            @Override
                            public void onUICallBack(Object o) {
                                onBaseResult((BaseResult) o);
                            }

                            public void onBaseResult(BaseResult result) {
                                if (result != null && result.isSuccess()) {
                                    // On success the flag switches the next menu to the unblock
                                    // entry; any failure, including a null result, shows a retry
                                    // error toast.
                                    user.is_blacklist = 1;
                                    ToastUtils.show(getContext(), "已拉黑", Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtils.showError(getContext(), "拉黑失败，请重试", Toast.LENGTH_SHORT);
                                }
                            }
                        });
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * A positive user.value means adding costs something, so a confirmation dialog quoting the
     * nickname and that value is shown first, and its button sends the request; a value of 0 or
     * less sends at once.
     */
    private void confirmAddFriend() {
        if (user.value > 0) {
            DialogUtils.generalAddFriendDialog(getContext(), "确定加" + user.nickname + "为好友吗？\n加" + user.getThirdGender() + "需要" + user.value + "朵玫瑰", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFriendRequest();
                }
            }).show();
        } else {
            sendFriendRequest();
        }
    }

    /**
     * On success the state becomes 2 (requested) in memory and in the cache, a friend-request
     * message is sent, and bindProfile disables the button at once; loadData then refetches so
     * server state replaces the local guess.
     */
    private void sendFriendRequest() {
        getHttpRequest().addFriend(user.jid, user.nickname, new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                onAddFriendResult((AddFriendResult) o);
            }

            public void onAddFriendResult(AddFriendResult result) {
                if (result != null && result.isSuccess()) {
                    user.is_friend = 2;
                    UserInfoCache2.getInstance().setFriendState(user.jid, user.is_friend);

                    // 发送消息给好友
                    MessageManager.getInstance().sendFriendRequest(user, null);

                    ToastUtils.show(getContext(), "消息发送成功，正在等待对方同意", Toast.LENGTH_SHORT);
                    bindProfile();
                    loadData();
                }
            }

            @Override
            protected void onTipError(String tip) {
                ToastUtils.showError(getContext(), tip, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Reads the activity's loveList live, so replacing the list and calling notifyDataSetChanged
     * is enough to refresh; a null list gives a count of 0.
     */
    private class LoverAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return loveList == null ? 0 : loveList.size();
        }

        @Override
        public Object getItem(int position) {
            return getLover(position);
        }

        public Lover getLover(int position) {
            // Positions come from the grid, which asks only within getCount, so they stay inside
            // the list.
            return loveList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ProtectorHolder holder;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_protector, parent, false);
                holder = new ProtectorHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                holder.frameView = (ImageView) view.findViewById(R.id.iv_frame);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ProtectorHolder) view.getTag();
            }

            Lover lover = getLover(position);
            holder.nameView.setText(lover.nickname);
            // Cleared before the async load so a recycled cell does not show the previous lover's
            // avatar while the new one loads.
            holder.iconView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(lover.avatar, "avatar"), holder.iconView);
            // Only the first cell gets the frame; the else branch resets recycled cells that had
            // it.
            if (position == 0) {
                holder.frameView.setVisibility(View.VISIBLE);
            } else {
                holder.frameView.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Caches the three child views of an item_protector cell in the view's tag to avoid repeated
     * lookups.
     */
    private class ProtectorHolder {
        ImageView iconView;
        ImageView frameView;
        TextView nameView;
    }

    /**
     * Shows icons of the valid honors in the horizontal honor recycler; it reads validHonors
     * directly and is notified from bindHonors.
     */
    private class HonorAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHonorViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHonor((HonorViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // At most three honors are shown on the profile
            if (validHonors == null) {
                return 0;
            } else {
                // Five valid honors give 3 items, two give 2.
                return validHonors.size() > 3 ? 3 : validHonors.size();
            }
        }

        public HonorViewHolder createHonorViewHolder(ViewGroup parent, int viewType) {
            return new HonorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hornor_profile, parent, false));
        }

        public void bindHonor(HonorViewHolder viewHolder, int position) {
            // Cleared first so a reused holder does not flash the previous honor's icon.
            viewHolder.iconView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(validHonors.get(position).icon, viewHolder.iconView);
        }

    }

    private class HonorViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;

        public HonorViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Shows every received gift, with no cap, as an icon and count in the horizontal gift
     * recycler.
     */
    private class GiftAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGiftViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGift((GiftViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return giftList == null ? 0 : giftList.size();
        }

        public GiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
            return new GiftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lover_detail, parent, false));
        }

        public void bindGift(GiftViewHolder viewHolder, int position) {
            ReceiveGift gift = giftList.get(position);
            viewHolder.iconView.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(gift.icon, viewHolder.iconView);
            // Count is prefixed with "x", so a gift with count 3 shows "x3".
            viewHolder.countView.setText("x" + gift.count);
        }
    }

    private class GiftViewHolder extends RecyclerView.ViewHolder {

        private TextView countView;
        private ImageView iconView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            // The listener reads user when tapped, so it uses whatever profile is current at that
            // moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GiftActivity.start(getContext(), user.jid, user.nickname);
                }
            });
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Returns the activity itself, which lets anonymous listeners and inner classes get a Context
     * without writing ProfileActivity.this.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Starts the profile for a jid, passing a UserInfo that may be null for the first paint; the
     * screen loads everything else from jid.
     */
    public static void start(Context context, UserInfo user, String jid) {
        // Returns without starting anything when jid is "100000" or equals
        // UserInfoCache2.guestJid.
        if("100000".equals(jid) || UserInfoCache2.guestJid.equals(jid)){
            return;
        }
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("userinfo", user);
        intent.putExtra("jid", jid);
        context.startActivity(intent);
    }
}
