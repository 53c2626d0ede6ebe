/*
 * Runs the chat against an IM peer created per test, reading messages back from the peer with pull
 * and checking their type and decoded body. The first test covers text, receipt, reply and
 * duplicate list reloads. The others send a gallery picture, counted as one server upload, and a
 * voice held until the recorder's limit event fires. Each test closes its peer at the end.
 */
package com.lorvelix.funtrading.ui.activity;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import campus.protocol.messages.qd_message;

import com.lorvelix.app.AppContainer;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.host.AppDriver;
import com.lorvelix.host.MediaStandIn;
import com.lorvelix.protocol.util.ProtoUtils;
import com.lorvelix.test.ImPeer;
import com.lorvelix.server.ServerState;
import com.lorvelix.test.Social;
import com.lorvelix.task.BackgroundTask;
import com.lorvelix.test.TestApp;
import com.lorvelix.util.RecorderManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A text from another account shows in the conversation list with an unread count and in the chat;
 * opening the chat sends the read receipt back and clears the count; a reply reaches the other account, and the
 * list keeps one row for it through reloads; a picture from the gallery is uploaded and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void twoAccountsExchangeTextsAndReceipts() throws Exception {
        AppDriver driver = Social.signedIn();
        String me = SessionManager.getCurrentUser().jid;
        ImPeer peer = new ImPeer("peer", me);

        // The peer's text carries a fixed uuid, which must come back in the body of the message
        // the chat sends when opened.
        peer.sendText(me, "你好", "peer-uuid-1");
        driver.tap("view_notify", -1);
        driver.waitFor(1500);
        assertEquals("你好", ((TextView) driver.view("tv_content")).getText().toString());
        // One unread text shows as 1 in the conversation row's counter.
        assertEquals("1", ((TextView) driver.view("tv_msg_number")).getText().toString());

        driver.tap("recyclerview", 0);
        driver.waitFor(1000);
        assertTrue(driver.top() instanceof ChatActivity);
        assertEquals("你好", ((TextView) driver.view("tv_txt_content")).getText().toString());
        // Opening the chat must send exactly one message to the peer, of type 10012, whose decoded
        // JSON body carries the original text's uuid.
        List<qd_message> got = peer.pull();
        assertEquals(1, got.size());
        assertEquals(10012, (int) got.get(0).message_type);
        assertEquals("peer-uuid-1", new JSONObject(ProtoUtils.decode(got.get(0).message_body)).getString("uuid"));

        driver.type("et_input", "收到");
        // The reply reaches the peer as one message of type 10001 whose decoded body is the plain
        // text.
        driver.tap("tv_send", -1);
        driver.waitFor(1000);
        got = peer.pull();
        assertEquals(1, got.size());
        assertEquals(10001, (int) got.get(0).message_type);
        assertEquals("收到", ProtoUtils.decode(got.get(0).message_body));

        driver.back();
        driver.waitFor(500);
        assertEquals("收到", ((TextView) driver.view("tv_content")).getText().toString());
        // Back in the list, the row shows the latest text and its counter is no longer shown,
        // which is read as 0.
        assertEquals(0, driver.find("tv_msg_number").get(0).isShown() ? 1 : 0);

        // new-message events in a row, their reloads queued behind other background work: still one row
        final CountDownLatch busy = new CountDownLatch(1);
        // The task blocks on the latch for up to five seconds, and the latch is only released
        // after the UI settles. An interrupted wait throws rather than letting the task end
        // quietly.
        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                try {
                    busy.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }.execute();
        for (int i = 0; i < 3; i++) {
            // Three new-message events are posted back to back, and each asks the list to reload.
            AppContainer.getInstance().newMsgObservable.post(null);
        }
        driver.settle();
        busy.countDown();
        driver.waitFor(500);
        // After three reloads the list must still hold exactly one conversation row.
        assertEquals(1, ((RecyclerView) driver.view("recyclerview")).getAdapter().getItemCount());
        peer.close();
    }

    @Test
    public void galleryPictureIsSent() throws Exception {
        // A 64 by 48 bitmap is written as p.png into the pictures folder before sign-in, so the
        // gallery has an image to pick.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffcc3333);
        try (FileOutputStream out = new FileOutputStream(new File(MediaStandIn.picturesDir(), "p.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppDriver driver = Social.signedIn();
        ImPeer peer = new ImPeer("peer", Social.me());
        Social.openFirstFriendChat(driver);
        assertTrue(driver.top() instanceof ChatActivity);

        driver.tap("iv_take_img", -1);
        driver.tap("iv_gallery", -1);
        // The grid's second cell is picked, then sent with the title bar's right button.
        driver.tap("gridview", 1);
        driver.tap("tv_right", -1);
        driver.waitFor(1500);
        // The peer must get exactly one message, of type 10002.
        List<qd_message> got = peer.pull();
        assertEquals(1, got.size());
        assertEquals(10002, (int) got.get(0).message_type);
        ServerState state = TestApp.server().getState();
        synchronized (state) {
            // Only file keys starting with message/ are counted; exactly one means the picture was
            // uploaded once.
            int uploads = 0;
            for (String key : state.files.keySet()) {
                uploads += key.startsWith("message/") ? 1 : 0;
            }
            assertEquals(1, uploads);
        }
        peer.close();
    }

    /** A voice held past the recorder's 60 s limit, then released, is sent once. */
    @Test
    public void voiceHeldPastTheLimitIsSentOnce() throws Exception {
        AppDriver driver = Social.signedIn();
        ImPeer peer = new ImPeer("peer", Social.me());
        Social.openFirstFriendChat(driver);
        driver.tap("iv_take_voice", -1);

        View voice = driver.view("btn_voice");
        // A touch down on the voice button, then a wait before the recorder is read from
        // RecorderManager.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        driver.waitFor(1500);
        MediaRecorder recorder = RecorderManager.getRecorder();
        // The max-duration info is fired by hand through the shadow recorder's listener while the
        // touch is still down.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        driver.waitFor(300);
        // Releasing after the limit has already fired must not send a second voice.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        driver.waitFor(1000);

        int voices = 0;
        // Only type-10003 messages are counted, so other messages the peer gets do not change the
        // expected count of one.
        for (qd_message message : peer.pull()) {
            voices += message.message_type == 10003 ? 1 : 0;
        }
        assertEquals(1, voices);
        peer.close();
    }
}
