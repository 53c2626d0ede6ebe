package com.lorvelix.funtrading.ui.activity;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.data.BaseResult;
import com.lorvelix.db.dao.UserInfoDAO;
import com.lorvelix.network.http.data.UserRequest;

/**
 * Edits the current user's nickname (the "type" 0 field of EditMyInfoActivity) through the shared
 * single-field editor. The title and the starting text come in the "title" and "str" extras.
 */
public class FillSettingActivity extends BaseSingleEditActivity {

    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected void setupViews() {
        editText.setHint("请输入" + getTitleText());
    }

    @Override
    protected void onSave() {
        new UserRequest().updateUserInfo(1, editText.getText().toString(), getCallback());
    }

    /**
     * The session user is updated once the server accepts the name, so the edit screen shows it on
     * resume.
     */
    @Override
    protected void onSaveResult(BaseResult result) {
        if (result != null && result.isSuccess()) {
            SessionManager.getCurrentUserInfo().nickname = editText.getText().toString();
            UserInfoDAO.saveOrUpdate(SessionManager.getCurrentUserInfo());
        }
        super.onSaveResult(result);
    }
}
