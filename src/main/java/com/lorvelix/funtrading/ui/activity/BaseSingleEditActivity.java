/*
 * Base screen for editing one text value. It opens with the "str" extra filled in, enables Save
 * and a clear button only while there is text, and passes saving to the subclass's onSave.
 * getCallback gives one cached callback, and its result goes to onSaveResult. A successful result
 * returns the edited text as the "result" extra with RESULT_OK and closes the screen.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.ui.activity.QDActivity;

/**
 * 编辑单条用户信息
 */
public abstract class BaseSingleEditActivity extends QDActivity {
    private TextView saveView;
    protected EditText editText;
    private ImageView cleanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fill_setting);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_18181a));
        setStatusBarWhiteMode();
        saveView = (TextView) findViewById(R.id.tv_right);
        saveView.setText("保存");
        saveView.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getTitleText());
        editText = (EditText) findViewById(R.id.et_single);
        // The cursor goes to the end of the prefilled text. A missing extra leaves the field
        // empty.
        editText.setText(getIntent().getStringExtra("str"));
        editText.setSelection(editText.length());
        editText.requestFocus();
        cleanButton = (ImageView) findViewById(R.id.iv_clean);
        cleanButton.setOnClickListener(clickListener);
        setupViews();
        //tip display: gone
        findViewById(R.id.tv_tip).setVisibility(View.GONE);
        // Every later edit updates Save and the clear button together. Save's state is not set
        // until the first edit.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                saveView.setEnabled(hasText());
                updateCleanButton();
            }
        });
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        saveView.setOnClickListener(clickListener);
        // The watcher only sees later edits, so this call sets the clear button for the initial
        // text and for any text setupViews wrote.
        updateCleanButton();
    }

    /**
     * Created on the first getCallback call and reused for every later save.
     */
    private NetCallback<BaseResult, String> callback;

    private boolean hasText() {
        return editText.getText().length() > 0;
    }

    protected abstract String getTitleText();

    protected abstract void onSave();

    protected abstract void setupViews();

    protected void onSaveResult(BaseResult result) {
        // A null or failed result leaves the screen open with nothing changed.
        if (result != null && result.isSuccess()) {
            ToastUtils.showSuccess(this, "已保存", Toast.LENGTH_SHORT);
            Intent intent = new Intent();
            intent.putExtra("result", editText.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    onSave();
                    break;
                case R.id.iv_clean:
                    // Clearing goes through the watcher, which disables Save and hides the clear
                    // button.
                    editText.setText("");
                    break;
            }
        }
    };

    private void updateCleanButton() {
        if (editText != null && cleanButton != null) {
            if (editText.getText() != null && editText.getText().length() > 0) {
                cleanButton.setVisibility(View.VISIBLE);
            } else {
                cleanButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the same instance on every call. Its error text is shown as a short toast.
     */
    protected NetCallback<BaseResult, String> getCallback() {
        if (callback == null) {
            callback = new UICallBack<BaseResult>() {
                @Override
                public void onUICallBack(BaseResult baseResult) {
                    onResult(baseResult);
                }

                public void onResult(BaseResult result) {
                    onSaveResult(result);
                }

                @Override
                protected void onTipError(String error) {
                    ToastUtils.show(BaseSingleEditActivity.this, error, Toast.LENGTH_SHORT);
                }
            };
        }
        return callback;
    }
}
