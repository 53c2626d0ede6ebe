/*
 * Suggestion form with a text field, an optional picture chosen through SelectPicturesActivity,
 * and a submit button. Empty text on submit only shows a toast. Otherwise a progress dialog opens,
 * and with a picture the file is uploaded through ImageUrlBuilder under a name derived from the
 * current user's jid before submitFeedback sends text and name. Without a picture, submitFeedback
 * sends the text with a null name. A successful result closes the screen with a thank-you toast,
 * and an upload failure dismisses the dialog and shows a retry toast.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.callback.DataCallback;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.engine.ImageUrlBuilder;
import com.lorvelix.entity.ImageInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.tools.ToastUtils;
import com.lorvelix.util.FileUtils;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.util.KeyboardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameSuggesstionActivity extends QDActivity{
    private EditText contentInput;
    private View submitButton;
    /**
     * Local file path from the picker result. Null means no picture was chosen and selects the
     * text-only submit.
     */
    private String picPath;
    private ImageView picView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_18181a));
        setStatusBarWhiteMode();
        setContentView(R.layout.layout_game_suggestion);
        ((TextView)findViewById(R.id.tv_title)).setText("游戏建议");
        contentInput = (EditText) findViewById(R.id.et);
        submitButton = findViewById(R.id.btn_submit);
        picView = (ImageView) findViewById(R.id.btn_pic);
        findViewById(R.id.iv_left).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        picView.setOnClickListener(clickListener);
        // Posted with a 300 ms delay, so focus and keyboard are requested on the UI thread after
        // onCreate has returned rather than during setup.
        contentInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentInput.requestFocus();
                KeyboardUtils.showKeyboard(contentInput);
            }
        },300);
    }

    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.btn_submit:
                    // Only the length is checked, so text made only of spaces is accepted.
                    if (contentInput.getText().length()==0){
                        ToastUtils.show(GameSuggesstionActivity.this,"请输入建议",Toast.LENGTH_SHORT);
                        return;
                    }
                    // The dialog is dismissed either in submitFeedback's result handler or in the
                    // upload failure branch below.
                    showProgressDialog("");
                    if (!TextUtils.isEmpty(picPath)){
                        // the uploaded picture's name is also sent with the suggestion
                        final String fileName = FileUtils.getAvatarPath(SessionManager.getCurrentUser().jid);
                        ImageUrlBuilder.getInstance().upload(fileName, picPath, "avatar", new DataCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                // Both upload callbacks move to the UI thread before touching the
                                // dialog or the views.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitFeedback(fileName);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Object error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        showToast("提交失败，请重试");
                                    }
                                });
                            }
                        },null);
                    }else {
                        submitFeedback(null);
                    }

                    break;
                case R.id.btn_pic:
                    Intent intent = new Intent(GameSuggesstionActivity.this, SelectPicturesActivity.class);
                    intent.putExtra("mode",0);
                    intent.putExtra("title","修改头像");
                    // Request code 1 is the one onActivityResult handles.
                    startActivityForResult(intent,1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * picKey is null when there is no picture. The text is read again at send time, so edits made
     * during an upload are included.
     */
    private void submitFeedback(String picKey) {
        UserRequest userRequest = new UserRequest();
        userRequest.submitSuggestion(picKey, contentInput.getText().toString(), new UICallBack() {
            @Override
            public void onUICallBack(Object object) {
                onResult((BaseResult)object);
            }

            public void onResult(BaseResult baseResult){
                dismissProgressDialog();
                // A null or unsuccessful result only closes the dialog, and the form stays open
                // for another attempt. The finish call comes before the toast, which still uses
                // this activity as its context.
                if (baseResult!=null && baseResult.isSuccess()){
                    finish();
                    ToastUtils.showSuccess(GameSuggesstionActivity.this,"感谢你的反馈和建议,在收\n到后我们会处理！",Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void onTipError(String msg) {
                ToastUtils.show(GameSuggesstionActivity.this,msg,Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
        super.onActivityResult(requestCode, resultCode, extras);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Only the first selected image is used. A non-empty square version's name is
                // preferred over the plain file name.
                List<ImageInfo> imgs = extras.getParcelableArrayListExtra("imgs");
                ImageInfo info = imgs.get(0);
                if (!TextUtils.isEmpty(info.mSquareName)) {
                    picPath = info.mSquareName;
                } else {
                    picPath = info.mFilename;
                }
                ImageLoader.getInstance().displayImage("file://" + picPath, picView);
            }
        }
    }

}
