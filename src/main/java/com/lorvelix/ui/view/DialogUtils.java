/*
 * Builds the app's popup dialogs as static factory methods. Each one inflates a layout, fills in
 * text, wires its buttons to listeners from the caller and applies Dialog styles and cancel rules.
 * Most factories return the dialog unshown, so the caller decides when to call show().
 * showLoverDialog, generalDialogWithTwoLinearBtn, generateAddFriendDialog,
 * generateInvokeFriendsDialog and showReportDialog show it themselves. Many factories hand the
 * finished dialog to processDialogWidth, which sizes the window from the screen width. The only
 * shared state is the static tempDialog used by showReportDialog; the friend-invite dialog also
 * depends on paging state held in the UserInfoCache2 singleton.
 */
package com.lorvelix.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.InviteFriendsAdapter;
import com.lorvelix.funtrading.ui.tools.EmojiHelper;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.utils.image.AvatarLoader;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.network.http.data.result.VersionInfo;
import com.lorvelix.ui.adapter.StringListAdapter;
import com.lorvelix.ui.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds static factories only, so no instance is ever needed. The SuppressLint entries silence two
 * lint checks: one for inflating with a null parent, which every factory here does because a
 * dialog's content view has no parent when it is inflated, and one for repeated view-id lookups.
 */
@SuppressLint({"InflateParams", "CutPasteId"})
public class DialogUtils {

    /**
     * 带有一个确认按钮的对话框
     */
    public static Dialog generateDialog(Context context, int stringId, View.OnClickListener listener) {
        // Resolves the string resource and delegates to the text overload, so both share the same
        // layout, outside-touch cancel and width handling. An id that does not exist makes
        // getString throw Resources.NotFoundException.
        Resources res;
        res = context.getResources();
        String text = res.getString(stringId);
        return generateDialog(context, text, listener);
    }

    /**
     * 带有一个确认按钮的对话框
     */
    public static Dialog generateDialog(final Context context,
                                        String text, View.OnClickListener listener) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout root's own LayoutParams. The dialog window's
        // width is set afterwards by processDialogWidth instead.
        View wrapView = mInflater.inflate(R.layout.global_alert_dialog, null);
        Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);

        TextView content = (TextView) wrapView.findViewById(R.id.alert_content);
        content.setText(text);

        mAlertDialog.setContentView(wrapView);
        Button confirmButton = (Button) wrapView.findViewById(R.id.confirm);
        // The listener is attached as it is, so tapping confirm does not dismiss the dialog. The
        // listener has to close it, or the user can tap outside, since outside-touch cancel is
        // enabled below.
        confirmButton.setOnClickListener(listener);
        mAlertDialog.setCanceledOnTouchOutside(true);
        processDialogWidth(mAlertDialog, context);
        return mAlertDialog;
    }

    /**
     * 带有一个确认按钮的对话框
     */
    public static Dialog generateDialog(final Context context,
                                        String message, String btnConfirm, final DialogInterface.OnClickListener confirmListener) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View wrapView = mInflater.inflate(
                R.layout.global_alert_dialog, null);
        // Declared final because the anonymous click handler below captures it and passes it to
        // confirmListener.
        final Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);

        TextView content = (TextView) wrapView.findViewById(R.id.alert_content);
        content.setText(message);

        mAlertDialog.setContentView(wrapView);
        Button confirmButton = (Button) wrapView.findViewById(R.id.confirm);
        // The button label comes from btnConfirm rather than from the layout default.
        confirmButton.setText(btnConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adapts the View click into a DialogInterface callback, so the listener receives
                // this dialog and can call dismiss() on it. The which argument is always 0 here,
                // which is none of DialogInterface's BUTTON_ constants (those are negative), so a
                // listener shared with AlertDialog should not branch on it.
                confirmListener.onClick(mAlertDialog, 0);
            }
        });
        processDialogWidth(mAlertDialog, context);
        mAlertDialog.setCanceledOnTouchOutside(true);
        return mAlertDialog;
    }

    /**
     * 带有确认取消按钮的对话框
     */
    public static Dialog generateDialog(Context context,
                                        String text, String btnLeft, String btnRight,
                                        View.OnClickListener leftListener, View.OnClickListener rightListener) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Two-button variant: the left text and listener go to the view with id ok, and the right
        // ones go to the view with id cancel.
        View wrapView = mInflater.inflate(R.layout.global_alert_dialog_2, null);
        Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);
        mAlertDialog.setContentView(wrapView);

        TextView content = (TextView) wrapView.findViewById(R.id.alert_content);
        content.setText(text);

        Button btnLeftBtn = (Button) wrapView.findViewById(R.id.ok);
        btnLeftBtn.setText(btnLeft);
        btnLeftBtn.setOnClickListener(leftListener);


        // Neither button dismisses the dialog on its own; each listener decides whether to close
        // it.
        Button btnRightBtn = (Button) wrapView.findViewById(R.id.cancel);
        btnRightBtn.setOnClickListener(rightListener);
        btnRightBtn.setText(btnRight);

        mAlertDialog.setCanceledOnTouchOutside(true);
        processDialogWidth(mAlertDialog, context);
        return mAlertDialog;
    }

    /**
     * 更新APP的对话框
     */
    public static Dialog generateUpdateDialog(final Context ctx, final VersionInfo info, boolean isForce) {
        LayoutInflater mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View wrapView = mInflater.inflate(R.layout.update_dialog_2, null);
        final Dialog mAlertDialog = new Dialog(ctx, R.style.PopDialog);
        mAlertDialog.setContentView(wrapView);

        ((TextView) wrapView.findViewById(R.id.tv_content))
                .setText(TextUtils.isEmpty(info.des) ? "新版本" : info.des);
        ((TextView) wrapView.findViewById(R.id.tv_title)).setText("发现新版本"+info.appVer);

        Button btnConfirm = (Button) wrapView.findViewById(R.id.ok);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens downloadUrl with ACTION_VIEW so that whichever app handles the URI
                    // takes over. The dialog is not dismissed, so a forced update is still on
                    // screen when the user returns.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(info.downloadUrl));
                    ctx.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        Button btnCancel = (Button) wrapView.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        // For a forced update, the cancel button is removed and both back-key and outside-touch
        // cancel are turned off, leaving download as the only control. With isForce false, all
        // three ways to close the dialog stay available.
        if (isForce) {  //强制更新
            btnCancel.setVisibility(View.GONE);
        }
        mAlertDialog.setCancelable(!isForce);
        mAlertDialog.setCanceledOnTouchOutside(!isForce);

        processDialogWidth(mAlertDialog, ctx);
        return mAlertDialog;
    }

    // Shows at once and returns nothing, so callers cannot close it from outside. Only the ok
    // button, the back key or an outside touch closes it.
    public static void showLoverDialog(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View wrapView = mInflater.inflate(R.layout.dialog_lover, null);
        final Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);
        mAlertDialog.setContentView(wrapView);

        Button btnConfirm = (Button) wrapView.findViewById(R.id.ok);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        processDialogWidth(mAlertDialog, context);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
    }

    public static Dialog generateDialog(Context context, String title, String content, String btnLeft, String btnRight, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View wrapView = mInflater.inflate(R.layout.global_alert_dialog_5, null);
        Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);
        mAlertDialog.setContentView(wrapView);

        // A null title or content hides that TextView entirely. An empty string keeps the view
        // visible but blank, because only null is checked.
        if (title != null)
            ((TextView) wrapView.findViewById(R.id.title_dialog)).setText(title);
        else
            wrapView.findViewById(R.id.title_dialog).setVisibility(View.GONE);

        if (content != null)
            ((TextView) wrapView.findViewById(R.id.alert_content)).setText(content);
        else
            wrapView.findViewById(R.id.alert_content).setVisibility(View.GONE);

        // Button wiring matches the other two-button overload: ok gets the left text and listener,
        // cancel gets the right ones, and neither dismisses by itself.
        Button btnLeftBtn = (Button) wrapView.findViewById(R.id.ok);
        btnLeftBtn.setText(btnLeft);
        btnLeftBtn.setOnClickListener(leftListener);


        Button btnRightBtn = (Button) wrapView.findViewById(R.id.cancel);
        btnRightBtn.setOnClickListener(rightListener);
        btnRightBtn.setText(btnRight);

        mAlertDialog.setCanceledOnTouchOutside(true);
        processDialogWidth(mAlertDialog, context);
        return mAlertDialog;
    }

    // Sets the window width to the screen width minus 40 times the density value from
    // DisplayUtils, leaving a margin on both sides. For example, on a screen 1080 px wide where
    // getDensity returns 3, the width becomes 1080 - 120 = 960. A null dialog, or one without a
    // window, is left alone, and the height is not touched.
    public static void processDialogWidth(Dialog dialog, Context context) {
        if (dialog != null) {
            Window win = dialog.getWindow();
            if (win != null) {
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.width = DisplayUtils.getScreenWidth(context) - DisplayUtils.getDensity(context) * 40;
                // Writing the params back through setAttributes is what makes the window apply the
                // new size; changing the object alone does not trigger a relayout.
                win.setAttributes(lp);
            }
        }
    }

    public static void processDialogHeight(Dialog dialog, Context context) {
        if (dialog != null) {
            Window win = dialog.getWindow();
            if (win != null) {
                WindowManager.LayoutParams lp = win.getAttributes();
                // Same pattern as the width, using 240 times the density value. On a 1920 px tall
                // screen with density 3 this gives 1920 - 720 = 1200. Only the friend-invite
                // dialog uses it.
                lp.height = DisplayUtils.getScreenHeight(context) - DisplayUtils.getDensity(context) * 240;
                win.setAttributes(lp);
            }
        }
    }

    /**
     * 选择性别的dialog
     */
    public static Dialog generateSexDialogCancelable(Context context, String jid, View.OnClickListener listener) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View wrapView = mInflater.inflate(R.layout.global_alert_dialog_sex_cancelable, null);
        TextView tvMale = (TextView) wrapView.findViewById(R.id.tv_male);
        TextView tvFemale = (TextView) wrapView.findViewById(R.id.tv_female);
        // Both gender options share one listener, so the listener must tell them apart by the
        // clicked view, for example by its id. Clicks do not dismiss the dialog, and no width
        // processing is applied, so the layout's own width is kept.
        tvMale.setOnClickListener(listener);
        tvFemale.setOnClickListener(listener);

        Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);
        mAlertDialog.setContentView(wrapView);
        mAlertDialog.setCanceledOnTouchOutside(true);
        return mAlertDialog;
    }

    /**
     * 带有列表选择内容的对话框
     */
    public static Dialog generateListDialog(Context context, List<String> items, AdapterView.OnItemClickListener listener) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View wrapView = mInflater.inflate(R.layout.global_alert_dialog_3, null);
        ListView listView = (ListView) wrapView.findViewById(R.id.list_dialog);
        // Rows are rendered by StringListAdapter with the global_alert_dialog_4_item row layout.
        // The listener receives the tapped row's position. The dialog is not dismissed on
        // selection and its width is not adjusted.
        listView.setAdapter(new StringListAdapter(context, items, -1, R.layout.global_alert_dialog_4_item));
        listView.setOnItemClickListener(listener);
        Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);
        mAlertDialog.setContentView(wrapView);
        mAlertDialog.setCanceledOnTouchOutside(true);
        return mAlertDialog;
    }

    /**
     * 带有列表选择内容的对话框
     */
    public static Dialog generateListDialog(Context context, List<String> items, String title, AdapterView.OnItemClickListener listener) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View wrapView = mInflater.inflate(R.layout.global_alert_dialog_3, null);
        ListView listView = (ListView) wrapView.findViewById(R.id.list_dialog);
        TextView tvTitle = (TextView) wrapView.findViewById(R.id.title_dialog);
        // Same as the untitled list dialog, except that it fills the title and makes both the
        // title and its divider visible. The untitled overload leaves both at their layout
        // visibility.
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        ((TextView) wrapView.findViewById(R.id.divider_title)).setVisibility(View.VISIBLE);
        listView.setAdapter(new StringListAdapter(context, items, -1, R.layout.global_alert_dialog_4_item));
        listView.setOnItemClickListener(listener);
        Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);
        mAlertDialog.setContentView(wrapView);
        mAlertDialog.setCanceledOnTouchOutside(true);
        return mAlertDialog;
    }

    /**
     * 带有listview的多行提示dialog
     */
    public static Dialog generateLongTitleListDialog(Context context, List<String> items, List<Integer> itemsIcon, String title, AdapterView.OnItemClickListener listener) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the long-title layout; the title, divider, list and listener are wired the same way
        // as in the titled list dialog.
        View wrapView = mInflater.inflate(R.layout.global_alert_dialog_3_longtitle, null);
        ListView listView = (ListView) wrapView.findViewById(R.id.list_dialog);
        TextView tvTitle = (TextView) wrapView.findViewById(R.id.title_dialog);
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        ((TextView) wrapView.findViewById(R.id.divider_title)).setVisibility(View.VISIBLE);
        listView.setAdapter(new StringListAdapter(context, items, -1, R.layout.global_alert_dialog_4_item));
        listView.setOnItemClickListener(listener);
        Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);
        mAlertDialog.setContentView(wrapView);
        mAlertDialog.setCanceledOnTouchOutside(true);
        return mAlertDialog;
    }


    /**
     * 带有listview的多行提示dialog
     */
    public static Dialog generateLongTitleListDialog(Context context, List<String> items, String title, AdapterView.OnItemClickListener listener) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same wiring as the overload above, on the long-title layout.
        View wrapView = mInflater.inflate(R.layout.global_alert_dialog_3_longtitle, null);
        ListView listView = (ListView) wrapView.findViewById(R.id.list_dialog);
        TextView tvTitle = (TextView) wrapView.findViewById(R.id.title_dialog);
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        ((TextView) wrapView.findViewById(R.id.divider_title)).setVisibility(View.VISIBLE);
        listView.setAdapter(new StringListAdapter(context, items, -1, R.layout.global_alert_dialog_4_item));
        listView.setOnItemClickListener(listener);

        Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);
        mAlertDialog.setContentView(wrapView);
        mAlertDialog.setCanceledOnTouchOutside(true);

        return mAlertDialog;
    }

    /**
     * 通用Two Btn Dialog
     *
     * @param title            标题
     */
    public static Dialog generalDialogWithTwoLinearBtn(Context context, String title, String leftButtonText, String rightButtonText,
                                                       final DialogInterface.OnClickListener leftClickListener, final DialogInterface.OnClickListener rightClickListener) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View wrapView = mInflater.inflate(R.layout.bind_alert_dialog, null);
        final Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);
        mAlertDialog.setContentView(wrapView);
        // The left button passes the dialog to leftClickListener with which = 0 and does not
        // dismiss it. With a null left listener, the button does nothing at all.
        wrapView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null)
                    leftClickListener.onClick(mAlertDialog, 0);
            }
        });
        wrapView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the right listener runs after this dialog
                // is closed, so it can open another dialog without stacking it on this one. A null
                // right listener just closes the dialog.
                mAlertDialog.dismiss();
                if (rightClickListener != null)
                    rightClickListener.onClick(mAlertDialog, 0);
            }
        });
        ((TextView) wrapView.findViewById(R.id.tv_title)).setText(title);
        ((TextView) wrapView.findViewById(R.id.btn_confirm)).setText(leftButtonText);
        ((TextView) wrapView.findViewById(R.id.btn_cancel)).setText(rightButtonText);

        // Labels are set after the click handlers, which does not affect the handlers. The dialog
        // is shown immediately and also returned so the caller can dismiss it later.
        processDialogWidth(mAlertDialog, context);
        mAlertDialog.show();
        return mAlertDialog;
    }

    public static Dialog generateAddFriendDialog(Context context, UserInfo info, View.OnClickListener listener) {
        Dialog mAlertDialog = new Dialog(context, R.style.PopDialog);
        // Content is set by layout id, so views are looked up through the dialog itself rather
        // than through an inflated view.
        mAlertDialog.setContentView(R.layout.dialog_add_friend);

        ImageView avatar = (ImageView) mAlertDialog.findViewById(R.id.iv_avatar);
        AvatarLoader.loadAvatar(avatar, info);

        TextView tv = (TextView) mAlertDialog.findViewById(R.id.tv_name);
        tv.setText(info.getName());

        tv = (TextView) mAlertDialog.findViewById(R.id.tv_rose_consume);
        // Both labels are formatted string resources that take info.getThirdGender(); the
        // consumption label also takes info.value.
        tv.setText(context.getString(R.string.add_friend_cosume, info.getThirdGender(), info.value));

        Button btn = (Button) mAlertDialog.findViewById(R.id.btn_add);
        btn.setText(context.getString(R.string.add_friend_, info.getThirdGender()));

        ImageView iv_vip = (ImageView) mAlertDialog.findViewById(R.id.iv_vip);
        // The VIP badge is always hidden in this dialog.
        iv_vip.setVisibility(View.GONE);

        // btn_add is the same view as btn above; only the listener is attached here. It does not
        // dismiss the dialog, and the dialog is shown at once without width processing.
        mAlertDialog.findViewById(R.id.btn_add).setOnClickListener(listener);
        mAlertDialog.show();
        return mAlertDialog;
    }


    /**
     * 购买房间达到上限时提示
     */
    public static Dialog generateBuyRoomDialog(Context context, String tips, int resId, View.OnClickListener listener) {
        // The image and tip come from the caller and btn_add runs the listener. The dialog is
        // returned unshown, with no width, dismiss or cancel settings applied.
        Dialog mAlertDialog = new Dialog(context, R.style.OverDelayDialog);
        mAlertDialog.setContentView(R.layout.dialog_buy_room_limit);

        ImageView avatar = (ImageView) mAlertDialog.findViewById(R.id.iv_avatar);
        avatar.setImageResource(resId);

        TextView tv = (TextView) mAlertDialog.findViewById(R.id.tv_tip);
        tv.setText(tips);
        mAlertDialog.findViewById(R.id.btn_add).setOnClickListener(listener);

        return mAlertDialog;
    }

    /**
     * 加好友的对话框
     */
    public static Dialog generalAddFriendDialog(final Context context, String content, final View.OnClickListener confirmListener) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View wrapView = mInflater.inflate(R.layout.dialog_add_friend_2,
                null);
        final Dialog mAlertDialog = new Dialog(context, R.style.OverDelayDialog);
        mAlertDialog.setContentView(wrapView);

        TextView tvContent = (TextView) wrapView.findViewById(R.id.tv_content);
        // EmojiHelper turns the content into a span sized from the TextView's current text size,
        // so emoji images match the text. This depends on the text size already set by the
        // inflated layout.
        tvContent.setText(EmojiHelper.getInstance(context).getEmojiSpan(content, tvContent.getTextSize()));


        Button btnConfirm = (Button) wrapView.findViewById(R.id.ok);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm dismisses before calling confirmListener. A null listener makes confirm
                // behave just like cancel.
                mAlertDialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        Button btnCancel = (Button) wrapView.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        mAlertDialog.setCanceledOnTouchOutside(true);
        processDialogWidth(mAlertDialog, context);

        return mAlertDialog;
    }

    /**
     * 通用赠送礼物的Dialog
     */
    public static Dialog generalSendGiftDialog(Context context, CharSequence content, String confirmBtnText, View.OnClickListener confirmClickListener) {
        View wrapView = LayoutInflater.from(context).inflate(R.layout.dialog_send_gift,
                null);
        final Dialog mAlertDialog = new Dialog(context, R.style.OverDelayDialog);

        mAlertDialog.setContentView(wrapView);
        TextView tvContent = (TextView) wrapView.findViewById(R.id.tv_content);
        // Content is a CharSequence, so spans built by the caller keep their styling.
        tvContent.setText(content);
        Button btnConfirm = (Button) wrapView.findViewById(R.id.ok);
        btnConfirm.setText(confirmBtnText);
        // Only the confirm button is wired. It runs the caller's listener directly and does not
        // dismiss the dialog.
        btnConfirm.setOnClickListener(confirmClickListener);

        processDialogWidth(mAlertDialog, context);

        return mAlertDialog;
    }

    /**
     * 文本输入框弹出框
     */
    public static Dialog generateInputDialog(Context context, String title, String okText, String cancelText, GetStringCallback callback, View.OnClickListener cancelListener) {
        View wrapView = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);

        final Dialog mAlertDialog = new Dialog(context, R.style.OverDelayDialog);
        mAlertDialog.setContentView(wrapView);

        TextView mTvTitle = (TextView) wrapView.findViewById(R.id.tv_title);
        // An empty or null title, okText or cancelText keeps the layout's default label.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }

        final Button mBtnOk = (Button) wrapView.findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(okText)) {
            mBtnOk.setText(okText);
        }
        // OK starts disabled and is toggled by the watcher below.
        mBtnOk.setEnabled(false);

        final Button mBtnCancel = (Button) wrapView.findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            mBtnCancel.setText(cancelText);
        }

        final EditText mEtInput = (EditText) wrapView.findViewById(R.id.et_input);
        // View.post defers showing the keyboard until the EditText is attached to the dialog's
        // window, which has not happened while the dialog is still being built.
        mEtInput.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(mEtInput);
            }
        });
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables OK as soon as the field holds at least one character. For example,
                // typing "a" enables it and deleting it disables it again; a single space also
                // counts.
                if (mEtInput.getText().length() > 0) {
                    mBtnOk.setEnabled(true);
                } else {
                    mBtnOk.setEnabled(false);
                }
            }
        });

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed on untrimmed, and it is never empty because OK stays disabled
                // while the field is empty. OK does not dismiss the dialog, and with a null
                // callback it does nothing.
                String inputText = mEtInput.getText().toString();
                if (callback != null) {
                    callback.onGetString(inputText);
                }
            }
        });

        // Cancel uses cancelListener directly, so closing the dialog on cancel is left to that
        // listener.
        mBtnCancel.setOnClickListener(cancelListener);

        processDialogWidth(mAlertDialog, context);

        return mAlertDialog;
    }

    /**
     * 密码输入框弹出框
     */
    public static Dialog generatePwdInputDialog(Activity activity, RoomInfo roomInfo, View.OnClickListener onCancleClickListener, View.OnClickListener onOkClickListener, NetCallback<String, String> callback) {
        View wrapView = LayoutInflater.from(activity).inflate(R.layout.dialog_enter_room, null);

        final Dialog mAlertDialog = new Dialog(activity, R.style.OverDelayDialog);
        mAlertDialog.setContentView(wrapView);

        // For room type 1, the owner's avatar from roomInfo.userInfo is loaded when present;
        // otherwise the layout's image stays. Every other type gets the default drawable.
        ImageView mIvAvatar = (ImageView) wrapView.findViewById(R.id.iv_avatar);
        TextView mTvRoomNumber = (TextView) wrapView.findViewById(R.id.tv_room_number);
        final EditText mEt = (EditText) wrapView.findViewById(R.id.et_input);
        final TextView mTvPwdWrong = (TextView) wrapView.findViewById(R.id.tv_pwd_wrong);
        Button mBtnCancel = (Button) wrapView.findViewById(R.id.btn_cancel);
        final Button mBtnOk = (Button) wrapView.findViewById(R.id.btn_ok);

        //头像
        if (roomInfo.type == 1) {
            if (roomInfo.userInfo != null) {
                AvatarLoader.loadAvatar(mIvAvatar, roomInfo.userInfo);
            }
        } else {
            mIvAvatar.setImageResource(R.drawable.edit_icon_moren);
        }
        //房号
        mTvRoomNumber.setText(roomInfo.room_id + "房");

        //取消
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses, hides the keyboard for the input field and then calls the
                // optional listener.
                mAlertDialog.dismiss();
                KeyboardUtils.hideKeyboard(activity, mEt);
                if (onCancleClickListener != null) {
                    onCancleClickListener.onClick(v);
                }
            }
        });

        //确定
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every OK tap, including a wrong password, so the user
                // has to tap the field again to retry.
                KeyboardUtils.hideKeyboard(activity, mEt);
                // When the room has a password, the input must equal it exactly, with no trimming
                // and with case counted. A match hides the error label, dismisses the dialog,
                // reports the typed text to callback and then calls the optional listener. A
                // mismatch only shows the error label and keeps the dialog open.
                if (!TextUtils.isEmpty(roomInfo.pwd)) {
                    if (mEt.getText().toString().equals(roomInfo.pwd)) {

                        mTvPwdWrong.setVisibility(View.GONE);
                        mAlertDialog.dismiss();
                        // callback is called without a null check, so callers must pass a non-null
                        // one.
                        callback.onSuccess(mEt.getText().toString());
                        if (onOkClickListener != null) {
                            onOkClickListener.onClick(v);
                        }
                    } else {
                        mTvPwdWrong.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A room without a password accepts any input, even an empty one, and reports
                    // it. This branch leaves the dialog showing.
                    callback.onSuccess(mEt.getText().toString());
                    if (onOkClickListener != null) {
                        onOkClickListener.onClick(v);
                    }
                }
            }
        });

        processDialogWidth(mAlertDialog, activity);
        // Back-key and outside-touch cancel are disabled, so the dialog closes only through cancel
        // or a matching password.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        return mAlertDialog;
    }

    /**
     * 邀请好友弹出框
     */
    public static Dialog generateInvokeFriendsDialog(final Context ctx, long roomId, String gameName, String gameId) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_invoke_friends, null);
        // ctx is cast to Activity for the adapter and for runOnUiThread, so passing a non-Activity
        // context throws ClassCastException. The sheet uses a bottom-in style and is sized by both
        // processDialogWidth and processDialogHeight.
        Dialog mAlertDialog = new Dialog(ctx, R.style.FullScreenDialog_BottomIn);
        mAlertDialog.setContentView(view);
        mAlertDialog.setCanceledOnTouchOutside(true);
        processDialogWidth(mAlertDialog, ctx);
        processDialogHeight(mAlertDialog, ctx);

        // data is the single list shared by the adapter and every fetch callback. Pages are
        // appended to it and the adapter is notified; the list is never replaced.
        final List<UserInfo> data = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        final InviteFriendsAdapter adapter = new InviteFriendsAdapter(data, (Activity)ctx);
        adapter.setRoomId(roomId);
        adapter.setGameName(gameName);
        adapter.setGameId(gameId);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        recyclerView.setLayoutManager(layoutManager);

        //重置limit offset
        UserInfoCache2.getInstance().resetOffset();
        //加载更多
        UserInfoCache2.getInstance().fetchMoreFriends(new GroupCache.ResultCallback<List<UserInfo>>() {
            // First page: resetOffset runs just before this fetch so the list starts from the
            // beginning rather than where an earlier use of the shared cache stopped. The page is
            // appended here and only the notify is posted to the UI thread.
            @Override
            public void onGet(List<UserInfo> obj) {
                data.addAll(obj);
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, a short error toast is shown on the UI thread and the list
                        // stays as it was.
                        ToastUtils.showError(ctx, "获取数据失败", Toast.LENGTH_SHORT);
                    }
                });
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page only while scrolling down, once the last visible position
                // reaches the last adapter item. For example, with 20 items loaded, position 19
                // becoming visible triggers a fetch.
                if (dy > 0) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItem >= adapter.getItemCount() - 1) {
                        // The cache's hasMore and loading flags stop fetches past the end and
                        // prevent overlapping requests while one is in flight.
                        if (UserInfoCache2.getInstance().hasMore && !UserInfoCache2.getInstance().loading) {
                            //加载更多
                            UserInfoCache2.getInstance().fetchMoreFriends(new GroupCache.ResultCallback<List<UserInfo>>() {
                                @Override
                                public void onGet(final List<UserInfo> obj) {
                                    ((Activity)ctx).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On later pages, both the append and the notify run
                                            // on the UI thread.
                                            data.addAll(obj);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public void onFail(String msg) {
                                    ((Activity)ctx).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showError(ctx, "获取数据失败", Toast.LENGTH_SHORT);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        });

        // The dialog is shown before it returns, so the first page may arrive after it is already
        // visible.
        mAlertDialog.show();
        return mAlertDialog;
    }

    // Holds the report dialog that is currently open. A second showReportDialog call dismisses the
    // old one first, and the item click uses it to close its own dialog. Being static, it is
    // shared by every caller.
    private static Dialog tempDialog;

    public static void showReportDialog(Context context, String jid, int source) {
        // Six fixed report reasons in display order. The order matters because the reason code
        // sent to the server comes from the tapped position.
        List<String> list = new ArrayList<String>();
        list.add("消极比赛");
        list.add("挂机，恶意离线");
        list.add("场外，贴脸，互通身份");
        list.add("辱骂，人身攻击");
        list.add("色情");
        list.add("广告，骚扰");

        if (tempDialog != null) {
            tempDialog.dismiss();
            tempDialog = null;
        }
        tempDialog = DialogUtils.generateListDialog(context, list,
                "举报原因", new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The dialog is closed and the field cleared before the request, so a
                        // failed or slow request leaves no dialog behind.
                        if (tempDialog != null) {
                            tempDialog.dismiss();
                            tempDialog = null;
                        }
                        // Reason codes are 1-based: the first item sends 1 and the sixth sends 6.
                        // A success toast is shown on the UI callback.
                        new UserRequest().reportUser(jid, 0L, source, position + 1, null, new UICallBack<BaseResult>() {
                            @Override
                            public void onUICallBack(BaseResult data) {
                                ToastUtils.showSuccess(context, "已举报，谢谢反馈", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
        tempDialog.show();
    }

    // Receives the text from generateInputDialog's OK button. It is never empty, because OK is
    // disabled for an empty field, but it may carry leading or trailing spaces.
    public interface GetStringCallback {
        void onGetString(String text);
    }

}
