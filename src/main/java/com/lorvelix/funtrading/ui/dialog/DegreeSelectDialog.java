/*
 * Shows three option views. A tap marks only that option as selected and sends its value (1, 2 or
 * 3) to the server through UserRequest.updateUserInfo. On a successful result the dialog closes,
 * and the same value is written into the cached current user and passed back through
 * SessionManager. On an error a toast shows the message and the dialog stays open for another
 * choice.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.network.http.data.UserRequest;

/**
 * Lets the user pick one of three degree options and saves it to the current user.
 */
public class DegreeSelectDialog extends Dialog {
    private View firstOption;
    private View secondOption;
    private View thirdOption;

    public DegreeSelectDialog(Context context) {
        super(context, R.style.FullScreenDialog_ScaleIn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.color_alpha_92_black);
        setContentView(R.layout.layout_newer);
        firstOption = findViewById(R.id.view_a);
        secondOption = findViewById(R.id.view_b);
        thirdOption = findViewById(R.id.view_c);
        // All three options share one listener, so the switch below always matches one case and
        // degree is never sent as 0.
        firstOption.setOnClickListener(optionClickListener);
        secondOption.setOnClickListener(optionClickListener);
        thirdOption.setOnClickListener(optionClickListener);
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int degree = 0;
            switch (v.getId()) {
                case R.id.view_a:
                    // The selection is updated at once, before the server answers, so a failed
                    // request leaves the tapped option marked.
                    degree = 1;
                    thirdOption.setSelected(false);
                    secondOption.setSelected(false);
                    firstOption.setSelected(true);
                    break;
                case R.id.view_b:
                    degree = 2;
                    thirdOption.setSelected(false);
                    secondOption.setSelected(true);
                    firstOption.setSelected(false);
                    break;
                case R.id.view_c:
                    degree = 3;
                    thirdOption.setSelected(true);
                    secondOption.setSelected(false);
                    firstOption.setSelected(false);
                    break;
            }
            // A final copy is needed for the anonymous callback, which reads it after the request
            // completes.
            final int finalDegree = degree;
            new UserRequest().updateUserInfo(12, String.valueOf(degree), new UICallBack(){

                @Override
                public void onUICallBack(Object result) {
                    handleResult((BaseResult) result);
                }

                public void handleResult(BaseResult result) {
                    if (result != null && result.isSuccess()) {
                        DegreeSelectDialog.this.dismiss();
                        // The cached user object is edited in place and then passed back to
                        // setCurrentUserInfo with the new degree already set.
                        SessionManager.getCurrentUserInfo().degree = finalDegree;
                        SessionManager.setCurrentUserInfo(SessionManager.getCurrentUserInfo());
                    }
                }

                @Override
                protected void onTipError(String message) {
                    ToastUtils.showError(DegreeSelectDialog.this.getContext(), message, Toast.LENGTH_SHORT);
                }
            });
        }
    };
}
