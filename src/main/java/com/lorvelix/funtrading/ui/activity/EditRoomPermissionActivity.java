/*
 * Lets the room owner choose between free entry and password entry for a room, then saves both
 * settings to the server. launch packs the room's permission, password and id into the intent, and
 * onCreate reads them back to preselect one of the two option views. The click listener swaps the
 * selection and shows the password field only in password mode. save derives the permission from
 * which option is selected, sends it with the field text through GameRoomApi.updateRoomFields, and
 * on success returns both values to the caller with RESULT_OK.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.ui.activity.QDActivity;

public class EditRoomPermissionActivity extends QDActivity {

    private TextView saveView;
    private EditText passwordEdit;
    /**
     * Starts as the password passed in the intent; save overwrites it with the field text so the
     * result intent carries what was sent.
     */
    private String password;
    /**
     * Read from the intent, then rewritten by save as 0 or 1 from the selected option.
     */
    private int permission;
    private int roomId;

    private View joinFastView;
    private View passwordView;
    private View passwordFillView;


    /**
     * The keys used here must match the ones onCreate reads; the id goes in as room_id and is read
     * back with getLongExtra.
     */
    public static void launch(Activity context, int requestCode, RoomInfo info) {
        Intent intent = new Intent(context, EditRoomPermissionActivity.class);
        intent.putExtra("permission", info.enter_priv);
        intent.putExtra("pwd", info.pwd);
        intent.putExtra("id", info.room_id);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Each option case acts only when the tapped view is not already selected, so tapping the
     * current option leaves the save button and panel alone.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    save();
                    break;
                case R.id.view_join_fast:
                    if (!v.isSelected()) {
                        // Free entry needs no password, so saving is allowed right away.
                        saveView.setEnabled(true);
                        joinFastView.setSelected(true);
                        passwordView.setSelected(false);
                        passwordFillView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.view_password:
                    if (!v.isSelected()) {
                        // Password mode can be saved only if the field already holds text.
                        saveView.setEnabled(hasPassword());
                        joinFastView.setSelected(false);
                        passwordView.setSelected(true);
                        passwordFillView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_room_permission);
        joinFastView = findViewById(R.id.view_join_fast);
        passwordView = findViewById(R.id.view_password);
        passwordFillView = findViewById(R.id.view_fill_password);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        saveView = (TextView) findViewById(R.id.tv_right);
        saveView.setText("保存");
        saveView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("包间进入权限");
        passwordView.setOnClickListener(clickListener);
        joinFastView.setOnClickListener(clickListener);
        saveView.setOnClickListener(clickListener);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        password = getIntent().getStringExtra("pwd");
        // A missing extra falls back to 0, which opens the screen in free-entry mode.
        permission = getIntent().getIntExtra("permission", 0);
        // The long extra is narrowed to int; the request later turns it back into a string.
        roomId = (int) getIntent().getLongExtra("id", 0);
        passwordEdit.setText(password);
        // The text was set before the watcher is added below, so prefilling does not enable
        // saving; the user must change something first.
        saveView.setEnabled(false);

        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher checks only the text length, not which option is selected.
                if (s.length() > 0) {
                    saveView.setEnabled(true);
                } else {
                    saveView.setEnabled(false);
                }
            }
        });
        // 0 means free entry, anything else requires a password
        if (permission == 0) {
            joinFastView.setSelected(true);
            passwordView.setSelected(false);
        } else {
            joinFastView.setSelected(false);
            passwordView.setSelected(true);
            passwordFillView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasPassword() {
        return passwordEdit.getText().length() > 0;
    }

    private void save() {
        // Both outcomes of the callback dismiss this dialog.
        showProgressDialog("");

        // For example, with the password option selected joinFastView is not selected, so
        // permission becomes 1.
        permission = joinFastView.isSelected() ? 0 : 1;
        // The field text is sent in both modes, so switching to free entry still sends whatever is
        // typed.
        password = passwordEdit.getText().toString();
        // Field names and values are parallel arrays: enter_priv gets the permission and pwd gets
        // the password.
        new GameRoomApi().updateRoomFields(String.valueOf(roomId), new String[]{"enter_priv", "pwd"}, new String[]{String.valueOf(permission), password}, new UICallBack<BaseResult>() {

            @Override
            public void onUICallBack(BaseResult baseResult) {
                dismissProgressDialog();
                // A null result counts as failure: an error toast is shown and the screen stays
                // open.
                if (baseResult != null && baseResult.isSuccess()) {
                    ToastUtils.showSuccess(EditRoomPermissionActivity.this, "已保存",
                            Toast.LENGTH_SHORT);
                    // The result uses the same permission and pwd keys that launch writes, so the
                    // caller can read both back.
                    Intent data = new Intent();
                    data.putExtra("permission", permission);
                    data.putExtra("pwd", password);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils.showError(EditRoomPermissionActivity.this,
                            "保存失败", Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
