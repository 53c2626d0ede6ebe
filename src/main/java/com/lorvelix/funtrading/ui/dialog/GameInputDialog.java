/*
 * A full-screen, undimmed input dialog that hosts a GameInputController. The controller is created
 * in the constructor so listeners and mentions can be set before the dialog is built, and it is
 * attached to the layout's container in onCreate. Each show() posts a controller reset.
 * mentionUser posts its own reset followed by the user info. Cancelling the dialog reports onHide
 * to the listener given in setInputListener.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.adapter.GameInputController;
import com.lorvelix.ui.dialog.InputDialog;

public class GameInputDialog extends InputDialog {

    private ViewGroup container;
    private GameInputController inputController;
    private Context context;

    public GameInputDialog(Context context) {
        super(context, R.style.FullScreenDialog);
        this.context = context;
        this.inputController = new GameInputController();
        // The keyboard mode is set here, in onCreate and in show(). ADJUST_PAN pans the window
        // above the keyboard, and STATE_VISIBLE asks for the keyboard when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game_input);
        // A dim amount of 0 leaves whatever sits behind the full-screen window undarkened.
        getWindow().setDimAmount(0f);
        container = (ViewGroup) findViewById(R.id.view_container);
        inputController.init(context, container);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Dialog mode is switched on only after init has given the controller its container.
        inputController.setDialogMode(true);
    }

    public void mentionUser(final UserInfo info) {
        // Posted after show's posted reset, so that reset cannot clear the mention. The controller
        // is reset before the new user info is applied.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                inputController.reset();
                inputController.setUserInfo(info);
            }
        });
    }

    /**
     * A second call replaces both the controller callback and the cancel listener. A null listener
     * would throw when the dialog is cancelled.
     */
    public void setInputListener(final GameInputController.InputListener listener) {
        inputController.setCallback(listener);
        // Back or a tap outside closes the bar; the listener brings the room's own bar back.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onHide(GameInputDialog.this);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                inputController.reset();
            }
        });
    }

    /**
     * A plain dismiss does not call onHide. Only cancelling, by back or an outside tap, notifies
     * the listener.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
