/*
 * Exercises UserCardDialog's kick from two sides. As room owner, the card is opened by the scene's
 * cocos_user_detail action, and the kick reaches the peer as a kick_out message costing 0. As a
 * non-owner, the card is built directly against a room whose room_jid is another user. kickUser is
 * then called under changing vip level, gold and forbidden flag to read each refusal. In the
 * allowed case the card asks to spend 100 gold and, once confirmed, sends kick_out.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvelix.cache.SessionManager;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.ui.activity.GameRoomActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.test.GameRoomPeer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A player's card in the room and the kick rules. */
@RunWith(RobolectricTestRunner.class)
public class UserCardDialogTest {

    @Test
    public void ownerOpensAPlayersCardAndKicksForFree() throws Exception {
        AppDriver driver = GameRoomPeer.enterNewRoom();
        RoomInfo room = ReflectionHelpers.getField(driver.top(), "roomInfo");
        GameRoomPeer peer = new GameRoomPeer(room.room_id, 0);
        driver.waitFor(300);

        Cocos2dxJavascriptJavaBridge.sceneAction("cocos_user_detail", "{\"jid\":\"" + peer.jid + "\"}");
        driver.waitFor(300);
        assertTrue(driver.dialog() instanceof UserCardDialog);
        assertEquals("peer", ((TextView) driver.view("tv_user_name")).getText().toString());

        driver.tap("v_tiren", -1);
        // The kick_out the peer receives names the kicked jid and charges the owner 0.
        JsonObject kick = peer.next("kick_out");
        assertEquals(peer.jid, kick.getAsJsonObject("data").get("out_jid").getAsString());
        assertEquals(0, kick.getAsJsonObject("data").get("cost_money").getAsInt());
        peer.close();
    }

    @Test
    public void othersKickOnlyWithHigherVipAndEnoughGold() throws Exception {
        AppDriver driver = GameRoomPeer.enterNewRoom();
        GameRoomActivity activity = (GameRoomActivity) driver.top();
        RoomInfo room = ReflectionHelpers.getField(activity, "roomInfo");
        GameRoomPeer peer = new GameRoomPeer(room.room_id, 1);
        driver.waitFor(300);
        // A room owned by another jid makes this user a non-owner on the card, so kicking falls
        // under the vip and gold rules below.
        RoomInfo someoneElsesRoom = new RoomInfo();
        someoneElsesRoom.room_jid = "owner-elsewhere";
        UserInfo target = new Gson().fromJson(peer.user, UserInfo.class);
        UserCardDialog card = new UserCardDialog(activity, target, someoneElsesRoom,
                ReflectionHelpers.getField(activity, "gameSession"), null);
        driver.waitFor(300);
        UserInfo me = SessionManager.getCurrentUserInfo();

        me.vip = 0;
        assertEquals("你不是会员，不能踢人", kickAndRead(driver, card));
        me.vip = 1;
        assertEquals("对方会员等级比你高，不能踢人", kickAndRead(driver, card));
        me.vip = 2;
        me.gold_num = 99;
        assertEquals("金币不足，请充值", kickAndRead(driver, card));
        card.setKickForbidden(true);
        assertEquals("对方是房主，不能被踢", kickAndRead(driver, card));
        // None of the four refused attempts may have sent a kick_out to the peer.
        assertNull(peer.next("kick_out"));

        card.setKickForbidden(false);
        me.gold_num = 100;
        // With vip 2, 100 gold and no forbidden flag, the card only asks to confirm and quotes the
        // 100 gold cost.
        assertEquals("把peer踢出房间？\n(需要花费100金币)", kickAndRead(driver, card));
        driver.tap("ok", -1);
        assertNotNull(peer.next("kick_out"));
        peer.close();
    }

    private static String kickAndRead(AppDriver driver, UserCardDialog card) {
        // kickUser answers with an alert; settle lets it appear before its alert_content text is
        // read.
        card.kickUser();
        driver.settle();
        return ((TextView) driver.view("alert_content")).getText().toString();
    }
}
