package com.lorvelix.funtrading.ui.dialog;

import android.widget.TextView;

import com.lorvelix.funtrading.ui.activity.EditRoomSpeechActivity;
import com.lorvelix.host.AppDriver;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.test.GameRoomPeer;
import com.lorvelix.test.TestApp;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J21: the owner's room card and a new declaration saved on the server and shown in the card. */
@RunWith(RobolectricTestRunner.class)
public class RoomCardDialogTest {

    @Test
    public void ownerChangesTheDeclaration() {
        AppDriver driver = GameRoomPeer.enterNewRoom();
        RoomInfo room = ReflectionHelpers.getField(driver.top(), "roomInfo");

        Cocos2dxJavascriptJavaBridge.sceneAction("cocos_room_detail", "{}");
        driver.settle();
        assertTrue(driver.dialog() instanceof RoomCardDialog);
        assertEquals("包间", ((TextView) driver.view("tv_room_type")).getText().toString());
        driver.tap("view_des", -1);
        assertTrue(driver.top() instanceof EditRoomSpeechActivity);
        driver.type("et_single", "今晚狼人杀");
        driver.tap("tv_right", -1);
        driver.waitFor(300);

        assertEquals("今晚狼人杀", TestApp.server().getState().rooms.get(room.room_id).get("declaration").getAsString());
        assertTrue(driver.dialog() instanceof RoomCardDialog);
        assertEquals("今晚狼人杀", ((TextView) driver.view("tv_speech")).getText().toString());
    }
}
