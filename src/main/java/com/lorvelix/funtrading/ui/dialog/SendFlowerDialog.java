/*
 * Shows a bottom dialog where the user picks a gift from a paged grid and a quantity, then sends
 * it to a target user through GameRoomApi. onCreate builds the views, then loadGiftList fills
 * giftList and freeGiftCounts; GiftPagerAdapter splits giftList into pages of eight, each drawn by
 * a GiftGridAdapter, and grid taps set selectedGiftId. Confirm calls sendGift, which checks the
 * cached SessionManager balance, issues the request, and on success writes the new balances back
 * and notifies OnGiftSendListener. With animation enabled, a pulsing continue button allows repeat
 * sends until about three seconds pass without a tap, and then the dialog closes. Opening a store
 * page sets returningFromRecharge, so regaining window focus reopens the dialog and reloads the
 * balance and the gifts.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.util.Logger;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.GiftInfoResult;
import com.lorvelix.network.http.data.result.GiftKind;
import com.lorvelix.network.http.data.result.SendGiftResult;
import com.lorvelix.ui.animation.AnimationEndListener;
import com.lorvelix.ui.activity.FullScreenWebViewActivity;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.util.KeyboardUtils;
import com.lorvelix.url.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendFlowerDialog extends Dialog {

    private static final String logTag = SendFlowerDialog.class.getSimpleName();

    /**
     * Panel of preset quantities; tapping the count label shows it and any choice in
     * quantityClickListener hides it again.
     */
    private View countPanel;
    private ViewPager viewPager;
    private TextView coinView;
    private View sendTargetView;
    private TextView targetNameView;
    private TextView bottomTextView;
    private ImageView avatarView;
    private EditText countInput;
    private TextView countView;
    private LinearLayout spotsLayout;
    private Button continueButton;
    private Button confirmButton;

    /**
     * Page indicator dots, one per pager page, rebuilt after every gift list load; index n is the
     * dot for page n.
     */
    private ArrayList<View> spotViews = new ArrayList<View>();

    private OnGiftSendListener listener;

    /**
     * Replaced as a whole by loadGiftList; each pager page shows a subList slice of it, and
     * findGift searches it.
     */
    private List<GiftKind> giftList = new ArrayList<GiftKind>();

    /**
     * Set by sendGift to the gift's remaining free sends before the request; the success runnable
     * uses it to reduce freeGiftCounts and then resets it to 0.
     */
    private int freeUsedCount;

    /**
     * The constructor casts the context to this type, so the dialog has to be created from a
     * QDActivity.
     */
    private QDActivity activity;
    private UserInfo targetUser;

    private GiftPagerAdapter pagerAdapter;

    /**
     * Set just before a store or membership page is opened; onWindowFocusChanged consumes it to
     * reopen the dialog and refresh data.
     */
    private boolean returningFromRecharge;
    /**
     * Remembers whether the previous layout pass saw the keyboard, so the custom count input is
     * hidden only on the shown-to-hidden change.
     */
    private boolean keyboardShown;
    /**
     * Created with the constructing thread's looper; all posted UI work, including the combo
     * timer, runs there.
     */
    private Handler handler = new Handler();

    /**
     * 0 means no gift is chosen; sendGift refuses any value of 0 or less.
     */
    private int selectedGiftId;

    /**
     * Maps gift id to remaining free sends; a missing key means the gift has no free sends.
     */
    private HashMap<Integer, Integer> freeGiftCounts = new HashMap<Integer, Integer>();

    /**
     * Detects the soft keyboard from the gap between the root view height and the bottom of the
     * visible frame. For example, a root of 1920 px and a visible bottom of 1100 px give 820 px,
     * which is above 200 dp (600 px at density 3), so the keyboard counts as shown.
     */
    @SuppressLint("NewApi")
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            View rootView = decorView.getRootView();
            int rootViewHeight = rootView.getHeight();
            int windowVisibleHeight = r.bottom;

            int h = rootViewHeight - windowVisibleHeight;
            Logger.d(logTag, "Keyboard Height: "+h);

            if (h > DisplayUtils.dpToPx(getContext(), 200f)) {
                // 键盘显示
                keyboardShown = true;
            } else {
                // When the keyboard has just closed, focus is cleared and the typed-count input is
                // removed, returning the layout to the count label.
                if (keyboardShown) {
                    countInput.clearFocus();
                    countInput.setVisibility(View.GONE);
                }
                keyboardShown = false;
            }
        }
    };

    /**
     * Sets a zero dim amount so the content behind stays visible. Clicks that reach the window
     * content view dismiss the dialog, while clicks on the inner root_view are consumed by its own
     * listener.
     */
    public SendFlowerDialog(Context context, OnGiftSendListener listener) {
        super(context, R.style.FullScreenDialog_BottomIn);
        getWindow().setDimAmount(0f);
        this.listener = listener;
        activity = (QDActivity) context;
        View parent = findViewById(android.R.id.content);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate: ...");
        super.onCreate(savedInstanceState);
        // initViews must run before loadGiftList, because loading writes to countView and calls
        // pagerAdapter.
        setContentView(R.layout.dialog_send_flower);
        initViews();
        loadGiftList();
    }

    private void initViews() {
        coinView = (TextView) findViewById(R.id.tv_coin);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        targetNameView = (TextView) findViewById(R.id.tv_target_username);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        countView = (TextView) findViewById(R.id.tv_count);
        countInput = (EditText) findViewById(R.id.et_count);
        // The text field stays hidden until the "other" quantity option reveals it.
        countInput.setVisibility(View.INVISIBLE);
        bottomTextView = (TextView) findViewById(R.id.tv_bottom);
        sendTargetView = findViewById(R.id.ll_send_target);
        countPanel = findViewById(R.id.view_count);
        spotsLayout = (LinearLayout) findViewById(R.id.ll_spots);
        countPanel.setVisibility(View.GONE);
        continueButton = (Button) findViewById(R.id.btn_continue_confirm);
        continueButton.setOnClickListener(mainClickListener);
        confirmButton.setOnClickListener(mainClickListener);

        // Every preset shares one listener, which turns the view id into a quantity.
        findViewById(R.id.tv_9999).setOnClickListener(quantityClickListener);
        findViewById(R.id.tv_1314).setOnClickListener(quantityClickListener);
        findViewById(R.id.tv_520).setOnClickListener(quantityClickListener);
        findViewById(R.id.tv_99).setOnClickListener(quantityClickListener);
        findViewById(R.id.tv_66).setOnClickListener(quantityClickListener);
        findViewById(R.id.tv_10).setOnClickListener(quantityClickListener);
        findViewById(R.id.tv_1).setOnClickListener(quantityClickListener);
        findViewById(R.id.tv_other).setOnClickListener(quantityClickListener);
        findViewById(R.id.ll_send_target).setOnClickListener(mainClickListener);
        // root_view reaches the default branch of mainClickListener and does nothing there;
        // registering it consumes taps inside the panel so they do not reach the content listener
        // that dismisses.
        findViewById(R.id.root_view).setOnClickListener(mainClickListener);

        // Highlights the dot for the page index reported while scrolling; the size check covers
        // the case where no dots exist, such as before loading or when there is only one gift.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                for (View v1 : spotViews) {
                    v1.setSelected(false);
                }
                if (spotViews.size() > i) {
                    spotViews.get(i).setSelected(true);
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The adapter is attached before any data arrives; with the empty initial list it reports
        // zero pages.
        pagerAdapter = new GiftPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // coinView starts unselected, so the label first shows the gold balance.
        refreshCoinText();
        coinView.setOnClickListener(mainClickListener);

        continueButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);

        countView.setOnClickListener(mainClickListener);
        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Empty text leaves quantity unchanged. Typing "250" sets quantity to 250 and updates
            // the count label; text that cannot be parsed keeps the earlier value.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    try {
                        quantity = Integer.parseInt(editable.toString());
                        countView.setText(String.valueOf(quantity));
                    } catch (NumberFormatException e) {
                        // Text that does not fit in an int keeps the previous quantity.
                    }
                }
            }
        });
    }

    /**
     * The keyboard listener is added on every show and removed on every dismiss, so the
     * dismiss-and-show cycle after a store visit does not stack listeners.
     */
    @Override
    public void show() {
        super.show();
        View decorView = getWindow().getDecorView();
        ViewTreeObserver observe = decorView.getViewTreeObserver();
        observe.addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void dismiss() {
        View decorView = getWindow().getDecorView();
        ViewTreeObserver observe = decorView.getViewTreeObserver();
        observe.removeOnGlobalLayoutListener(keyboardListener);
        super.dismiss();
    }

    /**
     * coinView's selected state serves as the currency flag: selected means a diamond gift is
     * chosen (set in giftItemClickListener), otherwise gold.
     */
    private void refreshCoinText() {
        if (coinView.isSelected()) {
            coinView.setText(SessionManager.getCurrentUserInfo().diamond_num + " 充值");
        } else {
            coinView.setText(SessionManager.getCurrentUserInfo().gold_num + " 购买");
        }
    }

    /**
     * Uses the seat-number form of the target label.
     */
    public void setTargetUser(UserInfo user){
        updateTargetUser(user, true);
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    /**
     * A null user is ignored and the previous target is kept. Before onCreate the views are null,
     * so only targetUser is stored and nothing is drawn.
     */
    public void updateTargetUser(UserInfo user, boolean showSeat) {
        if (user != null) {
            targetUser = user;
            if (targetNameView != null) {
                AvatarLoader.loadAvatar(avatarView, targetUser);
                if (showSeat) {
                    targetNameView.setText(targetUser.seatNum + "号" + targetUser.getName());
                } else {
                    targetNameView.setText(targetUser.getName());
                }
            }
        }
    }

    // Looks up the currently selected gift; the argument is not used for matching.
    private GiftKind findGift(int id) {
        for (GiftKind gift : giftList) {
            if (gift.gift_id == selectedGiftId) {
                return gift;
            }
        }
        return null;
    }

    /**
     * On success it swaps in the new list, rebuilds freeGiftCounts, selects the first gift, and
     * rebuilds the pages (getItemPosition forces every page to be recreated). Dots are rebuilt in
     * a posted runnable, one per page, but only when there is more than one gift: 5 gifts give one
     * dot, 1 gift gives none. A null result or an error only shows a toast.
     */
    private void loadGiftList() {
        countView.setText(String.valueOf(quantity));
        GameRoomApi api = new GameRoomApi();
        api.getGiftInfo(new UICallBack() {
            @Override
            public void onUICallBack(Object o) {
                GiftInfoResult giftInfoResult = (GiftInfoResult) o;
                if (giftInfoResult != null && giftInfoResult.gift_list != null) {
                    giftList = giftInfoResult.gift_list;
                    // Clearing first drops free counts for gifts that are no longer free.
                    freeGiftCounts.clear();
                    if (giftInfoResult.free_gift_list != null) {
                        for (GiftKind giftKind : giftInfoResult.free_gift_list) {
                            freeGiftCounts.put(giftKind.gift_id, giftKind.count);
                        }
                    }
                    // Falls back to 0 (nothing selected) when the list is empty.
                    selectedGiftId = 0;
                    if(giftList != null && giftList.size()>0){
                        selectedGiftId = giftList.get(0).gift_id;
                    }
                    pagerAdapter.notifyDataSetChanged();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            spotsLayout.removeAllViews();
                            spotViews.clear();
                            if (giftList != null && giftList.size() > 1) {
                                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                                    ImageView v = new ImageView(getContext());
                                    v.setImageResource(R.drawable.game_spot_selector);
                                    v.setPadding(10, 0, 10, 0);
                                    spotsLayout.addView(v, -2, -2);
                                    spotViews.add(v);
                                }
                                spotViews.get(0).setSelected(true);
                            }
                        }
                    });
                } else {
                    ToastUtils.show(activity, "数据错误，即将关闭页面", Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void onTipError(String msg) {
                super.onTipError(msg);
                ToastUtils.show(activity, "数据错误，即将关闭页面", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Blocks overlapping requests: set after a request is issued and cleared in both the success
     * and the failure handler.
     */
    private volatile boolean sending;

    /**
     * Returns true only when a request was issued; repeat taps, a missing target or no selected
     * gift return false. When the gift's free sends cover the quantity, no balance check is made.
     * Otherwise only the paid part is checked: 3 free sends, a quantity of 10 and a gold price of
     * 5 need 5 × 7 = 35 gold.
     */
    private boolean sendGift() {
        if (sending) {
            return false;
        }
        if (targetUser == null) {
            ToastUtils.show(getContext(), "请选择送给谁", Toast.LENGTH_SHORT);
            return false;
        }
        if (selectedGiftId <= 0) {
            return false;
        }
        final GiftKind gift = findGift(selectedGiftId);
        freeUsedCount = 0;
        if (freeGiftCounts.containsKey(gift.gift_id)) {
            freeUsedCount = freeGiftCounts.get(gift.gift_id);
        }
        if (freeUsedCount < quantity) {
            // type 1 is priced in gold_num and type 2 in diamond_num; a shortfall opens the
            // matching buy prompt instead of sending.
            if (gift.type == 1 && SessionManager.getCurrentUserInfo().gold_num < gift.gold_num * (quantity-freeUsedCount)) {
                // 余额不足
                showGoldShortDialog();
                return false;
            }
            if (gift.type == 2 && SessionManager.getCurrentUserInfo().diamond_num < gift.diamond_num * (quantity-freeUsedCount)) {
                showDiamondShortDialog();
                return false;
            }
        }
        // The listener hears onSendStart before the network call, so it runs even if the request
        // later fails.
        if (listener != null) {
            listener.onSendStart();
        }
        GameRoomApi api = new GameRoomApi();
        api.sendGiftCount(quantity, targetUser.jid, gift.gift_id, new NetCallback() {
            @Override
            public void onFailed(Object msg) {
                handleSendFailed((BaseResult) msg);
            }

            @Override
            public void onSuccess(Object o) {
                handleSendSuccess((SendGiftResult)o);
            }

            // Copies the returned balance fields into the session user and saves it back, then
            // posts the UI work to the handler. A result whose isSuccess is false only clears the
            // sending flag.
            public void handleSendSuccess(final SendGiftResult result) {
                sending = false;
                try {
                    if (result.isSuccess()) {
                        SessionManager.getCurrentUserInfo().gold_num = result.userinfo.gold_num;
                        SessionManager.getCurrentUserInfo().gold_expense = result.userinfo.gold_expense;
                        SessionManager.getCurrentUserInfo().increase_gold_num = result.userinfo.increase_gold_num;
                        SessionManager.getCurrentUserInfo().diamond_num = result.userinfo.diamond_num;
                        SessionManager.setCurrentUserInfo(SessionManager.getCurrentUserInfo());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshCoinText();
                                // Reduces the free count by what this send used. A free count of 5
                                // with quantity 2 leaves 3; a quantity of 5 or more removes the
                                // entry, and the pages are redrawn to update the price labels.
                                if (freeUsedCount > 0) {
                                    if (freeUsedCount-quantity > 0) {
                                        freeGiftCounts.put(gift.gift_id, freeUsedCount-quantity);
                                    } else {
                                        freeGiftCounts.remove(gift.gift_id);
                                    }
                                    freeUsedCount = 0;
                                    pagerAdapter.notifyDataSetChanged();
                                }
                                // Because canSendAgain returns false, the dialog closes here only
                                // when animation is disabled; in combo mode it stays open for more
                                // taps.
                                if(canSendAgain() || !animationEnabled) {
                                    dismiss();
                                }
                                if (listener != null) {
                                    listener.onSendSuccess(targetUser, gift, quantity, result.increase_charm);
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs on the activity's UI thread. Error code 40322 opens the gold prompt, 40321 the
            // diamond prompt, and 40323 a one-button notice in tipDialog; a null result or any
            // other code shows a generic toast.
            public void handleSendFailed(final BaseResult result) {
                sending = false;
                activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result == null) {
                        ToastUtils.show(activity, "数据错误", Toast.LENGTH_SHORT);
                    } else if (result.errorCode == 40322) {
                        showGoldShortDialog();
                    } else if (result.errorCode == 40323) {
                        // tipDialog is shared, so any prompt still showing is cancelled before it
                        // is replaced.
                        if (tipDialog != null && tipDialog.isShowing()) {
                            tipDialog.cancel();
                        }
                        tipDialog = DialogUtils.generalSendGiftDialog(activity, "你的等级不够，请升级VIP等级",
                                "知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        tipDialog.dismiss();
                                    }
                                });
                        tipDialog.show();
                    } else if (result.errorCode == 40321) {
                        showDiamondShortDialog();
                    } else {
                        ToastUtils.show(activity, "数据错误", Toast.LENGTH_SHORT);
                    }
                }
            });
            }
        });
        // Set only after the request has been issued; each early return above leaves the flag
        // unchanged.
        sending = true;
        return true;
    }

    /**
     * Returns a constant false, so the success path's dismissal depends only on animationEnabled.
     */
    private boolean canSendAgain() {
        return false;
    }

    /**
     * Shared by the two low-balance prompts and the failure notice, so at most one of them is
     * tracked at a time.
     */
    private Dialog tipDialog;

    /**
     * The buy button sets returningFromRecharge before opening the store page, so the dialog
     * refreshes the balance when focus comes back.
     */
    private void showDiamondShortDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.cancel();
        }
        tipDialog = DialogUtils.generateDialog(getContext(), "钻石不足，立即购买?", "购买", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                        }
                        returningFromRecharge = true;
                        FullScreenWebViewActivity.start(getContext(), UrlConfig.getStoreType3Url());
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                        }
                    }
                });
        tipDialog.show();
    }

    /**
     * Same flow as the diamond prompt, including the same store URL; only the message differs.
     */
    private void showGoldShortDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.cancel();
        }
        tipDialog = DialogUtils.generateDialog(getContext(), "金币不足，立即购买?", "购买", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                returningFromRecharge = true;
                FullScreenWebViewActivity.start(getContext(), UrlConfig.getStoreType3Url());
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
            }
        });
        tipDialog.show();
    }

    /**
     * Time of the last confirm or continue tap; resetComboRunnable measures the idle time from it.
     */
    private long lastClickTime;
    /**
     * True from the first animated send until finishSendAnimation ends the combo.
     */
    private boolean comboActive;
    /**
     * Set when the three-second window passes or when a different gift is picked during a combo;
     * it blocks continue taps and makes the animation loop close the dialog.
     */
    private boolean comboExpired;
    /**
     * Posted 3100 ms after a tap, so it checks just after the 3000 ms window. A tap at t=0 with no
     * later tap gives 3100 > 3000 and expires the combo; a continue tap removes and reposts it,
     * moving the deadline.
     */
    private Runnable resetComboRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - lastClickTime > 3000L&&comboActive) {
                comboExpired = true;
            }
        }
    };

    /**
     * Pulses the continue button: scale up by 6% over 250 ms, then reverse once, for 500 ms. At
     * each end it checks for expiry, waits 250 ms, checks again, and restarts, so a cycle takes
     * about 750 ms and expiry is noticed within one cycle.
     */
    private void playSendAnimation() {
        comboActive = true;
        final Animation animation = new ScaleAnimation(1.0f, 1.06f, 1.0f,  1.06f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation ani) {
                Logger.i("testani--", "onEnd");
                if(!finishSendAnimation()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!finishSendAnimation()) {
                                // reset() is needed before restarting a finished Animation object
                                // on the same view.
                                animation.reset();
                                continueButton.startAnimation(animation);
                            }
                        }
                    }, 250);
                }
            }
        });
        continueButton.startAnimation(animation);
    }

    /**
     * Consumes the expired flag and ends the combo, then posts a dismiss that also restores the
     * picker layout, so the next show starts from gift selection. Returning true stops the
     * animation loop.
     */
    private boolean finishSendAnimation() {
        if (comboExpired) {
            comboExpired = false;
            comboActive = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    confirmButton.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    spotsLayout.setVisibility(View.VISIBLE);
                    sendTargetView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.VISIBLE);
                    continueButton.clearAnimation();
                    continueButton.setVisibility(View.GONE);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * When false, confirm only sends, and a successful send closes the dialog at once without the
     * combo.
     */
    private boolean animationEnabled = true;

    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_confirm:
                    // Combo mode starts only when sendGift actually issued a request; the picker
                    // is hidden and only the continue button remains.
                    if (sendGift()) {
                        lastClickTime = System.currentTimeMillis();
                        if (animationEnabled) {
                            confirmButton.setVisibility(View.GONE);
                            viewPager.setVisibility(View.GONE);
                            sendTargetView.setVisibility(View.GONE);
                            countPanel.setVisibility(View.GONE);
                            spotsLayout.setVisibility(View.GONE);
                            countView.setVisibility(View.INVISIBLE);
                            continueButton.setVisibility(View.VISIBLE);
                            playSendAnimation();
                            handler.postDelayed(resetComboRunnable, 3100L);
                        }
                    }
                    break;
                case R.id.tv_coin:
                    // The selected state (diamond gift) opens the store of type 2, otherwise type
                    // 3; either way the dialog refreshes on return.
                    returningFromRecharge = true;
                    if (view.isSelected()) {
                        FullScreenWebViewActivity.start(getContext(), UrlConfig.getStoreType2Url());
                    } else {
                        FullScreenWebViewActivity.start(getContext(), UrlConfig.getStoreType3Url());
                    }
                    break;
                case R.id.tv_count:
                    countPanel.setVisibility(View.VISIBLE);
                    // The bottom text shows the current count while the quantity panel is open.
                    bottomTextView.setText(countView.getText());
                    break;
                case R.id.ll_send_target:
                    listener.onDismissRequested();
                    break;
                case R.id.btn_continue_confirm:
                    // Taps after expiry are ignored. Each accepted tap restarts the timer before
                    // sending, so the window counts from the latest tap even when sendGift returns
                    // false because a request is still in flight.
                    if (!comboExpired) {
                        lastClickTime = System.currentTimeMillis();
                        handler.removeCallbacks(resetComboRunnable);
                        handler.postDelayed(resetComboRunnable, 3100L);
                        sendGift();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts at 1 and is changed by the presets and the typed-count field; sendGift reads it when
     * a request is issued.
     */
    private int quantity = 1;

    /**
     * Presets set quantity directly. "other" leaves quantity as it is and opens the text field
     * with the keyboard, and the TextWatcher applies the typed value later. Every branch then
     * closes the panel and refreshes both count labels.
     */
    private View.OnClickListener quantityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_9999:
                    quantity = 9999;
                    break;
                case R.id.tv_1314:
                    quantity = 1314;
                    break;
                case R.id.tv_520:
                    quantity = 520;
                    break;
                case R.id.tv_99:
                    quantity = 99;
                    break;
                case R.id.tv_66:
                    quantity = 66;
                    break;
                case R.id.tv_10:
                    quantity = 10;
                    break;
                case R.id.tv_1:
                    quantity = 1;
                    break;
                case R.id.tv_other:
                    countInput.setVisibility(View.VISIBLE);
                    countInput.requestFocus();
                    KeyboardUtils.showKeyboard(countInput);
                    break;
                default:
                    break;
            }
            countPanel.setVisibility(View.GONE);
            bottomTextView.setText(String.valueOf(quantity));
            countView.setText(String.valueOf(quantity));
        }
    };


    /**
     * Enter and numpad Enter send at once through sendGift, bypassing the combo layout, and report
     * the key as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(logTag, "onKeyUp : keyCode=" + keyCode + "\tevent=" + event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // fall-through
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                sendGift();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * After a store page returns focus, the dialog is dismissed and shown again 50 ms later, which
     * also re-registers the keyboard listener. It then fetches fresh account data for the balance
     * label and reloads gifts, which moves the selection back to the first gift.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && returningFromRecharge) {
            returningFromRecharge = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            show();
                            UserRequest request = new UserRequest();
                            request.getAccountInfo(SessionManager.getCurrentUser().jid, new UICallBack() {
                                @Override
                                public void onUICallBack(Object o) {
                                    AccountInfoResult result = (AccountInfoResult) o;
                                    if (result != null) {
                                        SessionManager.setCurrentUserInfo(result.userInfo);
                                        refreshCoinText();
                                    }
                                }
                            });
                            loadGiftList();
                        }
                    }, 50);
                }
            });
        }
    }

    /**
     * Holds the looked-up views of one grid cell.
     */
    class GiftViewHolder {
        ImageView iconView;
        ImageView selectedView;
        TextView priceView;
        TextView nameView;
        View dividerLeft;
        View dividerRight;
        View dividerTop;
        View dividerBottom;
    }

    /**
     * items is one page slice of up to eight gifts, laid out in four columns.
     */
    private class GiftGridAdapter extends BaseAdapter {

        List<GiftKind> items;

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items != null ? items.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup view) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(view.getContext()).inflate(R.layout.item_gift_grid_small, view, false);
            }
            // A holder already present in the row's tag is reused; otherwise a new one is created
            // and its views are looked up.
            GiftViewHolder holder = row.getTag() != null ? (GiftViewHolder) row.getTag() : new GiftViewHolder();
            if (row.getTag() == null) {
                holder.dividerBottom = row.findViewById(R.id.divider_bottom);
                holder.dividerTop = row.findViewById(R.id.divider_top);
                holder.dividerLeft = row.findViewById(R.id.divider_left);
                holder.dividerRight = row.findViewById(R.id.divider_right);
                holder.priceView = (TextView) row.findViewById(R.id.iv_coin);
                holder.nameView = (TextView) row.findViewById(R.id.tv_name);
                holder.iconView = (ImageView) row.findViewById(R.id.iv_icon);
                holder.selectedView = (ImageView) row.findViewById(R.id.iv_selected);
            }
            // For eight cells in four columns, index is the grid row (0 or 1) and rowIndex the
            // column. Cell 5 has index 1 and rowIndex 1, so it gets top, bottom and right
            // dividers; cell 3 has index 0 and rowIndex 3, so it gets only the top one.
            int index = i / 4;
            int rowIndex = i % 4;
            // All dividers are reset before any are shown because recycled rows keep the
            // visibility from their previous position.
            holder.dividerTop.setVisibility(View.GONE);
            holder.dividerBottom.setVisibility(View.GONE);
            holder.dividerLeft.setVisibility(View.GONE);
            holder.dividerRight.setVisibility(View.GONE);
            holder.dividerTop.setVisibility(View.VISIBLE);
            if (index == 1) {
                holder.dividerBottom.setVisibility(View.VISIBLE);
            }
            if (rowIndex != 3) {
                holder.dividerRight.setVisibility(View.VISIBLE);
            }
            GiftKind gift = (GiftKind) getItem(i);
            UserInfo user = SessionManager.getCurrentUserInfo();
            // Label precedence: remaining free sends first, then the advanced-member lock (is_vip
            // 2 without vvip), then the member lock (is_vip 1 with neither vip nor vvip), else the
            // price in gold or diamonds by type. The enabled state is true for the first three
            // labels and false for a plain price.
            if (freeGiftCounts.containsKey(gift.gift_id) && freeGiftCounts.get(gift.gift_id) > 0) {
                holder.priceView.setText("免费" + freeGiftCounts.get(gift.gift_id) + "次");
                holder.priceView.setEnabled(true);
            } else if (gift.is_vip == 2 && user.vvip == 0) {
                holder.priceView.setEnabled(true);
                holder.priceView.setText("高级会员");
            } else if (gift.is_vip == 1 && user.vvip == 0 && user.vip == 0) {
                holder.priceView.setEnabled(true);
                holder.priceView.setText("会员");
            } else {
                holder.priceView.setEnabled(false);
                if (gift.type == 1) {
                    holder.priceView.setText(gift.gold_num + "金币");
                } else {
                    holder.priceView.setText(gift.diamond_num + "钻石");
                }
            }
            AvatarLoader.loadImage(holder.iconView, gift.icon);
            // The check mark follows selectedGiftId, so changing the selection needs a page
            // redraw.
            if (selectedGiftId == gift.gift_id) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.INVISIBLE);
            }
            holder.nameView.setText(gift.name);
            return row;
        }
    }

    private Dialog vipDialog;

    /**
     * Picking a different gift during a combo cancels the pending timer and marks the combo
     * expired, so the animation loop closes the dialog. A locked gift opens a membership prompt
     * and is not selected; otherwise the gift is selected and the coin label switches to that
     * gift's currency.
     */
    private AdapterView.OnItemClickListener giftItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            GiftKind gift = (GiftKind) adapterView.getAdapter().getItem(i);
            if (gift != null) {
                if (gift.gift_id != selectedGiftId
                        && comboActive) {
                    handler.removeCallbacks(resetComboRunnable);
                    comboExpired = true;
                }
                UserInfo user = SessionManager.getCurrentUserInfo();
                if (gift.is_vip == 2 && user.vvip == 0) {
                    vipDialog = DialogUtils.generateDialog(getContext(), "开通高级会员即可解锁" + gift.name,
                            "开通", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (vipDialog != null) {
                                vipDialog.dismiss();
                            }
                            returningFromRecharge = true;
                            FullScreenWebViewActivity.start(getContext(), UrlConfig.getStoreType3Url());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (vipDialog != null) {
                                vipDialog.dismiss();
                            }
                        }
                    });
                    vipDialog.show();
                } else if(gift.is_vip == 1 && user.vvip == 0 && user.vip == 0
                    ){
                    vipDialog = DialogUtils.generateDialog(getContext(), "开通会员即可解锁" + gift.name,
                        "开通", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (vipDialog != null) {
                                vipDialog.dismiss();
                            }
                            returningFromRecharge = true;
                            FullScreenWebViewActivity.start(getContext(), UrlConfig.getStoreType3Url());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (vipDialog != null) {
                                vipDialog.dismiss();
                            }
                        }
                    });
                    vipDialog.show();
                } else {
                    selectedGiftId = gift.gift_id;
                    if (gift.type == 1) {
                        coinView.setText(String.valueOf(SessionManager.getCurrentUserInfo().gold_num) + " 购买");
                        coinView.setSelected(false);
                    } else {
                        coinView.setText(String.valueOf(SessionManager.getCurrentUserInfo().diamond_num) + " 充值");
                        coinView.setSelected(true);
                    }
                    // With getItemPosition returning POSITION_NONE, this rebuilds every page,
                    // which moves the check mark.
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Number of pages is the gift count divided by eight, rounded up: 17 gifts give 2 + 1 = 3
     * pages.
     */
    private class GiftPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return giftList != null ? (giftList.size() / 8 + (giftList.size() % 8 > 0 ? 1 : 0)) : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            GridView grid = new GridView(viewGroup.getContext());
            grid.setSelector(viewGroup.getResources().getDrawable(R.drawable.null_selector));
            grid.setNumColumns(4);
            GiftGridAdapter adapter = new GiftGridAdapter();
            adapter.items = new ArrayList<GiftKind>();
            // Full pages take eight gifts; the last page takes the rest, so for 17 gifts page 2
            // shows subList(16, 17).
            if (i < getCount() - 1) {
                adapter.items = giftList.subList(i * 8, (i + 1) * 8);
            } else {
                Logger.i("djidjdi", i * 8 + ":::" + giftList.size());
                adapter.items = giftList.subList(i * 8, giftList.size());
            }
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(giftItemClickListener);
            // The grid fills the page in both dimensions.
            viewGroup.addView(grid, -1, -1);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object o) {
            viewGroup.removeView((View) o);
        }

        /**
         * Every notifyDataSetChanged destroys and recreates all pages, which is how selection
         * marks and free counts appear again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * onSendStart fires before each request, onSendSuccess after a successful one with the target,
     * gift, quantity and charm increase, and onDismissRequested when the target area is tapped.
     */
    public interface OnGiftSendListener {
        public void onSendStart();

        public void onSendSuccess(UserInfo target, GiftKind gift, int quantity, int increase_charm);

        public void onDismissRequested();

    }


}
