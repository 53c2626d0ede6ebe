package com.lorvelix.db.bean;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.lorvelix.funtrading.R;
import com.lorvelix.network.http.data.result.GameData;
import com.lorvelix.network.http.data.result.SUserInfo;
import com.lorvelix.network.http.data.result.Title;
import com.lorvelix.util.AgeUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A user profile as the server sends it; also the row of the user table (the simple fields) and
 * the value of the user caches. gender is "m" or "f"; is_friend 0 no, 1 friend, 2 request sent.
 */
public class UserInfo implements Serializable {
    private static final String[] RANK_NAMES = {"零阶", "一阶", "二阶", "三阶", "四阶", "五阶"};

    public long rowid;
    public String jid;
    public String nickname;
    public String alias;
    public String avatar;
    public String background;
    public String gender;
    public String birthday;
    public String zodiac;
    public String emotion;
    public String location;
    public String status;
    public int is_friend;
    public int is_blacklist;
    public int receive_notify;
    public int message_box;
    public int hidden;
    public int vip;
    public int vvip;
    public int level;
    public int degree;
    public int score;
    public int rank;
    public int rank_score;
    public int credit;
    public int value;
    public int gold_num;
    public int diamond_num;
    public float gold_expense;
    public float flowers_num;
    public int send_flowers;
    public int receive_flowers;
    public int increase_charm;
    public int increase_gold_num;
    public int play_count;
    @SerializedName("win_rate")
    public int winRate;
    public long last_room_id;
    public long own_room_id;
    public int isPlayer;
    public int isReady;
    public int seatNum;
    public boolean ifInvoked;
    public String flowerData;
    public List<String> hobbies;
    public List<Title> title;
    public GameData game_data;

    /** The alias the user gave this contact, else the nickname. */
    public String getName() {
        return TextUtils.isEmpty(alias) ? nickname : alias;
    }

    public void displayName(TextView view) {
        displayName(view, getName(), vip == 1, vvip == 1);
    }

    /**
     * Shows the name, coloured for members: vvip red, vip orange; others keep the colour the view had when it was
     * first named (its layout's, or the one its caller set), also when a list reuses the view.
     */
    public static void displayName(TextView view, String name, boolean vip, boolean vvip) {
        view.setText(name);
        if (view.getTag(R.id.tv_name) == null) {
            view.setTag(R.id.tv_name, view.getTextColors());
        }
        if (vvip) {
            view.setTextColor(Color.parseColor("#ff3b30"));
        } else if (vip) {
            view.setTextColor(Color.parseColor("#ff9500"));
        } else {
            view.setTextColor((ColorStateList) view.getTag(R.id.tv_name));
        }
    }

    public String getAge() {
        return String.valueOf(AgeUtils.getAge(birthday));
    }

    public static boolean isGirl(String gender) {
        return "f".equals(gender);
    }

    public static String getGender(String gender) {
        return isGirl(gender) ? "女" : "男";
    }

    /** 她 or 他, as others refer to this user. */
    public String getThirdGender() {
        return isGirl(gender) ? "她" : "他";
    }

    public String getRankStr() {
        return rank >= 0 && rank < RANK_NAMES.length ? RANK_NAMES[rank] : "未知";
    }

    /** flowerData holds the ranking day as yyyyMMdd. */
    public String getRankDate() {
        if (flowerData != null && flowerData.length() == 8) {
            return flowerData.substring(0, 4) + "." + flowerData.substring(4, 6) + "." + flowerData.substring(6);
        }
        return flowerData;
    }

    public int getWinRate() {
        return game_data != null ? game_data.winRate : winRate;
    }

    public String getWinRateStr() {
        return "胜率 " + getWinRate() + "%";
    }

    /** Own bubble skin; skin 0 keeps the layout's default bubble. */
    public static void sendChatBg(View view, int messageBox) {
        setChatBg(view, "chat_send_box_", messageBox);
    }

    public static void recChatBg(TextView view, int messageBox) {
        setChatBg(view, "chat_rec_box_", messageBox);
    }

    private static void setChatBg(View view, String prefix, int messageBox) {
        if (messageBox <= 0) {
            return;
        }
        int id = view.getResources().getIdentifier(prefix + messageBox, "drawable", view.getContext().getPackageName());
        if (id != 0) {
            view.setBackgroundResource(id);
        }
    }

    public SUserInfo toSimple() {
        SUserInfo info = new SUserInfo();
        info.jid = jid;
        info.gender = gender;
        info.nickname = nickname;
        info.avatar = avatar;
        info.play_count = play_count;
        info.win_rate = getWinRate();
        info.level = level;
        info.location = location;
        info.message_box = message_box;
        info.vip = vip;
        info.vvip = vvip;
        info.rank = rank;
        return info;
    }
}
