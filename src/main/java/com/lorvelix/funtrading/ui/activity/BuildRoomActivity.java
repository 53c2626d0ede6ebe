/*
 * Lets the user create a game room in one of two sizes and give it a name. The choice is stored in
 * selectedSize as 0 or 1, and the selected state of the two image views mirrors it. The larger
 * option is gated on the current user's level and degree. The build button sends selectedSize + 2
 * and the typed name through GameRoomApi. Both outcomes are posted to the UI thread; success opens
 * GameRoomActivity with the result and closes this screen.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.funtrading.R;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.GameServerResult;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;

public class BuildRoomActivity extends QDActivity implements View.OnClickListener {
    public static String GAME_LIST_KEY = "game_list";
    private ImageView rb9, rb12;
    private View view9, view12;
    private EditText roomNameEdit;

    private Button buildButton, cancelButton;
    private Dialog levelDialog;
    /**
     * 0 stands for the first size option and 1 for the second; createRoom adds 2 before sending
     * it.
     */
    private int selectedSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintResource(R.color.color_18181a);
        setStatusBarWhiteMode();
        setContentView(R.layout.activity_build_room);
        initViews();

    }

    private void initViews(){
        rb9 = (ImageView) findViewById(R.id.rb_9);
        rb12 = (ImageView) findViewById(R.id.rb_12);
        view9 = findViewById(R.id.view9);
        view12 = findViewById(R.id.view12);
        roomNameEdit = (EditText) findViewById(R.id.et_input);
        buildButton = (Button) findViewById(R.id.btn_build);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        rb9.setSelected(true);
        rb12.setSelected(false);
        selectedSize = 0;

        findViewById(R.id.iv_left).setOnClickListener(this);
        rb9.setOnClickListener(this);
        rb12.setOnClickListener(this);
        view9.setOnClickListener(this);
        view12.setOnClickListener(this);
        buildButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("创建房间");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The option's row and its image both select the same size.
            case R.id.view9:
            case R.id.rb_9:
                rb9.setSelected(true);
                rb12.setSelected(false);
                selectedSize = 0;
                break;
            case R.id.view12:
            case R.id.rb_12:
                // The option is blocked only when both values are low. A user with level 3 and
                // degree 4 passes, while a user with level 3 and degree 2 gets the dialog, and the
                // current selection stays as it was.
                if (SessionManager.getCurrentUserInfo().level < 5 && SessionManager.getCurrentUserInfo().degree < 3) {
                    // A new dialog is built on each blocked tap, and its button dismisses
                    // whichever dialog is current.
                    levelDialog = DialogUtils.generateDialog(this, "需要Lv.5或以上才能\n玩12人局", "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            levelDialog.dismiss();
                        }
                    });
                    levelDialog.show();
                } else {
                    rb9.setSelected(false);
                    rb12.setSelected(true);
                    selectedSize = 1;
                }

                break;
            case R.id.btn_build:
                createRoom();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void createRoom(){
        GameRoomApi gameRoomApi = new GameRoomApi();
        // The size is sent as text: selectedSize 0 becomes "2" and 1 becomes "3". The room name
        // may be empty.
        gameRoomApi.createRoom("" + (selectedSize + 2), null, roomNameEdit.getText().toString(),new NetCallback() {
            @Override
            public void onFailed(Object o) {
                // The failure payload is cast to String, and handleRoomError ignores its value.
                handleRoomError((String)o);
            }

            @Override
            public void onSuccess(Object o) {
                handleRoomCreated((GameServerResult)o);
            }

            public void handleRoomCreated(final GameServerResult result) {
                // Both outcomes go through runOnUiThread before showing toasts or starting an
                // activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("创建房间成功");
                        GameRoomActivity.launchFromResult(BuildRoomActivity.this, result);
                        finish();
                    }
                });
            }

            public void handleRoomError(String code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("创建房间失败");
                    }
                });
            }
        });
    }

}
