/*
 * Edits the current session user's hobbies. They are copied into a local list and each is shown as
 * a tag in a wrap container. Tags are inserted before the container's last child, so tag order
 * matches list order and a tapped tag's child index is also its list index. The dialog appends
 * hobbies and tapping a tag removes it, and the add button is hidden while there are 20 or more.
 * Save copies the list back into the session user, starts an upload, and finishes without waiting
 * for the reply; back discards the edits.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.view.SimpleTextWatcher;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.util.KeyboardUtils;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.view.QdWrapView;
import com.lorvelix.util.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EditHobbyActivity extends QDActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, EditHobbyActivity.class);
        // The new-task flag lets this be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private View addButton;
    private TextView saveButton;
    QdWrapView hobbyContainer;
    /**
     * Local working copy, index-aligned with the tag views in hobbyContainer.
     */
    List<String> hobbies = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_18181a));
        setStatusBarWhiteMode();
        setContentView(R.layout.layout_edit_hobby);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("爱好");

        saveButton = (TextView) findViewById(R.id.tv_right);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setOnClickListener(headerClickListener);

        findViewById(R.id.iv_left).setOnClickListener(headerClickListener);

        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddHobbyDialog();
            }
        });

        hobbyContainer = (QdWrapView) findViewById(R.id.hobby_container);
        // Spacing is given in dp and converted to pixels here.
        hobbyContainer.setMargin(DisplayUtils.dpToPx(getApplicationContext(), 5.0F));
        int padding = DisplayUtils.dpToPx(this, 8.0F);
        hobbyContainer.setPaddingHor(padding);
        hobbyContainer.setPaddingVer(padding);

        if (SessionManager.getCurrentUserInfo().hobbies != null) {
            // Copied so edits don't reach the session user until save.
            hobbies.addAll(SessionManager.getCurrentUserInfo().hobbies);
        }

        for (String hobby : hobbies) {
            addHobbyView(hobby);
        }
    }

    /**
     * Back finishes without saving. Save updates the session user first and then finishes while
     * the upload is still pending.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    saveHobbies();
                    finish();
                    break;
            }
        }
    };

    private void saveHobbies() {
        // Creates the list if it is null, so the session user always ends up holding one.
        if (SessionManager.getCurrentUserInfo().hobbies == null) {
            SessionManager.getCurrentUserInfo().hobbies = new ArrayList<>();
        }
        // Replaces the contents in place rather than assigning the local list.
        SessionManager.getCurrentUserInfo().hobbies.clear();
        SessionManager.getCurrentUserInfo().hobbies.addAll(hobbies);
        UserRequest request = new UserRequest();
        // Success is only logged; a failure shows a toast.
        request.updateHobbies(SessionManager.getCurrentUserInfo().hobbies, new UICallBack() {

            @Override
            public void onFailed(Object object) {
                // A String argument picks the more specific onFailed(String) overload below, which
                // runs the base handling and then the toast.
                onFailed((String) object);
            }

            @Override
            public void onUICallBack(Object object) {
                onHobbiesSaved((BaseResult) object);
            }

            @Override
            public void onFailed(String errorMessage) {
                super.onFailed(errorMessage);
                showToast("更新失败！");
            }

            public void onHobbiesSaved(BaseResult result) {
                if (result != null && result.isSuccess()) {
                    Log.d("EditHobbyActivity", "onUICallBack: upload hobbies succeed.");
                }
            }


        });

    }

    private void showAddHobbyDialog() {
        final Dialog dialog = new Dialog(this, R.style.PopDialog);
        dialog.setContentView(R.layout.dialog_add_hobby);
        final EditText input = (EditText) dialog.findViewById(R.id.et_hobby);
        final Button submitButton = (Button) dialog.findViewById(R.id.btn_submit);

        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only while the input has text.
                if (s == null || s.length() == 0) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is still readable after dismiss. Empty input adds nothing.
                dialog.dismiss();
                String name = String.valueOf(input.getText());
                if (name != null && name.length() > 0) {
                    // Adding a hobby re-enables save.
                    saveButton.setEnabled(true);
                    hobbies.add(name);
                    addHobbyView(name);
                }
            }
        });

        DialogUtils.processDialogWidth(dialog, this);
        dialog.show();

        // 弹起输入法
        input.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(input);
            }
        });
    }

    private View.OnClickListener hobbyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The child index doubles as the list index. Example: tags [a, b, c], tapping b
            // removes index 1 from both.
            int index = hobbyContainer.indexOfChild(v);
            hobbyContainer.removeViewAt(index);
            hobbies.remove(index);
            // Dropping below 20 brings the add button back.
            if (hobbies.size() < 20) {
                addButton.setVisibility(View.VISIBLE);
            }
            saveButton.setEnabled(true);
        }
    };

    private void addHobbyView(String hobby) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_hobby, hobbyContainer, false);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(hobby);
        // Inserting before the last child keeps that child at the end and keeps tag order equal to
        // list order.
        hobbyContainer.addView(view, hobbyContainer.getChildCount() - 1);
        hobbyContainer.requestLayout();

        view.setOnClickListener(hobbyClickListener);

        // Callers add to hobbies before calling this, so the count includes the new tag; at 20 the
        // add button is hidden.
        if (hobbies.size() >= 20) {
            addButton.setVisibility(View.GONE);
        }
    }
}
