/*
 * Enters a new room through GameRoomPeer and opens the room detail through the cocos bridge. It
 * taps invite, then btn_invoke on the first item. It passes if any message the friend pulled
 * decodes to text containing roomid.
 */
package com.lorvelix.funtrading.adapter;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.protocol.util.ProtoUtils;
import com.lorvelix.test.GameRoomPeer;
import com.lorvelix.test.ImPeer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campus.protocol.messages.qd_message;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** A friend invited from the room card gets the room's invite over IM. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsAdapterTest {

    @Test
    public void invitedFriendGetsTheRoom() throws Exception {
        AppDriver driver = GameRoomPeer.enterNewRoom();
        // The friend peer is set up before the invite is sent.
        ImPeer friend = new ImPeer("friend", SessionManager.getCurrentUser().jid);

        Cocos2dxJavascriptJavaBridge.sceneAction("cocos_room_detail", "{}");
        driver.settle();
        driver.tap("btn_invite", -1);
        driver.waitFor(300);
        driver.tap("btn_invoke", 0);
        driver.waitFor(500);

        List<qd_message> messages = friend.pull();
        boolean invited = false;
        for (qd_message message : messages) {
            // Checks every pulled message, so any one carrying the room is enough.
            invited |= ProtoUtils.decode(message.message_body).contains("roomid");
        }
        assertTrue(invited);
        friend.close();
    }
}
