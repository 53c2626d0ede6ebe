/*
 * Finishes location setup: the base activity handles the building and company selection, and this
 * subclass adds a finish button that binds the chosen company to the user. initView makes sure
 * user info is in the session, fetching it by jid when it is missing, then hands it to bindUser. A
 * successful bind stores the returned user info and opens MainActivity.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.view.View;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.funtrading.R;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.AccountInfoResult;
import com.lorvelix.network.http.data.result.UserInfoMapResult;

public class FillLocationInfoActivity extends BaseLocationInfoActivity {

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showProgressDialog("");
            UserRequest userRequest = new UserRequest();
            // Sends build.build_id and company.company_id from the base class's current selection.
            // A null or failed result only closes the progress dialog, and the screen stays open.
            userRequest.bindCompany(build.build_id, company.company_id, new UICallBack<AccountInfoResult>() {
                @Override
                public void onUICallBack(AccountInfoResult accountInfoResult) {
                    handleAccountInfo(accountInfoResult);
                }

                public void handleAccountInfo(AccountInfoResult result) {
                    dismissProgressDialog();
                    if (result != null) {
                        if (result.isSuccess()) {
                            SessionManager.setCurrentUserInfo(result.userInfo);
                            Intent intent = new Intent(activityContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                }

            });
        }
    };

    @Override
    protected void initView() {
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("完成");
        // The finish button starts disabled. The back arrow is hidden above.
        rightView.setEnabled(false);
        rightView.setOnClickListener(confirmListener);

        if (SessionManager.getCurrentUserInfo() == null) {
            UserRequest request = new UserRequest();
            request.getUserInfos(SessionManager.getCurrentUser().jid, new UICallBack<UserInfoMapResult>() {
                @Override
                public void onUICallBack(UserInfoMapResult result) {
                    handleUserInfoMap(result);
                }

                public void handleUserInfoMap(UserInfoMapResult result) {
                    if (result != null && result.isSuccess()) {
                        // The result maps jids to user info. Only the entry for the current jid is
                        // stored and then bound to the views.
                        SessionManager.setCurrentUserInfo(result.infos.get(SessionManager.getCurrentUser().jid));
                        bindUser(SessionManager.getCurrentUserInfo());
                    }

                }

            });
        } else {
            bindUser(SessionManager.getCurrentUserInfo());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fill_location;
    }
}
