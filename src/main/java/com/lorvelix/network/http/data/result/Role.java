/*
 * Per-role statistics entry that also maps role codes to display labels and drawable resources.
 * Codes 1 to 7 are the base roles, 101, 102 and 201 are further roles. getRoleLongIcon and the
 * static getRoleIcon pick the same drawable for each code, and getRoleString returns a Chinese
 * label. Unknown codes fall back to the civilian drawable or the label 未知. History reuses the
 * static getRoleString for its own role field.
 */
package com.lorvelix.network.http.data.result;

import com.lorvelix.funtrading.R;

import java.io.Serializable;

public class Role implements Serializable {

    /**
     * 角色
     * 1=狼人 2=村民 3=预言家 4=女巫 5=猎人 6=守卫 7=魔术师
     * 狼美人 101
     * 白狼王 102
     */
    public static final int ROLE_LANR       = 1;
    public static final int ROLE_CM         = 2;
    public static final int ROLE_YYJ        = 3;
    public static final int ROLE_NW         = 4;
    public static final int ROLE_LIER       = 5;
    public static final int ROLE_SW         = 6;
    public static final int ROLE_MSS        = 7;
    public static final int ROLE_LMR        = 101;
    public static final int ROLE_BLW        = 102;

    /**
     * Code 201 is matched by all three lookups below, like the other named codes.
     */
    public static final int ROLE_LLM = 201;


    /**
     * play_count and win_rate are plain ints filled from keys of the same name.
     */
    public int play_count;

    /**
     * 角色
     * 1=狼人 2=村民 3=预言家 4=女巫 5=猎人 6=守卫 7=魔术师
     */
    public int role;

    /**
     * 胜率
     */
    public int win_rate;


    /**
     * Starts from the civilian drawable, which also covers ROLE_CM because it has no case. For
     * example, role 4 gives witch_selector, while role 999 keeps civilian_selector.
     */
    public int getRoleLongIcon(){
        int resId = R.drawable.civilian_selector;
        switch (role){
            case ROLE_LANR:
                resId = R.drawable.wolf_selector;
                break;
            case ROLE_YYJ:
                resId = R.drawable.prophet_selector;
                break;
            case ROLE_NW:
                resId = R.drawable.witch_selector;
                break;
            case ROLE_LIER:
                resId = R.drawable.hunter_selector;
                break;
            case ROLE_SW:
                resId = R.drawable.guard_selector;
                break;
            case ROLE_MSS:
                resId = R.drawable.profile_zhanji_moshushi;
                break;
            case Role.ROLE_LMR:
                resId = R.drawable.profile_zhanji_langmeiren;
                break;
            case Role.ROLE_BLW:
                resId = R.drawable.profile_zhanji_bailangwang;
                break;
            case Role.ROLE_LLM:
                resId = R.drawable.profile_zhanji_laoliumang;
                break;
        }

        return resId;
    }

    /**
     * Instance form that delegates to the static lookup with this entry's role.
     */
    public String getRoleString(){
        return getRoleString(role);
    }


    /**
     * Maps a role code to its label through literal cases 1 to 7 and the named codes 101, 102 and
     * 201. For example, 3 gives 预言家, and any other value gives 未知.
     */
    public static String getRoleString(int itemInfo) {
        String role = "未知";
        switch (itemInfo) {
            case 1:
                role = "狼人";
                break;
            case 2:
                role = "村民";
                break;
            case 3:
                role = "预言家";
                break;
            case 4:
                role = "女巫";
                break;
            case 5:
                role = "猎人";
                break;
            case 6:
                role = "守卫";
                break;
            case 7:
                role = "魔术师";
                break;
            case ROLE_LMR:
                role = "狼美人";
                break;
            case Role.ROLE_BLW:
                role = "白狼王";
                break;
            case ROLE_LLM:
                role = "老流氓";
                break;
        }
        return role;
    }

    /**
     * Static counterpart of getRoleLongIcon, keyed by literal codes. Both must gain the same case
     * when a role is added, or the instance and static icons will differ. Code 2 has no case and
     * returns the civilian default.
     */
    public static int getRoleIcon(int itemInfo) {
        int resId = R.drawable.civilian_selector;
        switch (itemInfo) {
            case 1:
                resId = R.drawable.wolf_selector;
                break;
            case 3:
                resId = R.drawable.prophet_selector;
                break;
            case 4:
                resId = R.drawable.witch_selector;
                break;
            case 5:
                resId = R.drawable.hunter_selector;
                break;
            case 6:
                resId = R.drawable.guard_selector;
                break;
            case 7:
                resId = R.drawable.profile_zhanji_moshushi;
                break;
            case ROLE_LMR:
                resId = R.drawable.profile_zhanji_langmeiren;
                break;
            case Role.ROLE_BLW:
                resId = R.drawable.profile_zhanji_bailangwang;
                break;
            case ROLE_LLM:
                resId = R.drawable.profile_zhanji_laoliumang;
                break;
        }
        return resId;
    }
}
