/*
 * Checks group chat behaviour through the UI, ImPeer clients and the local message store. Each
 * test signs in, makes a group on the server with peers and opens the chat or conversation list by
 * the group's name. Group notifications are looked up under the negated group id, which
 * waitForNotification and notificationText both use. Peers send over IM with
 * GroupDeliverMessageReq. Messages written straight to QdGroupMsgDAO land in the local store
 * without the server. Every peer is closed at the end of its test.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import campus.protocol.messages.qd_message;

import com.lorvelix.app.AppContainer;
import com.lorvelix.db.dao.QdGroupMsgDAO;
import com.lorvelix.funtrading.R;
import com.lorvelix.host.AppDriver;
import com.lorvelix.message.MessageFactory;
import com.lorvelix.protocol.model.GroupDeliverMessageReq;
import com.lorvelix.test.ImPeer;
import com.lorvelix.test.Social;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A text sent in the group reaches both other members over IM; a kick notice (4213) closes the chat only
 * for this group. Group notifications read as the conversation list words them.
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
        // Three members counted: the user plus b and c; the chat title uses full-width brackets.
        assertEquals("周末局（3）", ((TextView) driver.view("tv_title")).getText().toString());

        driver.type("et_input", "大家好");
        driver.tap("tv_send", -1);
        driver.waitFor(1000);
        for (ImPeer peer : new ImPeer[]{b, c}) {
            // Each peer must receive exactly one group message: from the user, with the same 20001
            // type that plain texts use elsewhere in these tests.
            List<qd_message> got = peer.pullGroup(gid, 0);
            assertEquals(1, got.size());
            assertEquals(me, got.get(0).sender_jid);
            assertEquals(20001, (int) got.get(0).message_type);
        }

        // A removal for a different group id, gid + 1, must leave this chat open; only the
        // matching id closes it.
        AppContainer.getInstance().groupRemovedObservable.post("{\"group_id\":\"" + (gid + 1) + "\",\"nickname\":\"b\"}");
        driver.waitFor(100);
        assertTrue(driver.top() instanceof GroupChatActivity);
        AppContainer.getInstance().groupRemovedObservable.post("{\"group_id\":\"" + gid + "\",\"nickname\":\"b\"}");
        driver.waitFor(100);
        // The kick for this group closes the chat and returns to the group list.
        assertTrue(driver.top() instanceof GroupListActivity);
        b.close();
        c.close();
    }

    /** A room invite another member sends to the group shows its room line in the conversation list. */
    @Test
    public void roomInviteShowsItsRoomInTheList() throws Exception {
        AppDriver driver = Social.signedIn();
        ImPeer b = new ImPeer("b", Social.me());
        long gid = Social.createGroup(driver, "开黑群", b.jid);
        byte[] invite = "{\"roomid\":\"10086\",\"gamename\":\"狼人杀\",\"gameid\":\"1\"}".getBytes(StandardCharsets.UTF_8);
        // Type 20014 with messagesubtype 1004 and a JSON body naming room 10086; the notification
        // and list line must both show that room number.
        b.call(new GroupDeliverMessageReq(String.valueOf(gid), 20014, invite, 0, "{\"messagesubtype\":\"1004\"}"));
        driver.waitFor(1500);

        assertEquals("我在10086房间，来一起玩吧！点击进入", notificationText(driver, gid));
        // The same wording must reach the conversation list row, not just the notification.
        driver.tap("view_notify", -1);
        driver.waitFor(500);
        assertEquals("我在10086房间，来一起玩吧！点击进入", ((TextView) driver.view("tv_content")).getText().toString());
        b.close();
    }

    /**
     * A member's quit notifies in the chat's words; an invite stored after later messages (its group lookup
     * came last) still lists in the order the messages were sent.
     */
    @Test
    public void memberChangesNotifyInWordsAndListInSentOrder() throws Exception {
        AppDriver driver = Social.signedIn();
        ImPeer b = new ImPeer("b", Social.me());
        ImPeer c = new ImPeer("c", Social.me());
        long gid = Social.createGroup(driver, "开黑群", b.jid, c.jid);
        c.call(new GroupDeliverMessageReq(String.valueOf(gid), 20001, "我来了".getBytes(StandardCharsets.UTF_8), 0, null));
        // Waits for the text's notification first, so the quit arrives as a second unread message.
        waitForNotification(driver, gid, "我来了");
        String quit = "{\"jid\":\"" + c.jid + "\",\"nickname\":\"c\"}";
        c.call(new GroupDeliverMessageReq(String.valueOf(gid), 20008, quit.getBytes(StandardCharsets.UTF_8), 0, null));
        waitForNotification(driver, gid, "退出了群聊");
        // The "[2条]" prefix counts both unread messages, the text and the quit, ahead of the
        // quit's wording.
        assertEquals("[2条] \"c\"退出了群聊", notificationText(driver, gid));

        // An invite written straight to the store after the two received messages, with a send
        // time 60 s before now, so it is stored last but was sent first.
        QdGroupMsgDAO.save(MessageFactory.createGroupMsg(20006, gid, "0", "{\"inviter\":{\"nickname\":\"b\"},"
                + "\"members\":[{\"nickname\":\"c\"}]}", false, b.jid, 3, System.currentTimeMillis() / 1000 - 60, 0, null));
        Social.openGroup(driver, "开黑群");
        RecyclerView chat = (RecyclerView) driver.view("chat_recyclerview");
        StringBuilder shown = new StringBuilder();
        // Tip rows carry tv_tip and text rows tv_txt_content; a row with neither would throw here.
        for (int i = 0; i < chat.getChildCount(); i++) {
            TextView text = (TextView) chat.getChildAt(i).findViewById(R.id.tv_tip);
            shown.append((text != null ? text : (TextView) chat.getChildAt(i).findViewById(R.id.tv_txt_content))
                    .getText()).append('|');
        }
        // endsWith lets older rows come first, but the last three must follow send time: invite,
        // text, then quit.
        assertTrue(shown.toString(), shown.toString().endsWith("\"b\"邀请\"c\"进入群聊|我来了|\"c\"退出了群聊|"));
        b.close();
        c.close();
    }

    /** A message deleted in the chat does not make the next page of older messages skip one. */
    @Test
    public void olderPageAfterADeleteSkipsNoMessage() throws Exception {
        AppDriver driver = Social.signedIn();
        ImPeer b = new ImPeer("b", Social.me());
        long gid = Social.createGroup(driver, "开黑群", b.jid);
        long now = System.currentTimeMillis() / 1000;
        // Twenty-one messages 第0条 to 第20条, with send times rising one second each, so 第20条 is the
        // newest and 第0条 the oldest.
        for (int i = 0; i <= 20; i++) {
            QdGroupMsgDAO.save(MessageFactory.createGroupMsg(20001, gid, String.valueOf(100 + i), "第" + i + "条",
                    false, b.jid, 3, now - 100 + i, 0, null));
        }
        Social.openGroup(driver, "开黑群");
        RecyclerView chat = (RecyclerView) driver.view("chat_recyclerview");
        List<String> shown = texts(chat);
        assertTrue(shown.toString(), shown.contains("第20条"));
        // The last attached row is the newest message; its long press opens the menu whose first
        // item deletes it.
        chat.getChildAt(chat.getChildCount() - 1).findViewById(R.id.tv_txt_content).performLongClick();
        driver.tap("list_dialog", 0);
        driver.waitFor(300);

        // A large upward scroll reaches the top of the list, which should load the older page; the
        // wait gives that load time.
        chat.scrollBy(0, -100000);
        driver.waitFor(1000);
        // Scrolls to the first row so it is laid out, since texts only sees attached children.
        chat.scrollToPosition(0);
        driver.waitFor(300);
        shown = texts(chat);
        // 第0条 appearing proves the older page began right after the oldest shown message, with no
        // gap left by the delete.
        assertTrue(shown.toString(), shown.contains("第0条"));
        b.close();
    }

    private static List<String> texts(RecyclerView chat) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chat.getChildCount(); i++) {
            // Tip rows have no tv_txt_content and are skipped, so only message texts are
            // collected.
            TextView text = (TextView) chat.getChildAt(i).findViewById(R.id.tv_txt_content);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static void waitForNotification(AppDriver driver, long gid, String end) {
        NotificationManager manager = (NotificationManager) driver.top().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100; i++) {
            // Group notifications use the negated group id, keeping them apart from ids such as
            // the parsed jid a friend request uses.
            Notification notification = shadowOf(manager).getNotification(-(int) gid);
            if (notification != null && notification.extras.getString(Notification.EXTRA_TEXT).endsWith(end)) {
                return;
            }
            driver.waitFor(100);
        }
    }

    private static String notificationText(AppDriver driver, long gid) {
        NotificationManager manager = (NotificationManager) driver.top().getSystemService(Context.NOTIFICATION_SERVICE);
        // Throws a NullPointerException if no notification exists for the group.
        return shadowOf(manager).getNotification(-(int) gid).extras.getString(Notification.EXTRA_TEXT);
    }
}
