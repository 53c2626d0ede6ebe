/*
 * Sends messages to the signed-in user from ImPeer clients acting as other IM users, then opens
 * the message screen through MainActivity.onNewIntent with tab_index 2. One test reads a chat and
 * a photo notice from their tabs, and one checks that notices load in pages of 20 as the list
 * scrolls. A third deletes a chat from the long-press menu after a newer chat has changed the
 * rows. Each test waits after sending so delivery finishes before the screen opens, and it closes
 * its peers at the end.
 */
package com.lorvelix.funtrading.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.funtrading.R;
import com.lorvelix.host.AppDriver;
import com.lorvelix.protocol.model.DeliverMessageReq;
import com.lorvelix.test.ImPeer;
import com.lorvelix.test.Social;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Main's tab_index 2 opens the message lists; a text and a new-photo notice (100132015) sent over IM show there. */
@RunWith(RobolectricTestRunner.class)
public class SysNotifyActivityTest {

    /** A new-photo notice (100132015) from the peer, as its IM server delivers it. */
    private static void sendPhotoNotice(ImPeer peer, String me, String content) throws Exception {
        // content and the peer jid go into the JSON as they are, so callers must pass text with no
        // quotes or backslashes.
        String notice = "{\"messagesubtype\":\"2015\",\"content\":\"" + content + "\",\"friend\":{\"jid\":\"" + peer.jid
                + "\",\"nickname\":\"晒图的朋友\"}}";
        // The notice travels from the peer to me as the body of the request, with an empty byte
        // payload.
        peer.call(new DeliverMessageReq(new byte[0], notice, 10013, peer.jid, me));
    }

    @Test
    public void noticesFromImShowInTheirLists() throws Exception {
        AppDriver driver = Social.signedIn();
        String me = SessionManager.getCurrentUser().jid;
        ImPeer peer = new ImPeer("晒图的朋友", me);
        peer.sendText(me, "你好", "n-1");
        sendPhotoNotice(peer, me, "发了新照片");
        // The 1.5 s wait lets both messages arrive before the screen is opened.
        driver.waitFor(1500);

        ((MainActivity) driver.top()).onNewIntent(new Intent().putExtra("tab_index", 2));
        driver.waitFor(800);
        assertTrue(driver.top() instanceof SysNotifyActivity);
        // The first tab lists chats and shows the text message.
        assertEquals("你好", ((TextView) driver.view("tv_content")).getText().toString());
        driver.tap("tab_layout", 1);
        driver.waitFor(800);
        assertEquals("晒图的朋友", ((TextView) driver.view("tv_sender_name")).getText().toString());
        assertEquals("发了新照片", ((TextView) driver.view("tv_msg_content")).getText().toString());
        peer.close();
    }

    /** Scrolling down past the first 20 photo notices adds the next page below them. */
    @Test
    public void scrollingDownAddsTheNextPageOfNotices() throws Exception {
        AppDriver driver = Social.signedIn();
        String me = SessionManager.getCurrentUser().jid;
        ImPeer peer = new ImPeer("晒图的朋友", me);
        // Sends 21 notices: 20 fill the first page and one is left for the next.
        for (int i = 0; i < 21; i++) {
            sendPhotoNotice(peer, me, "照片" + i);
        }
        driver.waitFor(3000);

        ((MainActivity) driver.top()).onNewIntent(new Intent().putExtra("tab_index", 2));
        driver.waitFor(800);
        driver.tap("tab_layout", 1);
        driver.waitFor(800);
        RecyclerView list = null;
        // Each tab has its own msg_recyclerview, so the one that is shown is picked. If none were
        // shown, list would stay null and the next line would throw.
        for (View view : driver.find("msg_recyclerview")) {
            if (view.isShown()) {
                list = (RecyclerView) view;
            }
        }
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling far past the list's height reaches the end and loads the next page, taking the
        // count from 20 to 21.
        list.scrollBy(0, 100000);
        driver.waitFor(800);
        assertEquals(21, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        driver.waitFor(300);
        // Position 20 holds 照片0, the first notice sent, so older notices sit lower in the list.
        assertEquals("照片0", ((TextView) list.getLayoutManager().findViewByPosition(20).findViewById(R.id.tv_msg_content)).getText().toString());
        peer.close();
    }

    /** A chat that arrives while the long-press menu is open moves the rows; delete removes the pressed chat. */
    @Test
    public void deleteRemovesThePressedChatAfterANewOneArrives() throws Exception {
        AppDriver driver = Social.signedIn();
        String me = SessionManager.getCurrentUser().jid;
        ImPeer first = new ImPeer("先来的朋友", me);
        first.sendText(me, "第一条", "d-1");
        driver.waitFor(1500);
        ((MainActivity) driver.top()).onNewIntent(new Intent().putExtra("tab_index", 2));
        driver.waitFor(800);
        // Long-pressing the only chat opens its menu.
        driver.view("item_view").performLongClick();
        driver.waitFor(300);
        ImPeer second = new ImPeer("后来的朋友", me);
        second.sendText(me, "第二条", "d-2");
        driver.waitFor(1500);
        // Item 0 of the menu, delete, is applied after 后来的朋友's chat has taken a row.
        driver.tap("list_dialog", 0);
        driver.waitFor(800);
        // One row remains and it is the later chat, so the delete hit the pressed chat and not the
        // row now at its old place.
        assertEquals(1, driver.find("tv_content").size());
        assertEquals("第二条", ((TextView) driver.view("tv_content")).getText().toString());
        first.close();
        second.close();
    }
}
