/*
 * Shows the settings menu. Each row opens its own screen, and logout clears the session and starts
 * WelcomeActivity in a fresh task.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.R;
import com.lorvelix.ui.activity.QDActivity;

/**
 * Account settings opened from the Mine tab: change password, block list, bind mobile and log out.
 */
public class SettingActivity extends QDActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.view_change_pwd).setOnClickListener(this);
        findViewById(R.id.view_blacklist).setOnClickListener(this);
        findViewById(R.id.view_bind_mobile).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case handles one view registered in onCreate; any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.view_change_pwd:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.view_blacklist:
                startActivity(new Intent(this, BlackListActivity.class));
                break;
            case R.id.view_bind_mobile:
                startActivity(new Intent(this, BindMobileActivity.class));
                break;
            case R.id.btn_logout:
                // The saved login is cleared, so the launch screen comes back in its no-login state.
                SessionManager.logout();
                Intent intent = new Intent(this, WelcomeActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity already in the task, this one
                // included, so back cannot return to a screen from the old session.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
}
