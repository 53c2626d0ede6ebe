package com.lorvelix.test;

import android.view.View;
import android.widget.TextView;

import com.lorvelix.cache.GroupCache;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.NetCallback;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.UserRequest;
import com.lorvelix.network.http.data.result.GroupInfoResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Friends-and-groups tests: a signed-in account on the main screen, and a group made by the app's own request. */
public final class Social {
    private Social() {
    }

    /** WeChat login, degree picked, the start-up dialogs closed; the driver is on MainActivity. */
    public static AppDriver signedIn() {
        AppDriver driver = TestApp.loginWithWechat();
        for (int i = 0; i < 40 && driver.view("view_a") == null; i++) {
            driver.waitFor(100);
        }
        driver.tap("view_a", -1);
        driver.waitFor(500);
        while (driver.dialog() != null) {
            driver.back();
        }
        return driver;
    }

    public static String me() {
        return SessionManager.getCurrentUser().jid;
    }

    /** A group of the signed-in user with these members, made through UserRequest.createGroup. */
    public static long createGroup(AppDriver driver, String name, String... jids) throws InterruptedException {
        final BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        new UserRequest().createGroup("", name, jids, new NetCallback<GroupInfoResult, String>() {
            @Override
            public void onSuccess(GroupInfoResult result) {
                answer.offer(result);
            }

            @Override
            public void onFailed(String error) {
                answer.offer(String.valueOf(error));
            }
        });
        GroupInfoResult result = (GroupInfoResult) answer.poll(10, TimeUnit.SECONDS);
        // cached as GroupListActivity does with a group it made
        result.info.members = new ArrayList<>(result.member_list);
        GroupCache.cacheGroup(result.info);
        driver.waitFor(100);
        return result.info.groupId;
    }

    /** Match tab → the first friend's profile → its chat. */
    public static void openFirstFriendChat(AppDriver driver) {
        driver.tap("view_match", -1);
        driver.waitFor(800);
        driver.tap("recyclerview", 0);
        driver.waitFor(800);
        driver.tap("btn_blue", -1);
        driver.waitFor(800);
    }

    /** Messages tab → "我的群聊" → the row with this name. */
    public static void openGroup(AppDriver driver, String name) {
        driver.tap("view_notify", -1);
        driver.tap("group_layout", -1);
        driver.waitFor(500);
        List<View> names = driver.find("tv_name");
        for (int i = 0; i < names.size(); i++) {
            if (((TextView) names.get(i)).getText().toString().equals(name)) {
                driver.tap("recyclerview", i);
                driver.waitFor(800);
                return;
            }
        }
        throw new AssertionError("no group " + name);
    }
}
