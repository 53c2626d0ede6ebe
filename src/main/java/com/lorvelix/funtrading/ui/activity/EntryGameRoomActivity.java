/*
 * The screen for entering a game room. It fills RoomListAdapter from three separate requests: the
 * user's own room, a list passed to setFollowedRooms, and a page passed to setRecentRooms.
 * Searching by room number opens GameRoomActivity for the first match, or shows a not-found
 * dialog. The buy-room button opens the purchase web page only when the user owns no room.
 * loadRooms sets ownRoomId and the click handler reads it, so the button's behaviour depends on
 * the session state at load time.
 */
package com.lorvelix.funtrading.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.adapter2.RoomListAdapter;
import com.lorvelix.network.http.data.GameRoomApi;
import com.lorvelix.network.http.data.result.RoomInfoListResult;
import com.lorvelix.network.http.data.result.RoomResponseData;
import com.lorvelix.ui.activity.QDActivity;
import com.lorvelix.ui.activity.WebViewActivity;
import com.lorvelix.ui.view.DialogUtils;
import com.lorvelix.ui.util.KeyboardUtils;
import com.lorvelix.url.UrlConfig;

public class EntryGameRoomActivity extends QDActivity implements View.OnClickListener {
    private RoomListAdapter adapter;
    private RecyclerView roomList;
    private EditText searchEdit;
    private Dialog buyRoomDialog;
    private Dialog notFoundDialog;
    /**
     * 0 means the current user owns no room. It is set in loadRooms and read by the buy-room
     * button.
     */
    private long ownRoomId;

    public static void launch(Context context) {
        Intent intent = new Intent(context, EntryGameRoomActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_fbcf27));
        setStatusBarWhiteMode();
        setContentView(R.layout.activity_entry_game_room);
        initTitleBar();
        searchEdit = (EditText) findViewById(R.id.edit_search_room);
        findViewById(R.id.tv_search_room).setOnClickListener(this);
        roomList = (RecyclerView) findViewById(R.id.recyclerview);
        roomList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RoomListAdapter(this);
        roomList.setAdapter(adapter);
        loadRooms();
    }

    private void loadRooms() {
        // Read from the session each time rooms are loaded, before any request is sent.
        ownRoomId = SessionManager.getCurrentUserInfo().own_room_id;
        if (ownRoomId != 0) {
            // The three requests are not chained, so their callbacks may arrive in any order; the
            // own room is added through prependRoom rather than by replacing a list.
            new GameRoomApi().getRoomsById(String.valueOf(ownRoomId), new UICallBack<RoomResponseData>() {
                @Override
                public void onUICallBack(RoomResponseData response) {
                    if (response != null) {
                        RoomInfoListResult infoListResult = response.room_list;
                        if (response.isSuccess()) {
                            // Only the first room returned is added, and an empty or missing list
                            // adds nothing.
                            if (infoListResult != null && infoListResult.infos != null && !infoListResult.infos.isEmpty()) {
                                adapter.prependRoom(infoListResult.infos.get(0));
                            }
                        }
                    }
                }
            });
        }
        // A null, unsuccessful or list-less reply leaves the adapter unchanged.
        new GameRoomApi().getRoomList(0, 5, new UICallBack<RoomResponseData>() {
            @Override
            public void onUICallBack(RoomResponseData response) {
                if (response != null) {
                    RoomInfoListResult infoListResult = response.room_list;
                    if (response.isSuccess()) {
                        if (infoListResult != null && infoListResult.infos != null) {
                            adapter.setFollowedRooms(infoListResult.infos);
                        }
                    }
                }
            }
        });
        // Handled in the same way as the request above, but its rooms go to setRecentRooms.
        new GameRoomApi().getRoomListPage(0, 5, new UICallBack<RoomResponseData>() {
            @Override
            public void onUICallBack(RoomResponseData response) {
                if (response != null) {
                    RoomInfoListResult infoListResult = response.room_list;
                    if (response.isSuccess()) {
                        if (infoListResult != null && infoListResult.infos != null) {
                            adapter.setRecentRooms(infoListResult.infos);
                        }
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        TextView rightText = (TextView) findViewById(R.id.tv_right);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        rightText.setTextColor(getResources().getColor(R.color.white));
        rightText.setVisibility(View.VISIBLE);
        rightText.setEnabled(true);
        rightText.setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        titleText.setText("进入房间");
        rightText.setText("买房间");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // An owner gets the one-room notice instead of the purchase page.
                if (ownRoomId != 0) {
                    showBuyRoomDialog("每个人只能有一个包间哦");
                } else {
                    WebViewActivity.start(this, UrlConfig.getBuyRoomUrl());
                }
                break;

            case R.id.tv_search_room:
                searchRoom();
                break;
            case R.id.iv_left:
                finish();
                break;

            default:
                break;
        }
    }

    private void searchRoom() {
        // The text is not trimmed, so input made only of spaces passes the empty check and is sent
        // as the id.
        String roomId = searchEdit.getText().toString();
        if (TextUtils.isEmpty(roomId)) {
            showBuyRoomDialog("请输入房间号");
        } else {
            // The keyboard is hidden before the progress dialog appears.
            KeyboardUtils.hideKeyboard(this, searchEdit);
            showProgressDialog("");
            new GameRoomApi().getRoomsById(roomId, new UICallBack<RoomResponseData>() {
                @Override
                public void onUICallBack(RoomResponseData response) {
                    dismissProgressDialog();
                    // A null or failed reply, a missing list, or an empty list all lead to the
                    // not-found dialog. Otherwise the first result's room_id is opened.
                    if (response != null && response.isSuccess() && response.room_list != null) {
                        if (response.room_list.infos != null && response.room_list.infos.size() > 0) {
                            GameRoomActivity.launchByRoomId(EntryGameRoomActivity.this, response.room_list.infos.get(0).room_id);
                        } else {
                            showNotFoundDialog();
                        }
                    } else {
                        showNotFoundDialog();
                    }
                }
            });
        }
    }

    private void showBuyRoomDialog(String text) {
        // A new dialog is built on every call and kept in the field, so the button listener
        // dismisses the dialog it belongs to.
        buyRoomDialog = DialogUtils.generateBuyRoomDialog(this, text, R.drawable.illustration_bj_one, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyRoomDialog.dismiss();
            }
        });
        if (!buyRoomDialog.isShowing()) {
            buyRoomDialog.show();
        }
    }

    private void showNotFoundDialog() {
        // The message reads the search field when it is shown, so it names whatever text is in the
        // field at that moment.
        notFoundDialog = DialogUtils.generateDialog(this, "找不到" + searchEdit.getText().toString() + "房间，请重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notFoundDialog.dismiss();
            }
        });
        if (!notFoundDialog.isShowing()) {
            notFoundDialog.show();
        }
    }
}
