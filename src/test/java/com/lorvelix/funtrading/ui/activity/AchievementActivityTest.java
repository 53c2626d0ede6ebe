package com.lorvelix.funtrading.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.TestApp;
import com.lorvelix.ui.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J27: my game history lists each game's result; a recorded game opens its replay, an unrecorded one offers none. */
@RunWith(RobolectricTestRunner.class)
public class AchievementActivityTest {

    @Test
    public void historyRowsAndReplay() {
        AppDriver driver = TestApp.loginWithWechat();
        driver.tap("view_a", -1);
        driver.waitFor(500);
        driver.back();
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            state.user(SessionManager.getCurrentUserInfo().jid).add("game_data", new JsonParser().parse(
                    "{\"history_data\":[{\"ctime\":\"2024-05-01 20:00:00\",\"name\":\"狼人杀\",\"game_sn\":88,\"result\":1,\"role\":1,\"honor\":[1]},"
                            + "{\"ctime\":\"2024-05-01 21:00:00\",\"name\":\"狼人杀\",\"game_sn\":0,\"result\":-1,\"role\":3,\"action\":2}]}"));
        }
        driver.tap("btn_performance", -1);
        driver.waitFor(800);
        assertTrue(driver.top() instanceof AchievementActivity);
        assertEquals("胜利", ((TextView) driver.find("tv_result").get(0)).getText().toString());
        assertEquals("失败", ((TextView) driver.find("tv_result").get(1)).getText().toString());
        assertEquals(View.VISIBLE, driver.find("iv_mvp").get(0).getVisibility());
        assertEquals(View.VISIBLE, driver.find("iv_escape").get(1).getVisibility());
        assertEquals(View.GONE, driver.find("btn_review").get(1).getVisibility());

        driver.tap("btn_review", 0);
        driver.waitFor(300);
        assertTrue(driver.top() instanceof WebViewActivity);
        assertTrue(driver.top().getIntent().toUri(0).contains("88"));
    }
}
