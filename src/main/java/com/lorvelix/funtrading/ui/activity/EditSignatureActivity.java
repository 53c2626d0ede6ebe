/*
 * Edits the current user's signature, which is kept in the session user's status field. The field
 * is prefilled from SessionManager, a counter shows 60 minus the current length, and an input
 * filter drops single quote and backslash inserts. Saving sends the text through
 * UserRequest.updateUserInfo. On success the cached user info is updated and stored through
 * UserInfoDAO before the screen closes, and a server tip is shown in a dialog.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.view.DialogUtils;

public class EditSignatureActivity extends QDActivity {

    private EditText signatureEdit;
    private TextView saveView;
    private TextView countView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_18181a));
        setStatusBarWhiteMode();
        setContentView(R.layout.layout_edit_signature);
        ((TextView) findViewById(R.id.tv_title)).setText("个性签名");
        signatureEdit = (EditText) findViewById(R.id.et_single);
        saveView = (TextView) findViewById(R.id.tv_right);
        saveView.setText("保存");
        countView = (TextView) findViewById(R.id.tv_count);
        saveView.setVisibility(View.VISIBLE);
        signatureEdit.setText(SessionManager.getCurrentUserInfo().status);
        // Places the cursor after the prefilled text.
        signatureEdit.setSelection(signatureEdit.length());

        signatureEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The prefill happened before this watcher was added, so it only reacts to the
                // user's edits.
                saveView.setEnabled(!TextUtils.isEmpty(s));
                // The remaining count is not clamped, so 12 characters show 48 and 65 characters
                // show -5.
                countView.setText(String.valueOf(60 - s.length()));
            }
        });
        InputFilter inputFilter = new InputFilter() {

            // Drops backslashes and quotes typed into the signature
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // source from start to end is the whole inserted text, so the match is against the entire insert.
                // Returning "" drops the insert, and returning null keeps it as typed.
                String typed = source.subSequence(start, end).toString();
                // Only exact matches are dropped, so a pasted text such as a"b is longer than one
                // character and is kept whole.
                if (typed.equals("\\")
                        || typed.equals("\"")
                        || typed.equals("'")
                        || typed.equals("\"\""))
                    return "";
                return null;
            }
        };
        // setFilters replaces the whole filter array, so this filter is the only one left on the
        // field.
        signatureEdit.setFilters(new InputFilter[]{inputFilter});
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is tapped and sent with the selector value 2.
                new UserRequest().updateUserInfo(2, signatureEdit.getText().toString(), new UICallBack<BaseResult>() {
                    @Override
                    public void onUICallBack(BaseResult response) {
                        // A null or unsuccessful reply without a tip does nothing, and the screen
                        // stays open.
                        if (response != null && response.isSuccess()) {
                            // The text is read again when the reply arrives, and the session copy
                            // is changed before it is written to the database.
                            SessionManager.getCurrentUserInfo().status = signatureEdit.getText().toString();
                            UserInfoDAO.saveOrUpdate(SessionManager.getCurrentUserInfo());
                            finish();
                            ToastUtils.showSuccess(EditSignatureActivity.this, "已保存",
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    protected void onTipError(String text) {
                        // Server error text is shown in a single-button dialog that only dismisses
                        // itself.
                        DialogUtils.generateDialog(EditSignatureActivity.this, text, "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });
            }
        });
    }

}
