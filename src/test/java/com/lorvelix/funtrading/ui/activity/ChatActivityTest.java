package com.lorvelix.funtrading.ui.activity;

import android.widget.TextView;

import campus.protocol.messages.qd_message;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.protocol.util.ProtoUtils;
import com.lorvelix.test.ImPeer;
import com.lorvelix.test.Social;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J39/J40: a text from another account shows in the conversation list with an unread count and in the chat;
 * opening the chat sends the read receipt back and clears the count; a reply reaches the other account.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void twoAccountsExchangeTextsAndReceipts() throws Exception {
        AppDriver driver = Social.signedIn();
        String me = SessionManager.getCurrentUser().jid;
        ImPeer peer = new ImPeer("peer", me);

        peer.sendText(me, "你好", "peer-uuid-1");
        driver.tap("view_notify", -1);
        driver.waitFor(1500);
        assertEquals("你好", ((TextView) driver.view("tv_content")).getText().toString());
        assertEquals("1", ((TextView) driver.view("tv_msg_number")).getText().toString());

        driver.tap("recyclerview", 0);
        driver.waitFor(1000);
        assertTrue(driver.top() instanceof ChatActivity);
        assertEquals("你好", ((TextView) driver.view("tv_txt_content")).getText().toString());
        List<qd_message> got = peer.pull();
        assertEquals(1, got.size());
        assertEquals(10012, (int) got.get(0).message_type);
        assertEquals("peer-uuid-1", new JSONObject(ProtoUtils.decode(got.get(0).message_body)).getString("uuid"));

        driver.type("et_input", "收到");
        driver.tap("tv_send", -1);
        driver.waitFor(1000);
        got = peer.pull();
        assertEquals(1, got.size());
        assertEquals(10001, (int) got.get(0).message_type);
        assertEquals("收到", ProtoUtils.decode(got.get(0).message_body));

        driver.back();
        driver.waitFor(500);
        assertEquals("收到", ((TextView) driver.view("tv_content")).getText().toString());
        assertEquals(0, driver.find("tv_msg_number").get(0).isShown() ? 1 : 0);
        peer.close();
    }
}
