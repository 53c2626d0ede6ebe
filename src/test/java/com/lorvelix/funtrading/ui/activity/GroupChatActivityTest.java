package com.lorvelix.funtrading.ui.activity;

import android.widget.TextView;

import campus.protocol.messages.qd_message;

import com.lorvelix.app.AppContainer;
import com.lorvelix.host.AppDriver;
import com.lorvelix.protocol.model.GroupDeliverMessageReq;
import com.lorvelix.test.ImPeer;
import com.lorvelix.test.Social;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J45: a text sent in the group reaches both other members over IM; a kick notice (4213) closes the chat only
 * for this group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    @Test
    public void sendToMembersAndCloseOnKick() throws Exception {
        AppDriver driver = Social.signedIn();
        String me = Social.me();
        ImPeer b = new ImPeer("b", me);
        ImPeer c = new ImPeer("c", me);
        long gid = Social.createGroup(driver, "周末局", b.jid, c.jid);

        Social.openGroup(driver, "周末局");
        assertTrue(driver.top() instanceof GroupChatActivity);
        assertEquals("周末局（3）", ((TextView) driver.view("tv_title")).getText().toString());

        driver.type("et_input", "大家好");
        driver.tap("tv_send", -1);
        driver.waitFor(1000);
        for (ImPeer peer : new ImPeer[]{b, c}) {
            List<qd_message> got = peer.pullGroup(gid, 0);
            assertEquals(1, got.size());
            assertEquals(me, got.get(0).sender_jid);
            assertEquals(20001, (int) got.get(0).message_type);
        }

        AppContainer.getInstance().groupRemovedObservable.post("{\"group_id\":\"" + (gid + 1) + "\",\"nickname\":\"b\"}");
        driver.waitFor(100);
        assertTrue(driver.top() instanceof GroupChatActivity);
        AppContainer.getInstance().groupRemovedObservable.post("{\"group_id\":\"" + gid + "\",\"nickname\":\"b\"}");
        driver.waitFor(100);
        assertTrue(driver.top() instanceof GroupListActivity);
        b.close();
        c.close();
    }

    /** J23: a room invite another member sends to the group shows its room line in the conversation list. */
    @Test
    public void roomInviteShowsItsRoomInTheList() throws Exception {
        AppDriver driver = Social.signedIn();
        ImPeer b = new ImPeer("b", Social.me());
        long gid = Social.createGroup(driver, "开黑群", b.jid);
        byte[] invite = "{\"roomid\":\"10086\",\"gamename\":\"狼人杀\",\"gameid\":\"1\"}".getBytes(StandardCharsets.UTF_8);
        b.call(new GroupDeliverMessageReq(String.valueOf(gid), 20014, invite, 0, "{\"messagesubtype\":\"1004\"}"));
        driver.waitFor(1500);

        driver.tap("view_notify", -1);
        driver.waitFor(500);
        assertEquals("我在10086房间，来一起玩吧！点击进入", ((TextView) driver.view("tv_content")).getText().toString());
        b.close();
    }
}
