/*
 * Lists the fans of one room in pages of 20, requesting the next page through RoomFansRequest as
 * the user scrolls to the bottom. Each request uses the count of users already loaded as its
 * offset. The loading and hasMore flags keep at most one request in flight and stop requests once
 * a short page arrives. The context must be a QDActivity, because the constructor casts it.
 */
package com.lorvelix.funtrading.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvelix.components.common.network.UICallBack;
import com.lorvelix.db.bean.UserInfo;
import com.lorvelix.funtrading.R;
import com.lorvelix.funtrading.adapter.UserListAdapter;
import com.lorvelix.network.http.data.RoomFansRequest;
import com.lorvelix.network.http.data.result.RoomFansResult;
import com.lorvelix.network.http.data.result.RoomInfo;
import com.lorvelix.ui.activity.QDActivity;

import java.util.ArrayList;

public class RoomFansDialog extends Dialog {
    private RecyclerView recyclerView;
    private RoomFansRequest fansRequest;
    private UserListAdapter adapter;

    private RoomInfo room;
    private QDActivity activity;
    /**
     * True while a request is outstanding; cleared in the callback whatever the result.
     */
    private boolean loading;

    private ArrayList<UserInfo> users = new ArrayList<>();
    /**
     * Starts true so the first load runs; becomes false when a page returns fewer than 20 fans.
     */
    private boolean hasMore = true;

    LinearLayoutManager layoutManager;

    public RoomFansDialog(Context context, RoomInfo room) {
        super(context, R.style.FullScreenDialog);
        this.room = room;
        activity = (QDActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_room_fans);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ((TextView) findViewById(R.id.tv_title)).setText(room.room_id + "包间的粉丝");
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        adapter = new UserListAdapter(activity, 0);
        adapter.setData(users);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The next page is requested while scrolling downward (dy > 0) once the last item
                // is visible.
                if (dy > 0) {
                    // With 20 rows loaded, reaching position 19 triggers the load. loadFans itself
                    // drops the call if a request is running or nothing is left.
                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                        loadFans();
                    }
                }
            }
        });

        loadFans();
    }

    private void loadFans() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // The offset is users.size(), so after one full page the next request starts at 20.
        getFansRequest().getRoomFans(room.room_id, users.size(), 20, new UICallBack() {
            @Override
            public void onUICallBack(Object result) {
                handleFans((RoomFansResult) result);
            }

            public void handleFans(RoomFansResult result) {
                loading = false;
                // On failure nothing is added and hasMore is unchanged, so the next scroll to the
                // bottom asks for the same offset again.
                if (result != null && result.isSuccess()) {
                    int num = result.roomFans.fans.size();
                    // A page of exactly 20 means more may follow: 20 then 7 gives 27 fans and no
                    // further requests.
                    hasMore = num == 20;
                    for (int i = 0; i < result.roomFans.fans.size(); i++) {
                        users.add(result.roomFans.fans.get(i).userinfo);
                    }
                    // New fans are appended to users, the list handed to the adapter in onCreate,
                    // before the adapter is notified.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Creates the request object on first use and reuses it for every page.
     */
    private RoomFansRequest getFansRequest() {
        if (fansRequest == null) {
            fansRequest = new RoomFansRequest();
        }
        return fansRequest;
    }
}
