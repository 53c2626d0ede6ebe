/*
 * A single-line editor that renames a user or a group, with the behaviour chosen by a type byte.
 * launch and launchWithHint pass the type, the target id, the title, the current text and an
 * optional hint. onCreate fills the field, links save and the clear button to the text, and opens
 * the keyboard after a short delay. save sends the text to a different endpoint depending on the
 * type, and handleResult closes the progress dialog and returns the new text with RESULT_OK when
 * the reply succeeds.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.app.AppContainer;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.util.KeyboardUtils;

public class EditUserOrGroupActivity extends QDActivity {
    private EditText inputEdit;
    private TextView saveView;
    private ImageView clearView;
    /**
     * 1 updates the group field name, 0 updates the user's nickname, and any other value updates
     * the group field nickname.
     */
    private byte type;
    /**
     * For the group types this is parsed with Long.parseLong, so an id that is not a number throws
     * NumberFormatException there.
     */
    private String id;

    public static void launch(Activity context, int requestCode, byte type, String id, String title, String text) {
        // Passes a null hint, so onCreate falls back to the default hint.
        launchWithHint(context, requestCode, type, id, title, text, null);
    }

    public static void launchWithHint(Activity context, int requestCode, byte type, String id, String title, String text, String hint) {
        Intent intent = new Intent(context, EditUserOrGroupActivity.class);
        // Stored as a byte so that the getByteExtra read in onCreate finds it.
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("str", text);
        intent.putExtra("hint", hint);
        intent.putExtra("id", id);
        context.startActivityForResult(intent, requestCode);
    }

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
                case R.id.iv_clean:
                    // Clearing the text fires the watcher, which disables save and hides this
                    // button.
                    inputEdit.setText("");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fill_setting);
        getTintManager().setStatusBarTintResource(R.color.color_18181a);
        setStatusBarWhiteMode();
        saveView = (TextView) findViewById(R.id.tv_right);
        saveView.setText("保存");
        saveView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        inputEdit = (EditText) findViewById(R.id.et_single);
        inputEdit.setText(getIntent().getStringExtra("str"));
        inputEdit.setSelection(inputEdit.length());
        String str = getIntent().getStringExtra("hint");
        // A null or empty hint falls back to the default text.
        inputEdit.setHint(TextUtils.isEmpty(str) ? "请输入备注名称..." : str);
        inputEdit.requestFocus();
        clearView = (ImageView) findViewById(R.id.iv_clean);
        clearView.setOnClickListener(clickListener);
        type = getIntent().getByteExtra("type", (byte) 0);
        id = getIntent().getStringExtra("id");

        findViewById(R.id.tv_tip).setVisibility(View.GONE);

        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Save and the clear button both follow whether the field holds any text.
                saveView.setEnabled(hasText());
                updateClearVisibility();
            }
        });

        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        saveView.setOnClickListener(clickListener);
        // The prefill was set before the watcher was attached, so the clear button's first state
        // must be set here by hand.
        updateClearVisibility();
        // Show the keyboard once the layout has settled
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Focus is requested again just before the keyboard is shown, after the 300 ms
                // delay.
                inputEdit.requestFocus();
                KeyboardUtils.showKeyboard(inputEdit);
            }
        }, 300);
    }

    private boolean hasText() {
        return inputEdit.getText().length() > 0;
    }

    private void save() {
        // handleResult is where this dialog is dismissed.
        showProgressDialog("");
        if (type == 1) {
            new UserRequest().updateGroupField(Long.parseLong(id), "name", inputEdit.getText().toString(), new UICallBack<BaseResult>() {
                @Override
                public void onUICallBack(BaseResult baseResult) {
                    handleResult(baseResult);
                }

                @Override
                protected void onTipError(String text) {
                    ToastUtils.showError(EditUserOrGroupActivity.this, text, Toast.LENGTH_SHORT);
                }
            });
        } else if (type == 0) {
            new UserRequest().updateUserField(id, "nickname", inputEdit.getText().toString(), new UICallBack<BaseResult>() {
                @Override
                public void onUICallBack(BaseResult baseResult) {
                    // handleResult runs first. The account post and the mailbox update below run
                    // after it on every reply, whatever the result.
                    handleResult(baseResult);
                    AppContainer.getInstance().account.post(inputEdit.getText().toString());
                    new BackgroundTask() {
                        @Override
                        protected void doInBackground() {
                            // Runs in doInBackground and writes the new name to the mailbox
                            // records for this id.
                            MailBoxDAO.updateName(id, 0, inputEdit.getText().toString());
                        }
                    }.execute();
                }

                @Override
                protected void onTipError(String text) {
                    ToastUtils.showError(EditUserOrGroupActivity.this, text, Toast.LENGTH_SHORT);
                }
            });
        } else {
            new UserRequest().updateGroupField(Long.parseLong(id), "nickname", inputEdit.getText().toString(), new UICallBack<BaseResult>() {
                @Override
                public void onUICallBack(BaseResult baseResult) {
                    handleResult(baseResult);
                }

                @Override
                protected void onTipError(String text) {
                    ToastUtils.showError(EditUserOrGroupActivity.this, text, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * On a null or failed reply this only dismisses the progress dialog, and the screen stays open
     * for another try.
     */
    private void handleResult(BaseResult baseResult) {
        dismissProgressDialog();
        if (baseResult != null && baseResult.isSuccess()) {
            ToastUtils.showSuccess(EditUserOrGroupActivity.this, "已保存", Toast.LENGTH_SHORT);
            Intent data = new Intent();
            // The caller reads the saved text under the key result.
            data.putExtra("result", inputEdit.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void updateClearVisibility() {
        // The null checks cover calls made before onCreate has found both views.
        if (inputEdit != null && clearView != null) {
            if (inputEdit.getText() != null && inputEdit.getText().length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    }
}
