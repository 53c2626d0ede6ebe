package com.lorvelix.funtrading.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.fragment.NotificationMsgFragment;
import com.lorvelix.ui.activity.QDActivity;

/**
 * The notification list that MainActivity opens for tab_index 2.
 */
public class SysNotifyActivity extends QDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_notify);
        ((TextView) findViewById(R.id.tv_title)).setText("通知");
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, NotificationMsgFragment.newInstance(false)).commit();
        }
    }
}
