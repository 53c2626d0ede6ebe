/*
 * Shows one day's login reward by reusing the invite-callback layout, replacing its title,
 * description and background; a tap around the content closes it.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.funtrading.R;

public class LoginAwardDialog extends Dialog {
    private int day;
    private int gold;
    public LoginAwardDialog(Context context,int day, int gold) {
        super(context, R.style.FullScreenDialog_ScaleIn);
        this.day=day;
        this.gold=gold;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().gravity=Gravity.CENTER;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(R.color.black_40_transparent);
        setContentView(R.layout.layout_invite_callback);

        TextView titleView=(TextView)findViewById(R.id.tv_title);
        // For day 3 and 50 gold, the title reads 第3天登录奖励 and the description 恭喜你获得50金奖励.
        titleView.setText("第"+day+"天登录奖励");
        ((TextView)findViewById(R.id.tv_des)).setText("恭喜你获得"+gold+"金奖励");
        View bgView=findViewById(R.id.view_root);
        bgView.setBackgroundResource(R.drawable.biggold_icon);
        ((View)bgView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
