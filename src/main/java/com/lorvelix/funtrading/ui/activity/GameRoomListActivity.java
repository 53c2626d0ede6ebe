/*
 * Shows a list of game rooms in a RecyclerView with a vertical LinearLayoutManager and a
 * GameRoomAdapter. The title text depends on the boolean extra "extra_type": true gives the
 * followed-rooms title and false gives the recently-entered-rooms title. The left title icon
 * closes the screen.
 */
package com.lorvelix.funtrading.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.ui.adapter2.GameRoomAdapter;
import com.lorvelix.ui.activity.QDActivity;

public class GameRoomListActivity extends QDActivity implements View.OnClickListener{

    private boolean showFollowed;//是否展示关注的房间
    private GameRoomAdapter roomAdapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setStatusBarTintColor(getResources().getColor(R.color.color_fd4c67));
        setStatusBarWhiteMode();
        setContentView(R.layout.activity_game_room_list);
        if(getIntent()!=null){
            // Defaults to false when the extra is absent, which selects the recent-rooms title. In
            // this class the flag only changes the title and is not passed to the adapter.
            showFollowed = getIntent().getBooleanExtra("extra_type",false);
        }
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        roomAdapter = new GameRoomAdapter(this);
        recyclerView.setAdapter(roomAdapter);
        setupTitle();


    }

    private void setupTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_left).setOnClickListener(this);

        tvTitle.setText(showFollowed?"我关注的房间":"最近进入的包间");
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
        case R.id.iv_left:
            finish();
            break;
        default:
            break;
        }
    }


}
