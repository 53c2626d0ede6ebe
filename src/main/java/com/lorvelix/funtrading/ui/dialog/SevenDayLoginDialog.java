/*
 * Shows a seven-day login reward board and lets the user claim the current day's reward. onCreate
 * binds seven tiles into dayHolders and gives each one of four looks: claimed by the info.state
 * bitmask, missed for earlier days, claimable and animated for the current day offset from
 * sign_time, or upcoming. A claim calls GameRoomApi with the one-based day. On success it closes
 * this dialog, saves today as login_time, opens LoginAwardDialog and adds the gold to the session
 * user. The context must be a QDActivity, since the constructor casts it.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.common.util.HyConfigPrefs;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.funtrading.R;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.GetLoginAwardResult;
import com.lorvelix.network.http.data.result.LoginAwardInfo;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.ui.activity.QDActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SevenDayLoginDialog extends Dialog {
    private LoginAwardInfo info;
    private ArrayList<DayHolder> dayHolders;
    /**
     * Used for the progress dialog around the claim request; the constructor's cast fails for any
     * other context.
     */
    private QDActivity activity;

    public SevenDayLoginDialog(Context context,LoginAwardInfo info) {
        super(context, R.style.FullScreenDialog_ScaleIn);
        activity=(QDActivity)context;
        this.info=info;
    }

    private class DayHolder {
        ImageView bgView;
        ImageView dayIconView, stateIconView;
        TextView rewardView;
        View rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_seven_day);
        getWindow().getAttributes().gravity= Gravity.CENTER;
        getWindow().setBackgroundDrawableResource(R.color.black_40_transparent);
        // List position i holds day i+1; the loop below relies on that order for both the bitmask
        // and the day offset.
        dayHolders=new ArrayList<>();
        //1
        DayHolder holder1=new DayHolder();
        holder1.rootView=findViewById(R.id.view_day1);
        holder1.bgView=(ImageView)findViewById(R.id.iv_bg);
        holder1.dayIconView =(ImageView)findViewById(R.id.iv_day1);
        holder1.stateIconView =(ImageView)findViewById(R.id.iv_day1_state);
        holder1.rewardView=(TextView)findViewById(R.id.tv_reward);
        dayHolders.add(holder1);
        //2
        DayHolder holder2=new DayHolder();
        holder2.rootView=findViewById(R.id.view_day2);
        holder2.bgView=(ImageView)findViewById(R.id.iv_bg2);
        holder2.dayIconView =(ImageView)findViewById(R.id.iv_day2);
        holder2.stateIconView =(ImageView)findViewById(R.id.iv_day2_state);
        holder2.rewardView=(TextView)findViewById(R.id.tv_reward2);
        dayHolders.add(holder2);
        //3
        DayHolder holder3=new DayHolder();
        holder3.rootView=findViewById(R.id.view_day3);
        holder3.bgView=(ImageView)findViewById(R.id.iv_bg3);
        holder3.dayIconView =(ImageView)findViewById(R.id.iv_day3);
        holder3.stateIconView =(ImageView)findViewById(R.id.iv_day3_state);
        holder3.rewardView=(TextView)findViewById(R.id.tv_reward3);
        dayHolders.add(holder3);
        //4
        DayHolder holder4=new DayHolder();
        holder4.rootView=findViewById(R.id.view_day4);
        holder4.bgView=(ImageView)findViewById(R.id.iv_bg4);
        holder4.dayIconView =(ImageView)findViewById(R.id.iv_day4);
        holder4.stateIconView =(ImageView)findViewById(R.id.iv_day4_state);
        holder4.rewardView=(TextView)findViewById(R.id.tv_reward4);
        dayHolders.add(holder4);
        //5
        DayHolder holder5=new DayHolder();
        holder5.rootView=findViewById(R.id.view_day5);
        holder5.bgView=(ImageView)findViewById(R.id.iv_bg5);
        holder5.dayIconView =(ImageView)findViewById(R.id.iv_day5);
        holder5.stateIconView =(ImageView)findViewById(R.id.iv_day5_state);
        holder5.rewardView=(TextView)findViewById(R.id.tv_reward5);
        dayHolders.add(holder5);
        //6
        DayHolder holder6=new DayHolder();
        holder6.rootView=findViewById(R.id.view_day6);
        holder6.bgView=(ImageView)findViewById(R.id.iv_bg6);
        holder6.dayIconView =(ImageView)findViewById(R.id.iv_day6);
        holder6.stateIconView =(ImageView)findViewById(R.id.iv_day6_state);
        holder6.rewardView=(TextView)findViewById(R.id.tv_reward6);
        dayHolders.add(holder6);
        //7
        DayHolder holder7=new DayHolder();
        holder7.rootView=findViewById(R.id.view_day7);
        holder7.bgView=(ImageView)findViewById(R.id.iv_bg7);
        holder7.dayIconView =(ImageView)findViewById(R.id.iv_day7);
        holder7.stateIconView =(ImageView)findViewById(R.id.iv_day7_state);
        holder7.rewardView=(TextView)findViewById(R.id.tv_reward7);
        dayHolders.add(holder7);

        // Both Calendars start at now and are overwritten by the parsed dates; if either parse
        // fails, the catch leaves every tile as the layout defines it.
        Calendar firstDay=Calendar.getInstance();
        Calendar today=Calendar.getInstance();
        try {
            firstDay.setTime(dateFormat.parse(info.sign_time));
            today.setTime(dateFormat.parse(info.today));
            // Both dates parse to local midnight, so across a daylight-saving change the gap can
            // be 23 or 25 hours; the rounding below still turns that into whole days.
            long duration=today.getTimeInMillis() - firstDay.getTimeInMillis();
            // Whole days since sign_time, rounded. If today is three days after sign_time, days
            // is 3 and index 3 (day 4) is claimable. At 7 or more no day is claimable; a negative
            // value shows every unclaimed day as upcoming.
            final int days = (int) Math.round(duration / (1000.0 * 3600 * 24));
            // bit i of info.state marks day i+1 as already claimed
            for (int index=0;index<dayHolders.size();index++){
                DayHolder holder=dayHolders.get(index);
                int bit=(1<<index);
                // A claimed bit wins over the day comparison, so a claimed day is never clickable
                // even when it is the current one. Example: state 5 (binary 101) with days 3 shows
                // days 1 and 3 claimed, day 2 missed, day 4 claimable and days 5 to 7 upcoming.
                if(bit == (info.state & bit)){
                    // Listeners are cleared on every tile that is not claimable, so only one tile
                    // can start a claim.
                    holder.rootView.setOnClickListener(null);
                    holder.bgView.setImageResource(R.drawable.award_btn_bg_selector);
                    holder.bgView.setSelected(true);
                    holder.stateIconView.setImageResource(R.drawable.word_yilingqu);
                    holder.rewardView.setVisibility(View.GONE);
                    holder.dayIconView.setSelected(true);
                }else if(index<days){
                    holder.rootView.setOnClickListener(null);
                    holder.bgView.setImageResource(R.drawable.award_btn_bg_selector);
                    holder.bgView.setSelected(false);
                    holder.dayIconView.setSelected(false);
                    holder.stateIconView.setImageResource(R.drawable.icon_no_reward);
                    holder.rewardView.setText("未领取");
                    holder.rewardView.setVisibility(View.VISIBLE);
                }else if(index==days){
                    holder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(activity!=null){
                                // The progress dialog is shown with an empty message and dismissed
                                // in the callback whatever the result.
                                activity.showProgressDialog("");
                            }
                            // days is zero-based, so days + 1 is the day number sent; with days 3
                            // this claims day 4.
                            new GameRoomApi().claimLoginAward(days + 1, new UICallBack() {
                                @Override
                                public void onUICallBack(Object uiData) {
                                    onAwardResult((GetLoginAwardResult)uiData);
                                }

                                public void onAwardResult(GetLoginAwardResult result){
                                    if(activity!=null){
                                        activity.dismissProgressDialog();
                                    }
                                    // A null or failed result leaves this dialog open and the tile
                                    // still clickable, so the user can tap again.
                                    if(result!=null && result.isSuccess()){
                                        SevenDayLoginDialog.this.dismiss();
                                        // Stores the server's today string, which matched the
                                        // yyyy-MM-dd pattern above, under login_time.
                                        HyConfigPrefs.getInstance().putString("login_time", info.today);
                                        // The follow-up dialog shows the same one-based day and
                                        // the gold the server reported.
                                        new LoginAwardDialog(getContext(),days+1,result.award_gold_num).show();
                                        if (SessionManager.getCurrentUserInfo() != null) {
                                            // Adds the awarded gold to the session user and writes
                                            // the object back through setCurrentUserInfo.
                                            SessionManager.getCurrentUserInfo().gold_num=SessionManager.getCurrentUserInfo().gold_num+result.award_gold_num;
                                            SessionManager.setCurrentUserInfo(SessionManager.getCurrentUserInfo());
                                        }
                                    }
                                }
                            });
                        }
                    });
                    AnimationDrawable animationDrawable;
                    // Index 6 is day 7, which gets the longer animation and shows final_gold_num;
                    // days 1 to 6 show daily_gold_num.
                    if(index==6){
                        animationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.anim_award_long);
                        holder.rewardView.setText(String.valueOf(info.final_gold_num));
                    }else {
                        animationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.anim_award);
                        holder.rewardView.setText(String.valueOf(info.daily_gold_num));
                    }
                    holder.bgView.setImageDrawable(animationDrawable);
                    // Starting after setImageDrawable means the drawable is already attached to
                    // the view whose callback drives its frames.
                    animationDrawable.start();
                    holder.dayIconView.setSelected(false);
                    holder.stateIconView.setImageDrawable(null);
                    holder.rewardView.setVisibility(View.VISIBLE);
                }else{
                    holder.rootView.setOnClickListener(null);
                    holder.bgView.setImageResource(R.drawable.award_btn_bg_selector);
                    holder.bgView.setSelected(false);
                    holder.dayIconView.setSelected(false);
                    holder.stateIconView.setImageResource(R.drawable.word_wenhao);
                    holder.rewardView.setVisibility(View.GONE);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Date-only pattern in the default locale and time zone; sign_time and today must both match
     * it or onCreate falls into the ParseException catch. Field initializers run before the
     * constructor body, so it is ready by onCreate.
     */
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
    private View.OnClickListener emptyClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
}
