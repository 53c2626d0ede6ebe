package com.lorvelix.funtrading.ui.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Checks of the sign-up fields; a failed check tells the user why.
 */
public class InputValidator {

    /** A phone number of 5 to 15 digits. */
    public static boolean validatePhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(context, "请输入手机号", Toast.LENGTH_SHORT);
            return false;
        }
        if (!phone.matches("\\d{5,15}")) {
            ToastUtils.show(context, "手机号格式不正确", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /** A password of 6 to 16 characters without spaces. */
    public static boolean validatePassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(context, "请输入密码", Toast.LENGTH_SHORT);
            return false;
        }
        if (password.length() < 6 || password.length() > 16 || password.contains(" ")) {
            ToastUtils.show(context, "密码为6-16位，不能包含空格", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
}
