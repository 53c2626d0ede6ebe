/*
 * Turns a numeric error code from an HTTP result into the text shown to the user. The class holds
 * no state and declares no constructor, so only the implicit no-argument one exists. The static
 * method does the work, and for one code it also drives the login manager.
 */
package com.lorvelix.network.http.exception;

import com.lorvelix.app.AppManager;
import com.lorvelix.util.ErrorReporter;
import com.lorvelix.util.Logger;

public class ApiException extends Exception {
    private static final String TAG = ApiException.class.getSimpleName();

    /**
     * Logs both inputs, then picks a fixed text by errCode; errorMessage comes back only for
     * 40199, so (40199, "x") gives "x", (40322, "x") gives the not-enough-coins text, and an
     * unlisted code gives the generic request-failed text.
     */
    public static String getErrorMessage(int errCode, String errorMessage) {
        String msg = errorMessage;
        Logger.log(TAG, "errCode:" + errCode);
        Logger.log(TAG, "errorMessage:" + errorMessage);
        switch (errCode) {
            // 40199 keeps the message sent by the server
            case 40199:
                break;
            case 40001:
                msg = "参数无效";
                break;
            case 40002:
                msg = "参数含有敏感词";
                break;

            case 40101:
                msg = "验证失败";
                break;
            case 40102:
                msg = "用户名或密码错误";
                break;
            case 40103:
                msg = "数据已经存在";
                break;


            case 40301:
                msg = "内部验证失败";
                break;
            case 40302:
                msg = "没有访问权限";
                break;
            case 40303:
                msg = "访问已过期，没有访问权限";
                break;
            case 40304:
                msg = "认证失败，没有访问权限";
                break;

            case 40311:
                msg = "已经操作过了，不能再次操作";
                break;
            case 40312:
                msg = "机会已经用光了，不能操作了";
                break;
            case 40321:
                msg = "钻石不足，不能操作";
                break;
            case 40322:
                msg = "金币不足";
                break;
            case 40392:
                msg = "操作太频繁，请稍后再尝试";
                break;
            case 40398:
                msg = "你的帐号已被封禁，请1天后再尝试登录";
                break;
            case 40399:
                msg = "系统维护中，请稍后再来";
                break;
            // Only this case has side effects: each call with 40397 logs, files an error report
            // and calls onKickedOut, so mapping one response twice repeats all three.
            case 40397:
                msg = "用户被踢出";
                Logger.log(TAG, "errCode: 40397");
                ErrorReporter.report("login error http : 40397");
                AppManager.getInstance().loginManager.onKickedOut();
                break;
            case 40401:
                msg = "指定的资源不存在";
                break;
            case 40402:
                msg = "用户信息不存在";
                break;
            case 50001:
                msg = "系统错误，请重试";
                break;
            case 50002:
                msg = "数据库忙,请稍后再试";
                break;
            case 50403:
                msg = "请求依赖服务失败";
                break;

            // Codes 1001 to 1005 lie outside the five-digit ranges above; the braces only scope
            // the assignment and do not change control flow.
            case 1001: {
                msg = "网络超时";
            }
            break;
            case 1002: {
                msg = "网络请求错误";
            }
            break;
            case 1003: {
                msg = "网络连接有误，请稍后重试";
            }
            break;
            case 1004: {
                msg = "不明飞行物";
            }
            break;
            case 1005: {
                msg = "网络未知异常";
            }
            break;
            // Any code not listed, zero or negative included, drops errorMessage for the generic
            // text.
            default:
                msg = "请求异常";
        }
        return msg;
    }
}
