/*
 * A single long scenario logs in, opens view_a, and exchanges messages with ImPeer test peers. Its
 * steps share the same chat and database, so their order matters. pull returns what a peer
 * received since its last pull.
 */
package com.lorvelix.engine;

import android.view.View;

import campus.protocol.messages.qd_message;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.cache.UserInfoCache2;
import com.lorvelix.callback.DataCallback;
import com.lorvelix.connection.ConnectionManager;
import com.lorvelix.db.bean.QdOneMsg;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.db.dao.MailBoxDAO;
import com.lorvelix.db.dao.QdOneMsgDAO;
import com.lorvelix.funtrading.ui.activity.ChatActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.protocol.model.DeliverMessageReq;
import com.lorvelix.protocol.util.ProtoUtils;
import com.lorvelix.test.ImPeer;
import com.lorvelix.test.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of the one-to-one engine: unread counts, receipts, failed sends and resends, non-friends. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    @Test
    public void engineRules() throws Exception {
        AppDriver driver = TestApp.loginWithWechat();
        // Polls up to 40 times at 100 ms, about 4 s, for view_a to appear before tapping it.
        for (int i = 0; i < 40 && driver.view("view_a") == null; i++) {
            driver.waitFor(100);
        }
        driver.tap("view_a", -1);
        driver.waitFor(500);
        String me = SessionManager.getCurrentUser().jid;
        ImPeer peer = new ImPeer("peer", me);

        // The unread count follows reads; the receipt names the newest message read.
        peer.sendText(me, "一", "p-1");
        peer.sendText(me, "二", "p-2");
        driver.waitFor(1500);
        // Both texts are unread while no chat screen is open.
        assertEquals(2, MailBoxDAO.getUnreadCount());
        ChatActivity.start(driver.top(), peer.jid);
        driver.waitFor(800);
        assertEquals(0, MailBoxDAO.getUnreadCount());
        List<qd_message> got = peer.pull();
        // Exactly one receipt arrives for the two messages.
        assertEquals(1, got.size());
        assertEquals("p-2", new JSONObject(ProtoUtils.decode(got.get(0).message_body)).getString("uuid"));

        // Offline, a send is marked failed; its fail mark sends it again once connected.
        ConnectionManager.getInstance().connection.disconnect();
        driver.type("et_input", "离线");
        driver.tap("tv_send", -1);
        QdOneMsg failed = QdOneMsgDAO.queryLast(peer.jid);
        // The test expects stat 2 on the send made while offline.
        assertEquals(2, failed.stat);
        driver.back();
        // Reopening the chat rebuilds the list, with the failed row showing its fail mark.
        ChatActivity.start(driver.top(), peer.jid);
        driver.waitFor(500);
        // Reconnects before the fail mark at index 0 is tapped.
        EngineManager.getInstance().initialize(true, false);
        driver.tap("layout_fail", 0);
        driver.waitFor(800);
        // After the resend, the test expects stat 1 and the peer receives the text.
        assertEquals(1, QdOneMsgDAO.queryLast(peer.jid).stat);
        assertEquals("离线", ProtoUtils.decode(peer.pull().get(0).message_body));

        // A receipt marks own messages up to the one it names as read, not the later ones.
        driver.type("et_input", "再来");
        driver.tap("tv_send", -1);
        driver.waitFor(800);
        // Drains the second send, so the receipt is the next thing that matters.
        peer.pull();
        // Names the earlier of the two own messages. The assertions below show row 0 of
        // queryMsgList is that earlier one.
        String receipt = "{\"uuid\":\"" + failed.msg_uuid + "\",\"type\":0}";
        peer.call(new DeliverMessageReq(receipt.getBytes(StandardCharsets.UTF_8), "{\"messagesubtype\":\"2003\"}",
                10012, peer.jid, me));
        driver.waitFor(1000);
        List<QdOneMsg> mine = QdOneMsgDAO.queryMsgList(peer.jid, 0, 2);
        assertEquals("离线", mine.get(0).content);
        assertEquals(4, mine.get(0).stat);
        assertEquals("再来", mine.get(1).content);
        assertEquals(1, mine.get(1).stat);

        // To a cached non-friend only a friend request goes out.
        ImPeer stranger = new ImPeer("stranger", null);
        UserInfo info = new UserInfo();
        info.jid = stranger.jid;
        info.is_friend = 0;
        // Cached with is_friend 0, so the engine sees this peer as a non-friend without asking a
        // server.
        UserInfoCache2.getInstance().cacheUserInfo(info);
        // An array lets the anonymous callback write the result, and a later failure overwrites an
        // earlier one.
        final Object[] failure = new Object[1];
        for (int type : new int[]{10001, 10007}) {
            QdOneMsg msg = MessageManager.getInstance().createOneMsg(type, "加个好友", null, stranger.jid);
            MessageManager.getInstance().saveAndUpdateMailBox(msg, msg.content);
            MessageManager.getInstance().deliverMsg(msg, new DataCallback() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onFail(Object error) {
                    failure[0] = error;
                }
            });
        }
        driver.waitFor(800);
        // A refusal arrives through onFail, yet exactly one message, of type 10007, reaches the
        // stranger.
        assertEquals("对方还不是您的好友", failure[0]);
        got = stranger.pull();
        assertEquals(1, got.size());
        assertEquals(10007, (int) got.get(0).message_type);
        // find may return nothing, which also counts as no fail mark shown.
        assertTrue(driver.find("layout_fail").isEmpty() || driver.find("layout_fail").get(0).getVisibility() != View.VISIBLE);
        peer.close();
        stranger.close();
    }
}
