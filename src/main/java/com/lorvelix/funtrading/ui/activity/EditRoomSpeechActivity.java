/*
 * Edits a room's declaration text through BaseSingleEditActivity: launch passes the room id and
 * the current text, setupViews sets the hint and reads the id, and onSave sends the edited text as
 * the declaration field with the base class's callback.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.RoomInfo;

public class EditRoomSpeechActivity extends BaseSingleEditActivity{


    private int roomId;

    public static void launch(Activity context, int requestCode, RoomInfo info) {
        Intent intent = new Intent(context, EditRoomSpeechActivity.class);
        // Stored as int here to match the getIntExtra read in setupViews.
        intent.putExtra("room_id", (int) info.room_id);
        intent.putExtra("str", info.declaration);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void setupViews() {
        editText.setHint("请输入宣言...");
        roomId = getIntent().getIntExtra("room_id", 0);
    }

    @Override
    protected void onSave() {
        // The room id is sent as a string, and the base class supplies the callback that handles
        // the reply.
        new GameRoomApi().updateRoomField(String.valueOf(roomId), "declaration", editText.getText().toString(), getCallback());
    }

    @Override
    protected String getTitleText() {
        return "我的包间宣言";
    }
}
