/*
 * A dialog that takes a name to create a boss or goddess role, chosen by setBoss, which also
 * decides the hint and avatar set in show(). Confirm rejects an empty name, closes the dialog,
 * shows progress on the owning activity and calls RoleApi.createRole. An error shows a message
 * dialog whose button reopens this one, and a successful result is passed to roleCallback. While
 * the dialog is showing, a global layout listener compares the visible window height between
 * layout passes to detect the soft keyboard and scrolls the content so the confirm button stays
 * visible. show() registers this listener and dismiss() removes it.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.entity.Role;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.util.DisplayUtils;
import com.lorvelix.network.http.data.RoleApi;
import com.lorvelix.network.http.data.result.RoleResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.util.KeyboardUtils;
import com.lorvelix.ui.view.DialogUtils;

public class CreateWishRoleDialog extends Dialog {

    private static String TAG = "CreateWishRoleDialog";
    private EditText inputEdit;
    private ImageView avatarView;
    private boolean isBoss;

    /**
     * Created on the thread that builds the dialog. It is used only for the delayed scroll in
     * adjustForKeyboard.
     */
    private Handler handler = new Handler();
    /**
     * The constructor casts the context, so it must be a QDActivity or construction throws
     * ClassCastException.
     */
    private QDActivity activity;
    private TextView confirmButton;
    private View contentView;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    dismiss();
                    break;

                case R.id.btn_confirm:
                    // Only an empty field is rejected. A name made only of spaces passes.
                    if (inputEdit.length() == 0) {
                        ToastUtils.show(getContext(), "请输入名字", Toast.LENGTH_SHORT);
                    } else {
                        // Dismissing here also removes the layout listener, and the activity's
                        // progress dialog covers the request.
                        dismiss();
                        activity.showProgressDialog("");
                        new RoleApi().createRole(inputEdit.getText().toString(), isBoss, new UICallBack(){

                            @Override
                            protected void onTipError(String errMsg) {
                                // The button on the error dialog reopens this dialog. show() then
                                // registers the layout listener again and refocuses the input.
                                DialogUtils.generateDialog(getContext(), errMsg, "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        show();
                                    }
                                }).show();
                            }

                            @Override
                            public void onUICallBack(Object obj) {
                                handleResult((RoleResult)obj);
                            }

                            public void handleResult(RoleResult result){

                                activity.dismissProgressDialog();
                                // roleCallback is called only for a non-null, successful result.
                                // Any other result just closes the progress dialog.
                                if (result != null && result.isSuccess()) {
                                    if (roleCallback != null) {
                                        roleCallback.onRoleSelected(result.role);
                                    }
                                }

                            }

                        });
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Everything is set up in the constructor, so every view and listener exists before the first
     * show().
     */
    public CreateWishRoleDialog(Context context) {
        super(context, R.style.FullScreenDialog_ScaleIn);
        activity = (QDActivity) context;
        setContentView(R.layout.dialog_create_role);
        // The window's content root is both measured for the visible frame and scrolled to keep
        // the confirm button in view.
        contentView = getWindow().findViewById(android.R.id.content);
        inputEdit = (EditText) findViewById(R.id.et);
        getWindow().setGravity(Gravity.CENTER);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        findViewById(R.id.btn_confirm).setOnClickListener(clickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(clickListener);



        // The first pass only records the height, because windowHeight is still 0. Later, growth
        // of more than 50dp counts as the keyboard closing, and any other change counts as open.
        // Example: going from 1000 to 1800 px gives +800, so the content scroll is reset. Going
        // from 1800 to 1000 gives -800, so a scroll check runs, and an unchanged height runs the
        // check too.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = r.bottom - r.top;
                if (windowHeight != 0) {
                    if (screenHeight - windowHeight > DisplayUtils.dp2px(context, 50.0F)) {
                        adjustForKeyboard(false);
                    } else {
                        adjustForKeyboard(true);
                    }
                }

                windowHeight = screenHeight;
            }
        };
    }

    /**
     * The visible height from the previous layout pass. 0 means no pass has been measured yet.
     */
    private int windowHeight;
    /**
     * Counts ASCII characters as width 1 and all others as width 2, allowing up to 8 in total.
     */
    InputFilter lengthFilter = new InputFilter() {
        private int maxWidth = 8;
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int currWidth = 0;
            int beforeIndex = 0;
            for (int i = 0; currWidth <= maxWidth && i < dest.length(); ++i, ++beforeIndex) {
                char c = dest.charAt(i);
                if (c < 128) {
                    currWidth += 1;
                } else {
                    currWidth += 2;
                }
            }

            CharSequence result = null;

            if (currWidth > maxWidth) {
                result = dest.subSequence(0,  --beforeIndex);

            } else {
                // Here the existing text fits, so the source is counted on top of it and cut at
                // the first character that crosses 8. Example: dest "abcdef" (6) plus source "好好"
                // gives 8, then 10, so only "好" is kept.
                beforeIndex = 0;
                for (int i = 0; currWidth <= maxWidth && i < source.length(); ++i, ++beforeIndex) {
                    char c = source.charAt(i);
                    if (c < 128) {
                        currWidth += 1;
                    } else {
                        currWidth += 2;
                    }
                }
                result = source.subSequence(0, currWidth > maxWidth ? --beforeIndex : beforeIndex);
            }

            return result;
        }
    };

    /**
     * Opening measures 300 ms later, after the posted delay, while closing resets the scroll
     * immediately.
     */
    private void adjustForKeyboard(boolean isOpen) {
        if (isOpen) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Rect rect = new Rect();
                    contentView.getWindowVisibleDisplayFrame(rect);
                    int[] locations = new int[2];
                    confirmButton.getLocationInWindow(locations);
                    // Scrolls by how far the button's bottom edge sits below the visible frame. A
                    // bottom at 1100 with a visible bottom of 1000 scrolls by 100. A non-positive
                    // value leaves the scroll as it is.
                    int scrollY = locations[1] + confirmButton.getMeasuredHeight() - rect.bottom;
                    if (scrollY > 0) {
                        contentView.scrollTo(0, scrollY);
                    }
                }
            }, 300);
        } else {
            contentView.scrollTo(0,0);
        }
    }

    public void setBoss(boolean isBoss) {
        this.isBoss = isBoss;
    }

    /**
     * The listener is added on each show and removed on each dismiss, so a reopened dialog does
     * not stack registrations.
     */
    @Override
    public void show() {
        super.show();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if (isBoss) {
            inputEdit.setHint("请输入老板名字");
            avatarView.setImageResource(R.drawable.wish_boss);
        } else {
            inputEdit.setHint("请输入女神名字");
            avatarView.setImageResource(R.drawable.wish_beauty);
        }


        // Focusing and opening the keyboard are posted to the input, so they run after show()
        // returns rather than during it.
        inputEdit.post(new Runnable() {
            @Override
            public void run() {
                inputEdit.requestFocus();
                KeyboardUtils.showKeyboard(inputEdit);
            }
        });


    }

    @Override
    public void dismiss() {
        super.dismiss();
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private RoleCallback roleCallback;


    public void setRoleCallback(RoleCallback callback) {
        this.roleCallback = callback;
    }

    /**
     * Receives the role the server created after a successful confirm.
     */
    public interface RoleCallback {

        void onRoleSelected(Role role);
    }
}
